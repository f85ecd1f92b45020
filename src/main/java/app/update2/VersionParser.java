/*
 * Turns a version string into its numeric components, accepting an optional leading v or V and
 * ignoring any suffix that starts with - or +.
 */
package app.update2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class VersionParser {
    public static final Regex VERSION_PATTERN = new Regex("^[vV]?(\\d+(?:\\.\\d+)*)(?:[-+].*)?$");

    /**
     * Returns null when the trimmed text does not match or a part overflows a Long. For example, "
     * v1.2.30-beta " gives [1, 2, 30], while 1..2 or abc gives null.
     */
    public static final ArrayList parseVersion(String version) {
        String group;
        Iterable tokens;
        String normalized = StringsKt.trim(version).toString();
        MatchResult match = VERSION_PATTERN.find(normalized, 0);
        if (match == null) {
            group = null;
        } else {
            List groups = match.getGroupValues();
            group = (String) groups.get(1);
        }
        String numberPart = group;
        if (numberPart == null) {
            return null;
        }
        tokens = StringsKt.split(numberPart, new char[]{'.'}, false, 0);
        ArrayList numbers = new ArrayList(CollectionsKt.collectionSizeOrDefault(tokens, 10));
        Iterator iterator = tokens.iterator();
        while (iterator.hasNext()) {
            String text = (String) iterator.next();
            Long value = StringsKt.toLongOrNull(text);
            if (value == null) {
                return null;
            } else {
                numbers.add(value.longValue());
            }
        }
        return numbers;
    }
}
