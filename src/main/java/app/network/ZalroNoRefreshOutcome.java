/*
 * Immutable pair of flags for a refresh result, covering success and readiness of the existing
 * page; equality compares both flags.
 */
package app.network;

public final class ZalroNoRefreshOutcome {
    public final boolean succeeded;
    public final boolean readyForExistingPage;

    public ZalroNoRefreshOutcome(boolean succeeded, boolean readyForExistingPage) {
        this.succeeded = succeeded;
        this.readyForExistingPage = readyForExistingPage;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZalroNoRefreshOutcome)) {
            return false;
        }
        ZalroNoRefreshOutcome outcome = (ZalroNoRefreshOutcome) obj;
        return this.succeeded == outcome.succeeded && this.readyForExistingPage == outcome.readyForExistingPage;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode is 1231 for true and 1237 for false, so succeeded true with
        // readyForExistingPage false gives 1231 * 31 + 1237 = 39398.
        return Boolean.hashCode(this.readyForExistingPage) + (Boolean.hashCode(this.succeeded) * 31);
    }

    @Override
    public final String toString() {
        return "ZalroNoRefreshOutcome(succeeded=" + this.succeeded + ", readyForExistingPage=" + this.readyForExistingPage + ")";
    }
}
