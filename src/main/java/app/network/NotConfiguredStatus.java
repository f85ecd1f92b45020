/*
 * Stateless singleton ShellState for the not-configured case: all NotConfiguredStatus objects
 * compare equal, hashCode is a fixed constant, and toString returns NotConfigured.
 */
package app.network;

public final class NotConfiguredStatus implements ShellState {
    public static final NotConfiguredStatus INSTANCE = new NotConfiguredStatus();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NotConfiguredStatus)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return -1221866513;
    }

    @Override
    public final String toString() {
        return "NotConfigured";
    }
}
