package y4;

import java.util.AbstractList;

import kotlin.enums.EnumEntries;

/** kotlin.enums.EnumEntries under the name the code uses: the entries that EnumEntriesKt gives. */
public final class a_2<E extends Enum<E>> extends AbstractList<E> implements EnumEntries<E> {
    private final EnumEntries<E> entries;

    a_2(EnumEntries<E> entries) {
        this.entries = entries;
    }

    @Override public E get(int index) { return entries.get(index); }

    @Override public int size() { return entries.size(); }
}
