/*
 * Static settings shared across the app: the login lifetime, request source and platform values,
 * preference keys, limits and server error codes.
 */
package cn.pelmeno.plus.util;

public class AppConstants {

  /**
   * 43,200,000 ms is 12 hours; LoginManager.isLoginExpired compares the time since the last login
   * against it.
   */
  public static int loginValidPeriodMillis = 43_200_000;

  public static String source = "70";

  public static String platformCode = "11";

  public static String outsideLockPeriodKey = "CONSTANT_OUTSIDE_LOCK_EDIT_PWD_PERIOD";

  public static String insideLockPeriodKey = "CONSTANT_INSIDE_LOCK_EDIT_PWD_PERIOD";

  public static long oneMinuteMillis = 60_000L;

  public static int passwordMaxLength = 16;

  public static String loginErrorCode = "P10007";

  public static String roomInvalidCode = "HH0003";
}
