/*
 * Looks up a string resource by id through the AppContext singleton, so callers need no Context of
 * their own.
 */
package cn.a.a.a;

import android.support.annotation.StringRes;

import cn.a.a.AppContext;

/**
 * Reads resources through the application context.
 */
public class ResourceHelper {

  public static String getString(@StringRes int id) {
    return AppContext.getInstance().getString(id);
  }
}
