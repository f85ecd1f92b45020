package app.splash

import app.update.ShellVersionCheckRequest
import app.update.UpdateProxyClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShellVersionRequest(private val repository: UpdateProxyClient) {
    suspend fun run(): Any? {
        // Runs on IO with the same fixed "1.0.56" value that ShellVersionFetch sends.
        return withContext(Dispatchers.IO) {
            ShellVersionCheckRequest(repository, "android", "1.0.56").invoke()
        }
    }
}
