/*
 * Stateless singleton UpdateState: any two DeferredOutcome objects compare equal, hashCode is a
 * fixed constant, and toString gives Deferred, the same text DeferredStatus prints.
 */
package app.network;

public final class DeferredOutcome implements UpdateState {
    public static final DeferredOutcome INSTANCE = new DeferredOutcome();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeferredOutcome)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 151352867;
    }

    @Override
    public final String toString() {
        return "Deferred";
    }
}
