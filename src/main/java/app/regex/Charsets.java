package app.regex;

import java.nio.charset.Charset;

/** kotlin.text.Charsets under the name the code uses. */
public final class Charsets {
    public static final Charset UTF8 = kotlin.text.Charsets.UTF_8;
}
