/*
 * Drives NetworkProxySettingsActivity through its buttons against a local subscription stub,
 * checking the status line, field errors, the activity's result and the proxy SDK's stored
 * subscription state. Each test opens a fresh activity, fills the switch and URL field, clicks a
 * button by id, and then waits with settle, which lives beside SplashActivityTest in this package.
 * The work behind the test and save buttons runs off the main thread, so assertions only follow a
 * settle that has run the main looper until the status or finishing state changes.
 */
package com.lorvevel.club.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.funpoker.app.R
import com.zalrono.sdk.ZalronoSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreProvider
import stubs.zalrono.SubscriptionServer

@RunWith(RobolectricTestRunner::class)
class NetworkProxySettingsActivityTest {
    /**
     * Recreated for each test in setUp and closed in tearDown, so no test sees another's server.
     */
    private lateinit var server: SubscriptionServer

    @Before
    fun setUp() {
        // Installed before any activity starts, because the screen and the proxy SDK reach the
        // Android keystore.
        AndroidKeyStoreProvider.install()
        // The stub is given a PKCS#12 file and serves two share links with a usage header; the
        // success text below expects 2 nodes and a total of 2048 bytes shown as "2.0 KB".
        server = SubscriptionServer("target/native/stub-tls.p12", listOf("vless://id@node-a:443#a", "trojan://pw@node-b:443#b"),
            "upload=0; download=0; total=2048; expire=4102444800")
    }

    @After
    fun tearDown() = server.close()

    private fun open() = Robolectric.buildActivity(NetworkProxySettingsActivity::class.java).setup().get()

    private fun NetworkProxySettingsActivity.status() = findViewById<TextView>(R.id.network_proxy_status).text.toString()
    /**
     * Sets the switch before the URL, so a save sees both values; enabled defaults to true.
     */
    private fun NetworkProxySettingsActivity.enter(url: String, enabled: Boolean = true) {
        findViewById<Switch>(R.id.network_proxy_enabled).isChecked = enabled
        findViewById<EditText>(R.id.network_proxy_subscription_url).setText(url)
    }
    private fun NetworkProxySettingsActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun testChecksTheSubscriptionAndShowsItsFigures() {
        val activity = open()
        // A fresh screen with nothing saved reports the proxy as disabled.
        assertEquals(activity.getString(R.string.network_proxy_status_disabled), activity.status())
        activity.enter("http://localhost/sub")
        activity.click(R.id.network_proxy_test)
        // A plain http URL is rejected on the spot with the https-required text, without any
        // fetch.
        assertEquals(activity.getString(R.string.network_proxy_subscription_https_required), activity.status())

        activity.enter(server.url())
        activity.click(R.id.network_proxy_test)
        // Waits for any status beginning with "Subscription" before comparing the full formatted
        // text.
        settle { activity.status().startsWith("Subscription") }
        assertEquals(activity.getString(R.string.network_proxy_test_success, 2, "2100-01-01 00:00", "2.0 KB"), activity.status())

        activity.enter(server.url().replace("/sub", "/gone"))
        activity.click(R.id.network_proxy_test)
        // Waits until the earlier success text is gone; otherwise the status left by the previous
        // check would satisfy the wait at once.
        settle { activity.status() != activity.getString(R.string.network_proxy_test_success, 2, "2100-01-01 00:00", "2.0 KB") }
        assertEquals(activity.getString(R.string.network_proxy_test_failure, 0), activity.status())
    }

    @Test
    fun saveKeepsTheSubscriptionAndDisableTurnsItOff() {
        val activity = open()
        activity.enter("")
        activity.click(R.id.network_proxy_save)
        // An empty URL is reported as an error on the field itself, not in the status line.
        assertEquals(activity.getString(R.string.network_proxy_subscription_required),
            activity.findViewById<EditText>(R.id.network_proxy_subscription_url).error.toString())

        // A subscription that can't be fetched is not saved: the screen stays with the reason.
        val failed = activity.getString(R.string.network_proxy_save_failed, activity.getString(R.string.network_proxy_error_generic))
        activity.enter(server.url().replace("/sub", "/gone"))
        activity.click(R.id.network_proxy_save)
        settle { activity.status() == failed }
        // Both parts must be false: the screen stays open and the SDK still reports the proxy off.
        assertFalse(activity.isFinishing || ZalronoSdk.userSubscriptionProxyStatus(activity).enabled)

        activity.enter(server.url())
        activity.click(R.id.network_proxy_save)
        settle { activity.isFinishing }
        // A successful save finishes with RESULT_OK and an extra that tells the caller whether the
        // proxy is on.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("com.lorvevel.club.network_proxy.EXTRA_PROXY_ENABLED", false))
        assertTrue(ZalronoSdk.userSubscriptionProxyStatus(activity).enabled)

        val again = open()
        // Reopening after a save shows the default-route status instead of the disabled one.
        assertEquals(again.getString(R.string.network_proxy_status_default_route), again.status())
        // With the switch off, an empty URL does not produce the field error seen at the start of
        // the other test.
        again.enter("", enabled = false)
        again.click(R.id.network_proxy_save)
        settle { again.isFinishing }
        assertFalse(shadowOf(again).resultIntent.getBooleanExtra("com.lorvevel.club.network_proxy.EXTRA_PROXY_ENABLED", true))
        assertFalse(ZalronoSdk.userSubscriptionProxyStatus(again).enabled)
    }

    @Test
    fun backClosesTheScreen() {
        val activity = open()
        activity.click(R.id.network_proxy_back)
        assertTrue(activity.isFinishing)
    }
}
