package j5;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** kotlin.sequences' filtering sequence: keeps the items whose predicate result equals sendWhen. */
public final class f_2 implements Sequence {
    private final Sequence sequence;

    public f_2(Sequence source, boolean sendWhen, Function1 predicate) {
        this.sequence = sendWhen ? SequencesKt.filter(source, predicate) : SequencesKt.filterNot(source, predicate);
    }

    @Override public Iterator iterator() {
        return sequence.iterator();
    }
}
