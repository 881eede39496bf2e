/*
 * Runs a sixty-second countdown on a captcha button. Each tick disables the TextView and shows the
 * whole seconds left. On finish it restores the prompt text and re-enables the view, and when an
 * Activity and ImageView were given, it reloads the captcha image through LoginManager.
 */
package cn.pelmeno.plus.widget;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginManager;

public class CaptchaCountDownTimer extends CountDownTimer {

    private TextView captchaView;
    private ImageView captchaImage;
    private Activity activity;
    private int defaultText;

    public CaptchaCountDownTimer(Activity activity, ImageView captchaImage, TextView captchaView) {
        // The total is 60000 ms with a tick every 1000 ms, and the first tick arrives right after
        // start().
        super(60000L, 1000L);
        this.activity = activity;
        this.captchaImage = captchaImage;
        this.captchaView = captchaView;
        // This is a string resource id, so setText(int) in onFinish resolves it to the prompt
        // text.
        this.defaultText = R.string.account_obtain_captcha;
    }

    @Override
    public void onFinish() {
        // The colour is applied only when a positive value is set, so the view's own colour is
        // otherwise kept.
        if(textColorEnabled > 0){
            captchaView.setTextColor(textColorEnabled);
        }
        captchaView.setText(defaultText);
        captchaView.setEnabled(true);
        if (activity != null && captchaImage!= null) {
            LoginManager.loadCaptchaImage(activity, captchaImage);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(textColorDisabled > 0) {
            captchaView.setTextColor(textColorDisabled);
        }
        captchaView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        captchaView.setEnabled(false);
        // Integer division truncates, so 59400 ms left shows as "59s".
        captchaView.setText(millisUntilFinished / 1000 + "s");
    }

    private int textColorEnabled,textColorDisabled;
}
