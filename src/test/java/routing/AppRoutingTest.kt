/*
 * Robolectric tests of AppRouting.isAppUri: which URIs count as app pages for app.local, for the
 * host named by an address code, and for the loopback proxy port. Both settings live in the shared
 * AppRouting object, so reset clears them after each test.
 */
package routing

import android.net.Uri
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppRoutingTest {
    @After
    fun reset() {
        AppRouting.localProxyPort = null
        // Clearing the code and scheme turns address-code routing off for the next test.
        AppRouting.applyAddressCode(null, null)
    }

    @Test
    fun appPagesAreAppLocalTheAddressCodeHostAndTheLocalProxy() {
        AppRouting.applyAddressCode("app_service", "http")
        AppRouting.localProxyPort = 18080
        assertTrue(AppRouting.isAppUri(Uri.parse("https://app.local/index.html")))
        assertTrue(AppRouting.isAppUri(Uri.parse("http://app_service/lobby")))
        assertTrue(AppRouting.isAppUri(Uri.parse("http://127.0.0.1:18080/")))
        // The code host only with its scheme and no port; the loopback only on the proxy's port.
        assertFalse(AppRouting.isAppUri(Uri.parse("https://app_service/")))
        assertFalse(AppRouting.isAppUri(Uri.parse("http://app_service:8080/")))
        // Loopback matches only on the port stored in localProxyPort, here 18080.
        assertFalse(AppRouting.isAppUri(Uri.parse("http://127.0.0.1:9999/")))
        assertFalse(AppRouting.isAppUri(Uri.parse("https://example.com/")))
    }

    @Test
    fun aBlankCodeOrAnotherSchemeTurnsAddressCodeRoutingOff() {
        // A scheme other than http turns code routing off, so even ftp URIs to the code host are
        // not app pages.
        AppRouting.applyAddressCode("app_service", "ftp")
        assertFalse(AppRouting.isAppUri(Uri.parse("ftp://app_service/")))
        // A code that is only whitespace likewise turns code routing off.
        AppRouting.applyAddressCode(" ", "http")
        assertFalse(AppRouting.isAppUri(Uri.parse("http:// /")))
    }
}
