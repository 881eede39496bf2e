/*
 * Tests of the register and forgotten-password flows: both take a phone, a picture code and an SMS
 * code on the first screen, then a password on the second, and end on the login screen where the
 * new password must work. The server supplies the picture and SMS codes, so the tests type correct
 * answers.
 */
package cn.pelmeno.plus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;

import java.time.Duration;

import org.junit.Test;

/** Registering and the forgotten password: picture code, SMS code, then the new password. */
public class RegisterTest extends JobTest {

  /**
   * A number the seed does not hold, so it can be registered.
   */
  private static final String NEW_PHONE = "13900000001";

  /** Types the phone and the shown picture code, asks for the SMS code and types it. */
  private static void smsStep(Activity screen, int phone, int pictureCode, int getSms, int sms, int picture,
      String mobile) {
    // Waits until the app holds a picture-code sign and the server has a code for it, so the code
    // typed below matches the shown picture.
    waitUntil(() -> LoginManager.captchaSign != null && server.captchaCode(LoginManager.captchaSign) != null);
    waitUntil(() -> ((ImageView) screen.findViewById(picture)).getDrawable() != null);
    type(screen, phone, mobile);
    // The code comes from the server for the sign the app holds.
    type(screen, pictureCode, server.captchaCode(LoginManager.captchaSign));
    click(screen, getSms);
    // The countdown starts once the app holds the SMS sign.
    waitUntil(() -> !screen.findViewById(getSms).isEnabled());
    // The disabled button shows the SMS request went through, so the server has a code for this
    // phone.
    type(screen, sms, server.lastSmsCode(mobile));
  }

  @Test
  public void newAccountRegistersAndSignsIn() {
    RegisterFirstActivity first = launch(RegisterFirstActivity.class);
    smsStep(first, R.id.et_register_phone_no, R.id.et_register_picture_code, R.id.tv_register_get_sms_code,
        R.id.et_register_sms_code, R.id.iv_register_picture, NEW_PHONE);
    click(first, R.id.btn_register_next_step);
    RegisterSecondActivity second = next(first, RegisterSecondActivity.class);
    type(second, R.id.et_register_set_pwd, "12345");
    // A five-character password leaves the button disabled; "secret77" below enables it.
    assertFalse(second.findViewById(R.id.btn_register_success_and_login).isEnabled());
    type(second, R.id.et_register_set_pwd, "secret77");
    click(second, R.id.btn_register_success_and_login);
    assertEquals(second.getString(R.string.account_register_success), toast());
    // Registering returns to the login screen instead of signing in, so the test signs in by hand.
    LoginActivity login = next(second, LoginActivity.class);
    type(login, R.id.et_login_phone_no, NEW_PHONE);
    type(login, R.id.et_login_pwd, "secret77");
    click(login, R.id.btn_login);
    next(login, MainActivity.class);
  }

  @Test
  public void smsCodeChecksInOrderThenCountsDown() {
    RegisterFirstActivity first = launch(RegisterFirstActivity.class);
    TextView getSms = first.findViewById(R.id.tv_register_get_sms_code);
    click(first, R.id.tv_register_get_sms_code);
    assertEquals(first.getString(R.string.account_phone_no_is_empty), toast());
    // A seven-digit number fails the phone format check.
    type(first, R.id.et_register_phone_no, "1390000");
    click(first, R.id.tv_register_get_sms_code);
    assertEquals(first.getString(R.string.account_phone_no_is_error), toast());
    type(first, R.id.et_register_phone_no, NEW_PHONE);
    click(first, R.id.tv_register_get_sms_code);
    assertEquals(first.getString(R.string.account_picture_code_is_empty), toast());
    // None of the refused attempts reached the server.
    assertNull(server.lastSmsCode(NEW_PHONE));

    smsStep(first, R.id.et_register_phone_no, R.id.et_register_picture_code, R.id.tv_register_get_sms_code,
        R.id.et_register_sms_code, R.id.iv_register_picture, NEW_PHONE);
    // Kept so the reload of the picture after the countdown can be detected.
    String usedSign = LoginManager.captchaSign;
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // One second in, the label reads 59s or 58s, allowing for when the first tick lands.
    assertTrue(getSms.getText().toString().matches("5[89]s"));
    // 60 seconds in all: the button is enabled again and shows its original label.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
    assertTrue(getSms.isEnabled());
    assertEquals(first.getString(R.string.account_obtain_captcha), getSms.getText().toString());
    // The wait over, a new picture is loaded.
    waitUntil(() -> !usedSign.equals(LoginManager.captchaSign));
  }

  @Test
  public void nextEnablesOnlyWithAllThreeFieldsFilled() {
    RegisterFirstActivity first = launch(RegisterFirstActivity.class);
    assertFalse(first.findViewById(R.id.btn_register_next_step).isEnabled());
    type(first, R.id.et_register_phone_no, NEW_PHONE);
    type(first, R.id.et_register_picture_code, "1234");
    assertFalse(first.findViewById(R.id.btn_register_next_step).isEnabled());
    type(first, R.id.et_register_sms_code, "123456");
    assertTrue(first.findViewById(R.id.btn_register_next_step).isEnabled());
    // Emptying any one field disables the button again; the values themselves are not checked
    // here.
    type(first, R.id.et_register_picture_code, "");
    assertFalse(first.findViewById(R.id.btn_register_next_step).isEnabled());
  }

  @Test
  public void forgottenPasswordIsReset() {
    ForgetPwdFirstActivity first = launch(ForgetPwdFirstActivity.class);
    smsStep(first, R.id.et_forget_phone_no, R.id.et_forget_picture_code, R.id.tv_forget_get_sms_code,
        R.id.et_forget_sms_code, R.id.iv_forget_picture, PHONE);
    click(first, R.id.btn_forget_next_step);
    ForgetPwdSecondActivity second = next(first, ForgetPwdSecondActivity.class);
    type(second, R.id.et_forget_set_pwd, "renewed88");
    click(second, R.id.btn_forget_edit_success_and_login);
    assertEquals(second.getString(R.string.account_forget_success), toast());
    LoginActivity login = next(second, LoginActivity.class);
    type(login, R.id.et_login_phone_no, PHONE);
    type(login, R.id.et_login_pwd, PASSWORD);
    click(login, R.id.btn_login);
    // The old password is refused with the same error text as any wrong password.
    assertEquals("账号或密码错误", toast());
    type(login, R.id.et_login_pwd, "renewed88");
    click(login, R.id.btn_login);
    next(login, MainActivity.class);
  }
}
