package app.update;

import app.network.BooleanResumeLambda;

import java.io.File;
import java.io.IOException;

/**
 * Writes a response body to file, then resumes the waiting continuation. Each resume is guarded by
 * continuation.isActive(); when it returns false, the continuation is left untouched.
 */
public final class DownloadCallback implements okhttp3.Callback {
    public final kotlinx.coroutines.CancellableContinuation continuation;
    public final UpdateProxyClient downloader;
    public final long offset;
    public final long length;
    public final File file;
    public final DownloadProgressThrottle throttle;
    public final d5.p_2 onProgress;
    public final d5.l_2 onError;

    public DownloadCallback(kotlinx.coroutines.CancellableContinuation continuation, UpdateProxyClient downloader, long offset, long length, File file, DownloadProgressThrottle throttle, d5.p_2 onProgress, d5.l_2 onError) {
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
            d5.p_2 onProgress = this.onProgress;
            d5.l_2 onError = this.onError;
            try {
                UpdateProxyClient.writeResponseToFile(downloader, response, offset, length, file, (kotlin.jvm.functions.Function2) new DownloadProgressEmitter(throttle, onProgress, onError), new BooleanResumeLambda(continuation, 1));
            } catch (Throwable th) {
                // Close the response with the failure attached, then rethrow it
                try {
                    // The response is closed with the failure attached before rethrowing. The
                    // outer catch turns any Exception into a failed resume.
                    throw th;
                } catch (Throwable rethrown) {
                    y4.b_2.U(response, th);
                    throw rethrown;
                }
            }
            // The response is closed only after the body has been fully written; success resumes
            // with unit.
            y4.b_2.U(response, null);
            if (continuation.isActive()) {
                continuation.resumeWith(r4.v_2.a);
            }
        } catch (Exception e) {
            if (continuation.isActive()) {
                continuation.resumeWith(y4.b_2.k0(e));
            }
        }
    }

    @Override
    public final void onFailure(okhttp3.Call call, IOException e) {
        y4.b_2.R("call", call);
        kotlinx.coroutines.CancellableContinuation continuation = this.continuation;
        if (continuation.isActive()) {
            continuation.resumeWith(y4.b_2.k0(e));
        }
    }
}
