package app.update;

import com.lorvevel.club.network.http.ShellVersionCheckResponse;
import com.lorvevel.club.network.http.UpdateApiEnvelope;
import com.lorvevel.club.network.http.VersionCheckResponse;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Maps an update-API HTTP response. Mode 0 builds a VersionCheckResponse; any other mode returns
 * the ShellVersionCheckResponse itself.
 */
public final class VersionCheckMapper extends Lambda implements Function1 {
    public final int mode;
    public final UpdateProxyClient downloader;

    public VersionCheckMapper(UpdateProxyClient downloader, int i) {
        super(1);
        this.mode = i;
        this.downloader = downloader;
    }

    @Override
    public final Object invoke(Object p0) {
        try {
            switch (this.mode) {
                case 0:
                    okhttp3.Response httpresponse = (okhttp3.Response) p0;
                    Intrinsics.checkNotNullParameter(httpresponse, "response");
                    okhttp3.ResponseBody body = httpresponse.body();
                    String string = body != null ? body.string() : null;
                    // A missing body becomes an empty string before parsing.
                    if (string == null) {
                        string = "";
                    }
                    kotlinx.serialization.json.Json json = this.downloader.json;
                    json.getClass();
                    UpdateApiEnvelope apiresponse = (UpdateApiEnvelope) json.decodeFromString(UpdateApiEnvelope.Companion.serializer(), string);
                    int i = apiresponse.code;
                    ShellVersionCheckResponse shellversioncheckresponse = apiresponse.data;
                    // A non-zero API code is an error. Code 5010 carries the version data in
                    // VersionUpdateException; other codes report the HTTP status.
                    if (i != 0) {
                        String str = apiresponse.message;
                        switch (i) {
                            case 5010:
                                throw new VersionUpdateException(str, shellversioncheckresponse);
                            default:
                                int i2 = httpresponse.code();
                                throw new HttpStatusException(i2, str);
                        }
                    }
                    // Missing data yields a default response in which hasUpdate is false.
                    return shellversioncheckresponse != null ? new VersionCheckResponse(shellversioncheckresponse.hasUpdate, shellversioncheckresponse.version, shellversioncheckresponse.sha256, shellversioncheckresponse.size, shellversioncheckresponse.mandatory, shellversioncheckresponse.releaseNotes, shellversioncheckresponse.minAppVersion, shellversioncheckresponse.downloadPageUrl) : new VersionCheckResponse();
                default:
                    okhttp3.Response httpresponse2 = (okhttp3.Response) p0;
                    Intrinsics.checkNotNullParameter(httpresponse2, "response");
                    okhttp3.ResponseBody responsebody = httpresponse2.body();
                    String string2 = responsebody != null ? responsebody.string() : null;
                    if (string2 == null) {
                        string2 = "";
                    }
                    kotlinx.serialization.json.Json json2 = this.downloader.json;
                    json2.getClass();
                    UpdateApiEnvelope apiresponse2 = (UpdateApiEnvelope) json2.decodeFromString(UpdateApiEnvelope.Companion.serializer(), string2);
                    int i3 = apiresponse2.code;
                    if (i3 != 0) {
                        String str2 = apiresponse2.message;
                        // Here 1001 is a server error. Unlike mode 0, other codes report the API
                        // code rather than the HTTP status.
                        switch (i3) {
                            case 1001:
                                Intrinsics.checkNotNullParameter(str2, "message");
                                throw new ServerErrorException(str2);
                            default:
                                int i4 = apiresponse2.code;
                                throw new HttpStatusException(i4, str2);
                        }
                    }
                    ShellVersionCheckResponse shellversioncheckresponse2 = apiresponse2.data;
                    // Missing data becomes an empty response with hasUpdate false and size 0.
                    return shellversioncheckresponse2 == null ? new ShellVersionCheckResponse(false, "", "", 0L, false, "", "", "", "") : shellversioncheckresponse2;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
