/*
 * Package-level helpers that read JSON values leniently: missing, null or blank fields become null
 * or 0 instead of errors. Numeric fields pass through nonNegativeIntegerSaturated. It accepts
 * boxed integers, floating values, other Numbers and digit strings, turns negatives and anything
 * unparseable into 0, and caps the result at a maximum the caller gives. The class also normalizes
 * loopback request paths and converts UTC timestamps ending in Z to epoch milliseconds.
 */
package com.zalrono.sdk;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.ranges.RangesKt;

public final class ZalronoSdkKt {

    private static final String DEFAULT_LISTEN_HOST = "127.0.0.1";

    /**
     * A blank path becomes "/", and a path without a leading slash gets one, for example "api"
     * becomes "/api" while "/api" is unchanged.
     */
    static final String normalizeLoopbackPath(String path) {
        if (StringsKt.isBlank(path)) {
            path = "/";
        }
        return !StringsKt.startsWith(path, "/", false) ? "/".concat(path) : path;
    }

    // Collects the non-blank strings of the array; a null array gives an empty list.
    static final List<String> jsonStringArray(JSONArray arr) {
        if (arr == null) {
            return EmptyList.INSTANCE;
        }
        Iterable rangeUntil = RangesKt.until(0, arr.length());
        ArrayList<String> destination = new ArrayList<>();
        Iterator it = rangeUntil.iterator();
        while (it.hasNext()) {
            String value = arr.optString(((kotlin.collections.IntIterator) it).nextInt());
            // Blank strings, including the empty string optString falls back to, are dropped
            // instead of kept as empty entries.
            if (!(!StringsKt.isBlank(value))) {
                value = null;
            }
            if (value != null) {
                destination.add(value);
            }
        }
        return destination;
    }

    // Parses a string of decimal digits, capping the result at max; anything else gives 0.
    private static final long nonNegativeDecimalSaturated(String value, long max) {
        // An empty string gives 0, not max.
        if (value.length() == 0) {
            return 0L;
        }
        int length = value.length();
        long result = 0;
        for (int i = 0; i < length; i++) {
            char ch = value.charAt(i);
            // All characters are checked before any are accumulated, so "12a", "-5" or "1.0" give
            // 0 rather than a partial number.
            if (!(48 <= ch && ch < 58)) {
                return 0L;
            }
        }
        int length2 = value.length();
        for (int i2 = 0; i2 < length2; i2++) {
            long digit = value.charAt(i2) - '0';
            // Compares against (max - digit) / 10 instead of computing result * 10 + digit first,
            // so the check itself cannot overflow. With max 255 and "300", result is 30 before the
            // last digit, and 30 > 25 returns 255.
            if (result > (max - digit) / 10) {
                return max;
            }
            result = (result * 10) + digit;
        }
        return result;
    }

    private static final long nonNegativeFloatingIntegerSaturated(double d, long max) {
        // Only finite, non-negative whole values pass: 3.0 gives 3, while 3.5, -1.0 and NaN give
        // 0.
        if (Double.isInfinite(d) || Double.isNaN(d) || d < 0.0d || d != Math.floor(d)) {
            return 0L;
        }
        // Values at or above max, compared as a double, return max, which keeps the cast from
        // exceeding the cap.
        return d >= ((double) max) ? max : (long) d;
    }

    /**
     * Dispatches on the runtime type of value. Byte, Short, Integer and Long are kept when
     * non-negative and capped with coerceAtMost. Float and Double go through the whole-number
     * check. Any other Number and any String go through the digit parser. null and every other
     * type give 0. For example, Integer -7 gives 0, and Long 5000000000 with max Integer.MAX_VALUE
     * gives 2147483647.
     */
    public static final long nonNegativeIntegerSaturated(Object value, long max) {
        Long nonNegative;
        long longValue;
        double d;
        if (value instanceof Byte) {
            Long boxed = (long) ((Number) value).byteValue();
            nonNegative = boxed.longValue() >= 0 ? boxed : null;
            if (nonNegative == null) {
                return 0L;
            }
            longValue = nonNegative.longValue();
        } else if (value instanceof Short) {
            Long boxed = (long) ((Number) value).shortValue();
            nonNegative = boxed.longValue() >= 0 ? boxed : null;
            if (nonNegative == null) {
                return 0L;
            }
            longValue = nonNegative.longValue();
        } else if (value instanceof Integer) {
            Long boxed = (long) ((Number) value).intValue();
            nonNegative = boxed.longValue() >= 0 ? boxed : null;
            if (nonNegative == null) {
                return 0L;
            }
            longValue = nonNegative.longValue();
        } else {
            if (!(value instanceof Long)) {
                if (value instanceof Float) {
                    d = ((Number) value).floatValue();
                } else if (value instanceof Double) {
                    d = ((Number) value).doubleValue();
                } else if (value instanceof Number) {
                    // Other Number types are parsed from their toString form, so a value whose
                    // text contains a dot or an exponent gives 0.
                    return nonNegativeDecimalSaturated(((Number) value).toString(), max);
                } else {
                    if (!(value instanceof String)) {
                        return 0L;
                    }
                    return nonNegativeDecimalSaturated((String) value, max);
                }
                return nonNegativeFloatingIntegerSaturated(d, max);
            }
            Long boxed = (Long) (((Number) value).longValue() >= 0 ? value : null);
            if (boxed == null) {
                return 0L;
            }
            longValue = boxed;
        }
        return RangesKt.coerceAtMost(longValue, max);
    }

    static final int optNonNegativeIntSaturated(JSONObject json, String key) {
        // The cap of Integer.MAX_VALUE guarantees the cast to int never overflows; a missing or
        // null key passes null, which gives 0.
        return (int) nonNegativeIntegerSaturated(json.has(key) && !json.isNull(key) ? json.opt(key) : null, Integer.MAX_VALUE);
    }

    static final long optNonNegativeLongSaturated(JSONObject json, String key) {
        // A missing or JSON-null key gives 0 without parsing.
        return (!json.has(key) || json.isNull(key)) ? 0L : nonNegativeIntegerSaturated(json.opt(key), Long.MAX_VALUE);
    }

    static final Long optNullableLong(JSONObject json, String key) {
        if (json.has(key) && !json.isNull(key)) {
            // Unlike the saturating readers, this applies no non-negative check or cap. optLong
            // converts the present value itself and gives 0 for one it cannot convert.
            return Long.valueOf(json.optLong(key));
        }
        return null;
    }

    static final String optNullableString(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        String value = json.optString(key);
        // A present value that is blank after conversion is reported as null, the same as a
        // missing one.
        return StringsKt.isBlank(value) ^ true ? value : null;
    }

    // The first pattern that parses decides the result.
    static final Long parseZalronoRfc3339Millis(String value) {
        if (value == null || StringsKt.isBlank(value)) {
            return null;
        }
        // The pattern with milliseconds is tried first; a value without a fractional part fails it
        // and falls through to the second. Both patterns require a literal 'Z', so values with a
        // numeric offset give null.
        List<String> formats = CollectionsKt.listOf(new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"});
        for (String pattern : formats) {
            try {
                // A new formatter is built on each attempt because SimpleDateFormat instances are
                // not safe to share between threads.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
                // Fields are read as UTC. Leniency is left at its default, so out-of-range fields
                // roll over, for example month 13 moves into the next year.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = simpleDateFormat.parse(value);
                if (parsed == null) {
                    return null;
                }
                return Long.valueOf(parsed.getTime());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

}
