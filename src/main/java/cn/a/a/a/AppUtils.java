/*
 * Reads the app's own version name and version code from the package manager by the context's
 * package name, and turns a failed lookup into a fallback value instead of an exception.
 */
package cn.a.a.a;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app, from the package manager.
 */
public class AppUtils {

  /**
   * Returns "" if the package cannot be read.
   */
  public static String getVersionName(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // The exception is printed and swallowed, so callers only ever see the fallback.
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Returns 0 if the package cannot be read.
   */
  public static int getVersionCode(Context context) {
    try {
      // Flags 0 asks for no extra package data; only the version fields are read.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return 0;
    }
  }
}
