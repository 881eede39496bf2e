package cn.a.a;

import android.app.Application;

import cn.a.a.a.SpHelper;

/**
 * The application instance, kept statically for global access.
 */
public class AppContext extends Application {

  /**
   * Null until Application.onCreate runs.
   */
  private static AppContext instance = null;
  
  public static AppContext getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set first so getInstance is non-null for anything that runs after it, SpHelper.init
    // included.
    instance = this;
    SpHelper.init();
  }
}
