/*
 * Immutable record of one shell update check, with no download page URL field. Equality and
 * hashing cover all six fields, so two statuses from different check times compare unequal even
 * when everything else matches.
 */
package app.update2;

import app.util.HashSteps;
import kotlin.jvm.internal.Intrinsics;

public final class ShellUpdateStatus {
    public final boolean available;
    public final String version;
    public final long size;
    public final boolean mandatory;
    public final String releaseNotes;
    public final long checkedAt;

    /**
     * A null version or releaseNotes throws here, so both stay non-null for the object's lifetime.
     */
    public ShellUpdateStatus(boolean available, String version, long size, boolean mandatory, String releaseNotes, long checkedAt) {
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(releaseNotes, "releaseNotes");
        this.available = available;
        this.version = version;
        this.size = size;
        this.mandatory = mandatory;
        this.releaseNotes = releaseNotes;
        this.checkedAt = checkedAt;
    }

    /**
     * The identity check returns early; otherwise the first field difference, checked in
     * declaration order, returns false.
     */
    @Override public boolean equals(Object another) {
        if (this == another) {
            return true;
        } else if (!(another instanceof ShellUpdateStatus)) {
            return false;
        } else {
            ShellUpdateStatus other = (ShellUpdateStatus) another;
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
            } else {
                return this.checkedAt == other.checkedAt;
            }
        }
    }

    /**
     * Fields are folded in declaration order, passing 31 to HashSteps.add for version, mandatory
     * and releaseNotes. size is combined directly, and checkedAt's hash is added last with no
     * multiply after it.
     */
    @Override public int hashCode() {
        int hash = Boolean.hashCode(this.available);
        int result = hash * 31;
        int versionHash = HashSteps.add(this.version, result, 31);
        hash = Long.hashCode(this.size);
        result = (versionHash + hash) * 31;
        result = HashSteps.add(this.mandatory, result, 31);
        hash = HashSteps.add(this.releaseNotes, result, 31);

        int checkedAtHash = Long.hashCode(this.checkedAt);
        return hash + checkedAtHash;
    }

    /**
     * Produces text of the form ShellUpdateStatus(available=false, version=1.0, size=0, ...), with
     * fields in declaration order.
     */
    @Override public String toString() {
        StringBuilder builder = new StringBuilder("ShellUpdateStatus(available=");
        builder.append(this.available);
        builder.append(", version=");
        builder.append(this.version);
        builder.append(", size=");
        builder.append(this.size);
        builder.append(", mandatory=");
        builder.append(this.mandatory);
        builder.append(", releaseNotes=");
        builder.append(this.releaseNotes);
        builder.append(", checkedAt=");
        builder.append(this.checkedAt);
        builder.append(")");
        return builder.toString();
    }
}
