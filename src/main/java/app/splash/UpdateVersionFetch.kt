package app.splash

import app.update.UpdateProxyClient
import app.update.updateVersionRequest
import com.funpoker.app.BuildConfig
import com.lorvevel.club.update.VersionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateVersionFetch(
    private val repository: UpdateProxyClient,
    private val versionInfo: VersionInfo
) {
    suspend fun run(): Any? {
        // Runs on the IO dispatcher. It sends the installed version together with the app version.
        return withContext(Dispatchers.IO) {
            updateVersionRequest(repository, "android", versionInfo.version, BuildConfig.VERSION_NAME)
        }
    }
}
