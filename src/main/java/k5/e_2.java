package k5;

import java.util.List;
import java.util.regex.Matcher;

/** kotlin.text.MatchResult over a Matcher, under the name the code uses; a is groupValues. */
public final class e_2 {
    private final Matcher matcher;
    private final CharSequence input;

    public e_2(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    public List a() {
        return new d_2(matcher);
    }

    /** The next match after this one, as MatchResult.next finds it. */
    e_2 next() {
        int nextIndex = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        if (nextIndex > input.length()) return null;
        Matcher nextMatcher = matcher.pattern().matcher(input);
        return nextMatcher.find(nextIndex) ? new e_2(nextMatcher, input) : null;
    }
}
