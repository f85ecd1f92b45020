/*
 * Holds the state of the suspending UpdateProxyClient.downloadWithRetry between suspensions: its
 * arguments, the current offset, the attempt count, the last result and the step label. When
 * resumed, invokeSuspend stores the result and marks the label, then re-enters downloadWithRetry
 * with empty arguments and this object as its continuation.
 */
package app.update;

import java.io.File;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class DownloadContinuation extends ContinuationImpl {
    public UpdateProxyClient client;
    public String url;
    public File file;
    public Function2 onProgress;
    public Function1 onError;
    public DownloadProgressThrottle throttle;
    public long offset;
    public int attempt;
    public Object result;
    public int label;
    public final UpdateProxyClient downloader;

    public DownloadContinuation(UpdateProxyClient downloader, Continuation continuation) {
        super(continuation);
        this.downloader = downloader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORing sets the sign bit and keeps the lower bits of label, following the Kotlin
        // convention for marking a resumed call.
        this.label |= Integer.MIN_VALUE;
        return UpdateProxyClient.downloadWithRetry(this.downloader, null, 0L,
                null, null, null, this);
    }
}
