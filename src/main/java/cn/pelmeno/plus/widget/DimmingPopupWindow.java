/*
 * Popup window that darkens its host Activity while it is shown. The constructor fixes a
 * wrap-content size, a white background and non-focusable, touchable behaviour, and registers a
 * dismiss listener that restores the Activity window's alpha to 1. showAtLocation lowers that
 * alpha to 0.7 and adds FLAG_DIM_BEHIND, while showAsDropDown adds only the flag. The Activity is
 * held for the popup's lifetime and must still have a window when show or dismiss runs.
 */
package cn.pelmeno.plus.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.pelmeno.plus.R;

/**
 * 页面-PopupWindow遮罩
 */

public class DimmingPopupWindow extends PopupWindow {
    private Activity activity;
    /**
     * The Activity is needed at once for its resources, so it must not be null.
     */
    public DimmingPopupWindow(Activity activity) {
        this.activity = activity;
        setPopupWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setPopupHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pop_bg_white));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Full opacity is restored whichever show method opened the popup.
                WindowManager.LayoutParams params = DimmingPopupWindow.this.activity.getWindow().getAttributes();
                params.alpha = 1;
                DimmingPopupWindow.this.activity.getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 设置宽度
     * @param width
     */
    public void setPopupWidth(int width) {
        // Accepts a size in pixels or a LayoutParams constant such as WRAP_CONTENT.
        setWidth(width);
    }

    /**
     * 设置高度
     * @param height
     */
    public void setPopupHeight(int height) {
        setHeight(height);
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The attributes are read and written back unchanged, so for drop-down popups only the
        // flag takes effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // At 0.7 the whole Activity window stays 70% opaque until the dismiss listener sets it
        // back to 1.
        params.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }
}
