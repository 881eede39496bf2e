/*
 * Converts between epoch milliseconds and text with SimpleDateFormat in the default locale and
 * time zone, and finds the start of the current month. Failures are printed and return 0 or an
 * empty string instead of throwing.
 */
package cn.pelmeno.plus.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

  /**
   * Moves the calendar to day 1 at 00:00:00.000 local time and returns that instant; it returns 0
   * only if an exception is caught.
   */
  public static long getCurrentMonthStart() {
    long timestamp = 0;
    try {
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.MONTH, 0);
      calendar.set(Calendar.DATE, 1);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      timestamp = calendar.getTimeInMillis();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return timestamp;
  }

  /**
   * Returns 0 when the text does not match the pattern, so callers cannot tell a parse failure
   * from the epoch itself.
   */
  public static long parseDate(String date, String pattern) {
    long timestamp = 0;
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    try {
      timestamp = sdf.parse(date).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return timestamp;
  }

  public static String formatDate(long date) {
    return formatDate(date, "yyyy-MM-dd HH:mm");
  }

  /**
   * An invalid pattern is caught and gives an empty string.
   */
  public static String formatDate(long date, String pattern) {
    String dateString = "";
    try {
      dateString = new SimpleDateFormat(pattern).format(new Date(date));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return dateString;
  }
}
