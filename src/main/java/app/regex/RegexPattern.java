package app.regex;

import kotlin.text.Regex;

/** kotlin.text.Regex under the name the code uses. */
public final class RegexPattern {
    private final Regex regex;

    public RegexPattern(String pattern) {
        this.regex = new Regex(pattern);
    }

    public boolean matches(String input) {
        return regex.matches(input);
    }
}
