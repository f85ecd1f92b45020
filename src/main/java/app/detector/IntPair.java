/*
 * Holds two ints as an immutable value; equals compares both fields and hashCode XORs them, so
 * equal pairs always hash alike, and so do swapped pairs such as (3,5) and (5,3).
 */
package app.detector;

/** Pair of ints with value equality. */
public class IntPair {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof IntPair)) return false;
        IntPair other = (IntPair) object;
        return this.first == other.first && this.second == other.second;
    }

    @Override
    public final int hashCode() {
        return this.first ^ this.second;
    }

    @Override
    public final String toString() {
        // Prints first then second in parentheses, e.g. 3(7).
        return this.first + "(" + this.second + ')';
    }
}
