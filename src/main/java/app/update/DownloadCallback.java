/*
 * OkHttp callback that links an asynchronous download request to a suspended coroutine. On a
 * response, it hands the body to UpdateProxyClient.writeResponseToFile along with the offset,
 * length and target file. Byte counts go through a new DownloadProgressEmitter that shares the
 * throttle and the listeners. It then closes the response and resumes the continuation with Unit.
 * Any exception from writing or closing resumes the continuation with that failure instead, and a
 * transport failure reported to onFailure does the same.
 */
package app.update;

import app.network.BooleanResumeLambda;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;

/**
 * Writes a response body to file, then resumes the waiting continuation. Each resume is guarded by
 * continuation.isActive(); when it returns false, the continuation is left untouched.
 */
public final class DownloadCallback implements okhttp3.Callback {
    public final kotlinx.coroutines.CancellableContinuation continuation;
    public final UpdateProxyClient downloader;
    /**
     * Passed unchanged to writeResponseToFile together with length.
     */
    public final long offset;
    public final long length;
    public final File file;
    /**
     * Shared with the emitter, so the progress state carries over between calls that use the same
     * throttle.
     */
    public final DownloadProgressThrottle throttle;
    public final Function2 onProgress;
    public final Function1 onError;

    public DownloadCallback(kotlinx.coroutines.CancellableContinuation continuation, UpdateProxyClient downloader, long offset, long length, File file, DownloadProgressThrottle throttle, Function2 onProgress, Function1 onError) {
        this.continuation = continuation;
        this.downloader = downloader;
        this.offset = offset;
        this.length = length;
        this.file = file;
        this.throttle = throttle;
        this.onProgress = onProgress;
        this.onError = onError;
    }

    @Override
    public final void onResponse(okhttp3.Call call, okhttp3.Response response) {
        kotlinx.coroutines.CancellableContinuation continuation = this.continuation;
        try {
            UpdateProxyClient downloader = this.downloader;
            long offset = this.offset;
            long length = this.length;
            File file = this.file;
            DownloadProgressThrottle throttle = this.throttle;
            Function2 onProgress = this.onProgress;
            Function1 onError = this.onError;
            try {
                // The continuation is also given to the writer, wrapped in a BooleanResumeLambda
                // with mode 1.
                UpdateProxyClient.writeResponseToFile(downloader, response, offset, length, file, (kotlin.jvm.functions.Function2) new DownloadProgressEmitter(throttle, onProgress, onError), new BooleanResumeLambda(continuation, 1));
            } catch (Throwable th) {
                // Close the response with the failure attached, then rethrow it
                try {
                    throw th;
                } catch (Throwable rethrown) {
                    // closeFinally with a cause adds any close failure to that cause as
                    // suppressed, so the original write failure is the one that propagates.
                    CloseableKt.closeFinally(response, th);
                    throw rethrown;
                }
            }
            // With a null cause, a failure while closing propagates to the catch below, which
            // resumes the continuation with it.
            CloseableKt.closeFinally(response, null);
            if (continuation.isActive()) {
                continuation.resumeWith(Unit.INSTANCE);
            }
        } catch (Exception e) {
            if (continuation.isActive()) {
                // createFailure wraps the exception as a failed Result, so the suspended caller
                // sees it thrown at its resumption point.
                continuation.resumeWith(ResultKt.createFailure(e));
            }
        }
    }

    @Override
    public final void onFailure(okhttp3.Call call, IOException e) {
        // OkHttp passes a non-null call; the check throws immediately if it gets null.
        Intrinsics.checkNotNullParameter(call, "call");
        kotlinx.coroutines.CancellableContinuation continuation = this.continuation;
        if (continuation.isActive()) {
            continuation.resumeWith(ResultKt.createFailure(e));
        }
    }
}
