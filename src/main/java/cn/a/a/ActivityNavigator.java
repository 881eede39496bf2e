/*
 * Keeps a static stack of live activities and launches new ones. BaseActivity pushes itself on
 * create and removes itself on destroy, and the finish methods walk that stack. Launches pack
 * extras under the "extra" key, which BaseActivity reads back.
 */
package cn.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Stack;

public class ActivityNavigator {

  /**
   * Created lazily by the first push, so it stays null until an activity has been pushed.
   */
  private static Stack<Activity> activities;

  /**
   * 增加指定的Activity到堆栈
   * */
  public static void push(Activity activity) {
    if (activities == null)
      activities = new Stack<Activity>();
    activities.add(activity);
  }

  /**
   * 启动制定的Activity
   * */
  public static final void startActivity(
      Context context, 
      Class<? extends Activity> cls) {
    startActivityWithExtras(context, cls, null);
  }

  /**
   * 启动制定的Activity
   * */
  public static final void startActivityWithExtras(
      Context context,
      Class<? extends Activity> cls,
      Bundle bundle) {

    // A null context or class quietly starts nothing.
    if ((context == null) || (cls == null)) {
      return;
    }

    try {
      Intent in = new Intent();
      in.setClass(context, cls);
      // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
      // not an activity, such as the application.
      if (!(context instanceof Activity)) {
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      if (bundle != null) {
        in.putExtra("extra", bundle);
      }
      // A launch failure is printed; nothing starts.
      context.startActivity(in);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 结束指定类型的所有Activity
   * */
  public static void finishActivity(Class<?> cls) {
    try {
      // Before any push the stack is null, and the resulting exception is caught and printed.
      // Matching uses the exact class, so subclasses of cls are not finished.
      for (Activity activity : activities) {
        if (activity.getClass().equals(cls)) {
          // Finishing does not take the entry off the stack; only remove does, which BaseActivity
          // calls from onDestroy.
          finish(activity);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 结束所有Activity
   * */
  public static void finishAll() {
    try {
      for (Activity activity : activities) {
        finish(activity);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 移除指定的Activity
   * */
  public static void remove(Activity activity) {
    if ((activity != null) && (activities != null)) {
      activities.remove(activity);
    }
  }

  /**
   * 结束指定的Activity
   * */
  public static void finish(Activity activity) {
    if (activity != null) {
      try {
        activity.finish();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
