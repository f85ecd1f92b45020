package k5;

import java.util.AbstractList;
import java.util.regex.MatchResult;

/** MatchResult.groupValues under the name the code uses: a group that did not match is "". */
public final class d_2 extends AbstractList<String> {
    private final MatchResult match;

    d_2(MatchResult match) {
        this.match = match;
    }

    @Override public String get(int index) {
        String group = match.group(index);
        return group != null ? group : "";
    }

    @Override public int size() {
        return match.groupCount() + 1;
    }
}
