/*
 * Stateless singleton ShellState: every DeferredStatus equals every other, hashCode is a fixed
 * constant, and toString gives Deferred, so printed text alone does not tell it from
 * DeferredOutcome.
 */
package app.network;

public final class DeferredStatus implements ShellState {
    public static final DeferredStatus INSTANCE = new DeferredStatus();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeferredStatus)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 1495988897;
    }

    @Override
    public final String toString() {
        return "Deferred";
    }
}
