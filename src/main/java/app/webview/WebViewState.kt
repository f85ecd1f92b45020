package app.webview

import android.content.Context
import app.update2.InstallWebPackage
import com.lorvevel.club.update.VersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import app.util.box
import java.io.File

class WebViewState(@JvmField val context: Context) {
    @JvmField
    val json = Json { ignoreUnknownKeys = true }

    /** Network event ids of the running and of the failed network-change recovery (MainActivity). */
    @JvmField
    var recoveringSession: Long? = null
    @JvmField
    var failedSession: Long? = null

    /** Page work in flight, dropped when the network goes. */
    @JvmField
    var pendingRequest: Any? = null
    @JvmField
    var pendingResult: Any? = null

    /**
     * Checks the downloaded web package against sha256, unpacks it into web_temp, validates and
     * activates it with the previous package kept as the backup (InstallWebPackage is the body).
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun storeVerified(packageFile: File, sha256: String, versionInfo: VersionInfo): Result<Unit> {
        val install = InstallWebPackage(this, packageFile, sha256, versionInfo, null) as suspend CoroutineScope.() -> Any?
        val error = (box(withContext(Dispatchers.IO, install)) as Result<*>).exceptionOrNull()
        return if (error == null) Result.success(Unit) else Result.failure(error)
    }
}
