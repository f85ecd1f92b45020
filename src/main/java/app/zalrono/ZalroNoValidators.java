/*
 * Static checks that each normalize one address setting or throw IllegalArgumentException with a
 * message that starts with the given field name. ZalroNoAddressCodeConfig calls them for every
 * input, and buildBaseUrl chains two of them into a URL.
 */
package app.zalrono;

import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ZalroNoValidators {
    public static String validateAddressCode(String value, String field) {
        String normalized = StringsKt.trim(value).toString();
        Locale locale = Locale.US;
        Intrinsics.checkNotNullExpressionValue(locale, "US");
        String normalizedLower = normalized.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(normalizedLower, "toLowerCase(...)");
        // Blankness is tested after trimming, so "   " fails with "is required" before the pattern
        // check, while " Shop-2 " passes as "shop-2".
        if (!(!StringsKt.isBlank(normalizedLower))) {
            throw new IllegalArgumentException((field + " is required").toString());
        }
        if (!ZalroNoAddressCodeConfig.ADDRESS_CODE_PATTERN.matches(normalizedLower)) {
            throw new IllegalArgumentException((field + " must be a tenant-defined ZalroNo address code").toString());
        }
        return normalizedLower;
    }

    public static String validateScheme(String value, String field) {
        String normalized = StringsKt.trim(value).toString();
        Locale locale = Locale.US;
        Intrinsics.checkNotNullExpressionValue(locale, "US");
        String normalizedLower = normalized.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(normalizedLower, "toLowerCase(...)");
        // Only http and https pass, in any letter case and with surrounding spaces: "HTTPS "
        // returns "https", and "ftp" throws.
        if (!Intrinsics.areEqual(normalizedLower, "http") && !Intrinsics.areEqual(normalizedLower, "https")) {
            throw new IllegalArgumentException((field + " must be http or https").toString());
        }
        return normalizedLower;
    }

    public static String validatePath(String value, String field) {
        String text = StringsKt.trim(value).toString();
        // A blank path defaults to the root "/".
        if (StringsKt.isBlank(text)) {
            text = "/";
        }
        if (!StringsKt.startsWith(text, "/", false)) {
            throw new IllegalArgumentException((field + " must start with /").toString());
        }
        if (StringsKt.contains(text, "?", false) || StringsKt.contains(text, "#", false) || StringsKt.contains(text, "://", false)) {
            throw new IllegalArgumentException((field + " must be a path only").toString());
        }
        // Splitting on '/' yields empty strings for leading or doubled slashes, which are allowed;
        // only "." and ".." segments are rejected, so "/a/../b" throws.
        List<String> segments = StringsKt.split(text, new char[]{'/'}, false, 0);
        if (!segments.isEmpty()) {
            for (String segment : segments) {
                if (Intrinsics.areEqual(segment, ".") || Intrinsics.areEqual(segment, "..")) {
                    throw new IllegalArgumentException((field + " must not contain path traversal segments").toString());
                }
            }
        }
        // Trailing slashes are stripped except from a one-character path, so "/ws//" returns "/ws"
        // and "/" stays "/".
        return text.length() > 1 ? StringsKt.trimEnd(text, '/') : text;
    }

    public static String buildBaseUrl(String scheme, String addressCode) {
        return validateScheme(scheme, "scheme") + "://" + validateAddressCode(addressCode, "addressCode");
    }
}
