/*
 * Downloads a regular update package into targetFile. Unlike the shell download, the path has no
 * platform segment and carries the base query.
 */
package app.update

import java.io.File
import java.net.URLEncoder

/** 按服务端包名下载正式更新包，附带基础查询参数 */
internal suspend fun updatePackageDownload(
    remoteFilename: String,
    client: UpdateProxyClient,
    totalBytes: Long,
    targetFile: File,
    onProgress: (Long, Long) -> Unit,
    onStage: (DialogEvent) -> Unit,
) {
    // URLEncoder turns '/' into %2F, so the name cannot add path levels.
    val encodedFilename = URLEncoder.encode(remoteFilename, Charsets.UTF_8.name())
    val path = "/api/v1/update/package/$encodedFilename?${client.buildBaseQuery()}"
    client.downloadUpdate(path, totalBytes, targetFile, onProgress, onStage)
}
