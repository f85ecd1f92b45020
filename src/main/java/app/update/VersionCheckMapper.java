/*
 * Turns an OkHttp response from the update API into a version-check result. It reads the body as
 * text, empty when there is none, and decodes it into an UpdateApiEnvelope using the client's JSON
 * settings. Any nonzero code throws. Mode 0 copies the envelope data into a VersionCheckResponse;
 * any other mode returns the shell data itself, or an empty ShellVersionCheckResponse when data is
 * missing. Checked exceptions are rethrown without wrapping, including IOException from reading
 * the body and the typed download failures.
 */
package app.update;

import com.lorvevel.club.network.http.ShellVersionCheckResponse;
import com.lorvevel.club.network.http.UpdateApiEnvelope;
import com.lorvevel.club.network.http.VersionCheckResponse;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class VersionCheckMapper extends Lambda implements Function1 {
    /**
     * 0 selects the VersionCheckResponse mapping; any other value selects the shell mapping.
     */
    public final int mode;
    public final UpdateProxyClient downloader;

    public VersionCheckMapper(UpdateProxyClient downloader, int mode) {
        super(1);
        this.mode = mode;
        this.downloader = downloader;
    }

    @Override
    public final Object invoke(Object value) {
        try {
            switch (this.mode) {
                case 0:
                    okhttp3.Response response = (okhttp3.Response) value;
                    Intrinsics.checkNotNullParameter(response, "response");
                    okhttp3.ResponseBody body = response.body();
                    // string() reads the whole body into memory.
                    String text = body != null ? body.string() : null;
                    if (text == null) {
                        text = "";
                    }
                    kotlinx.serialization.json.Json json = this.downloader.json;
                    // getClass() here only forces a null check on the json field.
                    json.getClass();
                    UpdateApiEnvelope envelope = (UpdateApiEnvelope) json.decodeFromString(UpdateApiEnvelope.Companion.serializer(), text);
                    int code = envelope.code;
                    ShellVersionCheckResponse data = envelope.data;
                    if (code != 0) {
                        String message = envelope.message;
                        switch (code) {
                            // Code 5010 attaches the envelope data to the exception; any other
                            // nonzero code keeps only the message.
                            case 5010:
                                throw new VersionUpdateException(message, data);
                            default:
                                int httpCode = response.code();
                                // Uses the HTTP status, not the envelope code: a 200 reply with
                                // code 4000 gives statusCode 200.
                                throw new HttpStatusException(httpCode, message);
                        }
                    }
                    // Copies the fields one by one; null data gives a default
                    // VersionCheckResponse.
                    return data != null ? new VersionCheckResponse(data.hasUpdate, data.version, data.sha256, data.size, data.mandatory, data.releaseNotes, data.minAppVersion, data.downloadPageUrl) : new VersionCheckResponse();
                default:
                    okhttp3.Response shellResponse = (okhttp3.Response) value;
                    Intrinsics.checkNotNullParameter(shellResponse, "response");
                    okhttp3.ResponseBody shellBody = shellResponse.body();
                    String shellText = shellBody != null ? shellBody.string() : null;
                    if (shellText == null) {
                        shellText = "";
                    }
                    kotlinx.serialization.json.Json shellJson = this.downloader.json;
                    shellJson.getClass();
                    UpdateApiEnvelope shellEnvelope = (UpdateApiEnvelope) shellJson.decodeFromString(UpdateApiEnvelope.Companion.serializer(), shellText);
                    int shellCode = shellEnvelope.code;
                    if (shellCode != 0) {
                        String shellMessage = shellEnvelope.message;
                        switch (shellCode) {
                            // 1001 becomes ServerErrorException; any other nonzero code keeps the
                            // envelope code itself, so code 4000 gives statusCode 4000, unlike in
                            // mode 0.
                            case 1001:
                                Intrinsics.checkNotNullParameter(shellMessage, "message");
                                throw new ServerErrorException(shellMessage);
                            default:
                                int apiCode = shellEnvelope.code;
                                throw new HttpStatusException(apiCode, shellMessage);
                        }
                    }
                    ShellVersionCheckResponse shellData = shellEnvelope.data;
                    // Missing data gives an object built from false, empty strings and 0 rather
                    // than null.
                    return shellData == null ? new ShellVersionCheckResponse(false, "", "", 0L, false, "", "", "", "") : shellData;
            }
        } catch (Throwable undeclared) {
            // Every Throwable leaves unchanged; the generic helper only hides checked types from
            // the compiler.
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception object is thrown unchanged.
        throw (T) thrown;
    }
}
