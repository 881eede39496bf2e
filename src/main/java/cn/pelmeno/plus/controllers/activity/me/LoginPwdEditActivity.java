/*
 * Lets a signed-in user change the login password. A text watcher on each field records whether it
 * is non-empty and calls refreshSaveButton, which enables save only when all three are filled. The
 * new-password watcher also shows a check icon while the length is in range. Save runs
 * validateInputs, which compares the old password with the one LoginManager kept from the last
 * login and checks length and confirmation; only then does submitPasswordChange post the change.
 * On success the user is logged out.
 */
package cn.pelmeno.plus.controllers.activity.me;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.a.a.AppContext;
import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;
import cn.pelmeno.plus.util.AppConstants;
import cn.pelmeno.plus.util.helper.InputFilters;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码
 */
public class LoginPwdEditActivity extends BaseActivity {

    @ViewInject(R.id.et_me_old_pwd)
    private EditText oldPwdEdit;

    @ViewInject(R.id.et_me_new_pwd)
    private EditText newPwdEdit;

    @ViewInject(R.id.et_me_ensure_new_pwd)
    private EditText confirmPwdEdit;

    @ViewInject(R.id.btn_me_save_pwd)
    private Button saveButton;

    @ViewInject(R.id.iv_me_pwd_check)
    private ImageView pwdCheckIcon;

    /**
     * The fill flags are set only by the watchers and read only by refreshSaveButton.
     */
    private boolean oldPwdFilled = false;
    private boolean newPwdFilled = false;
    private boolean confirmPwdFilled = false;

    /**
     * These are captured by validateInputs and reused by submitPasswordChange, so validation must
     * run before submission.
     */
    private String oldPwd;
    private String newPwd;
    private String confirmPwd;

    private TextWatcher oldPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                oldPwdFilled = true;
                // The normal text color is reapplied whenever the field has content.
                oldPwdEdit.setTextColor(getResources().getColor(R.color.me_title_text_color));
            } else {
                oldPwdFilled = false;
            }
            refreshSaveButton();
        }
    };

    private TextWatcher newPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The check icon shows for lengths 6 through passwordMaxLength inclusive; for example,
            // 6 characters shows it and 5 hides it. This runs before afterTextChanged on every
            // edit.
            if (s.length() >= 6 && s.length() <= AppConstants.passwordMaxLength) {
                pwdCheckIcon.setVisibility(View.VISIBLE);
            } else {
                pwdCheckIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                newPwdFilled = true;
                newPwdEdit.setTextColor(getResources().getColor(R.color.me_title_text_color));
            } else {
                newPwdFilled = false;
            }
            refreshSaveButton();
        }
    };

    private TextWatcher confirmPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                confirmPwdFilled = true;
                confirmPwdEdit.setTextColor(getResources().getColor(R.color.me_title_text_color));
            } else {
                confirmPwdFilled = false;
            }
            refreshSaveButton();
        }
    };

    /**
     * 校验输入
     */
    private boolean validateInputs() {
        boolean valid = false;
        oldPwd = oldPwdEdit.getText().toString();
        newPwd = newPwdEdit.getText().toString();
        confirmPwd = confirmPwdEdit.getText().toString();

        // The checks run in order and stop at the first failure with a toast. The old password
        // must equal the last login password, the new one must have at least 6 characters, and the
        // confirmation must match. For example, a correct old password with new "abc12" gives the
        // length toast, and the confirmation is never compared.
        if (!oldPwd.equals(LoginManager.getLastLoginPassword())) {
            showToast(R.string.me_pwd_error);
        } else if (newPwd.length() < 6) {
            showToast(R.string.me_please_input_pwd);
        } else if (!newPwd.equals(confirmPwd)) {
            showToast(R.string.me_pwd_not_equal);
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * 刷新保存按钮状态
     */
    private void refreshSaveButton() {
        // All three fields must be non-empty; the button's background and text color change
        // together with its enabled state.
        if (oldPwdFilled && newPwdFilled && confirmPwdFilled) {
            saveButton.setEnabled(true);
            saveButton.setBackgroundResource(R.drawable.life_service_large_button_shape);
            saveButton.setTextColor(getResources().getColor(R.color.account_text_color_orange));
        } else {
            saveButton.setEnabled(false);
            saveButton.setBackgroundResource(R.drawable.account_button_shape_press);
            saveButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * 提交密码修改
     */
    private void submitPasswordChange() {
        showProgressDialog(true);
        Map<String, String> params = new HashMap<>();
        // Only the old and new passwords are sent; the confirmation is checked locally.
        params.put("old_password", oldPwd);
        params.put("password", newPwd);
        ApiClient.postForm("common/user/edit_pwd.do", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                dismissProgress();
                // The toast uses the application context rather than this activity, so it is not
                // tied to this screen's lifetime.
                Toast.makeText(AppContext.getInstance(), getString(R.string.me_edit_pwd_success),Toast.LENGTH_SHORT).show();
                // A successful change logs the user out, so the next session must sign in with the
                // new password.
                LoginManager.logout();
            }

            @Override
            public void onError(String msg) {
                dismissProgress();
                showToast(msg);
            }
        });
    }

    @Override
    protected void initViews() {
        setToolbarColor(R.color.white);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    submitPasswordChange();
                }
            }
        });

        // The watchers fire only on changes, so the disabled look that refreshSaveButton uses for
        // unfilled fields is set here directly.
        saveButton.setEnabled(false);
        saveButton.setBackgroundResource(R.drawable.account_button_shape_press);
        saveButton.setTextColor(Color.WHITE);

        InputFilters.applyInputFilters(oldPwdEdit, AppConstants.passwordMaxLength);
        InputFilters.applyInputFilters(newPwdEdit, AppConstants.passwordMaxLength);
        InputFilters.applyInputFilters(confirmPwdEdit, AppConstants.passwordMaxLength);

        // The watchers are attached last, after the filters and the initial button state are in
        // place.
        oldPwdEdit.addTextChangedListener(oldPwdWatcher);
        newPwdEdit.addTextChangedListener(newPwdWatcher);
        confirmPwdEdit.addTextChangedListener(confirmPwdWatcher);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_pwd_edit;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getTitleRes() {
        return R.string.me_edit_login_pwd;
    }

}
