/*
 * Tests the "me" tab: the signed-in number and password row, reuse of the restored tabs when the
 * activity is recreated, and log out through its confirmation dialog. openMe signs in, launches
 * MainActivity and switches to the tab, and other tests share it. Log out has to clear the session
 * on the device whether the server call succeeds or fails. Cancelling has to leave the session and
 * the screen as they were.
 */
package cn.pelmeno.plus.controllers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginActivity;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.widget.CommonItemView;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The "me" tab: the account shown and log out. */
public class MeFragmentTest extends JobTest {

  /** Signs in, opens the main screen and clicks the "me" tab. */
  public static MainActivity openMe() {
    signIn();
    MainActivity main = launch(MainActivity.class);
    click(main, R.id.main_title_me);
    return main;
  }

  @Test
  public void meTabShowsSignedInPhone() {
    MainActivity main = openMe();
    assertEquals(main.getString(R.string.me_account, PHONE),
        ((TextView) main.findViewById(R.id.tv_me_account)).getText().toString());
    // The password row shows text on its right and hides the right image.
    CommonItemView row = main.findViewById(R.id.civ_me_login_pwd);
    assertEquals(main.getString(R.string.me_edit_login_pwd), row.getLeftTextView().getText().toString());
    assertEquals(View.VISIBLE, row.getRightText().getVisibility());
    assertEquals(View.GONE, row.getRightImageView().getVisibility());

    // Recreated (as on rotation), the restored tabs are reused: the home tab shows, "me" is hidden.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    click(controller.get(), R.id.main_title_me);
    List<Fragment> tabs = controller.recreate().get().getSupportFragmentManager().getFragments();
    assertEquals(2, tabs.size());
    assertTrue(tabs.get(0) instanceof HomeFragment && !tabs.get(0).isHidden() && tabs.get(1).isHidden());
  }

  @Test
  public void logoutOkSignsOutOnServerAndDevice() {
    MainActivity main = openMe();
    // Kept so they can be put back after logout and tried against the server.
    String userId = LoginManager.getLastLoginUserId();
    String token = LoginManager.getLastToken();
    click(main, R.id.civ_me_logout);
    AlertDialog dialog = dialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    next(main, LoginActivity.class);
    assertFalse(dialog.isShowing());
    assertTrue(LoginManager.isLoginRequired());
    assertEquals("", LoginManager.getLastToken());
    // Restoring the old user id and token on the device and posting with them shows the server
    // ended that token too.
    SpHelper.put("KEY_LAST_LOGIN_USER_ID", userId);
    SpHelper.put("KEY_LAST_TOKEN", token);
    assertEquals("登录已失效，请重新登录", post("app/room/list.do", new HashMap<>()));
  }

  @Test
  public void logoutSignsOutEvenWhenServerFails() {
    MainActivity main = openMe();
    String url = ApiClient.baseUrl;
    // Port 1 on localhost refuses the connection, so the logout call fails with the network toast,
    // yet the device still signs out.
    ApiClient.baseUrl = "http://127.0.0.1:1/api/";
    try {
      click(main, R.id.civ_me_logout);
      dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      assertEquals(main.getString(R.string.network_exception), toast());
    } finally {
      ApiClient.baseUrl = url;
    }
    next(main, LoginActivity.class);
    assertTrue(LoginManager.isLoginRequired());
  }

  @Test
  public void logoutCancelKeepsUserSignedIn() {
    MainActivity main = openMe();
    click(main, R.id.civ_me_logout);
    AlertDialog dialog = dialog();
    // Cancel only closes the dialog.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    waitUntil(() -> !dialog.isShowing());
    assertNull(shadowOf(main).getNextStartedActivity());
    assertFalse(LoginManager.isLoginRequired());
  }
}
