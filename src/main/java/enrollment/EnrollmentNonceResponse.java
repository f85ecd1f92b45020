package enrollment;

import kotlin.jvm.internal.Intrinsics;

import support.Closeables;

/**
 * Nonce response. expiresAt is null when absent from input.
 */
public final class EnrollmentNonceResponse {
    public static final EnrollmentNonceResponseCompanion Companion = new EnrollmentNonceResponseCompanion();
    public final String nonce;
    public final String expiresAt;

    /**
     * Only bit value 1 (nonce) is required, so seen = 2 alone fails this check.
     */
    public EnrollmentNonceResponse(int seen, String nonce, String expiresAt) {
        // nonce is required
        if (1 != (seen & 1)) {
            Closeables.throwMissingFieldException(seen, 1, EnrollmentNonceResponseSerializer.descriptor);
            throw null;
        }
        this.nonce = nonce;
        if ((seen & 2) == 0) {
            this.expiresAt = null;
        } else {
            this.expiresAt = expiresAt;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EnrollmentNonceResponse)) {
            return false;
        }
        EnrollmentNonceResponse other = (EnrollmentNonceResponse) o;
        if (!Intrinsics.areEqual(nonce, other.nonce)) {
            return false;
        }
        if (!Intrinsics.areEqual(expiresAt, other.expiresAt)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // nonce is dereferenced, so it must be non-null. A null expiresAt adds 0.
        int result = nonce.hashCode() * 31;
        String expires = this.expiresAt;
        return result + (expires == null ? 0 : expires.hashCode());
    }

    @Override
    public final String toString() {
        return "EnrollmentNonceResponse(nonce=" + nonce + ", expiresAt=" + expiresAt + ")";
    }
}
