package androidx.lifecycle;

/**
 * Small string and hash steps that a code shrinker pulled out of several classes (no library
 * class): i and j add a field's hash and multiply, l, p and y concatenate, r and w append.
 */
public final class y_2 {
    public static int i(String value, int hash, int multiplier) { return (hash + value.hashCode()) * multiplier; }

    public static int j(boolean value, int hash, int multiplier) { return (hash + Boolean.hashCode(value)) * multiplier; }

    public static String l(String first, Object second) { return first + second; }

    public static String p(String first, String second) { return first + second; }

    public static String y(String first, String second) { return first + second; }

    public static String r(StringBuilder builder, Object value, String end) { return builder.append(value).append(end).toString(); }

    public static void w(StringBuilder builder, String a, String b, String c, String d) { builder.append(a).append(b).append(c).append(d); }
}
