package device.security

/** What the SDK knows of this device's enrollment. */
data class SecurityDeviceState(
    val deviceId: String?,
    val hasAttestationMaterial: Boolean,
    val trustLevel: TrustLevel,
    val installId: String,
)

/** The trust level the security service gave the device. */
enum class TrustLevel {
    UNKNOWN,
    SOFTWARE,
    HARDWARE_TEE,
    MANUFACTURER_TEE,
    SECURE_ENCLAVE_UNATTESTED,
    DEVICECHECK_VERIFIED,
}
