/*
 * Runs the first step of a password reset: the user enters a phone number, the text of a captcha
 * image and an SMS code, and that code is then checked with the server. The captcha image is
 * loaded through LoginManager when data loads and again on each tap of its row. The SMS request
 * also goes through LoginManager, but only once the phone number and captcha text pass local
 * checks. Three text watchers keep one filled flag per field, and the next button is enabled only
 * while all three flags are set. A successful check passes the phone number, the code and
 * LoginManager.mobileCodeSign to ForgetPwdSecondActivity and closes this screen.
 */
package cn.pelmeno.plus.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.a.a.ActivityNavigator;
import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.util.Logger;
import cn.pelmeno.plus.util.NumberFormatUtils;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码，获取验证码并效验
 */
public class ForgetPwdFirstActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    @ViewInject(R.id.tv_forget_phone_no)
    private TextView phoneLabel;

    @ViewInject(R.id.et_forget_phone_no)
    private EditText phoneInput;

    @ViewInject(R.id.tv_forget_picture_code)
    private TextView picCodeLabel;

    @ViewInject(R.id.et_forget_picture_code)
    private EditText picCodeInput;

    @ViewInject(R.id.ll_forget_get_picture_code)
    private LinearLayout picCodeLayout;

    @ViewInject(R.id.iv_forget_picture)
    private ImageView picCodeImage;

    @ViewInject(R.id.tv_forget_sms_code)
    private TextView smsCodeLabel;

    @ViewInject(R.id.et_forget_sms_code)
    private EditText smsCodeInput;

    @ViewInject(R.id.tv_forget_get_sms_code)
    private TextView getSmsCodeButton;

    @ViewInject(R.id.btn_forget_next_step)
    private Button nextButton;

    @ViewInject(R.id.iv_forget_back)
    private ImageView backButton;

    /**
     * Copy of LoginManager.captchaSign, taken at the moment the SMS request is made and passed to
     * sendSmsCode along with the typed captcha text.
     */
    private String picCodeSign;
    /**
     * Copy of LoginManager.mobileCodeSign, read when next is tapped and sent as the sign of the
     * verify request. It is read again on success before being forwarded, so the forwarded value
     * is whatever LoginManager holds at that point.
     */
    private String smsSign;

    /**
     * One flag per input, true while that field holds at least one character; the watchers set
     * these flags and updateNextButton reads all three.
     */
    private boolean phoneFilled = false;
    private boolean picCodeFilled = false;
    private boolean smsCodeFilled = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd_first;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected boolean isToolbarVisible() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.app_name;
    }

    @Override
    protected void initViews() {
        picCodeLayout.setOnClickListener(this);
        getSmsCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        phoneInput.setOnFocusChangeListener(this);
        picCodeInput.setOnFocusChangeListener(this);
        smsCodeInput.setOnFocusChangeListener(this);

        phoneInput.addTextChangedListener(phoneWatcher);
        picCodeInput.addTextChangedListener(picCodeWatcher);
        smsCodeInput.addTextChangedListener(smsCodeWatcher);
        // The watchers only run when text changes, so the button's starting state and look are set
        // here to match all three flags being false.
        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.account_button_shape_press);
    }

    @Override
    protected void loadData() {
        // Fetches the first captcha image into picCodeImage; the same call runs again whenever the
        // captcha row is tapped.
        LoginManager.loadCaptchaImage(this, picCodeImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_forget_get_picture_code: //换取图形验证码
                LoginManager.loadCaptchaImage(this, picCodeImage);
                break;
            case R.id.btn_forget_next_step: //下一步
                // The sign is read at click time, not when the SMS was requested, so it reflects
                // LoginManager's current value.
                smsSign = LoginManager.mobileCodeSign;
                verifySmsCode();
                break;
            case R.id.tv_forget_get_sms_code: //获取短信验证码
                // Checks run in order: empty phone, bad phone format, then empty captcha text. The
                // first check that fails shows its toast and returns, so no SMS request is made.
                // For example, a valid number with an empty captcha field stops at the third
                // check. The SMS code field is not checked here.
                if (NumberFormatUtils.isEmpty(phoneInput.getText().toString())) {
                    showToast(R.string.account_phone_no_is_empty);
                    return;
                }
                if (!NumberFormatUtils.isMobileNo(phoneInput.getText().toString())) {
                    showToast(R.string.account_phone_no_is_error);
                    return;
                }
                if (NumberFormatUtils.isEmpty(picCodeInput.getText().toString())) {
                    showToast(R.string.account_picture_code_is_empty);
                    return;
                }
                picCodeSign = LoginManager.captchaSign;
                Logger.logWarning("mSign = " + picCodeSign);
                // Phone number, captcha sign and captcha text are passed together, and the SMS
                // button and captcha image view are handed over as well for LoginManager to use.
                LoginManager.sendSmsCode(phoneInput.getText().toString(), picCodeSign, picCodeInput.getText().toString(), getSmsCodeButton, this, picCodeImage);
                break;
            case R.id.iv_forget_back: //返回
                finish();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_forget_phone_no:
                // The format warning appears only when focus leaves the phone field, not while
                // typing; the highlighting below runs on both focus gain and focus loss.
                if(!hasFocus && !NumberFormatUtils.isMobileNo(phoneInput.getText().toString())) {
                    showToast(R.string.account_phone_no_is_error);
                }
                highlightField(phoneLabel, picCodeLabel, smsCodeLabel, phoneInput, picCodeInput, smsCodeInput, hasFocus);
                break;
            case R.id.et_forget_picture_code:
               this.highlightField(picCodeLabel, phoneLabel, smsCodeLabel, picCodeInput, phoneInput, smsCodeInput, hasFocus);
                break;
            case R.id.et_forget_sms_code:
                this.highlightField(smsCodeLabel, phoneLabel, picCodeLabel, smsCodeInput, phoneInput, picCodeInput, hasFocus);
                break;
        }
    }

    /**
     * Sets phoneFilled after each edit from whether the field is empty, then recomputes the
     * button. Typing one digit sets the flag true; deleting the last digit sets it false.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.length() > 0) {
                phoneFilled = true;
            } else {
                phoneFilled = false;
            }
            updateNextButton();
        }
    };

    /**
     * Same rule as phoneWatcher, applied to the captcha text.
     */
    private TextWatcher picCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.length() > 0) {
                picCodeFilled = true;
            } else {
                picCodeFilled = false;
            }
            updateNextButton();
        }
    };

    /**
     * Same rule as phoneWatcher, applied to the SMS code.
     */
    private TextWatcher smsCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.length() > 0) {
                smsCodeFilled = true;
            } else {
                smsCodeFilled = false;
            }
            updateNextButton();
        }
    };

    /**
     * Gives the focused field's label and input the orange colour and resets the other two pairs
     * to the default colour; on focus loss, all three pairs are set to default. For example, a
     * gain call for the captcha field turns its label and text orange and resets the phone and SMS
     * pairs.
     */
    private void highlightField(
            TextView labelHighlight,
            TextView labelNotHighlight1,
            TextView labelNotHighlight2,
            EditText editHighlight,
            EditText editNotHighlight1,
            EditText editNotHighlight2,
            boolean hasFocus) {
        if(hasFocus) {
            labelHighlight.setTextColor(getResources().getColor(R.color.account_text_color_orange));
            editHighlight.setTextColor(getResources().getColor(R.color.account_text_color_orange));
        } else {
            labelHighlight.setTextColor(getResources().getColor(R.color.account_text_color));
            editHighlight.setTextColor(getResources().getColor(R.color.account_text_color));
        }
        labelNotHighlight1.setTextColor(getResources().getColor(R.color.account_text_color));
        editNotHighlight1.setTextColor(getResources().getColor(R.color.account_text_color));
        labelNotHighlight2.setTextColor(getResources().getColor(R.color.account_text_color));
        editNotHighlight2.setTextColor(getResources().getColor(R.color.account_text_color));
    }

    /**
     * Shows a progress dialog, then posts mobile, sign and the typed code as a form to
     * common/sms/verify_code. Each callback dismisses the dialog before doing anything else.
     */
    private void verifySmsCode() {
        showProgressDialog(true);

        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneInput.getText().toString());
        params.put("sign", smsSign);
        params.put("verify_code", smsCodeInput.getText().toString());

        ApiClient.postForm("common/sms/verify_code", params, new ResponseCallback<BaseResponse>() {

            @Override
            public void onSuccess(Response<BaseResponse> response) {
                dismissProgress();
                // Phone and code are read from the fields again when the reply arrives, so the
                // values passed on are what the fields hold at that moment.
                Bundle bundle = new Bundle();
                bundle.putString("mobile", phoneInput.getText().toString());
                bundle.putString("verify_code", smsCodeInput.getText().toString());
                smsSign = LoginManager.mobileCodeSign;
                // This key and "mobile" and "verify_code" must match the keys read in
                // ForgetPwdSecondActivity.initData.
                bundle.putString("ForgetPwdSecondActivity.SMS_SIGN", smsSign);
                ActivityNavigator.startActivityWithExtras(ForgetPwdFirstActivity.this, ForgetPwdSecondActivity.class, bundle);
                // Finishing here keeps this screen out of the back stack once the second step
                // opens.
                finish();

            }

            // On failure the user stays on this screen, sees the server's message and can try
            // again.
            @Override
            public void onError(String message) {
                dismissProgress();
                showToast(message);
            }
        });

    }

    /**
     * Enabled only when all three flags are true. For example, with phone and captcha filled but
     * the SMS code empty, the button stays disabled with the pressed-style background. The
     * background drawable always changes together with the enabled state.
     */
    private void updateNextButton() {
        if(phoneFilled && picCodeFilled && smsCodeFilled) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.account_button_shape_normal);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.account_button_shape_press);
        }
    }
}
