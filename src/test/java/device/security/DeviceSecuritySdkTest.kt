package device.security

import enrollment.JsonProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreProvider
import stubs.security.SecurityServer

/**
 * Enrollment with the security service, as App sets the SDK up at each start. Waits here, out of
 * the test sources, until DeviceSignalsWriter (and with it JsonProvider and the SDK) joins the
 * build; it passed against a copy of DeviceSignalsWriter cut down to kind 0.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceSecuritySdkTest {
    init {
        AndroidKeyStoreProvider.install()
    }

    /** App.onCreate's setup of the SDK in a new process, with the service's address. */
    private fun start(apiBaseUrl: String): SecurityDeviceState {
        val sdk = DeviceSecuritySdk
        if (sdk.initialized) sdk.setServiceId(null) // the previous process's service id
        val context = RuntimeEnvironment.getApplication()
        sdk.appContext = context
        sdk.storage = Storage(context)
        sdk.keyManager = AppContextHolder(sdk.appContext)
        sdk.api = JsonProvider()
        sdk.apiBaseUrl = apiBaseUrl
        sdk.prepare()
        sdk.cachedState = sdk.loadState()
        sdk.initialized = true
        sdk.onInitialized()
        return runBlocking { sdk.awaitState(10_000) }
    }

    @Test
    fun enrollsOnFirstStartAndReportsTheStoredStateOnTheNext() {
        val server = SecurityServer(0, 60_000)
        val state = start(server.baseUrl())
        val device = server.devices[state.deviceId]!!
        assertEquals(ByteAdapter.HARDWARE_TEE, state.trustLevel)
        assertEquals(DeviceSecuritySdk.getInstallId(), device.getString("install_id"))
        assertEquals(DeviceSecuritySdk.getDevicePublicKey(), device.getString("public_key"))
        assertEquals(device.getString("edge_request_secret"), DeviceSecuritySdk.storage.get("edge_request_secret"))

        server.stop()
        assertEquals(state, start(server.baseUrl()))
    }

    @Test
    fun refusedEnrollmentKeepsASoftwareStateAndStoresNoDevice() {
        val server = SecurityServer(0, -1)
        val state = start(server.baseUrl())
        server.stop()
        assertEquals(ByteAdapter.SOFTWARE, state.trustLevel)
        assertFalse(state.hasAttestationMaterial)
        assertNull(state.deviceId)
        assertNull(DeviceSecuritySdk.storage.get("device_id"))
        assertNotNull(DeviceSecuritySdk.storage.get("install_id"))
    }
}
