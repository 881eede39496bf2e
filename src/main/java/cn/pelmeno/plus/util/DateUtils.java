package cn.pelmeno.plus.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

  public static long getCurrentMonthStart() {
    long timesTamp = 0;
    try {
      Calendar currentData = Calendar.getInstance();
      currentData.add(Calendar.MONTH, 0);
      currentData.set(Calendar.DATE, 1);
      currentData.set(Calendar.HOUR_OF_DAY, 0);
      currentData.set(Calendar.MINUTE, 0);
      currentData.set(Calendar.SECOND, 0);
      currentData.set(Calendar.MILLISECOND, 0);
      timesTamp = currentData.getTimeInMillis();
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
