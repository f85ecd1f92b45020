package app.regex;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * kotlin.text.StringsKt under the names the code uses. Where the code leaves out ignoreCase it is
 * false, except in equalsIgnoreCase and matches; stripSuffix takes the suffix first.
 */
public final class StringUtils {
    public static boolean isBlank(String text) { return StringsKt.isBlank(text); }

    public static CharSequence trim(String text) { return StringsKt.trim((CharSequence) text); }

    public static String trimChars(String text, char... chars) { return StringsKt.trim(text, chars); }

    public static String trimEnd(String text, char... chars) { return StringsKt.trimEnd(text, chars); }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) { return StringsKt.startsWith(text, prefix, ignoreCase); }

    public static boolean endsWith(String text, String suffix) { return StringsKt.endsWith(text, suffix, false); }

    public static boolean contains(String text, String other, boolean ignoreCase) { return StringsKt.contains(text, other, ignoreCase); }

    public static boolean equalsIgnoreCase(String first, String second) { return StringsKt.equals(first, second, true); }

    public static boolean matches(String first, String second) { return StringsKt.equals(first, second, true); }

    public static String replace(String text, String oldValue, String newValue) { return StringsKt.replace(text, oldValue, newValue, false); }

    public static String replaceChar(String text, char oldChar, char newChar) { return StringsKt.replace(text, oldChar, newChar, false); }

    public static String replaceFirst(String text, String oldValue, String newValue) { return StringsKt.replaceFirst(text, oldValue, newValue, false); }

    public static String stripSuffix(String suffix, String text) { return StringsKt.removeSuffix(text, suffix); }

    public static String substringAfterLast(String text, char delimiter, String missingDelimiterValue) { return StringsKt.substringAfterLast(text, delimiter, missingDelimiterValue); }

    public static List<String> split(String text, char[] delimiters, int limit, int mask) { return k5.n_2.y0(text, delimiters, limit, mask); }
}
