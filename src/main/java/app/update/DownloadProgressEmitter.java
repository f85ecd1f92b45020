package app.update;

/**
 * Adapts a two-number callback (downloaded bytes, total bytes) to
 * UpdateProxyClient.reportProgress, passing the throttle and both listeners along.
 */
public final class DownloadProgressEmitter extends e5.h_2 implements kotlin.jvm.functions.Function2 {
    public final DownloadProgressThrottle throttle;
    public final d5.p_2 onProgress;
    public final d5.l_2 onError;

    public DownloadProgressEmitter(DownloadProgressThrottle throttle, d5.p_2 onProgress, d5.l_2 onError) {
        super(2, e5.i_2.class, "emitProgress", "downloadResumableAttempt$emitProgress(Lcom/lorvevel/club/network/http/DownloadProgressThrottle;Lkotlin/jvm/functions/Function2;Lkotlin/jvm/functions/Function1;JJ)V", 0);
        this.throttle = throttle;
        this.onProgress = onProgress;
        this.onError = onError;
    }

    @Override
    public final Object invoke(Object downloaded, Object total) {
        // The arguments arrive boxed. Any Number is accepted and converted to long.
        long downloadedBytes = ((Number) downloaded).longValue();
        long totalBytes = ((Number) total).longValue();
        UpdateProxyClient.reportProgress(this.throttle, (kotlin.jvm.functions.Function2) this.onProgress, (kotlin.jvm.functions.Function1) this.onError, downloadedBytes, totalBytes);
        return r4.v_2.a;
    }
}
