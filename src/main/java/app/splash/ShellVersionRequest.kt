package app.splash

import app.update.UpdateProxyClient
import app.update.shellVersionRequest
import com.funpoker.app.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShellVersionRequest(private val repository: UpdateProxyClient) {
    suspend fun run(): Any? {
        // Runs on IO with the same app version that UpdateVersionFetch sends.
        return withContext(Dispatchers.IO) {
            shellVersionRequest(repository, "android", BuildConfig.VERSION_NAME)
        }
    }
}
