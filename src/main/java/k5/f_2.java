package k5;

import kotlin.jvm.functions.Function0;

/** The first step of Regex.findAll: finds the first match from startIndex. */
public final class f_2 implements Function0<e_2> {
    private final h_2 regex;
    private final CharSequence input;
    private final int startIndex;

    public f_2(h_2 regex, CharSequence input, int startIndex) {
        this.regex = regex;
        this.input = input;
        this.startIndex = startIndex;
    }

    @Override public e_2 invoke() {
        return regex.find(input, startIndex);
    }
}
