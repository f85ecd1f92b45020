/*
 * Runs the app's update check for a base URL and address code, using http whenever the protocol is
 * null or blank.
 */
package app.splash

import com.lorvevel.club.App

class UpdateMetadataCheckTask(
    private val app: App,
    private val baseUrl: String,
    private val updateAddressCode: String,
    private val protocol: String?
) {
    suspend fun run(): Any? {
        val schemeRaw = protocol ?: ""
        val scheme = if (schemeRaw.isBlank()) "http" else schemeRaw
        return app.checkForUpdate(baseUrl, updateAddressCode, scheme)
    }
}
