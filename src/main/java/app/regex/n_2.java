package app.regex;

import kotlin.text.StringsKt;

/** kotlin.text.StringsKt under a second name: k5.n_2's members, plus K0 and t0. */
public final class n_2 extends k5.n_2 {
    public static String K0(String text, char... chars) { return StringsKt.trimEnd(text, chars); }

    public static String t0(String text, char oldChar, char newChar) { return StringsKt.replace(text, oldChar, newChar, false); }
}
