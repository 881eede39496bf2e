/*
 * Adds a full-width view, as tall as the framework's status_bar_height dimension, as the last
 * child of the window's decor view so it draws over the top edge of the content. It starts hidden;
 * callers switch it on and give it a colour.
 */
package cn.a.a.a;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a coloured view of the status bar's height at the top of the decor view, so it shows
 * through a translucent status bar.
 */
public class StatusBarTint {

  private final View tintView;

  public StatusBarTint(Activity activity) {
    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
    // The decor view lays children out as a FrameLayout, so this gravity pins the view to the top.
    params.gravity = Gravity.TOP;
    tintView = new View(activity);
    tintView.setLayoutParams(params);
    // Hidden until setStatusBarTintEnabled(true).
    tintView.setVisibility(View.GONE);
    decorView.addView(tintView);
  }

  public void setStatusBarTintEnabled(boolean enabled) {
    tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
  }

  /**
   * @param color
   *         colour value, not a resource id
   */
  public void setStatusBarTintColor(int color) {
    tintView.setBackgroundColor(color);
  }

  private static int getStatusBarHeight(Resources res) {
    // Looks the dimension up by name in the framework package; getIdentifier returns 0 when it is
    // absent, which yields a zero-height view.
    int resId = res.getIdentifier("status_bar_height", "dimen", "android");
    return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
  }
}
