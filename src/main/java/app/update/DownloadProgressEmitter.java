package app.update;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a two-number callback (downloaded bytes, total bytes) to
 * UpdateProxyClient.reportProgress, passing the throttle and both listeners along.
 */
public final class DownloadProgressEmitter extends FunctionReferenceImpl implements kotlin.jvm.functions.Function2 {
    public final DownloadProgressThrottle throttle;
    public final Function2 onProgress;
    public final Function1 onError;

    public DownloadProgressEmitter(DownloadProgressThrottle downloadprogressthrottle, Function2 function2lambda, Function1 function1) {
        super(2, Intrinsics.Kotlin.class, "emitProgress", "downloadResumableAttempt$emitProgress(Lcom/lorvevel/club/network/http/DownloadProgressThrottle;Lkotlin/jvm/functions/Function2;Lkotlin/jvm/functions/Function1;JJ)V", 0);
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
        return Unit.INSTANCE;
    }
}
