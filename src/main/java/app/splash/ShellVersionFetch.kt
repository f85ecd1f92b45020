package app.splash

import app.update.UpdateProxyClient
import app.update.UpdateVersionRequest
import com.lorvevel.club.update.VersionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShellVersionFetch(
    private val repository: UpdateProxyClient,
    private val versionInfo: VersionInfo
) {
    suspend fun run(): Any? {
        // Runs on the IO dispatcher. It sends the installed version together with the fixed
        // "1.0.56" value.
        return withContext(Dispatchers.IO) {
            UpdateVersionRequest(repository, "android", versionInfo.version, "1.0.56").invoke()
        }
    }
}
