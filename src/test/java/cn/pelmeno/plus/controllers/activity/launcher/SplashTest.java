/*
 * Checks where the launch screen routes once its one-second delay has passed. A fresh install goes
 * to the guide, and once the guide was seen it goes to login or to the main screen. A saved
 * sign-in older than its valid period goes through login again. The delay is advanced on
 * Robolectric's main looper, not waited out.
 */
package cn.pelmeno.plus.controllers.activity.launcher;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginActivity;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;
import cn.pelmeno.plus.util.AppConstants;

import java.time.Duration;

import org.junit.Test;

/** The launch screen routes after its one-second delay. */
public class SplashTest extends JobTest {

  /** Opens the splash screen and lets its delay pass. */
  private static SplashActivity splash() {
    // Idling the main looper for one second runs the delayed routing, after which the splash
    // screen must be finishing.
    SplashActivity splash = launch(SplashActivity.class);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(splash.isFinishing());
    return splash;
  }

  @Test
  public void freshInstallOpensTheGuide() {
    SplashActivity splash = launch(SplashActivity.class);
    // At 900 ms nothing has started yet, so the guide starts only when the full second is reached.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    assertNull(shadowOf(splash).getNextStartedActivity());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    next(splash, StartPageActivity.class);
  }

  @Test
  public void guideSeenOpensLoginWhenSignedOutAndMainWhenSignedIn() {
    SpHelper.put("is_shown_launcher", true);
    next(splash(), LoginActivity.class);
    signIn();
    MainActivity main = next(splash(), MainActivity.class);
    assertTrue(main.findViewById(R.id.main_title_home).isSelected());
  }

  @Test
  public void expiredSignInLogsInAgainWithTheSavedPassword() {
    SpHelper.put("is_shown_launcher", true);
    signIn();
    String token = LoginManager.getLastToken();
    // The app reads the wall clock, which Robolectric does not move: the sign-in is dated back.
    SpHelper.put("KEY_LAST_LOGIN_TIME", System.currentTimeMillis() - AppConstants.loginValidPeriodMillis - 1);
    Activity login = next(splash(), LoginActivity.class);
    // The login screen moves on to the main screen with no input, and the changed token proves
    // that a fresh login was made.
    next(login, MainActivity.class);
    assertNotEquals(token, LoginManager.getLastToken());
  }
}
