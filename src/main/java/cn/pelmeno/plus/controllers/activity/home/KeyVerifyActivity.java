/*
 * Asks for the account password before key editing. The typed text is compared with LoginManager's
 * last login password. On a match, KeyEditActivity starts with the same extras this screen was
 * opened with, and this screen closes. A mismatch shows an error toast and leaves the screen open
 * for another try.
 */
package cn.pelmeno.plus.controllers.activity.home;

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

public class KeyVerifyActivity extends BaseActivity {

    /**
     * Launch extras are kept whole so they pass on unchanged to KeyEditActivity.
     */
    private Bundle extras;

    @ViewInject(R.id.et_home_login_pwd)
    private EditText passwordInput;

    @ViewInject(R.id.btn_home_edit_key_next_step)
    private Button nextButton;

    @Override
    protected void initViews() {
        // Input is capped at AppConstants.passwordMaxLength and shown masked.
        InputFilters.applyInputFilters(passwordInput, AppConstants.passwordMaxLength);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        setToolbarColor(R.color.white);
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String inputPwd = passwordInput.getText().toString();
                        String realPwd = LoginManager.getLastLoginPassword();
                        // Exact, case-sensitive comparison of the whole typed text with the stored
                        // password.
                        if (realPwd.equals(inputPwd)) {
                            ActivityNavigator.startActivityWithExtras(KeyVerifyActivity.this, KeyEditActivity.class, extras);
                            // Finishing removes this screen from the back stack, so going back
                            // from the key editor skips the password step.
                            KeyVerifyActivity.this.finish();
                        } else {
                            showToast(R.string.home_login_pwd_error);
                        }
                    }
                }
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_key_verify;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.extras = getExtras();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getTitleRes() {
        return R.string.home_edit_key;
    }
}
