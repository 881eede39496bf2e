/*
 * Wraps an AlertDialog that is already showing, together with the FrameLayout it was built with,
 * so callers can swap in a custom layout, find its views, listen for dismissal and close it.
 */
package cn.a.a.a;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A shown AlertDialog from DialogHelper.show, with an empty frame that takes a custom view.
 */
public class Dialog {

  private final AlertDialog alertDialog;

  private final FrameLayout customFrame;

  /**
   * Package-private, so only code in this package, such as DialogHelper.show, creates it with a
   * matching dialog and frame.
   */
  Dialog(AlertDialog alertDialog, FrameLayout customFrame) {
    this.alertDialog = alertDialog;
    this.customFrame = customFrame;
  }

  /**
   * Inflates the layout into the dialog; it works after the dialog is shown.
   */
  public void setCustomView(@LayoutRes int layoutId) {
    // Clearing first makes a second call replace the earlier layout instead of stacking both.
    customFrame.removeAllViews();
    LayoutInflater.from(alertDialog.getContext()).inflate(layoutId, customFrame, true);
    // The dialog was built without a text field, so it blocked the soft keyboard; the custom view
    // may need it.
    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
  }

  public View findViewById(int id) {
    // Searches the dialog's whole window, so views of the custom layout are found as well as the
    // built-in ones.
    return alertDialog.findViewById(id);
  }

  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    alertDialog.setOnDismissListener(listener);
  }

  public void dismiss() {
    alertDialog.dismiss();
  }
}
