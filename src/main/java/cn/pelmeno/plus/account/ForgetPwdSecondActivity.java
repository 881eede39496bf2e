/*
 * Completes a password reset: it takes the phone number, SMS code and sign handed over by
 * ForgetPwdFirstActivity, lets the user type a new password and posts all four values to the
 * server. A text watcher shows the show/hide label once anything is typed and enables the submit
 * button from six characters on. A focus listener colours the label and the input while the field
 * has focus. On success the screen closes and the login screen opens; on failure the server's
 * message is shown and the user can try again.
 */
package cn.pelmeno.plus.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.a.a.ActivityNavigator;
import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.util.AppConstants;
import cn.pelmeno.plus.util.helper.InputFilters;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdSecondActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_forget_set_pwd)
    private TextView setPwdLabel;

    @ViewInject(R.id.et_forget_set_pwd)
    private EditText passwordInput;

    @ViewInject(R.id.tv_forget_display)
    private TextView displayLabel;

    @ViewInject(R.id.btn_forget_edit_success_and_login)
    private Button submitButton;

    /**
     * Values read from the extras in initData and sent unchanged with the new password; they are
     * never shown or edited on this screen.
     */
    private String mobile;
    private String verifyCode;
    private String smsSign;

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The show/hide label appears as soon as one character is typed and hides again when
            // the field is emptied.
            if(s.length() > 0) {
                displayLabel.setVisibility(View.VISIBLE);
            } else {
                displayLabel.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Six characters is the minimum: five keeps submit disabled, six enables it. The upper
            // limit comes from the input filter set in initViews.
            if(s.length() >= 6) {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.account_button_shape_normal);
            } else {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.account_button_shape_press);
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // These keys must match those written by ForgetPwdFirstActivity. A missing key makes
        // getString return null, and that null goes into the request map as it is.
        Bundle bundle = getExtras();
        verifyCode = bundle.getString("verify_code");
        smsSign = bundle.getString("ForgetPwdSecondActivity.SMS_SIGN");
        mobile = bundle.getString("mobile");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd_second;
    }

    @Override
    protected int getTitleRes() {
        return R.string.app_name;
    }

    @Override
    protected boolean isToolbarVisible() {
        return true;
    }

    @Override
    protected void initViews() {
        // Caps the password length at AppConstants.passwordMaxLength through InputFilters.
        InputFilters.applyInputFilters(passwordInput, AppConstants.passwordMaxLength);
        displayLabel.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    setPwdLabel.setTextColor(getResources().getColor(R.color.account_text_color_orange));
                    passwordInput.setTextColor(getResources().getColor(R.color.account_text_color_orange));
                } else {
                    setPwdLabel.setTextColor(getResources().getColor(R.color.account_text_color));
                    passwordInput.setTextColor(getResources().getColor(R.color.account_text_color));
                }
            }
        });
        passwordInput.addTextChangedListener(passwordWatcher);
        // The watcher has not run yet, so submit starts disabled with the pressed-style
        // background.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.account_button_shape_press);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forget_edit_success_and_login: //修改密码 并登录
                submitReset();
                break;
            case R.id.tv_forget_display: //显示密码
                // Hands the show/hide toggle to LoginManager, passing both the input and its
                // label.
                LoginManager.togglePasswordVisibility(passwordInput, displayLabel);
                break;
        }
    }

    private void submitReset() {
        showProgressDialog(true);

        Map<String, String> params = new HashMap<>();
        // The password is read at submit time; the other three values come from the previous step.
        params.put("mobile", mobile);
        params.put("password", passwordInput.getText().toString());
        params.put("sign", smsSign);
        params.put("verify_code", verifyCode);

        ApiClient.postForm("common/user/forget_pwd", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                dismissProgress();
                // Both reset screens are finished by now, since the first one closed itself when
                // it opened this one, so the login screen opens without them behind it.
                finish();
                showToast(R.string.account_forget_success);
                ActivityNavigator.startActivity(ForgetPwdSecondActivity.this, LoginActivity.class);
            }

            @Override
            public void onError(String message) {
                dismissProgress();
                showToast(message);
            }
        });
    }
}
