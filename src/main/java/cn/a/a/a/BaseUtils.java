/*
 * Static helpers that test strings for emptiness, blankness and mobile-number form, and parse
 * whole numbers with 0 as the fallback for anything unparseable.
 */
package cn.a.a.a;

import java.util.regex.Pattern;

/**
 * Checks and conversions for text.
 */
public class BaseUtils {

  /**
   * Chinese mobile number: 11 digits starting with 13 to 19.
   */
  private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

  /**
   * True for null or "".
   */
  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }

  /**
   * True for null or text of only whitespace.
   */
  public static boolean isBlank(String text) {
    // trim drops leading and trailing characters up to U+0020, so " \t " counts as blank.
    return text == null || text.trim().length() == 0;
  }

  public static boolean isMobileNo(String text) {
    // matches() needs the whole text to fit, so a 12-digit "138000000001" fails; null is caught
    // first.
    return text != null && MOBILE_NO.matcher(text).matches();
  }

  /**
   * Returns 0 for null or text that is no whole number, for example "" or "1.5".
   */
  public static int parseInt(String text) {
    try {
      // Integer.parseInt throws NumberFormatException for null and for values outside int range,
      // such as "3000000000", so those give 0 as well.
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
