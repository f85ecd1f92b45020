/*
 * Packs several unrelated one-argument callbacks into one class whose integer kind, fixed at
 * construction, picks the branch that invoke runs. Kinds 0 and 1 fill a JSONObject through
 * fillJson. Kind 4 passes a Boolean, together with a stored request id, on to a MainActivity. The
 * remaining kinds go through handleThrowable, which ignores its argument and clears, dismisses,
 * removes or unlocks whatever the receiver and payload fields hold. Both fields are cast per kind,
 * so a kind paired with fields of other types fails with a ClassCastException only when invoked.
 */
package app.attest

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.zalrono.sdk.ZalronoWebViewProxyLease
import com.lorvevel.club.MainActivity
import com.lorvevel.club.ui.SplashActivity
import android.os.Handler
import kotlin.jvm.functions.Function1
import device.security.DeviceSecuritySdk
import org.json.JSONObject
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import signals.SignalPaths
import kotlinx.coroutines.sync.Mutex
import app.splash.DialogDismissRunnable
import java.io.File
import java.util.Locale

/**
 * One-argument callback shared by several call sites; [kind] selects the action that runs.
 */
class DeviceSignalsWriter : Lambda<Any?>, Function1<Any?, Any?> {
    /**
     * Branch selector shared by invoke, fillJson and handleThrowable; values 0 through 5 have
     * their own branches, and any other value falls to the else branches, which in handleThrowable
     * unlock a Mutex.
     */
    @JvmField
    val kind: Int

    /**
     * Its type depends on kind: a Context for 0, a signature string for 1, a MainActivity for 2
     * and 4, an ObjectRef for 3, a Runnable for 5, and the lock owner for the Mutex branch.
     */
    @JvmField
    val payload: Any?

    @JvmField
    val receiver: Any?

    constructor(activity: MainActivity, requestId: String) : super(1) {
        // Fixes the branch to 4, so invoke forwards its Boolean argument with this request id to
        // applyResult.
        kind = 4
        payload = activity
        receiver = requestId
    }

    /**
     * General form for every other kind; receiver comes before kind and payload here, and holds
     * the install id, nonce, lease, SplashActivity, Handler or Mutex depending on kind.
     */
    constructor(receiver: Any?, kind: Int, payload: Any?) : super(1) {
        this.kind = kind
        this.receiver = receiver
        this.payload = payload
    }

    /**
     * The Throwable is never read; each branch only undoes something held in the fields, such as
     * removing a posted Runnable from a Handler or unlocking a Mutex for the owner in payload.
     */
    fun handleThrowable(e: Throwable?) {
        when (kind) {
            2 -> (receiver as ZalronoWebViewProxyLease).clear(payload as MainActivity)
            // runOnUiThread runs the dismissal at once when already on the main thread and
            // otherwise posts it there.
            3 -> (receiver as SplashActivity).runOnUiThread(DialogDismissRunnable(9, payload as Ref.ObjectRef<*>))
            5 -> (receiver as Handler).removeCallbacks(payload as Runnable)
            else -> (receiver as Mutex).unlock(payload)
        }
    }

    /**
     * Kind 0 writes the install id plus a nested fingerprint_signals object; every other kind
     * writes the signed nonce fields, taking the public key and install id from DeviceSecuritySdk
     * rather than from the fields.
     */
    fun fillJson(json: JSONObject) {
        when (kind) {
            0 -> {
                val installId = receiver as String
                // The install id is written both at the top level and inside fingerprint_signals.
                json.put("install_id", installId)
                val signals = JSONObject()
                val context = payload as Context
                signals.put("install_id", installId)
                signals.put("sdk_version", "2.0.0")
                signals.put("package_name", context.packageName)
                signals.put("os_type", "android")
                signals.put("os_version", Build.VERSION.RELEASE)
                signals.put("sdk_int", Build.VERSION.SDK_INT)
                val model = Build.MODEL
                signals.put("device_model", model)
                val brand = Build.BRAND
                signals.put("device_brand", brand)
                val locales = context.resources.configuration.locales
                // Only the first locale of the configuration is reported, as a BCP 47 tag such as
                // en-US.
                signals.put("language", locales.get(0).toLanguageTag())
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                // Yields none when there is no active network and unknown when the service or its
                // capabilities are missing; wifi wins over cellular when both transports are
                // present, and anything else is other.
                val networkType = if (manager != null) {
                    val activeNetwork = manager.activeNetwork
                    if (activeNetwork == null) {
                        "none"
                    } else {
                        val capabilities = manager.getNetworkCapabilities(activeNetwork)
                        if (capabilities != null) {
                            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                "wifi"
                            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                "cellular"
                            } else {
                                "other"
                            }
                        } else {
                            "unknown"
                        }
                    }
                } else {
                    "unknown"
                }
                signals.put("network_type", networkType)

                // Build properties that commonly identify emulator images.
                val fingerprint = (Build.FINGERPRINT ?: "").lowercase(Locale.ROOT)
                // Each property is null-guarded and lowercased with the root locale, so the
                // substring tests below ignore case and are unaffected by locale rules such as the
                // Turkish dotless i.
                val modelLower = (model ?: "").lowercase(Locale.ROOT)
                val manufacturer = (Build.MANUFACTURER ?: "").lowercase(Locale.ROOT)
                val brandLower = (brand ?: "").lowercase(Locale.ROOT)
                val device = (Build.DEVICE ?: "").lowercase(Locale.ROOT)
                val product = (Build.PRODUCT ?: "").lowercase(Locale.ROOT)
                val hardware = (Build.HARDWARE ?: "").lowercase(Locale.ROOT)
                // True when any single test matches; for example a FINGERPRINT starting with
                // generic or a HARDWARE of ranchu is enough, and a product containing sdk already
                // covers the google_sdk and sdk_gphone product tests.
                signals.put(
                    "is_emulator",
                    fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                        || fingerprint.contains("sdk_gphone") || modelLower.contains("google_sdk")
                        || modelLower.contains("emulator") || modelLower.contains("android sdk built for")
                        || manufacturer.contains("genymotion") || brandLower.startsWith("generic")
                        || device.startsWith("generic") || product.contains("sdk")
                        || product.contains("google_sdk") || product.contains("sdk_gphone")
                        || product.contains("vbox86") || hardware.contains("goldfish")
                        || hardware.contains("ranchu") || hardware.contains("vbox86")
                )

                val tags = Build.TAGS
                // test-keys in the build tags short-circuits to true, so the file checks run only
                // when tags are absent or lack it.
                val rooted = if (tags != null && tags.contains("test-keys")) {
                    true
                } else {
                    // Each entry of SignalPaths.paths is cast to String and checked for existence;
                    // any one existing file marks the device rooted.
                    SignalPaths.paths.any { File(it as String).exists() }
                }
                signals.put("is_rooted", rooted)
                // Reads the debuggable flag from the ApplicationInfo that the system builds from
                // the manifest.
                signals.put("is_debug_build", (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                json.put("fingerprint_signals", signals)
            }
            else -> {
                // Nonce and signature come from the fields; algorithm names the signature format
                // as a DER-encoded ECDSA signature on P-256.
                json.put("nonce", receiver as String)
                json.put("signature", payload as String)
                json.put("public_key", DeviceSecuritySdk.getDevicePublicKey())
                json.put("install_id", DeviceSecuritySdk.getInstallId())
                json.put("algorithm", "ECDSA-P256-DER")
            }
        }
    }

    /**
     * Every branch returns Unit; the argument must be a JSONObject for kinds 0 and 1, a Boolean
     * for 4, and a Throwable or null otherwise.
     */
    override fun invoke(argument: Any?): Any? {
        when (kind) {
            0 -> {
                fillJson(argument as JSONObject)
                return Unit
            }
            1 -> {
                fillJson(argument as JSONObject)
                return Unit
            }
            2 -> {
                handleThrowable(argument as Throwable?)
                return Unit
            }
            3 -> {
                handleThrowable(argument as Throwable?)
                return Unit
            }
            4 -> {
                // A null argument throws here, since a plain cast to Boolean rejects null.
                val ready = argument as Boolean
                (payload as MainActivity).applyResult(receiver as String, ready)
                return Unit
            }
            5 -> {
                handleThrowable(argument as Throwable?)
                return Unit
            }
            else -> {
                handleThrowable(argument as Throwable?)
                return Unit
            }
        }
    }
}
