package k5;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** kotlin.text.Regex under the name the code uses; c is its Pattern, a is find. */
public final class h_2 {
    public final Pattern c;

    public h_2(String pattern) {
        this(pattern, 0);
    }

    public h_2(String pattern, int flags) {
        this.c = Pattern.compile(pattern, flags);
    }

    public e_2 a(CharSequence input) {
        return find(input, 0);
    }

    e_2 find(CharSequence input, int startIndex) {
        Matcher matcher = c.matcher(input);
        return matcher.find(startIndex) ? new e_2(matcher, input) : null;
    }
}
