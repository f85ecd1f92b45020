/*
 * ShellState value holding a shell version response; two instances are equal exactly when their
 * info objects are equal, and hashCode and toString come from info alone.
 */
package app.network;

import com.lorvevel.club.network.http.ShellVersionCheckResponse;

import kotlin.jvm.internal.Intrinsics;

public final class AvailableShellStatus implements ShellState {
    public final ShellVersionCheckResponse info;

    public AvailableShellStatus(ShellVersionCheckResponse info) {
        // A null info is rejected here, so hashCode can call info.hashCode() without a null check.
        Intrinsics.checkNotNullParameter(info, "info");
        this.info = info;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AvailableShellStatus)) {
            return false;
        }
        return Intrinsics.areEqual(this.info, ((AvailableShellStatus) other).info);
    }

    @Override
    public final int hashCode() {
        return this.info.hashCode();
    }

    @Override
    public final String toString() {
        return "Available(info=" + this.info + ")";
    }
}
