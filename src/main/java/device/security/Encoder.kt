package device.security

import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Encoder {
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** What the device key signs at enrollment: HMAC-SHA256 keyed by the server's nonce over the install id. */
    fun mac(nonce: String, installId: String): ByteArray = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(nonce.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        doFinal(installId.toByteArray(Charsets.UTF_8))
    }
}
