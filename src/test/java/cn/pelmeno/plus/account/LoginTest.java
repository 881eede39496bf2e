/*
 * Login screen tests: signing in with the seeded tenant, the order of the empty-field checks, the
 * picture code that appears after repeated wrong passwords, and the show-password toggle.
 */
package cn.pelmeno.plus.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;

import org.junit.Test;

import stubs.RentalApiServer;

public class LoginTest extends JobTest {

  @Test
  public void phoneAndPasswordOpenMain() {
    LoginActivity login = launch(LoginActivity.class);
    type(login, R.id.et_login_phone_no, PHONE);
    type(login, R.id.et_login_pwd, PASSWORD);
    click(login, R.id.btn_login);
    next(login, MainActivity.class);
    // After a successful login LoginManager keeps the phone, the seeded user id and a token.
    assertEquals(PHONE, LoginManager.getLastLoginPhone());
    assertEquals("U10001", LoginManager.getLastLoginUserId());
    assertTrue(LoginManager.getLastToken().startsWith("TK"));
    assertTrue(!LoginManager.isLoginRequired());
  }

  @Test
  public void emptyPhoneThenEmptyPasswordAreRefused() {
    LoginActivity login = launch(LoginActivity.class);
    // With both fields empty only the phone error shows, so the phone is checked before the
    // password.
    click(login, R.id.btn_login);
    assertEquals(login.getString(R.string.account_phone_no_is_empty), toast());
    type(login, R.id.et_login_phone_no, PHONE);
    click(login, R.id.btn_login);
    assertEquals(login.getString(R.string.account_pwd_is_empty), toast());
  }

  @Test
  public void wrongPasswordsBringThePictureCodeWhichIsSent() {
    LoginActivity login = launch(LoginActivity.class);
    View row = login.findViewById(R.id.ll_login_picture_layout);
    type(login, R.id.et_login_phone_no, PHONE);
    type(login, R.id.et_login_pwd, "wrong-password");
    // Each failed attempt must give the same error toast; toast() clears it, so every pass waits
    // for a fresh one.
    for (int i = 0; i < RentalApiServer.FAILURES_BEFORE_CAPTCHA; i++) {
      click(login, R.id.btn_login);
      assertEquals("账号或密码错误", toast());
    }
    // After FAILURES_BEFORE_CAPTCHA failures the picture-code row is shown and its image then
    // loads.
    waitUntil(() -> row.getVisibility() == View.VISIBLE);
    ImageView picture = login.findViewById(R.id.iv_login_picture);
    waitUntil(() -> picture.getDrawable() != null);
    type(login, R.id.et_login_pwd, PASSWORD);
    // The server reports the code for the sign the app currently holds, so the test types the
    // right answer without reading the image.
    type(login, R.id.et_login_picture_code, server.captchaCode(LoginManager.captchaSign));
    click(login, R.id.btn_login);
    next(login, MainActivity.class);
  }

  @Test
  public void toggleSwitchesThePasswordTransformation() {
    LoginActivity login = launch(LoginActivity.class);
    EditText password = login.findViewById(R.id.et_login_pwd);
    TextView toggle = login.findViewById(R.id.tv_login_display);
    type(login, R.id.et_login_pwd, PASSWORD);
    assertEquals(View.VISIBLE, toggle.getVisibility());
    boolean[] hidden = new boolean[2];
    // Two clicks cover both directions, whatever state the field starts in.
    for (int i = 0; i < 2; i++) {
      click(login, R.id.tv_login_display);
      hidden[i] = password.getTransformationMethod() instanceof PasswordTransformationMethod;
      // The label offers the other state.
      assertEquals(login.getString(hidden[i] ? R.string.account_display : R.string.account_hide),
          toggle.getText().toString());
    }
    // The two clicks must leave the field in opposite states.
    assertNotEquals(hidden[0], hidden[1]);
  }
}
