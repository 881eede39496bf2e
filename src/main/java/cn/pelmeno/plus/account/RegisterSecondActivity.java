/*
 * Completes registration. It takes the mobile number, SMS code and sign that RegisterFirstActivity
 * put in the extras and lets the user choose a password. It then posts everything to
 * common/user/register, using the mobile number as the name as well. The register button stays
 * disabled until the password has at least six characters. On success the screen closes, shows a
 * success toast and opens LoginActivity.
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

/**
 * 注册第二步
 */
public class RegisterSecondActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_register_set_pwd)
	private TextView passwordLabel;
	@ViewInject(R.id.et_register_set_pwd)
	private EditText passwordInput;
	@ViewInject(R.id.tv_register_display)
	private TextView displayToggle;
	@ViewInject(R.id.btn_register_success_and_login)
	private Button registerButton;
	@ViewInject(R.id.tv_register_login_2)
	private TextView loginLabel;

	/**
	 * These three values are set once from the launch extras in initData and sent unchanged with
	 * the registration.
	 */
	private String mobile;
	private String smsSign;
	private String verifyCode;

	/**
	 * The password is read from the field at submit time, and the name field is filled with the
	 * mobile number.
	 */
	private void submitRegister() {
		showProgressDialog(true);
		Map<String, String> map = new HashMap<>();
		map.put("mobile", mobile);
		map.put("password", passwordInput.getText().toString());
		map.put("sign", smsSign);
		map.put("verify_code", verifyCode);
		map.put("name", mobile);
		ApiClient.postForm("common/user/register", map, new ResponseCallback<BaseResponse>() {
			@Override
			public void onSuccess(Response<BaseResponse> response) {
				dismissProgress();
				// finish runs before the toast and the navigation; the activity can still show the
				// toast and act as context because finish does not destroy it at once.
				finish();
				showToast(R.string.account_register_success);
				ActivityNavigator.startActivity(RegisterSecondActivity.this, LoginActivity.class);
			}

			@Override
			public void onError(String errorMsg) {
				dismissProgress();
				showToast(errorMsg);
			}
		});
	}

	@Override
	protected boolean isBackEnabled() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register_second;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Bundle bundle = getExtras();
		// Expects the extras written by RegisterFirstActivity.verifySmsCode; all three keys must
		// stay identical to the ones used there.
		verifyCode = bundle.getString("verify_code");
		smsSign = bundle.getString("RegisterSecondActivity.SMS_CODE");
		mobile = bundle.getString("mobile");
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {
		// Applies the same password length limit used on the login screen.
		InputFilters.applyInputFilters(passwordInput, AppConstants.passwordMaxLength);
		displayToggle.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		loginLabel.setOnClickListener(this);
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordLabel.setTextColor(getResources().getColor(R.color.account_text_color_orange));
					passwordInput.setTextColor(getResources().getColor(R.color.account_text_color_orange));
				} else {
					passwordLabel.setTextColor(getResources().getColor(R.color.account_text_color));
					passwordInput.setTextColor(getResources().getColor(R.color.account_text_color));
				}
			}
		});
		passwordInput.addTextChangedListener(passwordWatcher);
		// The button stays disabled until passwordWatcher sees six or more characters.
		registerButton.setEnabled(false);
		registerButton.setBackgroundResource(R.drawable.account_button_shape_press);
	}

	@Override
	protected int getTitleRes() {
		return R.string.app_name;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_register_display:
				LoginManager.togglePasswordVisibility(passwordInput, displayToggle);
				break;
			case R.id.btn_register_success_and_login:
				submitRegister();
				break;
			case R.id.tv_register_login_2: // 直接登录
				ActivityNavigator.startActivity(this, LoginActivity.class);
				break;
		}
	}

	/**
	 * 密码输入完成后才能提交注册
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The show/hide toggle appears only while the field has text.
			if (s.length() > 0) {
				displayToggle.setVisibility(View.VISIBLE);
			} else {
				displayToggle.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example, five characters leave the button disabled, typing a sixth enables it,
			// and deleting back to five disables it again.
			if (s.length() >= 6) {
				registerButton.setEnabled(true);
				registerButton.setBackgroundResource(R.drawable.account_button_shape_normal);
			} else {
				registerButton.setEnabled(false);
				registerButton.setBackgroundResource(R.drawable.account_button_shape_press);
			}
		}
	};
}
