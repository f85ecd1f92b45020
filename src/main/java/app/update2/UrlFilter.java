/*
 * One Lambda class whose mode, fixed at construction, selects among seven behaviours. Modes 0 to 4
 * are the path steps HtmlAssetValidator chains: clean, keep relative, detect external, strip
 * slash, keep non-empty. Modes 5 and 6 both set a JSON builder to ignore unknown keys. invoke
 * dispatches on mode and hands the boolean cases to test.
 */
package app.update2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

public final class UrlFilter extends Lambda implements Function1 {
    public static final UrlFilter ADD_LEADING_SLASH;
    public static final UrlFilter CLEAN_URL;
    public static final UrlFilter IS_EXTERNAL;
    public static final UrlFilter IS_NOT_EMPTY;
    public static final UrlFilter IS_RELATIVE_PATH;
    public static final UrlFilter JSON_CONFIG;
    public static final UrlFilter LENIENT_JSON;
    private final int mode;

    static {
        CLEAN_URL = new UrlFilter(0);
        IS_RELATIVE_PATH = new UrlFilter(1);
        IS_EXTERNAL = new UrlFilter(2);
        ADD_LEADING_SLASH = new UrlFilter(3);
        IS_NOT_EMPTY = new UrlFilter(4);
        JSON_CONFIG = new UrlFilter(5);
        LENIENT_JSON = new UrlFilter(6);
    }

    public UrlFilter(int mode) {
        super(1);
        this.mode = mode;
    }

    /**
     * Modes 1 and 2 have their own cases; every other mode, including 4, returns whether the
     * string is non-empty.
     */
    public Boolean test(String value) {
        boolean notStartsWithHash = false;

        switch (this.mode) {
            case 1:
                Intrinsics.checkNotNullParameter(value, "it");
                int length = value.length();
                // An empty string or a fragment-only link such as #top yields false; anything
                // else, such as img/a.png, yields true.
                boolean isNotEmpty = length > 0;
                if (isNotEmpty) {
                    boolean hashPrefix = StringsKt.startsWith(value, "#", false);
                    notStartsWithHash = !hashPrefix;
                }
                return notStartsWithHash;
            case 2:
                Intrinsics.checkNotNullParameter(value, "it");
                boolean protocolRelative = StringsKt.startsWith(value, "//", false);
                boolean schemePrefix = StringsKt.contains(value, "://", false);
                boolean dataUrl = StringsKt.startsWith(value, "data:", false);
                // A value starting with // or data:, or containing :// anywhere, counts as
                // external; css/main.css does not.
                boolean external = (protocolRelative || schemePrefix || dataUrl) ? true : false;
                return external;
            default:
                Intrinsics.checkNotNullParameter(value, "it");
                int notEmptyLength = value.length();
                boolean notEmpty = notEmptyLength > 0;
                return notEmpty;
        }
    }

    @Override public Object invoke(Object value) {
        Unit result = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                MatchResult match = (MatchResult) value;
                Intrinsics.checkNotNullParameter(match, "it");
                // Group 1 is the quoted attribute value. For img/a.png?v=3#top the fragment is cut
                // first and then the query, giving img/a.png, and surrounding whitespace is then
                // trimmed.
                String rawUrl = match.getGroupValues().get(1);
                String beforeHash = StringsKt.substringBefore(rawUrl, '#', rawUrl);
                String beforeQuestion = StringsKt.substringBefore(beforeHash, '?', beforeHash);
                return StringsKt.trim(beforeQuestion).toString();
            case 1:
                return test((String) value);
            case 2:
                return test((String) value);
            case 3:
                String path = (String) value;
                Intrinsics.checkNotNullParameter(path, "it");
                // removePrefix strips a single leading slash, so /js/a.js becomes js/a.js and //x
                // would keep one slash.
                return StringsKt.removePrefix(path, "/");
            case 4:
                return test((String) value);
            default:
                // JSON configuration lambdas (modes 5 and 6)
                kotlinx.serialization.json.JsonBuilder jsonBuilder = (kotlinx.serialization.json.JsonBuilder) value;
                Intrinsics.checkNotNullParameter(jsonBuilder, "$this$Json");
                // Returns Unit because a JSON configuration block yields no value; a Json built
                // with it skips unknown keys in parsed input instead of failing.
                jsonBuilder.setIgnoreUnknownKeys(true);
                return result;
        }
    }
}
