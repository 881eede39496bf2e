package cn.pelmeno.plus.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

  public static long getCurrentMonthStart() {
    long timesTamp = 0;
    try {
      Calendar currentData = Calendar.getInstance();
      currentData.add(Calendar.MONTH, 0);
      currentData.set(Calendar.DATE, 1);
      long time = currentData.getTimeInMillis();
      timesTamp = time / (3600 * 24 * 1000) * (3600 * 24 * 1000) -
          TimeZone.getDefault().getRawOffset();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return timesTamp;
  }

  public static long parseDate(String date, String pattern) {
    long timesTamp = 0;
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    try {
      timesTamp = sdf.parse(date).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return timesTamp;
  }

  public static String formatDate(long date) {
    return formatDate(date, "yyyy-MM-dd HH:mm");
  }

  public static String formatDate(long date, String pattern) {
    String dateString = "";
    try {
      String sdp;
      sdp = new SimpleDateFormat(pattern).format(new Date(date));
      dateString = sdp;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return dateString;
  }
}
