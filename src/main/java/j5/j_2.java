package j5;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/** SequencesKt.filter under the name the code uses. */
public final class j_2 {
    public static f_2 S(Sequence sequence, Function1 predicate) { return new f_2(sequence, true, predicate); }
}
