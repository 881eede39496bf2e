/*
 * Second step of changing the account phone number: the user enters the new number, a captcha
 * image code and an SMS code. loadData fetches the captcha image through LoginManager, and tapping
 * the image reloads it. The SMS button sends a code to the entered number with the captcha sign
 * that LoginManager holds. Confirm validates the fields, then posts the new number with the SMS
 * code, LoginManager's mobile code sign and the last login password. When the success dialog
 * closes, the user is logged out.
 */
package cn.pelmeno.plus.controllers.activity.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.a.a.a.DialogHelper;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;
import cn.pelmeno.plus.util.NumberFormatUtils;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号码
 */
public class PhoneNoEditActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.et_me_new_phone_no)
    private EditText phoneNoEdit;

    @ViewInject(R.id.et_me_picture_code)
    private EditText pictureCodeEdit;

    @ViewInject(R.id.et_me_sms_code_2)
    private EditText smsCodeEdit;

    @ViewInject(R.id.tv_me_get_sms_code_2)
    private TextView smsCodeButton;

    @ViewInject(R.id.btn_me_ensure_edit)
    private Button confirmButton;

    @ViewInject(R.id.iv_me_picture_code)
    private ImageView pictureCodeImage;

    /**
     * Read from LoginManager in initData and sent as the password parameter.
     */
    private String loginPwd;

    private String verifyToken;

    private String phoneNo;

    private String sign;

    /**
     * 提交修改手机号码
     */
    private void submitPhoneChange(){
        // Nothing is sent and no progress dialog appears unless every field passes validation.
        if(validateInputs()){
            showProgressDialog(true);
            Map<String,String> param = new HashMap<>();
            param.put("mobile",phoneNo);
            param.put("verify_code",smsCodeEdit.getText().toString());
            // The sign is read when submitting, not when the screen opens, so it carries whatever
            // value LoginManager holds at that moment.
            sign = LoginManager.mobileCodeSign;
            param.put("sign",sign);

            param.put("password",loginPwd);
            ApiClient.postForm("common/user/saas_edit_mobile.do",param,new ResponseCallback<BaseResponse>() {
                @Override
                public void onSuccess(Response<BaseResponse> response) {
                    dismissProgress();
                    // Logout runs when the dialog is dismissed, however it is closed, not only
                    // through the OK button.
                    DialogHelper.show(PhoneNoEditActivity.this, null, getString(R.string.me_edit_phone_no_success), getString(R.string.ok), null, null, true).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //重新登录
                            LoginManager.logout();

                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    dismissProgress();
                    showToast(msg);
                }
            });
        }
    }

    /**
     * 校验输入
     */
    private boolean validateInputs() {
        boolean valid = false;
        phoneNo = phoneNoEdit.getText().toString();
        // The phone number is checked for being blank and then for format; the captcha and SMS
        // codes are only checked for being blank. For example, a valid number with an empty SMS
        // code gives the SMS-code toast.
        if (NumberFormatUtils.isBlank(phoneNo)) {
            showToast(R.string.account_phone_no_is_empty);
        } else if (!NumberFormatUtils.isMobileNo(phoneNo)) {
            showToast(R.string.account_phone_no_is_error);
        } else if (NumberFormatUtils.isBlank(pictureCodeEdit.getText().toString())) {
            showToast(R.string.me_please_input_picture_code);
        } else if (NumberFormatUtils.isBlank(smsCodeEdit.getText().toString())) {
            showToast(R.string.me_please_input_sms_code);
        } else {
            valid = true;
        }

        return valid;
    }

    @Override
    protected void initViews() {
        setToolbarColor(R.color.white);

        smsCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        pictureCodeImage.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.phone_no_pwd_edit;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loginPwd = LoginManager.getLastLoginPassword();
    }

    @Override
    protected void loadData() {
        LoginManager.loadCaptchaImage(this, pictureCodeImage);
    }

    @Override
    protected int getTitleRes() {
        return R.string.me_edit_phone_no;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_me_ensure_edit:
                submitPhoneChange();
                break;
            case R.id.iv_me_picture_code:
                LoginManager.loadCaptchaImage(this, pictureCodeImage);
                break;
            case R.id.tv_me_get_sms_code_2:
                // The captcha sign is read at the moment of the tap; the number and captcha text
                // are passed as typed, without validateInputs.
                verifyToken = LoginManager.captchaSign;
                LoginManager.sendSmsCode(phoneNoEdit.getText().toString(), verifyToken,
                        pictureCodeEdit.getText().toString(),
                        smsCodeButton,this,pictureCodeImage);
                break;
        }
    }
}
