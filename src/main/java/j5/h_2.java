package j5;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * kotlin.sequences' generated and mapped sequences under one name: from a Function0 seed it is
 * generateSequence(seed, next) (the matches of Regex.findAll), from a Sequence it is
 * map(sequence, transform).
 */
public final class h_2 implements Sequence {
    private final Sequence sequence;

    public h_2(Object source, Function1 function) {
        this.sequence = source instanceof Sequence
                ? SequencesKt.map((Sequence) source, function)
                : SequencesKt.<k5.e_2>generateSequence((Function0<k5.e_2>) source, (Function1<k5.e_2, k5.e_2>) function);
    }

    @Override public Iterator iterator() {
        return sequence.iterator();
    }
}
