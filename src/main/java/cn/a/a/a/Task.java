/*
 * Immutable holder for one request's inputs as handed to RequestFactory.createTask; every field is
 * public, final and set only by the constructor.
 */
package cn.a.a.a;

import android.content.Context;

/**
 * A request as RequestFactory.createTask was given it.
 */
public class Task {

  public final Context context;
  public final String url;
  public final String arg;
  public final String requestKey;
  public final String message;
  public final RequestFactory.Callback callback;
  public final boolean isShowProgress;

  public Task(Context context, String url, String arg, String requestKey, String message,
      RequestFactory.Callback callback, boolean isShowProgress) {
    this.context = context;
    this.url = url;
    this.arg = arg;
    this.requestKey = requestKey;
    this.message = message;
    this.callback = callback;
    this.isShowProgress = isShowProgress;
  }
}
