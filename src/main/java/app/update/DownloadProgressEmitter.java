/*
 * Function object that takes (downloaded, total) byte counts as boxed Numbers. It forwards them,
 * with a fixed throttle and fixed progress and error listeners, to
 * UpdateProxyClient.reportProgress. DownloadCallback creates one per response and passes it to
 * writeResponseToFile as the progress callback.
 */
package app.update;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadProgressEmitter extends FunctionReferenceImpl implements kotlin.jvm.functions.Function2 {
    public final DownloadProgressThrottle throttle;
    public final Function2 onProgress;
    public final Function1 onError;

    public DownloadProgressEmitter(DownloadProgressThrottle throttle, Function2 onProgress, Function1 onError) {
        // The arity 2, name and signature describe the referenced function for Kotlin reflection
        // and equality; they do not change what invoke does.
        super(2, Intrinsics.Kotlin.class, "emitProgress", "downloadResumableAttempt$emitProgress(Lcom/lorvevel/club/network/http/DownloadProgressThrottle;Lkotlin/jvm/functions/Function2;Lkotlin/jvm/functions/Function1;JJ)V", 0);
        this.throttle = throttle;
        this.onProgress = onProgress;
        this.onError = onError;
    }

    @Override
    public final Object invoke(Object downloaded, Object total) {
        // The Number casts accept any boxed numeric type; any other argument type throws
        // ClassCastException.
        long downloadedBytes = ((Number) downloaded).longValue();
        long totalBytes = ((Number) total).longValue();
        UpdateProxyClient.reportProgress(this.throttle, (kotlin.jvm.functions.Function2) this.onProgress, (kotlin.jvm.functions.Function1) this.onError, downloadedBytes, totalBytes);
        return Unit.INSTANCE;
    }
}
