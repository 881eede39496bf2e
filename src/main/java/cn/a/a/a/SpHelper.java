/*
 * Keeps one private preferences file, opened by init, behind static get and put overloads for
 * String, boolean, int and long. Every overload goes through the shared static field, so init must
 * have run first or the call throws NullPointerException.
 */
package cn.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;

import cn.a.a.AppContext;

/**
 * Reads and writes simple values in one SharedPreferences file of the application.
 */
public class SpHelper {

  private static final String FILE_NAME = "sp_helper";

  private static SharedPreferences preferences;

  /**
   * Opens the file. AppContext.onCreate calls this once its instance is set.
   */
  public static void init() {
    preferences = AppContext.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Reading a key that was stored with another type throws ClassCastException, so each key must
   * keep a single type.
   */
  public static String get(String key, String defValue) {
    return preferences.getString(key, defValue);
  }

  public static boolean get(String key, boolean defValue) {
    return preferences.getBoolean(key, defValue);
  }

  public static int get(String key, int defValue) {
    return preferences.getInt(key, defValue);
  }

  public static long get(String key, long defValue) {
    return preferences.getLong(key, defValue);
  }

  public static void put(String key, String value) {
    // apply() updates the in-memory values at once and writes to disk in the background, so a get
    // right after a put already sees the new value.
    preferences.edit().putString(key, value).apply();
  }

  public static void put(String key, boolean value) {
    preferences.edit().putBoolean(key, value).apply();
  }

  public static void put(String key, int value) {
    preferences.edit().putInt(key, value).apply();
  }

  public static void put(String key, long value) {
    preferences.edit().putLong(key, value).apply();
  }
}
