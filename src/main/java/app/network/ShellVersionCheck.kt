package app.network

import app.splash.ShellVersionRequest
import app.update.HttpStatusException
import app.update.ServerErrorException
import app.update.UpdateProxyClient
import com.lorvevel.club.network.http.ShellVersionCheckResponse
import java.util.concurrent.CancellationException

/** The background shell version check; a failed check is Deferred. */
class ShellVersionCheck(private val client: UpdateProxyClient) {
    suspend fun run(): ShellState = try {
        AvailableShellStatus(ShellVersionRequest(client).run() as ShellVersionCheckResponse)
    } catch (e: CancellationException) {
        throw e
    } catch (e: ServerErrorException) {
        NotConfiguredStatus.INSTANCE
    } catch (e: HttpStatusException) {
        // The shell check reports the API code; 5010 means this shell is below min_app_version.
        if (e.statusCode == 5010) ShellTooOldStatus(null) else DeferredStatus.INSTANCE
    } catch (e: Exception) {
        DeferredStatus.INSTANCE
    }
}
