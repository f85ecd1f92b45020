package app.splash

import com.lorvevel.club.App

class AppConnectTask(
    private val app: App,
    private val host: String,
    private val endpoint: String,
    private val protocol: String?
) {
    suspend fun run(): Any? {
        // A null or blank protocol defaults to "http", e.g. " " becomes "http".
        val schemeRaw = protocol ?: ""
        val scheme = if (schemeRaw.isBlank()) "http" else schemeRaw
        return app.checkForUpdate(host, endpoint, scheme)
    }
}
