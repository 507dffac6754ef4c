/*
 * Formats the current time, or a given time in epoch milliseconds, with SimpleDateFormat patterns,
 * builds preview strings for a fixed set of patterns, and picks an English ordinal suffix for a
 * day of the month. Every call creates its own SimpleDateFormat, in the default locale and time
 * zone, so no formatter is shared between calls or threads. The preview list pairs each rendered
 * sample with the pattern that produced it, split by a newline.
 */
package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateUtil {

    public static final String EEE_MMM_DD_YYYY = "EEE, MMM dd, yyyy";
    /**
     * Same pattern as the first entry built by getDateFormatList.
     */
    public static final String DEFAULT_TIME_FORMAT = "MMM dd,yyyy hh:mm:ss a";

    /**
     * Reads the clock once per call, so two calls can differ by a second or more; a pattern
     * SimpleDateFormat cannot parse throws IllegalArgumentException.
     */
    public static String format(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }


    /**
     * currentTime counts milliseconds since the epoch; for example 0 with "yyyyMMdd" gives
     * 19700101 where the default time zone is UTC.
     */
    public static String format(long currentTime, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date(currentTime);
        return sdf.format(date);
    }

    /**
     * Held per instance and rebuilt by each getDateFormatList call.
     */
    private List<String> dateFormatList = new ArrayList<>();

    /**
     * Assigns a new list on each call rather than clearing the old one, so a list returned earlier
     * keeps its 44 entries unchanged; the order here is the order callers receive.
     */
    public List<String> getDateFormatList() {
        dateFormatList = new ArrayList<>();
        dateFormatList.add(getDisplayFormatString("MMM dd,yyyy hh:mm:ss a"));
        dateFormatList.add(getDisplayFormatString("dd/MM/yy"));
        dateFormatList.add(getDisplayFormatString("dd/MM/yy HH:mm"));
        dateFormatList.add(getDisplayFormatString("dd/MM/yy HH:mm a"));
        dateFormatList.add(getDisplayFormatString("dd/MM/yyyy"));
        dateFormatList.add(getDisplayFormatString("dd/MM/yyyy HH:mm"));
        dateFormatList.add(getDisplayFormatString("dd/MM/yyyy HH:mm a"));
        dateFormatList.add(getDisplayFormatString("MM/dd/yy"));
        dateFormatList.add(getDisplayFormatString("MM/dd/yy HH:mm"));
        dateFormatList.add(getDisplayFormatString("MM/dd/yy HH:mm a"));
        dateFormatList.add(getDisplayFormatString("MM/dd/yyyy"));
        dateFormatList.add(getDisplayFormatString("MM/dd/yyyy HH:mm"));
        dateFormatList.add(getDisplayFormatString("MM/dd/yyyy HH:mm a"));
        dateFormatList.add(getDisplayFormatString("yyyy/MM/dd"));
        dateFormatList.add(getDisplayFormatString("yyyy/MM/dd HH:mm"));
        dateFormatList.add(getDisplayFormatString("yyyy/MM/dd HH:mm a"));
        dateFormatList.add(getDisplayFormatString("yyyyMMdd"));
        dateFormatList.add(getDisplayFormatString("dd.MM.yy"));
        dateFormatList.add(getDisplayFormatString("dd.MM.yy HH:mm"));
        dateFormatList.add(getDisplayFormatString("dd.MM.yy HH:mm a"));
        dateFormatList.add(getDisplayFormatString("dd.MM.yyyy"));
        dateFormatList.add(getDisplayFormatString("dd.MM.yyyy HH:mm"));
        dateFormatList.add(getDisplayFormatString("dd.MM.yyyy HH:mm a"));
        dateFormatList.add(getDisplayFormatString("MM.dd.yy"));
        dateFormatList.add(getDisplayFormatString("MM.dd.yy HH:mm"));
        dateFormatList.add(getDisplayFormatString("MM.dd.yy HH:mm a"));
        dateFormatList.add(getDisplayFormatString("MM.dd.yyyy"));
        dateFormatList.add(getDisplayFormatString("MM.dd.yyyy HH:mm"));
        dateFormatList.add(getDisplayFormatString("MM.dd.yyyy HH:mm a"));
        dateFormatList.add(getDisplayFormatString("dd/MMM/yyyy"));
        dateFormatList.add(getDisplayFormatString("dd/MMM/yyyy HH:mm"));
        dateFormatList.add(getDisplayFormatString("dd/MMM/yyyy HH:mm a"));
        dateFormatList.add(getDisplayFormatString("dd MMM, yyyy"));
        dateFormatList.add(getDisplayFormatString("dd MMM, yyyy HH:mm"));
        dateFormatList.add(getDisplayFormatString("dd MMM, yyyy HH:mm a"));
        dateFormatList.add(getDisplayFormatString("dd MMMM, yyyy"));
        dateFormatList.add(getDisplayFormatString("dd MMMM, yyyy HH:mm"));
        dateFormatList.add(getDisplayFormatString("dd MMMM, yyyy HH:mm a"));
        dateFormatList.add(getDisplayFormatString("MMM dd, yyyy"));
        dateFormatList.add(getDisplayFormatString("MMM dd, yyyy HH:mm"));
        dateFormatList.add(getDisplayFormatString("MMM dd, yyyy HH:mm a"));
        dateFormatList.add(getDisplayFormatString("MMMM dd, yyyy"));
        dateFormatList.add(getDisplayFormatString("MMMM dd, yyyy HH:mm"));
        dateFormatList.add(getDisplayFormatString("MMMM dd, yyyy HH:mm a"));
        return dateFormatList;
    }

    /**
     * Returns the sample text, a newline, then formatString itself, so one item can show both how
     * the time looks and which pattern it came from; each call reads the clock again.
     */
    public String getDisplayFormatString(String formatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date) + "\n" + formatString;
    }


    /**
     * 1, 21 and 31 give "st", 2 and 22 give "nd", 3 and 23 give "rd", and every other int,
     * including 11 to 13 and out-of-range values such as 0 or 32, falls to "th".
     */
    public String getDateSuffix(int day) {

        String suffix;

        switch (day) {
            case 1:
                suffix = "st";
                break;
            case 2:
                suffix = "nd";
                break;
            case 3:
                suffix = "rd";
                break;
            case 21:
                suffix = "st";
                break;
            case 22:
                suffix = "nd";
                break;
            case 23:
                suffix = "rd";
                break;
            case 31:
                suffix = "st";
                break;
            default:
                suffix = "th";
                break;
        }
        return suffix;
    }
}
