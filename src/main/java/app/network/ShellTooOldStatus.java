/*
 * ShellState value saying the shell is too old, with an optional version response; its toString
 * text matches ShellTooOldOutcome, and equals, hashCode and toString all look only at info.
 */
package app.network;

import com.lorvevel.club.network.http.ShellVersionCheckResponse;

import kotlin.jvm.internal.Intrinsics;

public final class ShellTooOldStatus implements ShellState {
    public final ShellVersionCheckResponse info;

    public ShellTooOldStatus(ShellVersionCheckResponse info) {
        this.info = info;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ShellTooOldStatus)) {
            return false;
        }
        return Intrinsics.areEqual(this.info, ((ShellTooOldStatus) other).info);
    }

    @Override
    public final int hashCode() {
        ShellVersionCheckResponse shellVersionCheckResponse = this.info;
        // A null info, which the constructor accepts, hashes to 0.
        return shellVersionCheckResponse == null ? 0 : shellVersionCheckResponse.hashCode();
    }

    @Override
    public final String toString() {
        return "ShellTooOld(info=" + this.info + ")";
    }
}
