/*
 * Checks DateUtil's conversions between the slash form and the compact form of a date and time,
 * its parsing to epoch millis and formatting back, and its fallbacks on bad input. Also checks
 * TimeFormatter's minute:second text for milliseconds and seconds.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obletec.bplusc.reader.listeningbook.TimeFormatter;

import org.junit.Test;

public class DateUtilTest
{
    @Test
    public void convertsBetweenFormsAndMillis()
    {
        assertEquals("2024/03/05 08:09:10", DateUtil.normalizeToSlash("20240305 08:09:10"));
        assertEquals("20240305 08:09:10", DateUtil.normalizeToCompact("2024/03/05 08:09:10"));
        // Each parser is given the form its name does not put first, and both must agree on the
        // same moment.
        long millis = DateUtil.toMillisCompactFirst("2024/03/05 08:09:10");
        assertEquals(millis, DateUtil.toMillisSlashFirst("20240305 08:09:10"));
        assertEquals("2024/03/05 08:09:10", DateUtil.formatSlashMillis(millis));
        assertEquals("20240305 08:09:10", DateUtil.formatCompactMillis(millis));
    }

    @Test
    public void emptyOrBadInputFallsBack()
    {
        // Text that is not a date parses to 0, while the normalised forms of empty or bad text
        // parse to a time no earlier than one second before the check.
        assertEquals(0L, DateUtil.toMillisSlashFirst("not a date"));
        long before = System.currentTimeMillis() - 1000;
        assertTrue(DateUtil.toMillisSlashFirst(DateUtil.normalizeToSlash("")) >= before);
        assertTrue(DateUtil.toMillisCompactFirst(DateUtil.normalizeToCompact("bad")) >= before);
    }

    @Test
    public void chapterTimesAreMinutesAndSeconds()
    {
        // 3725000 ms is 3725 s, or 62 minutes 5 seconds, so minutes do not roll over into hours;
        // negative input gives 00:00.
        assertEquals("62:05", TimeFormatter.formatMillis(3725000));
        assertEquals("00:00", TimeFormatter.formatMillis(-1));
        assertEquals("02:05", TimeFormatter.formatSeconds(125));
        assertEquals("00:00", TimeFormatter.formatSeconds(0));
    }
}
