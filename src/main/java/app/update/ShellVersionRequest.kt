/*
 * Sends a shell version check that carries the encoded platform, the app version and the client's
 * shell query, and maps the reply with mapShellVersionCheck.
 */
package app.update

import com.lorvevel.club.network.http.ShellVersionCheckResponse

/** 请求壳体版本信息，附带平台、应用版本和壳体查询参数 */
internal suspend fun shellVersionRequest(
    client: UpdateProxyClient,
    platform: String,
    appVersion: String,
): ShellVersionCheckResponse {
    val query =
        "platform=${client.urlEncode(platform)}&app_version=${client.urlEncode(appVersion)}&${client.buildPackageQuery()}"
    return client.execute(client.buildRequest("/api/v1/shell/version?$query", emptyMap()), client::mapShellVersionCheck)
}
