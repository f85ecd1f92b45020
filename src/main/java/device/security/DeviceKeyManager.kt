package device.security

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

/** Names the device key's entry in the Android keystore. */
class DeviceKeyProvider(val alias: String)

/** The device key: an EC P-256 key in the Android keystore, its certificate chain and its signatures. */
class DeviceKeyManager(val context: Context) {
    val keyProvider = DeviceKeyProvider("device_security_key")

    private fun keyStore() = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /** Makes the key when it is missing, or anew with [nonce] as its attestation challenge. */
    fun ensureKey(nonce: ByteArray?) {
        if (nonce == null && keyStore().containsAlias(keyProvider.alias)) return
        val spec = KeyGenParameterSpec.Builder(keyProvider.alias, KeyProperties.PURPOSE_SIGN)
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setAttestationChallenge(nonce)
            .build()
        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore").apply { initialize(spec) }.generateKeyPair()
    }

    /** The key's certificate chain, DER encoded, leaf first. */
    fun keys(): List<ByteArray> = keyStore().getCertificateChain(keyProvider.alias)?.map { it.encoded } ?: emptyList()

    /** A DER ECDSA signature over SHA-256 of [data]. */
    fun sign(data: ByteArray): ByteArray = Signature.getInstance("SHA256withECDSA").run {
        initSign(keyStore().getKey(keyProvider.alias, null) as PrivateKey)
        update(data)
        sign()
    }
}
