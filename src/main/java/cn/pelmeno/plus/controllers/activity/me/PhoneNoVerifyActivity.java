/*
 * First step of changing the phone number: the user re-enters the login password, which is
 * compared locally with the one LoginManager kept from the last login. On a match the edit screen
 * opens with the password in its extras and this screen finishes, so going back from the edit
 * screen skips this one. Otherwise a toast reports the wrong password.
 */
package cn.pelmeno.plus.controllers.activity.me;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.a.a.ActivityNavigator;
import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.util.AppConstants;
import cn.pelmeno.plus.util.helper.InputFilters;

/**
 * 验证密码（修改手机号码-第一步）
 */
public class PhoneNoVerifyActivity extends BaseActivity {

    @ViewInject(R.id.et_me_login_pwd)
    private EditText loginPwdEdit;

    @ViewInject(R.id.btn_me_next_step)
    private Button nextStepButton;

    @Override
    protected void initViews() {
        InputFilters.applyInputFilters(loginPwdEdit, AppConstants.passwordMaxLength);
        setToolbarColor(R.color.white);
        // Masks the typed characters, as for any password field.
        loginPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an exact string match on the device; no request is made.
                if(LoginManager.getLastLoginPassword().equals(loginPwdEdit.getText().toString())){
                    Bundle bundle = new Bundle();
                    bundle.putString("PhoneNoEditActivity.LOGIN_PWD",loginPwdEdit.getText().toString());
                    ActivityNavigator.startActivityWithExtras(PhoneNoVerifyActivity.this,PhoneNoEditActivity.class,bundle);
                    finish();
                }else{
                    showToast(R.string.home_login_pwd_error);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.phone_no_pwd_verify;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getTitleRes() {
        return R.string.home_edit_key;
    }
}
