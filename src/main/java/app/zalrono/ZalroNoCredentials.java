/*
 * Immutable pair of a syncKey string and a verificationMaterial string, both required to be
 * non-null at construction, with value equality over the two fields.
 */
package app.zalrono;

import kotlin.jvm.internal.Intrinsics;

public final class ZalroNoCredentials {
    public final String syncKey;
    public final String verificationMaterial;

    public ZalroNoCredentials(String syncKey, String verificationMaterial) {
        Intrinsics.checkNotNullParameter(syncKey, "syncKey");
        Intrinsics.checkNotNullParameter(verificationMaterial, "verificationMaterial");
        this.syncKey = syncKey;
        this.verificationMaterial = verificationMaterial;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ZalroNoCredentials)) {
            return false;
        }
        ZalroNoCredentials that = (ZalroNoCredentials) other;
        if (!Intrinsics.areEqual(this.syncKey, that.syncKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.verificationMaterial, that.verificationMaterial)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is syncKey's hash times 31 plus verificationMaterial's hash, consistent with
        // equals comparing the same two fields.
        return this.verificationMaterial.hashCode() + (this.syncKey.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // The text includes both values in full, so anything that logs this object records them.
        return "ZalroNoCredentials(syncKey=" + this.syncKey + ", verificationMaterial=" + this.verificationMaterial + ")";
    }
}
