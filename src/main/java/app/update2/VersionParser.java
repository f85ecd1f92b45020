package app.update2;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class VersionParser {
    public static final k5.h_2 VERSION_PATTERN = new k5.h_2("^[vV]?(\\d+(?:\\.\\d+)*)(?:[-+].*)?$");

    /**
     * Returns the numeric parts of a version, or null when VERSION_PATTERN does not match. For
     * "v1.2.3-beta" the captured group is "1.2.3"; the optional v prefix and the -/+ suffix are
     * excluded.
     */
    public static final ArrayList parseVersion(String version) {
        String group;
        Iterable tokens;
        String normalized = k5.n_2.I0(version).toString();
        k5.e_2 match = VERSION_PATTERN.a(normalized);
        if (match == null) {
            group = null;
        } else {
            k5.d_2 groups = (k5.d_2) match.a();
            group = (String) groups.get(1);
        }
        String numberPart = group;
        if (numberPart == null) {
            return null;
        }
        tokens = k5.n_2.y0(numberPart, new char[]{'.'}, 0, 6);
        ArrayList numbers = new ArrayList(s4.j_2.A(tokens, 10));
        Iterator iterator = tokens.iterator();
        while (iterator.hasNext()) {
            String text = (String) iterator.next();
            Long value = k5.l_2.V(text);
            // A single non-numeric part makes the whole result null, never a partial list.
            if (value == null) {
                return null;
            } else {
                numbers.add(value.longValue());
            }
        }
        return numbers;
    }
}
