/*
 * Runs the first registration step, where the user enters a phone number, the text of a picture
 * captcha and an SMS code. The captcha image loads in loadData and reloads on tap. Asking for an
 * SMS code first checks the phone and captcha fields locally, then passes them with LoginManager's
 * captcha sign to LoginManager.sendSmsCode. Three text watchers keep one filled flag per field,
 * and the next button is enabled only while all three fields are non-empty. Next posts the SMS
 * code for verification and, on success, passes the mobile number, code and sign to
 * RegisterSecondActivity and closes this screen.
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
import cn.pelmeno.plus.util.NumberFormatUtils;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */
public class RegisterFirstActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	@ViewInject(R.id.tv_register_phone_no)
	private TextView phoneLabel;
	@ViewInject(R.id.et_register_phone_no)
	private EditText phoneInput;
	@ViewInject(R.id.tv_register_picture_code)
	private TextView pictureCodeLabel;
	@ViewInject(R.id.et_register_picture_code)
	private EditText pictureCodeInput;
	@ViewInject(R.id.ll_register_get_picture_code)
	private LinearLayout pictureCodeLayout;
	@ViewInject(R.id.iv_register_picture)
	private ImageView pictureView;
	@ViewInject(R.id.tv_register_sms_code)
	private TextView smsCodeLabel;
	@ViewInject(R.id.et_register_sms_code)
	private EditText smsCodeInput;
	@ViewInject(R.id.tv_register_get_sms_code)
	private TextView getSmsCodeLabel;
	@ViewInject(R.id.btn_register_next_step)
	private Button nextButton;
	@ViewInject(R.id.tv_register_login)
	private TextView loginLabel;

	/**
	 * smsSign is copied from LoginManager.mobileCodeSign just before verification and again after
	 * verification succeeds.
	 */
	private String smsSign;
	/**
	 * imageSign is the captcha sign sent with the SMS code request.
	 */
	private String imageSign;
	/**
	 * Each input has one flag, set by its watcher; updateNextButton needs all three to be true.
	 */
	private boolean phoneFilled = false, pictureCodeFilled = false, smsCodeFilled = false;

	/**
	 * Follows the same colouring rule as the login screen: the focused pair is orange while
	 * focused, and the other two pairs are reset to the default colour.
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

	/**
	 * 验证短信验证码
	 */
	private void verifySmsCode() {
		showProgressDialog(true);
		Map<String, String> map = new HashMap<>();
		// The mobile number and code are read from the inputs when the request is sent, so any
		// edits made after the SMS was requested are what gets verified.
		map.put("mobile", phoneInput.getText().toString());
		map.put("sign", smsSign);
		map.put("verify_code", smsCodeInput.getText().toString());
		ApiClient.postForm("common/sms/verify_code", map, new ResponseCallback<BaseResponse>() {
			@Override
			public void onSuccess(Response<BaseResponse> response) {
				dismissProgress();
				Bundle bundle = new Bundle();
				bundle.putString("mobile", phoneInput.getText().toString());
				bundle.putString("verify_code", smsCodeInput.getText().toString());
				// After success the sign is read again from LoginManager and stored under the key
				// RegisterSecondActivity reads in initData. The mobile and verify_code keys must
				// also match the ones read there.
				smsSign = LoginManager.mobileCodeSign;
				bundle.putString("RegisterSecondActivity.SMS_CODE", smsSign);
				ActivityNavigator.startActivityWithExtras(RegisterFirstActivity.this, RegisterSecondActivity.class, bundle);
				// The next screen is started first and then this one finishes, so this screen
				// leaves the back stack.
				finish();
			}

			@Override
			public void onError(String errorMsg) {
				dismissProgress();
				showToast(errorMsg);
			}
		});
	}

	/**
	 * 改变下一步按钮的背景图
	 */
	private void updateNextButton() {
		// For example, if the phone and captcha are filled but the SMS box is empty, the button
		// stays disabled with the pressed-style background.
		if (phoneFilled && pictureCodeFilled && smsCodeFilled) { // 电话，图片验证码，短信验证码都不为空
			nextButton.setEnabled(true);
			nextButton.setBackgroundResource(R.drawable.account_button_shape_normal);
		} else {
			nextButton.setEnabled(false);
			nextButton.setBackgroundResource(R.drawable.account_button_shape_press);
		}
	}

	@Override
	protected boolean isBackEnabled() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register_first;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	/**
	 * Loads the first captcha image so the user has a code to type before requesting an SMS.
	 */
	@Override
	protected void loadData() {
		// 加载图形验证码
		LoginManager.loadCaptchaImage(this, pictureView);
	}

	@Override
	protected void initViews() {
		pictureCodeLayout.setOnClickListener(this);
		getSmsCodeLabel.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		loginLabel.setOnClickListener(this);
		phoneInput.setOnFocusChangeListener(this);
		pictureCodeInput.setOnFocusChangeListener(this);
		smsCodeInput.setOnFocusChangeListener(this);
		phoneInput.addTextChangedListener(phoneWatcher);
		pictureCodeInput.addTextChangedListener(pictureCodeWatcher);
		smsCodeInput.addTextChangedListener(smsCodeWatcher);
		// Watchers fire only when text changes, so the button is disabled explicitly here until
		// each field has text.
		nextButton.setEnabled(false);
		nextButton.setBackgroundResource(R.drawable.account_button_shape_press);
	}

	@Override
	protected int getTitleRes() {
		return R.string.app_name;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_register_get_picture_code: // 刷新图片验证码
				LoginManager.loadCaptchaImage(this, pictureView);
				break;
			case R.id.tv_register_get_sms_code: // 获取短信验证码
				// The checks run in order: empty phone, invalid phone, empty captcha text. Only
				// the first failing check is reported, and no request is sent.
				if (NumberFormatUtils.isEmpty(phoneInput.getText().toString())) {
					showToast(R.string.account_phone_no_is_empty);
				} else if (!NumberFormatUtils.isMobileNo(phoneInput.getText().toString())) {
					showToast(R.string.account_phone_no_is_error);
				} else if (NumberFormatUtils.isEmpty(pictureCodeInput.getText().toString())) {
					showToast(R.string.account_picture_code_is_empty);
				} else {
					// The sign sent is whatever LoginManager holds as captchaSign at the moment of
					// the click.
					imageSign = LoginManager.captchaSign;
					LoginManager.sendSmsCode(phoneInput.getText().toString(), imageSign, pictureCodeInput.getText()
						.toString(), getSmsCodeLabel, this, pictureView);
				}
				break;
			case R.id.btn_register_next_step: // 下一步
				// verifySmsCode sends smsSign, so it is refreshed from LoginManager first.
				smsSign = LoginManager.mobileCodeSign;
				verifySmsCode();
				break;
			case R.id.tv_register_login: // 直接登录
				ActivityNavigator.startActivity(this, LoginActivity.class);
				break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
			case R.id.et_register_phone_no:
				// Unlike the login screen, an empty number here also gets the format error
				// message, because isMobileNo is the only check.
				if (!hasFocus) { // 验证手机号
					if (!NumberFormatUtils.isMobileNo(phoneInput.getText().toString())) {
						showToast(R.string.account_phone_no_is_error);
					}
				}
				setFocusTextColors(phoneLabel, pictureCodeLabel, smsCodeLabel, phoneInput, pictureCodeInput,
					smsCodeInput, hasFocus);
				break;
			case R.id.et_register_picture_code:
				setFocusTextColors(pictureCodeLabel, phoneLabel, smsCodeLabel, pictureCodeInput, phoneInput,
					smsCodeInput, hasFocus);
				break;
			case R.id.et_register_sms_code:
				setFocusTextColors(smsCodeLabel, phoneLabel, pictureCodeLabel, smsCodeInput, phoneInput,
					pictureCodeInput, hasFocus);
				break;
		}
	}

	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only emptiness matters here; the phone format is checked on focus loss and when an
			// SMS code is requested.
			if (s.length() > 0) {
				phoneFilled = true;
			} else {
				phoneFilled = false;
			}
			updateNextButton();
		}
	};
	private TextWatcher pictureCodeWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				pictureCodeFilled = true;
			} else {
				pictureCodeFilled = false;
			}
			updateNextButton();
		}
	};
	private TextWatcher smsCodeWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				smsCodeFilled = true;
			} else {
				smsCodeFilled = false;
			}
			updateNextButton();
		}
	};
}
