/*
 * Drives the "me" tab's password and phone-number edit screens end to end against the test server,
 * using JobTest's helpers (type, click, next, toast, waitUntil) and the session kept by
 * LoginManager. openPwdEdit and openPhoneEdit sign in and walk the screens up to the edit form.
 * openPhoneEdit also waits for a picture-code sign, so requestSms can fetch the matching answer
 * from the server. Each successful change ends with signInAt using the new credential, which shows
 * the server stored it. The rule tests rely on the screens checking one rule at a time, in a fixed
 * order, each with its own toast.
 */
package cn.pelmeno.plus.controllers.activity.me;

import static cn.pelmeno.plus.controllers.fragment.MeFragmentTest.openMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginActivity;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Changing the login password and the phone number from the "me" tab. */
public class AccountEditTest extends JobTest {

  /**
   * Number the phone tests move the account to; both the SMS-code lookup on the server and the
   * final sign-in key on it.
   */
  private static final String NEW_PHONE = "13900000001";

  /** Signs in on the login screen that `from` opens. */
  private static void signInAt(Activity from, String phone, String password) {
    // next yields the LoginActivity that `from` started; reaching MainActivity after the login
    // click is what shows the credentials were accepted.
    LoginActivity login = next(from, LoginActivity.class);
    type(login, R.id.et_login_phone_no, phone);
    type(login, R.id.et_login_pwd, password);
    click(login, R.id.btn_login);
    next(login, MainActivity.class);
  }

  private static LoginPwdEditActivity openPwdEdit() {
    MainActivity main = openMe();
    click(main, R.id.civ_me_login_pwd);
    return next(main, LoginPwdEditActivity.class);
  }

  /**
   * Fills all three fields each time, so every call overwrites whatever an earlier step left in
   * them.
   */
  private static void typePasswords(Activity a, String old, String pwd, String confirm) {
    type(a, R.id.et_me_old_pwd, old);
    type(a, R.id.et_me_new_pwd, pwd);
    type(a, R.id.et_me_ensure_new_pwd, confirm);
  }

  @Test
  public void changePasswordSignsOutAndNewPasswordWorks() {
    LoginPwdEditActivity edit = openPwdEdit();
    typePasswords(edit, PASSWORD, "newpass1", "newpass1");
    click(edit, R.id.btn_me_save_pwd);
    assertEquals(edit.getString(R.string.me_edit_pwd_success), toast());
    // The edit screen itself leads to the login screen, so a successful change signs the user out;
    // signing in with newpass1 shows the server took it.
    signInAt(edit, PHONE, "newpass1");
  }

  @Test
  public void passwordRulesInOrder() {
    LoginPwdEditActivity edit = openPwdEdit();
    type(edit, R.id.et_me_old_pwd, PASSWORD);
    type(edit, R.id.et_me_new_pwd, "newpass1");
    // Save stays disabled until all three fields have text; a single character in the confirmation
    // is enough to enable it.
    assertFalse(edit.findViewById(R.id.btn_me_save_pwd).isEnabled());
    type(edit, R.id.et_me_ensure_new_pwd, "x");
    assertTrue(edit.findViewById(R.id.btn_me_save_pwd).isEnabled());
    // Wrong old password with a short, mismatched new one: only the old-password message shows, so
    // that check comes first.
    typePasswords(edit, "wrong1", "abc", "abd");
    click(edit, R.id.btn_me_save_pwd);
    assertEquals(edit.getString(R.string.me_pwd_error), toast());
    // With the old password right, the length rule on "abc" fires before the two new entries are
    // compared.
    typePasswords(edit, PASSWORD, "abc", "abd");
    click(edit, R.id.btn_me_save_pwd);
    assertEquals(edit.getString(R.string.me_please_input_pwd), toast());
    // Long enough but different entries: now the mismatch message shows.
    typePasswords(edit, PASSWORD, "abcdef", "abcdeg");
    click(edit, R.id.btn_me_save_pwd);
    assertEquals(edit.getString(R.string.me_pwd_not_equal), toast());
    // Emptying the confirmation disables save again, so the button follows text changes both ways.
    type(edit, R.id.et_me_ensure_new_pwd, "");
    assertFalse(edit.findViewById(R.id.btn_me_save_pwd).isEnabled());
  }

  @Test
  public void serverRejectingOldPasswordKeepsUserSignedIn() {
    LoginPwdEditActivity edit = openPwdEdit();
    // A different last password on the device lets the screen's own old-password check pass, so
    // the request reaches the server, which rejects it and whose message is toasted.
    cn.a.a.a.SpHelper.put("KEY_LAST_LOGIN_PASSWORD", "stale99");
    typePasswords(edit, "stale99", "newpass1", "newpass1");
    click(edit, R.id.btn_me_save_pwd);
    assertEquals("原密码错误", toast());
    // A rejected change must leave the session in place.
    assertFalse(LoginManager.isLoginRequired());
  }

  /** From the "me" tab through the password check to the phone edit screen. */
  private static PhoneNoEditActivity openPhoneEdit() {
    MainActivity main = openMe();
    click(main, R.id.tv_me_account);
    PhoneNoVerifyActivity verify = next(main, PhoneNoVerifyActivity.class);
    type(verify, R.id.et_me_login_pwd, PASSWORD);
    // Cleared so the wait below only ends on the sign of the picture code that the edit screen
    // loads.
    LoginManager.captchaSign = null;
    click(verify, R.id.btn_me_next_step);
    PhoneNoEditActivity edit = next(verify, PhoneNoEditActivity.class);
    // The verify screen finishes itself on success and hands the checked password to the edit
    // screen in the "extra" bundle.
    assertTrue(verify.isFinishing());
    assertEquals(PASSWORD, edit.getIntent().getBundleExtra("extra").getString("PhoneNoEditActivity.LOGIN_PWD"));
    waitUntil(() -> LoginManager.captchaSign != null);
    return edit;
  }

  /** Types the number and the shown picture code, and asks for the SMS code. */
  private static void requestSms(PhoneNoEditActivity edit, String phone) {
    type(edit, R.id.et_me_new_phone_no, phone);
    // server.captchaCode gives the answer for the sign the screen loaded, so the picture check
    // passes.
    type(edit, R.id.et_me_picture_code, server.captchaCode(LoginManager.captchaSign));
    click(edit, R.id.tv_me_get_sms_code_2);
  }

  @Test
  public void changePhoneSignsOutAndNewPhoneSignsIn() {
    PhoneNoEditActivity edit = openPhoneEdit();
    requestSms(edit, NEW_PHONE);
    // The SMS goes out asynchronously; wait until the server has recorded a code for the new
    // number.
    waitUntil(() -> server.lastSmsCode(NEW_PHONE) != null);
    type(edit, R.id.et_me_sms_code_2, server.lastSmsCode(NEW_PHONE));
    click(edit, R.id.btn_me_ensure_edit);
    // Success shows a dialog; its OK button leads to the login screen, where the new number with
    // the unchanged password must sign in.
    AlertDialog notice = dialog();
    assertEquals(edit.getString(R.string.me_edit_phone_no_success),
        shadowOf(notice).getMessage().toString());
    notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    signInAt(edit, NEW_PHONE, PASSWORD);
  }

  @Test
  public void verifyRejectsWrongLoginPassword() {
    MainActivity main = openMe();
    click(main, R.id.tv_me_account);
    PhoneNoVerifyActivity verify = next(main, PhoneNoVerifyActivity.class);
    type(verify, R.id.et_me_login_pwd, "wrong1");
    click(verify, R.id.btn_me_next_step);
    assertEquals(verify.getString(R.string.home_login_pwd_error), toast());
    // A wrong password keeps the verify screen open and starts no other screen.
    assertFalse(verify.isFinishing());
    assertNull(shadowOf(verify).getNextStartedActivity());
  }

  @Test
  public void phoneRulesAndSmsCountdown() {
    PhoneNoEditActivity edit = openPhoneEdit();
    TextView smsButton = edit.findViewById(R.id.tv_me_get_sms_code_2);
    // The checks fire in order: an empty number, then a malformed one ("2390000000" has ten digits
    // and starts with 2), then a missing picture code, then a missing SMS code.
    click(edit, R.id.btn_me_ensure_edit);
    assertEquals(edit.getString(R.string.account_phone_no_is_empty), toast());
    type(edit, R.id.et_me_new_phone_no, "2390000000");
    click(edit, R.id.btn_me_ensure_edit);
    assertEquals(edit.getString(R.string.account_phone_no_is_error), toast());
    type(edit, R.id.et_me_new_phone_no, NEW_PHONE);
    click(edit, R.id.btn_me_ensure_edit);
    assertEquals(edit.getString(R.string.me_please_input_picture_code), toast());
    // Kept so the test's end can wait for a picture code with a different sign.
    String sign = LoginManager.captchaSign;
    requestSms(edit, NEW_PHONE);
    // The SMS button disables itself while its 60 s countdown runs.
    waitUntil(() -> !smsButton.isEnabled());
    // The looper's clock may move a few ms between the timer's start and its first tick.
    assertTrue(smsButton.getText().toString().matches("(60|59)s"));
    click(edit, R.id.btn_me_ensure_edit);
    assertEquals(edit.getString(R.string.me_please_input_sms_code), toast());
    // Thirty seconds of looper time leave 30 (or 29) on the label; thirty more end the countdown,
    // which re-enables the button and restores its text.
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    assertTrue(smsButton.getText().toString().matches("(30|29)s"));
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    assertTrue(smsButton.isEnabled());
    assertEquals(edit.getString(R.string.account_obtain_captcha), smsButton.getText().toString());
    waitUntil(() -> !sign.equals(LoginManager.captchaSign));
  }

  @Test
  public void wrongPictureCodeSendsNoSmsAndReloadsPicture() {
    PhoneNoEditActivity edit = openPhoneEdit();
    // A wrong picture code gets the server's message, no SMS is recorded, a new picture is loaded
    // and the button stays usable.
    String sign = LoginManager.captchaSign;
    type(edit, R.id.et_me_new_phone_no, NEW_PHONE);
    type(edit, R.id.et_me_picture_code, "abcd");
    click(edit, R.id.tv_me_get_sms_code_2);
    assertEquals("图片验证码错误", toast());
    assertNull(server.lastSmsCode(NEW_PHONE));
    waitUntil(() -> !sign.equals(LoginManager.captchaSign));
    assertTrue(edit.findViewById(R.id.tv_me_get_sms_code_2).isEnabled());
  }
}
