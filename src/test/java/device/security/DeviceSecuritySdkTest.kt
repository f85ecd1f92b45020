/*
 * Robolectric tests of the device security SDK against a local enrollment server, run on a plain
 * Application. start() sets the process-wide DeviceSecuritySdk fields in order, then calls
 * prepare, loads the cached state, marks the SDK initialized, calls onInitialized and blocks for
 * up to ten seconds for the state. tearDown resets that shared object so the next start behaves
 * like a new process. The tests cover enrollment and the state stored for the next start, refused
 * enrollment, and the edge request secret that update requests are signed with.
 */
package device.security

import app.update.shellVersionRequest
import app.update.UpdateProxyClient
import enrollment.EnrollmentApi
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreProvider
import stubs.security.SecurityServer
import stubs.update.UpdateServer

/** Enrollment with the security service, as App sets the SDK up at each start, and the edge secret it gives update requests. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceSecuritySdkTest {
    /**
     * Kotlin puts the annotation on the getter, since JUnit needs a public rule and the property's
     * backing field is private.
     */
    @get:Rule
    val temp = TemporaryFolder()

    init {
        // JUnit makes one instance per test, so this runs before each test; install adds the
        // provider only once per process.
        AndroidKeyStoreProvider.install()
    }

    /** Leaves the SDK unset, for the next test class in this process. */
    @After
    fun tearDown() {
        // setServiceId is called only when the SDK was initialized; the flag is then cleared
        // either way.
        if (DeviceSecuritySdk.initialized) DeviceSecuritySdk.setServiceId(null)
        DeviceSecuritySdk.initialized = false
    }

    /** App.onCreate's setup of the SDK in a new process, with the service's address. */
    private fun start(apiBaseUrl: String): SecurityDeviceState {
        val sdk = DeviceSecuritySdk
        if (sdk.initialized) sdk.setServiceId(null) // the previous process's service id
        val context = RuntimeEnvironment.getApplication()
        sdk.appContext = context
        sdk.storage = Storage(context)
        // DeviceKeyManager takes sdk.appContext, so appContext must be assigned on the line above
        // first.
        sdk.keyManager = DeviceKeyManager(sdk.appContext)
        sdk.api = EnrollmentApi()
        sdk.apiBaseUrl = apiBaseUrl
        sdk.prepare()
        // cachedState is set before initialized turns true and before onInitialized runs.
        sdk.cachedState = sdk.loadState()
        sdk.initialized = true
        sdk.onInitialized()
        // runBlocking holds the test thread until the SDK has a state or 10_000 ms pass.
        return runBlocking { sdk.awaitState(10_000) }
    }

    @Test
    fun enrollsOnFirstStartAndReportsTheStoredStateOnTheNext() {
        // Port 0 lets the server pick a free port. Nonces live 60 000 ms, long enough for
        // enrollment to pass.
        val server = SecurityServer(0, 60_000)
        val state = start(server.baseUrl())
        val device = server.devices[state.deviceId]!!
        assertEquals(TrustLevel.HARDWARE_TEE, state.trustLevel)
        assertEquals(DeviceSecuritySdk.getInstallId(), device.getString("install_id"))
        assertEquals(DeviceSecuritySdk.getDevicePublicKey(), device.getString("public_key"))

        server.stop()
        // The server is stopped, so this second start cannot enroll again. An equal state shows
        // that it comes from what the first start stored.
        assertEquals(state, start(server.baseUrl()))
    }

    @Test
    fun refusedEnrollmentKeepsASoftwareStateAndStoresNoDevice() {
        // A nonce lifetime of -1 ms sets expiresAt to one millisecond before issue. enroll then
        // finds expiresAt earlier than now and refuses with 400.
        val server = SecurityServer(0, -1)
        val state = start(server.baseUrl())
        server.stop()
        assertEquals(TrustLevel.SOFTWARE, state.trustLevel)
        assertFalse(state.hasAttestationMaterial)
        assertNull(state.deviceId)
        assertNull(DeviceSecuritySdk.storage.get("device_id"))
        // The install id is kept even though enrollment failed; only the device id is left unset.
        assertNotNull(DeviceSecuritySdk.storage.get("install_id"))
    }

    @Test
    fun updateRequestsAreSignedWithTheEdgeSecretEnrollmentGave() {
        val security = SecurityServer(0, 60_000)
        val device = security.devices[start(security.baseUrl()).deviceId]!!
        security.stop()
        // A 100-byte shell package named 1.0.57, newer than the 1.0.56 asked about below.
        File(temp.root, "shell/1.0.57.apk").apply { parentFile.mkdirs() }.writeBytes(ByteArray(100))
        // The update server takes only requests signed with the secret the security service issued.
        val update = UpdateServer(temp.root, device.getString("edge_request_secret"))
        val client = UpdateProxyClient("http://127.0.0.1:${update.start()}", "update_service", "http")
        try {
            // available is true only if the update server accepted the signed request and found
            // 1.0.57 above 1.0.56.
            assertTrue(runBlocking { shellVersionRequest(client, "android", "1.0.56") }.available)
        } finally {
            update.stop()
        }
    }
}
