package app.attest

import device.security.SecurityDeviceState
import org.json.JSONObject

/**
 * Adds a security query's answer to the page's JSON: kind 0 the key's certificate chain, kind 1 the
 * device state. Other kinds add nothing.
 */
class ResponseCallback(private val kind: Int, private val payload: Any?) : (Any?) -> Unit {
    override fun invoke(json: Any?) {
        when (kind) {
            0 -> (json as JSONObject).put("attestation_chain", payload)
            1 -> (payload as SecurityDeviceState).let {
                (json as JSONObject).put("device_id", it.deviceId ?: JSONObject.NULL)
                json.put("has_attestation_material", it.hasAttestationMaterial)
                json.put("trust_level", it.trustLevel.name.lowercase())
                json.put("install_id", it.installId)
            }
        }
    }
}
