/*
 * UpdateState value saying the shell is too old, carrying an optional version response; equality,
 * hashCode and toString depend on info only.
 */
package app.network;

import com.lorvevel.club.network.http.ShellVersionCheckResponse;

import kotlin.jvm.internal.Intrinsics;

public final class ShellTooOldOutcome implements UpdateState {
    public final ShellVersionCheckResponse info;

    /**
     * info is stored without a null check, so null is a valid value here.
     */
    public ShellTooOldOutcome(ShellVersionCheckResponse shellVersionCheckResponse) {
        this.info = shellVersionCheckResponse;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShellTooOldOutcome)) {
            return false;
        }
        ShellTooOldOutcome shellTooOldOutcome = (ShellTooOldOutcome) obj;
        return Intrinsics.areEqual(this.info, shellTooOldOutcome.info);
    }

    @Override
    public final int hashCode() {
        ShellVersionCheckResponse shellVersionCheckResponse = this.info;
        // Null info hashes to 0, and areEqual treats two nulls as equal, so two null-info
        // instances are equal and have matching hashes.
        return shellVersionCheckResponse == null ? 0 : shellVersionCheckResponse.hashCode();
    }

    @Override
    public final String toString() {
        return "ShellTooOld(info=" + this.info + ")";
    }
}
