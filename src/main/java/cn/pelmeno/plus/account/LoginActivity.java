/*
 * Runs the login screen. It prefills the phone number from LoginManager's last login and, if
 * asked, logs in automatically with the stored phone and password. Otherwise it validates the
 * typed fields and calls LoginManager.loginWithImage. When the phone field reaches 11 characters,
 * and after every failed manual login, it asks the login_check endpoint whether a picture captcha
 * is needed; the answer sets needPictureCode and shows or hides the captcha row. The phoneNumber
 * and password members are shared state: initData loads them, the phone watcher and validateInput
 * overwrite them, and the login calls read them.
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
import cn.pelmeno.plus.util.AppConstants;
import cn.pelmeno.plus.util.NumberFormatUtils;
import cn.pelmeno.plus.util.helper.InputFilters;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;
import cn.pelmeno.plus.model.bean.LoginCheckBean;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;

import com.google.gson.Gson;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	@ViewInject(R.id.tv_login_phone_no)
	private TextView phoneLabel;
	@ViewInject(R.id.et_login_phone_no)
	private EditText phoneInput;
	@ViewInject(R.id.tv_login_pwd)
	private TextView passwordLabel;
	@ViewInject(R.id.et_login_pwd)
	private EditText passwordInput;
	@ViewInject(R.id.tv_login_display)
	private TextView displayToggle;
	@ViewInject(R.id.tv_login_picture_code)
	private TextView pictureCodeLabel;
	@ViewInject(R.id.et_login_picture_code)
	private EditText pictureCodeInput;
	@ViewInject(R.id.ll_login_get_picture_code)
	private LinearLayout pictureCodeLayout;
	@ViewInject(R.id.iv_login_picture)
	private ImageView pictureView;
	@ViewInject(R.id.ll_login_picture_layout)
	private LinearLayout pictureLayout;
	@ViewInject(R.id.btn_login)
	private Button loginButton;
	@ViewInject(R.id.ll_login_register)
	private LinearLayout registerLayout;
	@ViewInject(R.id.tv_login_forget_password)
	private TextView forgetPasswordLabel;

	/**
	 * phoneNumber follows the phone field through phoneWatcher and validateInput. sign holds the
	 * captcha sign copied from LoginManager at each manual login attempt.
	 */
	private String phoneNumber, password, sign;
	/**
	 * autoLogin comes from the launch extras. needPictureCode is changed only by
	 * checkPictureCodeRequired and is passed to loginWithImage together with the captcha text.
	 */
	private boolean autoLogin, needPictureCode = false;

	/**
	 * The focused label and input turn orange while they hold focus and go back to the default
	 * colour when focus leaves. The other two pairs are always reset to the default colour, so at
	 * most one pair is orange after any call.
	 */
	private void setFocusTextColors(TextView focusedLabel, TextView otherLabel1, TextView otherLabel2, EditText focusedInput,
		EditText otherInput1, EditText otherInput2, boolean hasFocus) {
		if (hasFocus) {
			focusedLabel.setTextColor(getResources().getColor(R.color.account_text_color_orange));
			focusedInput.setTextColor(getResources().getColor(R.color.account_text_color_orange));
		} else {
			focusedLabel.setTextColor(getResources().getColor(R.color.account_text_color));
			focusedInput.setTextColor(getResources().getColor(R.color.account_text_color));
		}
		otherLabel1.setTextColor(getResources().getColor(R.color.account_text_color));
		otherInput1.setTextColor(getResources().getColor(R.color.account_text_color));
		otherLabel2.setTextColor(getResources().getColor(R.color.account_text_color));
		otherInput2.setTextColor(getResources().getColor(R.color.account_text_color));
	}

	private void login() {
		// The captcha sign is taken from LoginManager at click time, so it is whatever
		// LoginManager last stored there.
		sign = LoginManager.captchaSign;
		// 验证输入项是否填写正确
		if (validateInput()) {
			showProgressDialog(true);
			LoginManager.loginWithImage(phoneNumber, password, needPictureCode, sign,
				pictureCodeInput.getText().toString(), new LoginManager.LoginCallback() {
				@Override
				public void onSuccess() {
					dismissProgress();
					gotoMainActivity();
					}

				@Override
				public void onFailure(String errorMsg) {
					dismissProgress();
					showToast(errorMsg);
					// A failed attempt runs the captcha check again. If login_check now answers Y,
					// the captcha row appears for the next attempt.
					checkPictureCodeRequired();
					}
				});
		}
	}

	/**
	 * 自动登录
	 */
	private void performAutoLogin() {
		// Fills both fields with the stored credentials and logs in through LoginManager.login,
		// which takes no captcha. On failure the user stays on this screen with the fields already
		// filled.
		showProgressDialog(true);
		// This runs from initViews before the watchers are attached, so these setText calls do not
		// trigger the captcha check or the show-password toggle.
		phoneInput.setText(phoneNumber);
		passwordInput.setText(password);
		LoginManager.login(phoneNumber, password, new LoginManager.LoginCallback() {
			@Override
			public void onSuccess() {
				dismissProgress();
				gotoMainActivity();
				}

			@Override
			public void onFailure(String errorMsg) {
				dismissProgress();
				showToast(errorMsg);
				}
			});
	}

	private void checkPictureCodeRequired() {
		// The check is keyed by the current phoneNumber, so that member must be set before the
		// call; both callers set it first.
		Map<String, String> map = new HashMap<>();
		map.put("account", phoneNumber);
		ApiClient.postForm("common/user/login_check", map, new ResponseCallback<BaseResponse>() {

			@Override
			public void onSuccess(Response<BaseResponse> response) {
				//将返回的Data解析成json
				String data = new Gson().toJson(response.body().getData());
				LoginCheckBean checkBean = new Gson().fromJson(data, LoginCheckBean.class);
				// Y in any letter case turns the captcha on and loads a fresh image. Any other
				// flag, including null, hides the row and clears the requirement.
				if ("Y".equalsIgnoreCase(checkBean.getFlag())) {
					needPictureCode = true;
					pictureLayout.setVisibility(View.VISIBLE);
					LoginManager.loadCaptchaImage(LoginActivity.this, pictureView);
				} else {
					needPictureCode = false;
					pictureLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(String errorMsg) {
				// On error, needPictureCode keeps its previous value and the row stays as it was.
				showToast(errorMsg);
			}
		});
	}

	private void gotoMainActivity() {
		// finish only schedules this activity to close, so it can still serve as the context for
		// starting MainActivity.
		finish();
		ActivityNavigator.startActivity(this, MainActivity.class);
	}

	/**
	 * 本地验证输入的内容
	 * @return 是否验证通过
	 */
	private boolean validateInput() {
		// Both fields are copied into the shared members even when validation fails. Only
		// emptiness is checked here; the phone format is checked when the phone field loses focus.
		phoneNumber = phoneInput.getText().toString();
		password = passwordInput.getText().toString();
		if (NumberFormatUtils.isEmpty(phoneNumber)) {
			showToast(R.string.account_phone_no_is_empty);
			return false;
		} else if (NumberFormatUtils.isEmpty(password)) {
			showToast(R.string.account_pwd_is_empty);
			return false;
		}
		return true;
	}

	@Override
	protected boolean isBackEnabled() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Bundle bundle = getExtras();
		if (bundle != null) {
			// Auto login stays off unless the launcher set this extra to true.
			autoLogin = bundle.getBoolean("LoginActivity.ACTION_AUTO_LOGIN", false);
		}
		// The stored credentials become the starting values of the shared members, which auto
		// login uses and which prefill the phone box.
		phoneNumber = LoginManager.getLastLoginPhone();
		password = LoginManager.getLastLoginPassword();
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {
		// performAutoLogin uses the values loaded in initData, so it must run after initData.
		if (autoLogin) {
			performAutoLogin();
		}
		InputFilters.applyInputFilters(passwordInput, AppConstants.passwordMaxLength);
		// 点击后切换密码显示
		displayToggle.setOnClickListener(this);
		// 点击切换图片验证码
		pictureCodeLayout.setOnClickListener(this);
		// 登陆按钮
		loginButton.setOnClickListener(this);
		// 点击注册界面
		registerLayout.setOnClickListener(this);
		// 点击界面忘记密码
		forgetPasswordLabel.setOnClickListener(this);
		// The phone box is prefilled before phoneWatcher is attached, so a stored 11-digit number
		// does not trigger the captcha check when the screen opens.
		phoneInput.setText(phoneNumber);
		phoneInput.setOnFocusChangeListener(this);
		passwordInput.setOnFocusChangeListener(this);
		pictureCodeInput.setOnFocusChangeListener(this);
		phoneInput.addTextChangedListener(phoneWatcher);
		passwordInput.addTextChangedListener(displayWatcher);
	}

	@Override
	protected int getTitleRes() {
		return R.string.app_name;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// 切换密码显示
			case R.id.tv_login_display:
				LoginManager.togglePasswordVisibility(passwordInput, displayToggle);
				break;
			// 点击验证码图片切换验证码
			case R.id.ll_login_get_picture_code:
				// This uses phoneNumber as kept by phoneWatcher rather than reading the field
				// again.
				if (NumberFormatUtils.isEmpty(phoneNumber)) {
					showToast(R.string.account_phone_no_is_empty);
				} else {
					LoginManager.loadCaptchaImage(this, pictureView);
				}
				break;
			case R.id.btn_login: // 登陆
				login();
				break;
			case R.id.ll_login_register: // 注册
				ActivityNavigator.startActivity(this, RegisterFirstActivity.class);
				break;
			case R.id.tv_login_forget_password: // 重置密码
				ActivityNavigator.startActivity(this, ForgetPwdFirstActivity.class);
				break;
		}
	}

	/**
	 * 改变输入框的字体颜色
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
			case R.id.et_login_phone_no:
				if (!hasFocus) {
					// 验证手机号
					if (!NumberFormatUtils.isMobileNo(phoneNumber)) {
						showToast(NumberFormatUtils.isEmpty(phoneNumber) ? R.string.account_phone_no_is_empty
							: R.string.account_phone_no_is_error);
					}
				}
				setFocusTextColors(phoneLabel, passwordLabel, pictureCodeLabel, phoneInput, passwordInput,
					pictureCodeInput, hasFocus);
				break;
			case R.id.et_login_pwd:
				setFocusTextColors(passwordLabel, phoneLabel, pictureCodeLabel, passwordInput, phoneInput,
					pictureCodeInput, hasFocus);
				break;
			case R.id.et_login_picture_code:
				setFocusTextColors(pictureCodeLabel, passwordLabel, phoneLabel, pictureCodeInput, passwordInput,
					phoneInput, hasFocus);
				break;
		}
	}

	/**
	 * 切换显示/隐藏密码
	 */
	private TextWatcher displayWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The show/hide control is visible only while the password is non-empty; for example,
			// deleting the last character hides it.
			if (s.length() > 0) {
				displayToggle.setVisibility(View.VISIBLE);
			} else {
				displayToggle.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * 输入手机号，查看是否必须填写图片验证码
	 */
	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The server check runs only when the text is exactly 11 characters. For example,
			// typing the eleventh digit sends one request, while a twelfth digit, or a paste of
			// another length, sends none.
			phoneNumber = s.toString();
			if (phoneNumber.length() == 11) {
				checkPictureCodeRequired();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
