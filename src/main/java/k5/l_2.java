package k5;

import kotlin.text.StringsKt;

/** Number parsing of kotlin.text.StringsKt under the names the code uses; T takes the radix first. */
public class l_2 {
    public static Integer T(int radix, String text) { return StringsKt.toIntOrNull(text, radix); }

    public static Integer U(String text) { return StringsKt.toIntOrNull(text); }

    public static Long V(String text) { return StringsKt.toLongOrNull(text); }
}
