package enrollment;

import app.util.HashSteps;

import java.util.List;

import kotlinx.serialization.KSerializer;

import kotlin.collections.EmptyList;

import kotlinx.serialization.internal.ArrayListSerializer;
import app.text.StringAdapter;

import kotlinx.serialization.json.JsonObject;

import kotlin.jvm.internal.Intrinsics;

import support.Closeables;

/**
 * Enrollment request body. Every field is final and set once by one of the two constructors.
 */
public final class EnrollDeviceRequest {
    public static final EnrollDeviceRequestCompanion Companion = new EnrollDeviceRequestCompanion();
    /**
     * Indexed like the descriptor elements. Only slot 2, the string list for attestation_chain, is
     * filled; the rest stay null.
     */
    public static final KSerializer[] childSerializers = {null, null, new ArrayListSerializer(StringAdapter.INSTANCE), null, null, null, null, null, null};
    public final String platform;
    public final String publicKey;
    public final List attestationChain;
    public final String deviceCheckToken;
    public final String installId;
    public final String nonce;
    public final String enrollmentSignature;
    public final JsonObject fingerprintSignals;
    public final String sdkVersion;

    /**
     * Used by the deserializer. seen carries one bit per element read, from bit 0 for platform to
     * bit 8 for sdk_version.
     */
    public EnrollDeviceRequest(int seen, String platform, String publicKey, List attestationChain, String deviceCheckToken,
            String installId, String nonce, String enrollmentSignature, JsonObject fingerprintSignals, String sdkVersion) {
        // 0x1f3: every field except attestation_chain and device_check_token is required
        if (499 != (seen & 0x1f3)) {
            Closeables.throwMissingFieldException(seen, 499, EnrollDeviceRequestSerializer.descriptor);
            throw null;
        }
        this.platform = platform;
        this.publicKey = publicKey;
        // Bit value 4 unset means attestation_chain was absent, so the default replaces the
        // argument.
        if ((seen & 4) == 0) {
            this.attestationChain = EmptyList.INSTANCE;
        } else {
            this.attestationChain = attestationChain;
        }
        // An absent device_check_token becomes null, the same value the serializer leaves out.
        if ((seen & 8) == 0) {
            this.deviceCheckToken = null;
        } else {
            this.deviceCheckToken = deviceCheckToken;
        }
        this.installId = installId;
        this.nonce = nonce;
        this.enrollmentSignature = enrollmentSignature;
        this.fingerprintSignals = fingerprintSignals;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Client-side constructor. platform and sdk_version are fixed and the token is always null, so
     * element 3 is sent only when defaults are encoded.
     */
    public EnrollDeviceRequest(String publicKey, List attestationChain, String installId, String nonce,
            String enrollmentSignature, JsonObject fingerprintSignals) {
        // publicKey and fingerprintSignals are not checked here, yet hashCode dereferences both.
        Intrinsics.checkNotNullParameter(attestationChain, "attestationChain");
        Intrinsics.checkNotNullParameter(installId, "installId");
        Intrinsics.checkNotNullParameter(nonce, "nonce");
        Intrinsics.checkNotNullParameter(enrollmentSignature, "enrollmentSignature");
        this.platform = "android";
        this.publicKey = publicKey;
        this.attestationChain = attestationChain;
        this.deviceCheckToken = null;
        this.installId = installId;
        this.nonce = nonce;
        this.enrollmentSignature = enrollmentSignature;
        this.fingerprintSignals = fingerprintSignals;
        this.sdkVersion = "2.0.0";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EnrollDeviceRequest)) {
            return false;
        }
        EnrollDeviceRequest other = (EnrollDeviceRequest) o;
        if (!Intrinsics.areEqual(platform, other.platform)) {
            return false;
        }
        if (!Intrinsics.areEqual(publicKey, other.publicKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(attestationChain, other.attestationChain)) {
            return false;
        }
        if (!Intrinsics.areEqual(deviceCheckToken, other.deviceCheckToken)) {
            return false;
        }
        if (!Intrinsics.areEqual(installId, other.installId)) {
            return false;
        }
        if (!Intrinsics.areEqual(nonce, other.nonce)) {
            return false;
        }
        if (!Intrinsics.areEqual(enrollmentSignature, other.enrollmentSignature)) {
            return false;
        }
        if (!Intrinsics.areEqual(fingerprintSignals, other.fingerprintSignals)) {
            return false;
        }
        if (!Intrinsics.areEqual(sdkVersion, other.sdkVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field folds in as result = (result + h) * 31, in declaration order. Only
        // deviceCheckToken may be null, and it then adds 0.
        int result = platform.hashCode() * 31;
        result = HashSteps.add(publicKey, result, 31);
        result = (attestationChain.hashCode() + result) * 31;
        String token = deviceCheckToken;
        result = (result + (token == null ? 0 : token.hashCode())) * 31;
        result = HashSteps.add(installId, result, 31);
        result = HashSteps.add(nonce, result, 31);
        result = HashSteps.add(enrollmentSignature, result, 31);
        // Hashes the content of fingerprintSignals; a null fingerprintSignals throws here.
        result = (fingerprintSignals.hashCode() + result) * 31;
        return sdkVersion.hashCode() + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("EnrollDeviceRequest(platform=").append(platform).append(", publicKey=").append(publicKey)
                .append(", attestationChain=").append(attestationChain).append(", deviceCheckToken=").append(deviceCheckToken).append(", installId=")
                .append(installId).append(", nonce=").append(nonce).append(", enrollmentSignature=").append(enrollmentSignature)
                .append(", fingerprintSignals=").append(fingerprintSignals).append(", sdkVersion=").append(sdkVersion).append(")").toString();
    }
}
