package app.security

import android.content.pm.PackageInfo
import android.os.Build
import java.security.MessageDigest

/** One failed runtime check, named by its code (for example "root_or_magisk"). */
data class SecurityFinding(val code: String)

/** The findings of SplashActivity.runSecurityChecks; flagged when the checks ran at all. */
data class SecurityReport(val findings: List<SecurityFinding>, val flagged: Boolean)

/** What the splash screen does with a report. */
enum class SecurityAction { ALLOW, BLOCK }

/** The lists and the signer digest that the runtime security checks test against. */
object SecurityRules {
    /** su binaries and Magisk's folders; any one present counts as root. */
    val rootPaths: List<String> = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
        "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk",
        "/sbin/.magisk", "/data/adb/magisk", "/cache/.disable_magisk",
    )

    /** Classes that a hooking framework loads into the app's process. */
    val hookClasses: List<String> = listOf(
        "de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XposedHelpers",
        "com.saurik.substrate.MS",
    )

    /** The SHA-256 of each signing certificate, lowercase hex: signingInfo on API 28+, else signatures. */
    @Suppress("DEPRECATION")
    fun signingCertificateSha256(packageInfo: PackageInfo): List<String> {
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val info = packageInfo.signingInfo ?: return emptyList()
            if (info.hasMultipleSigners()) info.apkContentsSigners else info.signingCertificateHistory
        } else {
            packageInfo.signatures
        }
        return signatures.orEmpty().map { signature ->
            MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }
        }
    }
}
