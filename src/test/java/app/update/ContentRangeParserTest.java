/*
 * Checks ContentRangeParser.planFromResponse on 206 answers. A range that starts at the resume
 * offset gives a plan to append, while a missing header, a range that starts elsewhere, or a total
 * that contradicts the expected size throws ContentRangeException.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ContentRangeParserTest {
    @Test
    public void resumedRangeIsAppended() {
        // Spaces around the header are accepted. Resuming at byte 100 of a 1000-byte file gives
        // append true with 100 as the stated offset.
        DownloadResponsePlan plan = ContentRangeParser.planFromResponse(100, 206, " bytes 100-199/1000 ", 100, 1000);
        assertEquals(new DownloadResponsePlan(true, 100, 1000, 100L), plan);
        // An unstated total ("*") leaves the expected size in charge.
        assertEquals(new DownloadResponsePlan(true, 100, 1000, 100L),
                ContentRangeParser.planFromResponse(100, 206, "bytes 100-199/*", -1, 1000));
    }

    @Test
    public void badRangesAreRejected() {
        // Three cases fail in turn: no header at all, a range starting at 50 instead of 100, and a
        // stated total of 900 against an expected 1000.
        assertThrows(ContentRangeException.class, () -> ContentRangeParser.planFromResponse(100, 206, null, 100, 0));
        assertThrows(ContentRangeException.class, () -> ContentRangeParser.planFromResponse(100, 206, "bytes 50-149/1000", 100, 0));
        assertThrows(ContentRangeException.class, () -> ContentRangeParser.planFromResponse(100, 206, "bytes 100-199/900", 100, 1000));
    }
}
