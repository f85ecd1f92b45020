package r4;

import kotlin.Pair;

/** kotlin.Pair under the name the code uses. */
public final class f_2 {
    public final Pair pair;

    public f_2(Object first, Object second) {
        this.pair = new Pair(first, second);
    }
}
