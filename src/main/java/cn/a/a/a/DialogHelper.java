/*
 * Builds an AlertDialog around an empty FrameLayout, shows it and wraps both in a Dialog that is
 * returned. When a listener is given, each button's click listener is replaced after showing, so a
 * click calls the listener with the matching DialogAction and the dialog stays open until the
 * listener dismisses it. Without a listener the builder's own button handling stays in place.
 */
package cn.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Shows two-button dialogs.
 */
public class DialogHelper {

  /**
   * Gets the button clicks of a dialog. The dialog stays open until the listener dismisses it.
   */
  public interface OnButtonClickListener {
    /**
     * The return value is not used.
     */
    boolean onButtonClick(@NonNull Dialog dialog, @NonNull DialogAction which);
  }

  /**
   * Shows a dialog and returns it. An empty content, title or negative text is left out. Without
   * a listener, either button just dismisses the dialog.
   */
  public static Dialog show(
      Activity activity,
      String title,
      String content,
      String positive,
      String negative,
      final OnButtonClickListener listener,
      boolean cancelable) {
    FrameLayout customFrame = new FrameLayout(activity);
    // The buttons get null listeners here; the builder's default click handling still dismisses
    // the dialog, which is what the listener path later replaces.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
        .setTitle(title)
        .setView(customFrame)
        .setPositiveButton(positive, null)
        .setNegativeButton(negative, null)
        .setCancelable(cancelable);
    if (!TextUtils.isEmpty(content)) {
      builder.setMessage(content);
    }
    // show() has to come before getButton, which gives the buttons only once the dialog has been
    // created.
    AlertDialog alertDialog = builder.show();
    final Dialog dialog = new Dialog(alertDialog, customFrame);
    if (listener != null) {
      // Set after show(), so a click no longer dismisses the dialog by itself.
      setButtonListener(alertDialog.getButton(AlertDialog.BUTTON_POSITIVE), dialog,
          DialogAction.POSITIVE, listener);
      setButtonListener(alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE), dialog,
          DialogAction.NEGATIVE, listener);
    }
    return dialog;
  }

  /**
   * Setting the View's own click listener replaces the one AlertDialog installed, so its automatic
   * dismiss no longer runs for this button.
   */
  private static void setButtonListener(Button button, final Dialog dialog,
      final DialogAction which, final OnButtonClickListener listener) {
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onButtonClick(dialog, which);
      }
    });
  }
}
