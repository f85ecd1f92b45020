package app.update;

/**
 * Adapts a two-number callback (downloaded bytes, total bytes) to
 * UpdateProxyClient.reportProgress, passing the throttle and both listeners along.
 */
public final class DownloadProgressEmitter extends e5.h_2 implements kotlin.jvm.functions.Function2 {
    public final DownloadProgressThrottle throttle;
    public final d5.p_2 onProgress;
    public final d5.l_2 onError;

    public DownloadProgressEmitter(DownloadProgressThrottle downloadprogressthrottle, d5.p_2 function2lambda, d5.l_2 function1) {
        super(2, e5.i_2.class, "emitProgress", "downloadResumableAttempt$emitProgress(Lcom/lorvevel/club/network/http/DownloadProgressThrottle;Lkotlin/jvm/functions/Function2;Lkotlin/jvm/functions/Function1;JJ)V", 0);
        this.throttle = downloadprogressthrottle;
        this.onProgress = function2lambda;
        this.onError = function1;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        // The arguments arrive boxed. Any Number is accepted and converted to long.
        long l = ((Number) p0).longValue();
        long l2 = ((Number) p1).longValue();
        UpdateProxyClient.reportProgress(this.throttle, (kotlin.jvm.functions.Function2) this.onProgress, (kotlin.jvm.functions.Function1) this.onError, l, l2);
        return r4.v_2.a;
    }
}
