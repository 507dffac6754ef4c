/*
 * Checks DateUtil's list of date format choices and its day suffixes. The first test reads the
 * clock just before and just after getDateFormatList. Each entry's sample text must then equal its
 * own pattern formatted at one of those two instants. The second test walks days 0 through 32
 * against a fixed table of suffixes.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void formatListShowsNowAboveEachPatternTheSettingsSave() {
        // Reading the clock on both sides lets an entry pass even if the list was built across a
        // change in the formatted text, such as a new second or minute.
        long before = System.currentTimeMillis();
        List<String> list = new DateUtil().getDateFormatList();
        long after = System.currentTimeMillis();

        assertEquals(44, list.size());
        Set<String> patterns = new HashSet<>();
        for (String entry : list) {
            // The date/time settings keep the part after the newline as "TimeFormat".
            String[] parts = entry.split("\n");
            assertEquals(2, parts.length);
            // parts[0] is the sample shown to the user and parts[1] is the pattern, so each sample
            // must be reproducible from its own pattern at one of the two instants.
            assertTrue(entry, parts[0].equals(DateUtil.format(before, parts[1])) || parts[0].equals(DateUtil.format(after, parts[1])));
            patterns.add(parts[1]);
        }
        // The set must be as large as the list, so no pattern may appear twice among the 44
        // entries.
        assertEquals(44, patterns.size());
        assertEquals(DateUtil.DEFAULT_TIME_FORMAT, list.get(0).split("\n")[1]);
    }

    @Test
    public void daySuffixesFollowEnglishOrdinals() {
        DateUtil dateUtil = new DateUtil();
        String[] expected = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th",
                "th", "th", "th", "th", "th", "th", "th", "th", "th", "th",
                "st", "nd", "rd", "th", "th", "th", "th", "th", "th", "th", "st", "th"};
        // Days 0 and 32 lie outside any month and are expected to give "th". Days 11 to 13 give
        // "th", while days 21, 22, 23 and 31 give "st", "nd", "rd" and "st".
        for (int day = 0; day <= 32; day++) {
            assertEquals("day " + day, expected[day], dateUtil.getDateSuffix(day));
        }
    }
}
