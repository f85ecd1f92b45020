/*
 * Stateless dialog event whose text form is Connecting; equality is by type alone, so every
 * instance equals INSTANCE.
 */
package app.update;

public final class ConnectingState extends DialogEvent {
    public static final ConnectingState INSTANCE = new ConnectingState();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ConnectingState)) return false;
        ConnectingState other = (ConnectingState) obj;
        return true;
    }

    @Override
    public int hashCode() {
        // A fixed constant, which is consistent with equals treating all instances as equal.
        return -858159356;
    }

    @Override
    public String toString() {
        return "Connecting";
    }
}
