package device.security

import enrollment.EnrollmentApi
import android.content.Context
import java.security.KeyStore
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * ReclubSecuritySDK — Device enrollment, attestation, and signing client SDK.
 */
object DeviceSecuritySdk {

    lateinit var appContext: Context
    lateinit var keyManager: DeviceKeyManager

    lateinit var storage: Storage

    lateinit var api: EnrollmentApi

    /** The security service's base URL; enrollment needs one. */
    @Volatile
    var apiBaseUrl: String? = null

    @Volatile
    private var serviceId: String? = null

    @JvmField
    @Volatile
    var cachedState: SecurityDeviceState? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    var initialized = false

    @Volatile
    private var attestationJob: Job? = null

    /**
     * Wait for attestation and return the device state.
     *
     * @param timeoutMs maximum time to wait
     */
    suspend fun awaitState(timeoutMs: Long): SecurityDeviceState {
        // If the wait times out, nothing is thrown; the caller gets whatever state is available at
        // that point.
        checkInitialized()
        // When no attestation job has been started, the join is skipped and the stored state is
        // returned straight away.
        withTimeoutOrNull(timeoutMs) {
            attestationJob?.join()
        }
        checkInitialized()
        return cachedState ?: loadState()
    }

    /**
     * Set or refresh the service identifier.
     * Triggers background attestation if the identifier changes.
     */
    fun setServiceId(id: String?) {
        checkInitialized()
        // Only the segment after the last '/' is kept, so " svc/abc " becomes "abc"; blank input
        // becomes null.
        val normalized = id?.trim()?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
        var shouldRefresh = false
        // The compare-and-set happens under the lock, and ensureJob runs after the lock is
        // released. Setting the same normalized id again starts nothing.
        synchronized(this) {
            if (serviceId != normalized) {
                serviceId = normalized
                shouldRefresh = true
            }
        }
        if (shouldRefresh) ensureJob()
    }

    /** Returns the running attestation job, or starts a new one. */
    private fun ensureJob(): Job {
        synchronized(this) {
            // While a job is still active it is reused rather than restarted, so a changed id does
            // not cancel the running attestation.
            attestationJob?.let { job ->
                if (job.isActive) return job
            }
            val newJob = scope.launch {
                attestDevice()
            }
            attestationJob = newJob
            return newJob
        }
    }

    // ── Internal signing API ────────────────────────────────────

    @JvmStatic
    fun checkInitialized() {
        check(initialized) { "ReclubSecuritySDK.init() must be called before use" }
    }

    /** Run once at setup, before the stored state is first read. */
    fun prepare() = ensureInstallId()

    /** Run once setup is done: enrollment starts when App gave the service's address. */
    fun onInitialized() = setServiceId(apiBaseUrl)

    internal fun ensureInstallId() {
        // A blank stored id counts as missing and is replaced.
        if (storage.get("install_id").isNullOrBlank()) {
            storage.put("install_id", UUID.randomUUID().toString())
        }
    }

    /** Ensure the device key exists. */
    @JvmStatic
    fun ensureKeyPair() {
        checkInitialized()
        keyManager.ensureKey(nonce = null)
    }

    /**
     * Get the encoded device public keys.
     */
    @JvmStatic
    fun getPublicKeys(): List<String> {
        checkInitialized()
        ensureKeyPair()
        return keyManager.keys().map { Encoder.encode(it) }
    }

    /**
     * Get the public key of the device key.
     *
     * Use this when you need a single device key.
     */
    @JvmStatic
    fun getDevicePublicKey(): String {
        checkInitialized()
        ensureKeyPair()
        val keyProvider = keyManager.keyProvider
        // An AndroidKeyStore instance must be loaded before any entry can be read.
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val entry = ks.getCertificate(keyProvider.alias)
            ?: throw IllegalStateException("Device key not initialized")
        return Encoder.encode(entry.publicKey.encoded)
    }

    /**
     * Get the stored install identifier, or an empty string if none is stored.
     */
    fun getInstallId(): String {
        checkInitialized()
        return storage.get("install_id") ?: ""
    }

    // ── Internal helpers ────────────────────────────────────────

    @JvmStatic
    fun loadState(): SecurityDeviceState {
        val installId = storage.get("install_id") ?: ""
        val deviceId = storage.get("device_id")
        val trustStr = storage.get("trust_level")
        // A missing or unrecognised trust string maps to UNKNOWN.
        val trustLevel = when (trustStr) {
            "software" -> TrustLevel.SOFTWARE
            "hardware_tee" -> TrustLevel.HARDWARE_TEE
            "manufacturer_tee" -> TrustLevel.MANUFACTURER_TEE
            "secure_enclave_unattested" -> TrustLevel.SECURE_ENCLAVE_UNATTESTED
            "devicecheck_verified" -> TrustLevel.DEVICECHECK_VERIFIED
            else -> TrustLevel.UNKNOWN
        }
        val hasAttestation = storage.preferences.getBoolean("has_attestation", false)
        return SecurityDeviceState(
            deviceId = deviceId,
            hasAttestationMaterial = hasAttestation,
            trustLevel = trustLevel,
            installId = installId
        )
    }

    private suspend fun attestDevice() {
        // An already enrolled device skips enrollment and only refreshes the cache.
        if (storage.get("device_id")?.isNotBlank() == true) {
            cachedState = loadState()
            return
        }
        // Without a service id, cachedState stays unset and awaitState falls back to loadState.
        val sid = serviceId ?: return

        try {
            val fetchedNonce = withContext(Dispatchers.IO) { api.requestNonce(sid) }
            keyManager.ensureKey(nonce = fetchedNonce.nonce.toByteArray(Charsets.UTF_8))
            val installId = getInstallId()
            // The proof is the device key's signature over a MAC of the server nonce and the
            // install id.
            val mac = Encoder.mac(fetchedNonce.nonce, installId)
            val signed = keyManager.sign(data = mac)
            val proof = Encoder.encode(signed)
            val keys = keyManager.keys().map { Encoder.encode(it) }

            val response = withContext(Dispatchers.IO) {
                api.enrollDevice(sid, keys, installId, fetchedNonce, proof)
            }
            storage.put("device_id", response.deviceId)
            storage.put("trust_level", response.trustLevel)
            val hasAttestation = keys.isNotEmpty()
            storage.preferences.edit().putBoolean("has_attestation", hasAttestation).apply()

            // Optional fields are written only when present, so absent ones keep their previous
            // stored values.
            response.fingerprintPepper?.let { storage.put("fingerprint_pepper", it) }
            response.edgeRequestSecret?.let { storage.put("edge_request_secret", it) }
            response.edgeRequestSecretExpiresAt?.let { storage.put("edge_secret_expires_at", it) }
            cachedState = loadState()
        } catch (e: Exception) {
            // On failure, fall back to a software-level state without attestation
            val state = loadState()
            // This fallback exists only in memory; stored values written before the failure are
            // kept.
            cachedState = SecurityDeviceState(
                deviceId = state.deviceId,
                hasAttestationMaterial = false,
                trustLevel = TrustLevel.SOFTWARE,
                installId = state.installId,
            )
        }
    }
}
