/*
 * Builds Task objects holding a request's inputs; the short form leaves request key, message and
 * callback null and turns progress display off.
 */
package cn.a.a.a;

import android.content.Context;

/**
 * Creates the tasks BaseActivity asks for.
 */
public class RequestFactory {

  /**
   * Receives the result of a task.
   */
  public interface Callback {
  }

  public static Task createTask(Context context, String url, String arg) {
    return new Task(context, url, arg, null, null, null, false);
  }

  public static Task createTask(Context context, String url, String arg, String requestKey,
      String message, Callback callback, boolean isShowProgress) {
    return new Task(context, url, arg, requestKey, message, callback, isShowProgress);
  }
}
