package cn.pelmeno.plus.account;

import static org.junit.Assert.assertEquals;

import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;

import org.junit.Test;

public class LoginTest extends JobTest {

  @Test
  public void phoneAndPasswordOpenMain() {
    LoginActivity login = launch(LoginActivity.class);
    type(login, R.id.et_login_phone_no, PHONE);
    type(login, R.id.et_login_pwd, PASSWORD);
    click(login, R.id.btn_login);
    next(login, MainActivity.class);
    assertEquals(PHONE, LoginManager.getLastLoginPhone());
  }
}
