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
 * continuation.a(); when it returns false, the continuation is left untouched.
 */
public final class DownloadCallback implements okhttp3.Callback {
    public final kotlinx.coroutines.CancellableContinuation continuation;
    public final UpdateProxyClient downloader;
    public final long offset;
    public final long length;
    public final File file;
    public final DownloadProgressThrottle throttle;
    public final Function2 onProgress;
    public final Function1 onError;

    public DownloadCallback(kotlinx.coroutines.CancellableContinuation cancellablecontinuationimpl, UpdateProxyClient downloader, long j, long j2, File file, DownloadProgressThrottle downloadprogressthrottle, Function2 function2lambda, Function1 function1) {
        this.continuation = cancellablecontinuationimpl;
        this.downloader = downloader;
        this.offset = j;
        this.length = j2;
        this.file = file;
        this.throttle = downloadprogressthrottle;
        this.onProgress = function2lambda;
        this.onError = function1;
    }

    @Override
    public final void onResponse(okhttp3.Call httpcall, okhttp3.Response httpresponse) {
        kotlinx.coroutines.CancellableContinuation cancellablecontinuation2 = this.continuation;
        try {
            UpdateProxyClient downloadclient = this.downloader;
            long j = this.offset;
            long j2 = this.length;
            File file = this.file;
            DownloadProgressThrottle throttle = this.throttle;
            Function2 onProgress = this.onProgress;
            Function1 onError = this.onError;
            try {
                UpdateProxyClient.writeResponseToFile(downloadclient, httpresponse, j, j2, file, (kotlin.jvm.functions.Function2) new DownloadProgressEmitter(throttle, onProgress, onError), new BooleanResumeLambda(cancellablecontinuation2, 1));
            } catch (Throwable th) {
                // Close the response with the failure attached, then rethrow it
                try {
                    // The response is closed with the failure attached before rethrowing. The
                    // outer catch turns any Exception into a failed resume.
                    throw th;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(httpresponse, th);
                    throw rethrown;
                }
            }
            // The response is closed only after the body has been fully written; success resumes
            // with unit.
            CloseableKt.closeFinally(httpresponse, null);
            if (cancellablecontinuation2.isActive()) {
                cancellablecontinuation2.resumeWith(Unit.INSTANCE);
            }
        } catch (Exception download2) {
            if (cancellablecontinuation2.isActive()) {
                cancellablecontinuation2.resumeWith(ResultKt.createFailure(download2));
            }
        }
    }

    @Override
    public final void onFailure(okhttp3.Call httpcall, IOException ioexception) {
        Intrinsics.checkNotNullParameter(httpcall, "call");
        kotlinx.coroutines.CancellableContinuation cancellablecontinuation = this.continuation;
        if (cancellablecontinuation.isActive()) {
            cancellablecontinuation.resumeWith(ResultKt.createFailure(ioexception));
        }
    }
}
