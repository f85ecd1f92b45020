/*
 * Dialog event for a pending retry, holding the attempt number and the delay before it; equality
 * and hashing cover both fields.
 */
package app.update;

public final class RetryingState extends DialogEvent {
    public final int attempt;
    public final long delayMillis;

    public RetryingState(int attempt, long delayMillis) {
        this.attempt = attempt;
        this.delayMillis = delayMillis;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RetryingState)) return false;
        RetryingState other = (RetryingState) obj;
        if (this.attempt != other.attempt) return false;
        if (this.delayMillis != other.delayMillis) return false;
        return true;
    }

    public int hashCode() {
        // Example: attempt 1 and delay 1000 give ((1 * 31 + 3) * 31) + 1000 = 2054.
        return Long.hashCode(this.delayMillis) + (((3 + (Integer.hashCode(this.attempt) * 31)) * 31));
    }

    public String toString() {
        // maxRetries is a fixed 3 in the text, not a field.
        return "Retrying(attempt=" + this.attempt + ", maxRetries=3, delayMillis=" + this.delayMillis + ")";
    }
}
