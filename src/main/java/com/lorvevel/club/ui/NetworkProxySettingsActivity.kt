/*
 * Hosts a settings screen where the user turns a subscription-based proxy on or off, enters an
 * HTTPS subscription URL and chooses between preferring the user route and using it only. onCreate
 * binds the views, reads the current status from ZalronoSdk, and fills in the switch, the mode
 * buttons and a status line. Testing and saving validate the URL on the UI thread, call the
 * manager on a plain background thread, then return to the UI thread to clear the busy state.
 * setBusy and setControlsEnabled share one rule: while the progress view is visible, the inputs
 * stay locked. handleSave closes the screen through finishWithResult, which reports the enabled
 * flag back to the caller.
 */
package com.lorvevel.club.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import app.splash.ProxySettingsClickListener
import app.zalrono.ZalronoProxyManager
import androidx.activity.ComponentActivity
import com.zalrono.sdk.ZalronoSdk
import com.zalrono.sdk.ZalronoUserProxyMode
import com.zalrono.sdk.ZalronoUserProxyStatus
import com.zalrono.sdk.ZalronoUserSubscriptionUsage
import com.funpoker.app.R
import com.lorvevel.club.App
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps the manager and every bound view in lateinit fields, so none of them may be touched before
 * onCreate has assigned it.
 */
class NetworkProxySettingsActivity : ComponentActivity() {
    lateinit var zalroNoProxyManager: ZalronoProxyManager
    lateinit var enabledSwitch: Switch
    lateinit var subscriptionUrlInput: EditText
    lateinit var modePreferUser: RadioButton
    lateinit var modeUserOnly: RadioButton
    lateinit var statusText: TextView
    lateinit var saveButton: Button
    lateinit var testButton: Button
    lateinit var progressView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_proxy_settings)
        // The manager comes from the App instance, so the application class must be App or this
        // cast throws ClassCastException.
        zalroNoProxyManager = (application as App).zalroNoProxyManager

        enabledSwitch = findViewById(R.id.network_proxy_enabled)
        subscriptionUrlInput = findViewById(R.id.network_proxy_subscription_url)
        modePreferUser = findViewById(R.id.network_proxy_mode_prefer_user)
        modeUserOnly = findViewById(R.id.network_proxy_mode_user_only)
        statusText = findViewById(R.id.network_proxy_status)
        saveButton = findViewById(R.id.network_proxy_save)
        testButton = findViewById(R.id.network_proxy_test)
        progressView = findViewById(R.id.network_proxy_progress)

        findViewById<View>(R.id.network_proxy_back).setOnClickListener { finish() }
        // Flipping the switch only changes which controls are usable; nothing is stored until a
        // save runs.
        enabledSwitch.setOnCheckedChangeListener { _, isChecked -> setControlsEnabled(isChecked) }
        testButton.setOnClickListener { handleTest() }
        saveButton.setOnClickListener(ProxySettingsClickListener(this, 2))

        // The status is read synchronously on the UI thread, using the manager's context.
        val proxyStatus = ZalronoSdk.userSubscriptionProxyStatus(zalroNoProxyManager.context)
        enabledSwitch.isChecked = proxyStatus.enabled
        setControlsEnabled(proxyStatus.enabled)
        // Any mode other than USER_ONLY checks the prefer-user button.
        when (proxyStatus.mode) {
            ZalronoUserProxyMode.USER_ONLY -> modeUserOnly.isChecked = true
            else -> modePreferUser.isChecked = true
        }
        // The order matters: a disabled proxy reports disabled even when an error is stored, and
        // an error wins over an active user subscription.
        val statusMessage = when {
            !proxyStatus.enabled -> getString(R.string.network_proxy_status_disabled)
            proxyStatus.lastError != null -> getString(R.string.network_proxy_status_error, proxyStatus.lastError?.code)
            // For example, usable 3, healthy 5 and candidate 8 give a node count of 8. An
            // expireUnix of at most 10_000_000_000 is read as seconds and multiplied by 1000.
            // 1_572_864 remaining bytes are divided by 1024 twice, giving 1.5 MB.
            proxyStatus.effectiveSource == "user_subscription" -> formatMetrics(proxyStatus, R.string.network_proxy_status_active)
            else -> getString(R.string.network_proxy_status_default_route)
        }
        showStatus(statusMessage)
    }

    private fun handleTest() {
        // A blank field means the stored configuration is tested, which is allowed only when the
        // manager reports that one exists; sub then stays null.
        val raw = subscriptionUrlInput.text.toString().trim()
        var sub: String? = null
        if (raw.isNotEmpty()) {
            try { sub = validateSubscriptionUrl(raw) } catch (e: IllegalArgumentException) { showStatus(e.message ?: getString(R.string.network_proxy_status_error)); return }
        } else if (!zalroNoProxyManager.hasUserProxyConfig()) { showStatus(getString(R.string.network_proxy_subscription_required)); return }
        // The mode is read on the UI thread before the worker starts.
        val mode = if (modeUserOnly.isChecked) ZalronoUserProxyMode.USER_ONLY else ZalronoUserProxyMode.PREFER_USER
        // setBusy(true) shows the progress view, which setControlsEnabled also checks, so the
        // switch cannot unlock the inputs until the worker reports back.
        setBusy(true)
        Thread {
            val probe = zalroNoProxyManager.probe(sub, mode)
            // The isFinishing guard skips view updates once the screen is closing. Only USABLE
            // availability counts as success; otherwise the failure message shows
            // healthyNodeCount.
            runOnUiThread { if (!isFinishing) { setBusy(false); if (probe.availability == com.zalrono.sdk.ZalronoAvailability.USABLE) showStatus(formatMetrics(probe, R.string.network_proxy_test_success)) else showStatus(getString(R.string.network_proxy_test_failure, probe.healthyNodeCount)) } }
        }.start()
    }

    private fun handleSave() {
        // Unlike testing, a blank URL is not an error here: sub stays null and is passed to the
        // save along with the switch state and mode.
        val raw = subscriptionUrlInput.text.toString()
        var sub: String? = null
        if (raw.isNotBlank()) { try { sub = validateSubscriptionUrl(raw) } catch (e: IllegalArgumentException) { showStatus(e.message ?: getString(R.string.network_proxy_status_error)); return } }
        val enabled = enabledSwitch.isChecked
        val mode = if (modeUserOnly.isChecked) ZalronoUserProxyMode.USER_ONLY else ZalronoUserProxyMode.PREFER_USER
        setBusy(true)
        Thread {
            val result = zalroNoProxyManager.saveUserProxySubscription(sub, mode, enabled)
            // The toast text follows the switch state captured before the thread started, while
            // the result extra comes from the status the save returned.
            runOnUiThread { if (!isFinishing) { setBusy(false); finishWithResult(this, result.status, if (enabled) R.string.network_proxy_save_success else R.string.network_proxy_status_disabled) } }
        }.start()
    }
    /**
     * Save stays usable whenever the screen is not busy, even with the switch off, so a disabled
     * state can still be stored; the other inputs also require the switch to be on.
     */
    fun setBusy(busy: Boolean) { progressView.visibility = if (busy) View.VISIBLE else View.GONE; testButton.isEnabled = !busy && enabledSwitch.isChecked; saveButton.isEnabled = !busy; subscriptionUrlInput.isEnabled = !busy && enabledSwitch.isChecked; modePreferUser.isEnabled = !busy && enabledSwitch.isChecked; modeUserOnly.isEnabled = !busy && enabledSwitch.isChecked }
    /**
     * Only a usage status of unsupported_format gets its own text; null usage or any other status
     * gives the unknown text.
     */
    fun formatUsage(usage: ZalronoUserSubscriptionUsage?) = getString(if (usage?.status == "unsupported_format") R.string.network_proxy_metric_unsupported_format else R.string.network_proxy_metric_unknown)
    // Arguments: node count, expiry (expireUnix may be seconds or milliseconds), remaining traffic (falls back to total - used)
    fun formatMetrics(status: ZalronoUserProxyStatus, messageRes: Int) = getString(messageRes, maxOf(status.usableNodeCount, status.healthyNodeCount, status.nodeCandidateCount), status.subscriptionUsage?.expiresAt?.takeIf(String::isNotBlank)?.removeSuffix("Z")?.replace("T", " ")?.take(16) ?: status.subscriptionUsage?.expireUnix?.let { expireUnix -> SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(if (expireUnix > 10_000_000_000L) expireUnix else expireUnix * 1000)) } ?: formatUsage(status.subscriptionUsage), (status.subscriptionUsage?.remainingBytes ?: status.subscriptionUsage?.let { usage -> val total = usage.totalBytes; val used = usage.usedBytes; if (total != null && used != null) (total - used).coerceAtLeast(0L) else null })?.let { val units = arrayOf("B","KB","MB","GB","TB"); var size = it.toDouble().coerceAtLeast(0.0); var unitIndex = 0; while (size >= 1024 && unitIndex < units.size-1) { size /= 1024; unitIndex++ }; if (unitIndex==0) "%d %s".format(Locale.US, size.toLong(), units[unitIndex]) else "%.1f %s".format(Locale.US, size, units[unitIndex]) } ?: formatUsage(status.subscriptionUsage))
    /**
     * This reads progressView.isShown so that flipping the switch during a background probe or
     * save does not re-enable any control before setBusy(false) runs.
     */
    fun setControlsEnabled(enabled: Boolean) { val on = enabled && !progressView.isShown; subscriptionUrlInput.isEnabled=on; modePreferUser.isEnabled=on; modeUserOnly.isEnabled=on; testButton.isEnabled=on; saveButton.isEnabled=!progressView.isShown }
    /**
     * Callers pass strings that are already formatted; the save path reports through a toast in
     * finishWithResult instead.
     */
    fun showStatus(message: String) { statusText.text=message }
    /**
     * Trims the input and rejects it when blank, then accepts only an https scheme in any letter
     * case with a non-blank host. The thrown messages are what handleTest and handleSave display.
     */
    fun validateSubscriptionUrl(input: String): String { val url=input.trim(); if (url.isBlank()) throw IllegalArgumentException(getString(R.string.network_proxy_subscription_required)); val uri=Uri.parse(url); if (uri.scheme?.lowercase(Locale.ROOT) != "https" || uri.host.isNullOrBlank()) throw IllegalArgumentException(getString(R.string.network_proxy_subscription_https_required)); return uri.toString() }
    companion object {
        /**
         * Shows the toast, sets RESULT_OK with the extra, then finishes the activity.
         */
        fun finishWithResult(activity: NetworkProxySettingsActivity, status: ZalronoUserProxyStatus, messageRes: Int) {
            Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show()
            // The result code is RESULT_OK whether enabled is true or false; the caller tells them
            // apart only by this extra.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("com.lorvevel.club.network_proxy.EXTRA_PROXY_ENABLED", status.enabled))
            activity.finish()
        }
    }
}
