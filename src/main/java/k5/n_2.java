package k5;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * Statics of kotlin.text.StringsKt under the names the code uses. c0 compares ignoring case and
 * r0 takes the prefix first; a mask marks the arguments left at their defaults (bit 1 the second argument, bit 2 the third).
 */
public class n_2 {
    public static boolean B0(String text, String prefix, boolean ignoreCase) { return StringsKt.startsWith(text, prefix, ignoreCase); }

    public static String G0(String text, char delimiter) { return StringsKt.substringBefore(text, delimiter, text); }

    public static CharSequence I0(String text) { return StringsKt.trim((CharSequence) text); }

    public static boolean W(String text, String other, boolean ignoreCase) { return StringsKt.contains(text, other, ignoreCase); }

    public static boolean c0(String first, String second) { return StringsKt.equals(first, second, true); }

    public static int g0(String text, char c, int startIndex, boolean ignoreCase, int mask) { return StringsKt.indexOf(text, c, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase); }

    public static boolean j0(String text) { return StringsKt.isBlank(text); }

    public static String r0(String prefix, String text) { return StringsKt.removePrefix(text, prefix); }

    public static List y0(String text, char[] delimiters, int limit, int mask) { return StringsKt.split(text, delimiters, false, (mask & 4) != 0 ? 0 : limit); }

    public static List z0(String text, String[] delimiters, int limit, int mask) { return StringsKt.split(text, delimiters, false, (mask & 4) != 0 ? 0 : limit); }
}
