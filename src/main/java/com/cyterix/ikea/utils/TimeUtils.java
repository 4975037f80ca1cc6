/*
 * Converts between server date strings, epoch milliseconds, Date and Calendar values, and display
 * strings using SimpleDateFormat. Each method builds its own formatter, so nothing is shared
 * between calls. Formatters use the device time zone unless a method sets UTC explicitly. Most
 * methods catch parse failures and return a fallback such as an empty string, null, 0, false or
 * the input.
 */
package com.cyterix.ikea.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * The 'Z' is literal text. getCurrentDate formats in UTC, so it holds.
     */
    public static final String TIME_FORMAT_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public final static String TIME_FORMAT_MONTH_DAY_YEAR = "MM/dd/yy";
    public final static String TIME_FORMAT_MONTH_DAY = "MM/dd";
    public final static String DATE_FORMAT = "yyyy-MM-dd";
    public final static String DATE_FORMAT_DISPLAY = "yyyy-MM-dd";
    public static final String TAG = "TimeUtils";

    public static long getcurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Reads "yyyy-MM-dd'T'HH:mm:ss" and returns "MM/dd/yy". parse(String) reads only a leading
     * match, so trailing milliseconds or a zone suffix are ignored; a failed parse gives "".
     */
    public static String getDateToDisplay(String dateStr) {
        String date = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
            Date convertedDate = sdf.parse(dateStr);
            SimpleDateFormat sdf1 = new SimpleDateFormat(TIME_FORMAT_MONTH_DAY_YEAR);
            date = sdf1.format(convertedDate);
        } catch (Exception e) {
            Log.d(TAG, "getDateToDisplay() called with: " + "dateStr = [" + dateStr + "]" + " error massage: " + e.toString());
        }
        return date;
    }

    /**
     * Formats in the device time zone, unlike getDate(long), which uses UTC.
     */
    public static String getDateToDisplay(long miliSeconds) {
        String date = "";
        try {

            Date currentDate = new Date(miliSeconds);
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    TIME_FORMAT_MONTH_DAY_YEAR);
            date = dateFormat.format(currentDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * Date only, in the device time zone.
     */
    public static String getCurrentDateFromCalendarObject(Calendar date) {

        Date currentDate = new Date(date.getTimeInMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                DATE_FORMAT);
        String currentDateString = dateFormat.format(currentDate);
        return currentDateString;
    }

    public static String getDateFromCalendarObject(Calendar date) {

        Date currentDate = new Date(date.getTimeInMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                TIME_FORMAT);
        String currentDateString = dateFormat.format(currentDate);
        return currentDateString;
    }

    /**
     * The only method that produces the millisecond, 'Z'-suffixed form.
     */
    public static String getCurrentDate() {
        Date currentDate = new Date(getcurrentTime());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                TIME_FORMAT_DATE);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateString = dateFormat.format(currentDate);
        return currentDateString;
    }

    /**
     * Gives the same layout as TIME_FORMAT, but in UTC and with no zone marker.
     */
    public static String getDate(long miliSeconds) {
        Date currentDate = new Date(miliSeconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                TIME_FORMAT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateString = dateFormat.format(currentDate);
        return currentDateString;
    }


    /**
     * Expects a number of milliseconds before any 'T' or space; for example, "1500T00" gives 1500.
     * Empty or null input gives 0, and a non-numeric prefix throws NumberFormatException to the
     * caller.
     */
    public static long getMiliSecondsFromServer(String dateFromServer) {
        long time = 0;
        if (TextUtils.isEmpty(dateFromServer))
            return time;

        String date = dateFromServer.replace("T", " ").split(" ")[0];

        time = Long.parseLong(date);

        return time;
    }
    /**
     * Both dates are cut to midnight by a format/parse round trip before subtracting. Positive
     * means dateString is in the future. Days are rounded, so a span one clock-change hour short
     * of or past 172,800,000 ms still gives 2. Empty or unparsable input gives 0, the same as today.
     */
    public static int getDiffBetweenDateAndToday(String dateString) {

        int dateDiff = 0;

        if (TextUtils.isEmpty(dateString))
            return dateDiff;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            String todayString = sdf.format(new Date());
            Date givenDate = sdf.parse(dateString);
            Date today = sdf.parse(todayString);
            long diff = givenDate.getTime() - today.getTime();
            dateDiff = (int) Math.round(diff / (1000.0 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateDiff;
    }

    /**
     * Compares calendar days only. Equal dates or a parse failure in either argument give false.
     */
    public static boolean isDateBeforeDate(String date1, String date2)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        boolean isBeforeDate = false;
        try {
            Date convertedDate1 = sdf.parse(date1);
            Date convertedDate2 = sdf.parse(date2);
            isBeforeDate = convertedDate1.before(convertedDate2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isBeforeDate;
    }

    /**
     * Input without 'T' or space comes back whole. Null input throws.
     */
    public static String getOnlyDateFromDateString(String dateString) {
        String date = dateString.replace("T", " ").split(" ")[0];

        return date;
    }

    /**
     * Parses in the device time zone. Returns null for empty input or a failed parse.
     */
    public static Date getDateFromServer(String dateFromServer) {
        if (TextUtils.isEmpty(dateFromServer))
            return null;
        Date convertedDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        try {
            convertedDate = sdf.parse(dateFromServer);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }


    public static String getFormatedUTCTime(long miliseconds, String timeFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(miliseconds);
        String newDateStr = formatter.format(date);

        return newDateStr;
    }



    /**
     * Returns the input unchanged when it does not parse; otherwise returns "MM/dd/yy" through
     * getDateToDisplay(long).
     */
    public static String parseDate(String date) {
        SimpleDateFormat selectedFormater = new SimpleDateFormat(TIME_FORMAT);
        Date selectedDate = new Date();
        try {
            selectedDate = selectedFormater.parse(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return date;
        }
        date = getDateToDisplay(selectedDate.getTime());
        return date;
    }

    /**
     * Expects three '/'-separated parts in the order month, day, year and reorders them, so
     * "MM/dd/yyyy" becomes "yyyy-MM-ddT00:00:00". Fewer than three parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String createDateStringFromString(String date) {

        String[] parts = date.split("/");

        return parts[2] + "-" + parts[0] + "-" + parts[1] + "T00:00:00";
    }

    public static Calendar toCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static long getDateBefore18Years() {
        Calendar calendar = Calendar.getInstance();
        // Moves to the first day of the current month while keeping the current time of day. Going
        // back 18 years and then one day gives the last day of the previous month, 18 years
        // earlier.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        calendar.add(Calendar.YEAR, -18);
        calendar.add(Calendar.DATE, -1);

        return calendar.getTime().getTime();
    }
}
