/*
 * UpdateState value pairing a required version check response with the required current version
 * info; two instances are equal only when both fields match.
 */
package app.network;

import com.lorvevel.club.network.http.VersionCheckResponse;
import com.lorvevel.club.update.VersionInfo;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateAvailable implements UpdateState {
    public final VersionCheckResponse info;
    public final VersionInfo current;

    public UpdateAvailable(VersionCheckResponse versionCheckResponse, VersionInfo versionInfo) {
        Intrinsics.checkNotNullParameter(versionCheckResponse, "info");
        Intrinsics.checkNotNullParameter(versionInfo, "current");
        this.info = versionCheckResponse;
        this.current = versionInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateAvailable)) {
            return false;
        }
        UpdateAvailable updateAvailable = (UpdateAvailable) obj;
        return Intrinsics.areEqual(this.info, updateAvailable.info) && Intrinsics.areEqual(this.current, updateAvailable.current);
    }

    @Override
    public final int hashCode() {
        // Hash is info * 31 + current; e.g. an info hash of 2 and a current hash of 5 give 67.
        return this.current.hashCode() + (this.info.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // AvailableShellStatus prints the same Available prefix, so only the field list tells the
        // two apart.
        return "Available(info=" + this.info + ", current=" + this.current + ")";
    }
}
