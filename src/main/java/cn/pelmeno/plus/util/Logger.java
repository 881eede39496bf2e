/*
 * Logging entry points called by other classes, such as LoginManager; every method body is empty,
 * so a call has no effect.
 */
package cn.pelmeno.plus.util;

public class Logger {

  public static void log(Object object) {
  }

  public static void log(String msg) {
  }

  public static void logWarning(String msg) {
  }
}
