/*
 * Performs the regular version check: it encodes the platform and both versions into the query,
 * appends the base query, and maps the reply with mapVersionCheck.
 */
package app.update

import com.lorvevel.club.network.http.VersionCheckResponse

/** 请求正式更新版本信息，附带平台、当前版本、应用版本和基础查询参数 */
internal suspend fun updateVersionRequest(
    client: UpdateProxyClient,
    platform: String,
    currentVersion: String,
    appVersion: String,
): VersionCheckResponse {
    val query =
        "platform=${client.urlEncode(platform)}" +
            "&current_version=${client.urlEncode(currentVersion)}" +
            "&app_version=${client.urlEncode(appVersion)}" +
            "&${client.buildBaseQuery()}"
    return client.execute(client.buildRequest("/api/v1/update/version?$query", emptyMap()), client::mapVersionCheck)
}
