/*
 * Checks an HTTP download response against the byte offset that was requested and turns it into a
 * DownloadResponsePlan. Any status other than 206 is treated as a full body starting at byte 0. A
 * 206 needs a Content-Range whose start equals the requested offset and whose interval, body
 * length, total and expected package size all agree; the first mismatch throws
 * ContentRangeException through fail. Example: offset 1000, header 'bytes 1000-1999/5000', length
 * 1000 and expected size 5000 give append true, 1000 bytes already present, a total of 5000 and
 * 1000 body bytes.
 */
package app.update;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class ContentRangeParser {
    /**
     * Group 3 is either digits or '*'; find is not anchored, so text before 'bytes' is tolerated.
     */
    public static final Regex contentRangeRegex = new Regex("bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)");

    public static final DownloadResponsePlan planFromResponse(long requestedOffset,
                                                              int httpCode,
                                                              String contentRange,
                                                              long responseLength,
                                                              long expectedPackageSize) {
        // A negative offset counts as 0, so a 206 must then start at 0.
        long requested = RangesKt.coerceAtLeast(requestedOffset, 0L);
        // A non-positive expected size means the size is unknown, and the size checks further down
        // are skipped.
        Long parsedExpectedSize = expectedPackageSize > 0 ? (Long) (Object) expectedPackageSize : null;

        if (httpCode != 206) {
            // Example: status 200, length 4000 and no expected size give a total of 4000; an
            // unknown length of -1 gives a total of 0 and a null expected count.
            long total = parsedExpectedSize != null ? parsedExpectedSize.longValue() : RangesKt.coerceAtLeast(responseLength, 0L);
            Long expected = responseLength >= 0 ? (Long) (Object) responseLength : null;
            return new DownloadResponsePlan(false, 0, total, expected);
        }

        String normalizedRange = contentRange != null ? StringsKt.trim(contentRange).toString() : null;
        MatchResult match = normalizedRange != null ? contentRangeRegex.find(normalizedRange, 0) : null;
        if (match == null) {
            fail("HTTP 206 response is missing a valid Content-Range header");
            throw null;
        }

        List groups = match.getGroupValues();
        Long start = StringsKt.toLongOrNull((String) groups.get(1));
        if (start == null) {
            fail("HTTP 206 Content-Range start is invalid");
            throw null;
        }
        Long end = StringsKt.toLongOrNull((String) groups.get(2));
        if (end == null) {
            fail("HTTP 206 Content-Range end is invalid");
            throw null;
        }
        // A '*' leaves total null, meaning unknown; any other text must parse as a long, so a
        // number of 20 digits overflows and fails here.
        Object totalRaw = groups.get(3);
        Long total = null;
        if (!Intrinsics.areEqual((String) totalRaw, "*")) {
            String trimmed = (String) totalRaw;
            Long totalLong = trimmed != null ? StringsKt.toLongOrNull(trimmed) : null;
            if (totalLong != null) {
                total = (Long) totalLong;
            } else if (!Intrinsics.areEqual(groups.get(3), "*")) {
                fail("HTTP 206 Content-Range total is invalid");
                throw null;
            }
        }

        if (start.longValue() != requested) {
            fail("HTTP 206 starts at " + start + " instead of requested offset " + requested);
            throw null;
        }
        // Rejecting a span of Long.MAX_VALUE keeps the + 1 below from overflowing.
        if (end.longValue() < start.longValue() || (end.longValue() - start.longValue()) == Long.MAX_VALUE) {
            fail("HTTP 206 Content-Range interval is invalid");
            throw null;
        }
        long declaredLength = end.longValue() - start.longValue() + 1;
        // A negative response length means the length is unknown, and this check is skipped.
        if (responseLength >= 0 && responseLength != declaredLength) {
            fail("HTTP 206 body length does not match Content-Range");
            throw null;
        }
        // The last index must be below the total; for example, a range of 0-99 needs a total of at
        // least 100.
        if (total != null && (total.longValue() <= end.longValue() || total.longValue() <= 0)) {
            fail("HTTP 206 Content-Range total is inconsistent");
            throw null;
        }
        if (parsedExpectedSize != null) {
            // Byte indices run from 0 to size - 1, so end must be below the expected size.
            if (end.longValue() >= parsedExpectedSize.longValue()) {
                fail("HTTP 206 Content-Range exceeds the expected package size");
                throw null;
            }
            if (total != null && !Intrinsics.areEqual(total, parsedExpectedSize)) {
                fail("HTTP 206 total does not match the expected package size");
                throw null;
            }
        }

        // A 206 at offset 0 overwrites the file rather than appending to it.
        boolean append = requested > 0;
        // Prefers the expected size, then the header total; a '*' total with no expected size
        // gives 0.
        long totalBytes = parsedExpectedSize != null ? parsedExpectedSize.longValue() : total != null ? total.longValue() : 0;
        Long expected = Long.valueOf(declaredLength);
        return new DownloadResponsePlan(append, requested, totalBytes, (Long) expected);
    }

    /**
     * Never returns normally: it throws ContentRangeException, or a null-check exception if the
     * message is null.
     */
    public static void fail(String message) {
        try {
            Intrinsics.checkNotNullParameter(message, "message");
            throw new ContentRangeException(message);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the exception object is thrown unchanged.
        throw (T) thrown;
    }
}
