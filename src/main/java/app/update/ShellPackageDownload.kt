/*
 * Builds the shell package download path from the platform, the file name and the shell query,
 * then passes it with both callbacks to the client's downloadUpdate.
 */
package app.update

import java.io.File
import java.net.URLEncoder

/** 按平台和包名下载壳体更新包，附带壳体查询参数 */
internal suspend fun shellPackageDownload(
    client: UpdateProxyClient,
    platform: String,
    remoteFilename: String,
    totalBytes: Long,
    targetFile: File,
    onProgress: (Long, Long) -> Unit,
    onStage: (DialogEvent) -> Unit,
) {
    val encodedPlatform = client.urlEncode(platform)
    // URLEncoder escapes slashes, so the file name stays a single path segment.
    val encodedFilename = URLEncoder.encode(remoteFilename, Charsets.UTF_8.name())
    val path = "/api/v1/shell/package/$encodedPlatform/$encodedFilename?${client.buildPackageQuery()}"
    client.downloadUpdate(path, totalBytes, targetFile, onProgress, onStage)
}
