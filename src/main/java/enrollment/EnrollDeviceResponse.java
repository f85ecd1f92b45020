package enrollment;

import app.util.HashSteps;

import kotlin.jvm.internal.Intrinsics;

import support.Closeables;

/**
 * Enrollment response. The three optional strings default to null.
 */
public final class EnrollDeviceResponse {
    public static final EnrollDeviceResponseCompanion Companion = new EnrollDeviceResponseCompanion();
    public final String deviceId;
    public final String trustLevel;
    public final String fingerprintPepper;
    public final String edgeRequestSecret;
    public final String edgeRequestSecretExpiresAt;

    /**
     * Built by the deserializer. seen uses bit value 1 for device_id up to 0x10 for
     * edge_request_secret_expires_at.
     */
    public EnrollDeviceResponse(int seen, String deviceId, String trustLevel, String fingerprintPepper, String edgeRequestSecret,
            String edgeRequestSecretExpiresAt) {
        // device_id and trust_level are required
        if (3 != (seen & 3)) {
            Closeables.throwMissingFieldException(seen, 3, EnrollDeviceResponseSerializer.descriptor);
            throw null;
        }
        this.deviceId = deviceId;
        this.trustLevel = trustLevel;
        // An absent field is forced to null, whatever argument was passed.
        if ((seen & 4) == 0) {
            this.fingerprintPepper = null;
        } else {
            this.fingerprintPepper = fingerprintPepper;
        }
        if ((seen & 8) == 0) {
            this.edgeRequestSecret = null;
        } else {
            this.edgeRequestSecret = edgeRequestSecret;
        }
        if ((seen & 0x10) == 0) {
            this.edgeRequestSecretExpiresAt = null;
        } else {
            this.edgeRequestSecretExpiresAt = edgeRequestSecretExpiresAt;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EnrollDeviceResponse)) {
            return false;
        }
        EnrollDeviceResponse other = (EnrollDeviceResponse) o;
        if (!Intrinsics.areEqual(deviceId, other.deviceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(trustLevel, other.trustLevel)) {
            return false;
        }
        if (!Intrinsics.areEqual(fingerprintPepper, other.fingerprintPepper)) {
            return false;
        }
        if (!Intrinsics.areEqual(edgeRequestSecret, other.edgeRequestSecret)) {
            return false;
        }
        if (!Intrinsics.areEqual(edgeRequestSecretExpiresAt, other.edgeRequestSecretExpiresAt)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // deviceId and trustLevel are dereferenced, so they must be non-null. A null optional
        // field adds 0.
        int result = deviceId.hashCode() * 31;
        result = HashSteps.add(trustLevel, result, 31);
        String pepper = fingerprintPepper;
        result = (result + (pepper == null ? 0 : pepper.hashCode())) * 31;
        String secret = edgeRequestSecret;
        result = (result + (secret == null ? 0 : secret.hashCode())) * 31;
        String expiresAt = edgeRequestSecretExpiresAt;
        return result + (expiresAt != null ? expiresAt.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return new StringBuilder("EnrollDeviceResponse(deviceId=").append(deviceId).append(", trustLevel=").append(trustLevel)
                .append(", fingerprintPepper=").append(fingerprintPepper).append(", edgeRequestSecret=").append(edgeRequestSecret)
                .append(", edgeRequestSecretExpiresAt=").append(edgeRequestSecretExpiresAt).append(")").toString();
    }
}
