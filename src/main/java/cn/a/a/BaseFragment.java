/*
 * Gives fragments the same setup as BaseActivity, done inside onCreateView: inflate the layout
 * once, set the activity title, inject @ViewInject fields from the root view, then run the hooks.
 * The progress dialog and toast helpers mirror BaseActivity, but they first check that the
 * fragment is attached to an activity.
 */
package cn.a.a;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {
  /**
   * Inflated once and returned again by later onCreateView calls.
   */
  private View rootView;
  private Dialog progressDialog = null;

  private long progressStartTime = 0L;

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

  protected abstract int getLayoutId();

  protected abstract void initViews();

  protected abstract void initData(Bundle savedInstanceState);

  protected abstract void loadData();

  protected String getTitleText() {
    return null;
  }

  public void injectViews() {
    try {
      for (Field field : getClass().getDeclaredFields()) {
        if (field.isAnnotationPresent(ViewInject.class)) {
          final int viewId = field.getAnnotation(ViewInject.class).value();
          if (viewId > 0) {
            field.setAccessible(true);
            // Looks views up in rootView, so this must run after inflation.
            field.set(this, rootView.findViewById(viewId));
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
   * Toast消息
   *
   * @param resId
   *         Toast的字符ID
   */
  public void showToast(@StringRes final int resId) {
    try {
      // Shows no toast when the fragment is detached.
      if (getActivity() != null) {
        Toast.makeText(AppContext.getInstance(), resId, Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Toast消息
   *
   * @param msg
   *         Toast的字符串
   */
  public void showToast(final String msg) {
    try {
      if (getActivity() != null) {
        Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Dialog showProgressDialog(boolean isCancel) {
    try {
      // A detached fragment gets no dialog and receives null.
      if (getActivity() == null) {
        return null;
      }
      if (progressDialog != null && progressDialog.isShowing()) {
        return progressDialog;
      }
      progressDialog = new Dialog(getActivity(), R.style.ProgressDialogStyle);
      progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      progressDialog.setContentView(R.layout.indeterminate_progress_dialog);
      Window dialogWindow = progressDialog.getWindow();
      dialogWindow.setAttributes(dialogWindow.getAttributes());
      progressDialog.setCancelable(isCancel);
      progressDialog.show();

      progressStartTime = System.currentTimeMillis();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return progressDialog;
  }

  public void dismissProgress() {
    try {
      if (progressDialog != null) {
        if (progressDialog.isShowing()) {

          long t = System.currentTimeMillis() - progressStartTime;
          if (t < 600) {
            // Example: a dialog shown 100 ms ago is dismissed 500 ms later. The return keeps the
            // dialog and its field until the handler runs.
            handler.sendEmptyMessageDelayed(1, 600 - t);
            return;
          }

          progressDialog.dismiss();
          progressDialog = null;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      @Nullable ViewGroup container,
      Bundle savedInstanceState) {

    if (getLayoutId() != 0) {
      if (rootView == null) {
        // Inflated with a null parent, so the root element's layout params are not taken from a
        // container.
        rootView = inflater.inflate(getLayoutId(), null);
      }
      String title = getTitleText();
      // Only a non-empty title replaces the activity's title; the default getTitleText returns
      // null.
      if (!TextUtils.isEmpty(title)) {
        getActivity().setTitle(title);
      }
      // These hooks run on every onCreateView, including when rootView was kept from an earlier
      // call.
      injectViews();
      initData(savedInstanceState);
      initViews();
      loadData();
    } else {
      Log.e("BaseFragment", "Fragment must have a content layout.");
    }
    // Null when getLayoutId is 0, so the fragment then has no view.
    return rootView;
  }
}
