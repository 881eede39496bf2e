package cn.pelmeno.plus.controllers.activity.me;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.appbase.core.ActivityNavigator;
import cn.appbase.core.BaseActivity;
import cn.appbase.core.ViewInject;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.util.AppConstants;
import cn.pelmeno.plus.util.helper.InputFilters;

/**
 * 验证密码（修改手机号码-第一步）
 */
public class PhoneNoVerifyActivity extends BaseActivity {

    @ViewInject(id = R.id.et_me_login_pwd)
    private EditText loginPwdEdit;

    @ViewInject(id = R.id.btn_me_next_step)
    private Button nextStepButton;

    @Override
    protected void initView(Bundle savedInstanceState) {
        InputFilters.applyInputFilters(loginPwdEdit, AppConstants.passwordMaxLength);
        setStatusBarColor(R.color.white);
        loginPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoginManager.getLastLoginPassword().equals(loginPwdEdit.getText().toString())){
                    Bundle bundle = new Bundle();
                    bundle.putString("PhoneNoEditActivity.LOGIN_PWD",loginPwdEdit.getText().toString());
                    ActivityNavigator.start(PhoneNoVerifyActivity.this,PhoneNoEditActivity.class);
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
    protected void initData() {

    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected int getTitleResId() {
        return R.string.home_edit_key;
    }
}
