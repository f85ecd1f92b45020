/*
 * Immutable value holding one resource update check result, as built by
 * ResourceUpdateStore.getStatus. equals compares every field and hashCode mixes the same fields.
 * Two statuses are therefore equal only when every stored value matches, including checkedAt.
 */
package app.update2;

import app.util.HashSteps;
import kotlin.jvm.internal.Intrinsics;

public final class ResourceUpdateStatus {
    public final boolean available;
    public final String version;
    /**
     * Package size as stored; getStatus yields 0 when no size was saved.
     */
    public final long size;
    public final boolean mandatory;
    public final String releaseNotes;
    public final String downloadPageUrl;
    /**
     * Milliseconds from System.currentTimeMillis at the time ResourceUpdateStore.save ran, or 0
     * from getStatus when nothing was saved.
     */
    public final long checkedAt;

    public ResourceUpdateStatus(boolean available, String version, long size, boolean mandatory, String releaseNotes, String downloadPageUrl, long checkedAt) {
        this.available = available;
        this.version = version;
        this.size = size;
        this.mandatory = mandatory;
        this.releaseNotes = releaseNotes;
        this.downloadPageUrl = downloadPageUrl;
        this.checkedAt = checkedAt;
    }

    /**
     * Fields are compared in declaration order and the first difference returns false; the string
     * fields use null-tolerant equality.
     */
    @Override public boolean equals(Object another) {
        if (this == another) {
            return true;
        } else if (!(another instanceof ResourceUpdateStatus)) {
            return false;
        } else {
            ResourceUpdateStatus other = (ResourceUpdateStatus) another;
            if (this.available != other.available) {
                return false;
            } else if (!Intrinsics.areEqual(this.version, other.version)) {
                return false;
            } else if (this.size != other.size) {
                return false;
            } else if (this.mandatory != other.mandatory) {
                return false;
            } else if (!Intrinsics.areEqual(this.releaseNotes, other.releaseNotes)) {
                return false;
            } else if (!Intrinsics.areEqual(this.downloadPageUrl, other.downloadPageUrl)) {
                return false;
            } else {
                return this.checkedAt == other.checkedAt;
            }
        }
    }

    /**
     * Fields are folded in declaration order, passing 31 to HashSteps.add for the string and
     * boolean steps. size is combined directly, and checkedAt's Long.hashCode is added at the end
     * with no multiply after it.
     */
    @Override public int hashCode() {
        int hash = Boolean.hashCode(this.available);
        int result = hash * 31;
        int versionHash = HashSteps.add(this.version, result, 31);
        hash = Long.hashCode(this.size);
        result = (versionHash + hash) * 31;
        result = HashSteps.add(this.mandatory, result, 31);
        versionHash = HashSteps.add(this.releaseNotes, result, 31);
        int downloadHash = HashSteps.add(this.downloadPageUrl, versionHash, 31);
        hash = Long.hashCode(this.checkedAt);

        return downloadHash + hash;
    }

    /**
     * Output has the form ResourceUpdateStatus(available=true, version=1.2, size=..., ...), with
     * fields in declaration order.
     */
    @Override public String toString() {
        StringBuilder builder = new StringBuilder("ResourceUpdateStatus(available=");
        builder.append(this.available);
        builder.append(", version=");
        builder.append(this.version);
        builder.append(", size=");
        builder.append(this.size);
        builder.append(", mandatory=");
        builder.append(this.mandatory);
        builder.append(", releaseNotes=");
        builder.append(this.releaseNotes);
        builder.append(", downloadPageUrl=");
        builder.append(this.downloadPageUrl);
        builder.append(", checkedAt=");
        builder.append(this.checkedAt);
        builder.append(")");
        return builder.toString();
    }
}
