/*
 * Sets up every subclass screen: a shared base layout with a toolbar and a container, an optional
 * tinted status bar or fullscreen window, injection of @ViewInject fields, the subclass hooks, and
 * registration with ActivityNavigator. It also offers toasts, a progress dialog kept on screen for
 * at least 600 ms, and creation of network tasks through RequestFactory, skipped once the activity
 * is finishing. The handler and dismissProgress share progressDialog and progressStartTime to put
 * off a dismiss that comes too early.
 */
package cn.a.a;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.a.a.a.RequestFactory;
import cn.a.a.a.StatusBarTint;
import cn.a.a.a.Task;

import java.lang.reflect.Field;

/**
 * The base class of all activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

  private Toolbar toolbar;

  private TextView toolbarTitle;

  private FrameLayout container;

  private Bundle extras = null;

  private Dialog progressDialog = null;

  /**
   * Set when showProgressDialog shows a dialog, in milliseconds since the epoch; dismissProgress
   * measures the minimum display time from it.
   */
  private long progressStartTime = 0L;

  /**
   * Runs the delayed dismiss queued by dismissProgress. The message content is ignored: any
   * message closes a showing dialog and clears the field.
   */
  Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      try {
        if (progressDialog != null) {
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Layout resource id. Return 0 if there is no layout.
   */
  @LayoutRes protected abstract int getLayoutId();

  /**
   * Returning false makes the window fullscreen instead of tinting a translucent status bar.
   */
  protected boolean useStatusBarTint() {
    return true;
  }

  protected abstract void initViews();

  protected abstract void initData(Bundle savedInstanceState);

  protected abstract void loadData();

  /**
   * Reads the bundle once and caches it. onCreate already fills the cache, so this reads the
   * intent again only when it had no "extra" bundle.
   */
  protected Bundle getExtras() {
    if (extras == null) {
      extras = this.getIntent().getBundleExtra("extra");
    }
    return extras;
  }

  /**
   * Return the string resource id. It's used for setting activity title to
   * toolbar. Return 0 means don't show any string there.
   *
   * @return string resource id
   */
  protected abstract int getTitleRes();

  protected boolean isToolbarVisible() {
    return true;
  }

  /**
   * False shows no back arrow on the toolbar.
   */
  protected boolean isBackEnabled() {
    return true;
  }

  /**
   * False places the container below the toolbar in the base RelativeLayout; true leaves it free
   * to lie under the toolbar.
   */
  protected boolean isToolbarOverlay() {
    return false;
  }

  /**
   * Set the background color resource id of toolbar.
   *
   * @param colorResId
   *         color resource id
   */
  public void setToolbarColor(@ColorRes int colorResId) {
    if (toolbar != null && colorResId != 0) {
      toolbar.setBackgroundResource(colorResId);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!useStatusBarTint()) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      // A translucent status bar lets content draw beneath it, and StatusBarTint then colors it. A
      // failure there is printed and the activity still opens.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      // create manager instance
      try {
        StatusBarTint systemBarTint = new StatusBarTint(this);
        systemBarTint.setStatusBarTintEnabled(true);
        systemBarTint.setStatusBarTintColor(getResources().getColor(R.color.status_bar_color));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // loading Bundle
    extras = this.getIntent().getBundleExtra("extra");
    // base view
    setContentView(R.layout.activity_base);
    // Subclass layouts are inflated into this container rather than set as the content view.
    container = (FrameLayout) findViewById(R.id.container);
    // init toolbar
    initToolbar();
    // Inflate the content view
    if (getLayoutId() != 0) {
      // Views must be inflated before injectViews so findViewById can find them. The hooks then
      // run in the order inject, initData, initViews, loadData. With no layout, none of them run.
      View.inflate(this, getLayoutId(), container);
      injectViews();
      initData(savedInstanceState);
      initViews();
      loadData();
    } else {
      Log.e("BaseActivity", "Activity must have a content layout.");
    }
    // Registered even without a layout, so ActivityNavigator can still finish it.
    ActivityNavigator.push(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ActivityNavigator.remove(this);
    // The progress dialog and its pending dismiss go with the activity.
    handler.removeCallbacksAndMessages(null);
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  private void initToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (toolbar != null) {
      // The toolbar shows toolbar_title only, not the activity label as well.
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
      setTitle(getTitleRes());
      if (isBackEnabled()) {
        // Because the toolbar is the support action bar, tapping this arrow arrives in
        // onOptionsItemSelected as android.R.id.home.
        toolbar.setNavigationIcon(R.mipmap.back);
      }
    }
    if (!isToolbarVisible()) {
      toolbar.setVisibility(View.GONE);
    }
    if (!isToolbarOverlay()) {
      RelativeLayout.LayoutParams params;
      // The cast requires the container's parent to be a RelativeLayout.
      params = (RelativeLayout.LayoutParams) container.getLayoutParams();
      params.addRule(RelativeLayout.BELOW, R.id.toolbar);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    // The home item acts as back, and the call still goes on to super afterwards.
    case android.R.id.home:
      onBackPressed();
      break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setTitle(int titleId) {
    // Zero keeps the current title. Without a toolbar title view, the activity's own title is
    // used.
    if (titleId != 0) {
      if (toolbarTitle != null) {
        toolbarTitle.setText(titleId);
      } else {
        super.setTitle(titleId);
      }
    }
  }

  @Override
  public void setTitle(CharSequence title) {
    if (toolbarTitle != null) {
      toolbarTitle.setText(title);
    } else {
      super.setTitle(title);
    }
  }

  public void injectViews() {
    try {
      // getDeclaredFields sees only fields declared on the concrete subclass, not inherited ones.
      // Ids of 0 or less, including the annotation default of 0, are skipped. A field whose type
      // does not fit the found view throws IllegalArgumentException, which is printed and stops
      // the remaining fields.
      for (Field field : getClass().getDeclaredFields()) {
        if (field.isAnnotationPresent(ViewInject.class)) {
          final int viewId = field.getAnnotation(ViewInject.class).value();
          if (viewId > 0) {
            field.setAccessible(true);
            field.set(this, findViewById(viewId));
          }
        }
      }
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

  /**
   * Toast message
   *
   * @param resId
   *         string resource id
   */
  public void showToast(@StringRes final int resId) {
    // Uses the application context that AppContext stores in its onCreate, not this activity.
    Toast.makeText(AppContext.getInstance(), resId, Toast.LENGTH_SHORT).show();
  }

  /**
   * Toast message
   *
   * @param msg
   *         text message
   */
  public void showToast(final String msg) {
    Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
  }

  public Dialog showProgressDialog(boolean isCancel) {
    try {
      // Returns null while finishing, and returns the dialog already showing instead of opening a
      // second one.
      if (this.isFinishing()) {
        return null;
      }
      if (progressDialog != null && progressDialog.isShowing()) {
        return progressDialog;
      }
      progressDialog = new Dialog(BaseActivity.this, R.style.ProgressDialogStyle);
      progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      progressDialog.setContentView(R.layout.indeterminate_progress_dialog);
      Window dialogWindow = progressDialog.getWindow();
      dialogWindow.setAttributes(dialogWindow.getAttributes());
      progressDialog.setCancelable(isCancel);
      progressDialog.show();
      // Stamped after show, so dismissProgress counts the 600 ms from this moment.
      progressStartTime = System.currentTimeMillis();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return progressDialog;
  }

  public void dismissProgress() {
    try {
      if (progressDialog != null && progressDialog.isShowing()) {
        // Example: a dismiss 250 ms after showing queues the handler message 350 ms later, so the
        // dialog stays up 600 ms in total. At 600 ms or more it closes at once.
        long t = System.currentTimeMillis() - progressStartTime;
        if (t < 600) {
          handler.sendEmptyMessageDelayed(1, 600 - t);
        } else {
          progressDialog.dismiss();
          progressDialog = null;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected Task createTask(String url) {
    // The argument defaults to an empty string.
    return createTaskWithArg(url, "");
  }

  protected Task createTaskWithArg(String url, String arg) {
    Task task = null;
    try {
      if (!isFinishing()) {
        // The task is null while finishing or if creation throws, so callers must check for null.
        task = RequestFactory.createTask(this, url, arg);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return task;
  }

  protected Task createTaskWithOptions(
      String url,
      String arg,
      String RequestKey,
      String message,
      RequestFactory.Callback callback,
      boolean isShowProgress) {
    Task task = null;
    try {
      if (!isFinishing()) {
        task = RequestFactory.createTask(this, url, arg, RequestKey, message, callback,
            isShowProgress);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return task;
  }
}
