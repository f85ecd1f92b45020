package j5;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** The iterator of a filtering sequence, under the name the code uses. */
public final class e_2 implements Iterator {
    private final Iterator iterator;

    public e_2(Sequence sequence) {
        this.iterator = sequence.iterator();
    }

    @Override public boolean hasNext() { return iterator.hasNext(); }

    @Override public Object next() { return iterator.next(); }
}
