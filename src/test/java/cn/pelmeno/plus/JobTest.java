/*
 * Base class for the app's Robolectric tests: it starts RentalApiServer once per JVM, resets it
 * before every test, and offers helpers that launch activities, type, click, pull down and read
 * toasts and dialogs. The app's network calls and image loads run on background threads, while the
 * main looper moves only when the test idles it, so every helper that waits goes through
 * waitUntil, which alternates idling the looper with short sleeps. After each test it waits for
 * those threads to finish.
 */
package cn.pelmeno.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.pelmeno.plus.account.LoginManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.RentalApiServer;

/**
 * Runs the app's screens under Robolectric against the stand-in API server, whose state is seeded
 * anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

  /** The tenant that the stand-in's data file seeds. */
  protected static final String PHONE = "13800000000";
  /**
   * The seeded tenant's password, used with PHONE by signIn and the login tests.
   */
  protected static final String PASSWORD = "goplus123";

  /**
   * Static, so one server serves every test class run in the same JVM.
   */
  protected static RentalApiServer server;

  @Before
  public void startServer() throws Exception {
    // The first test starts the server; later ones only reset its state, which is cheaper than
    // restarting it.
    if (server == null) {
      server = RentalApiServer.start();
    } else {
      server.reset();
    }
  }

  /**
   * Lets the answers and images that this test's screens still wait for land in this test: one that
   * came during the next test's start would touch views of a finished environment.
   */
  @After
  public void finishBackgroundWork() {
    // Uses waitUntil, so it fails with "timed out" if background work lasts longer than 10
    // seconds.
    waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> {
      String name = t.getName();
      // && binds before ||: a worker is any OkHttp thread except the connection pool, or any glide
      // thread; idle workers wait, so only RUNNABLE ones hold this up.
      boolean worker = name.startsWith("OkHttp") && !name.equals("OkHttp ConnectionPool")
          || name.startsWith("glide-");
      // A call runs on a thread renamed after its URL; a new or busy worker is RUNNABLE.
      return name.startsWith("OkHttp http") || worker && t.getState() == Thread.State.RUNNABLE;
    }));
  }

  /** Signs the seeded tenant in through LoginManager, as the login screen does. */
  protected static void signIn() {
    // One-element arrays let the callback and the lambda share a flag, since they can only capture
    // effectively final locals.
    boolean[] done = new boolean[1];
    LoginManager.login(PHONE, PASSWORD, new LoginManager.LoginCallback() {
      @Override
      public void onSuccess() {
        done[0] = true;
      }

      @Override
      public void onFailure(String errMsg) {
        // A failed sign-in fails the test with the message the app received.
        throw new AssertionError(errMsg);
      }
    });
    waitUntil(() -> done[0]);
  }

  /** Runs the main looper until the condition holds: the server answers from other threads. */
  protected static void waitUntil(BooleanSupplier condition) {
    // Ten seconds from the first check; a condition that never holds ends the test with "timed
    // out".
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // Runs whatever the background threads have posted to the main thread so far, which is how
      // answers reach the app's callbacks.
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    // One more idle after the condition holds runs tasks posted along with it; a condition already
    // true at the start gets only this idle.
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static <T extends Activity> T launch(Class<T> cls) {
    // setup() takes the activity through create, start, post-create, resume and visible, so its
    // views exist when this returns.
    return Robolectric.buildActivity(cls).setup().get();
  }

  protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
    return Robolectric.buildActivity(cls, intent).setup().get();
  }

  /** Waits for the activity that `from` starts, checks its class and launches it. */
  protected static <T extends Activity> T next(Activity from, Class<T> cls) {
    Intent[] started = new Intent[1];
    // getNextStartedActivity removes the intent from the shadow's queue, so a second call waits
    // for a further start.
    waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
    // Only the target class name is compared; the intent's extras then reach the launched
    // activity.
    assertEquals(cls.getName(), started[0].getComponent().getClassName());
    return launch(cls, started[0]);
  }

  /** Waits for a toast and returns its text. */
  protected static String toast() {
    waitUntil(() -> ShadowToast.getLatestToast() != null);
    String text = ShadowToast.getTextOfLatestToast();
    // Clearing the toast makes the next call wait for a new one instead of returning this one
    // again.
    ShadowToast.reset();
    return text;
  }

  /**
   * setText fires the field's TextWatchers, so listeners that react to input run as they would for
   * typing.
   */
  protected static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  protected static void click(Activity activity, int id) {
    View view = activity.findViewById(id);
    assertNotNull(view);
    view.performClick();
    // performClick runs the handler at once; the idle then runs anything the handler posted.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for an AlertDialog to show and returns the latest one. */
  protected static android.app.AlertDialog dialog() {
    // A dialog that was shown and then closed does not count; the latest one must still be
    // showing.
    waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
        && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
    return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
  }

  /** Posts a form through ApiClient as the app does; returns null on success, else the error. */
  protected static String post(String path, java.util.Map<String, String> params) {
    // Slot 0 marks that either callback ran; slot 1 holds the error message and stays null on
    // success.
    String[] result = new String[2];
    cn.pelmeno.plus.model.network.ApiClient.postForm(path, params,
        new cn.pelmeno.plus.model.network.ResponseCallback<cn.pelmeno.plus.model.network.BaseResponse>() {
          @Override
          public void onSuccess(retrofit2.Response<cn.pelmeno.plus.model.network.BaseResponse> r) {
            result[0] = "done";
          }

          @Override
          public void onError(String msg) {
            result[0] = "done";
            result[1] = msg;
          }
        });
    waitUntil(() -> result[0] != null);
    return result[1];
  }

  /**
   * Drags a finger down over the view group (a pull to refresh) and lets the spinner's animation
   * run. Robolectric runs view animations without drawing, so the children get the end-of-animation
   * call here that drawing would give them.
   */
  protected static void pullDown(android.view.ViewGroup view) throws Exception {
    long t = android.os.SystemClock.uptimeMillis();
    // Screen y values in pixels: down at 10, moves to 40, 200 and 600, and up at 600, all at x 100
    // and 20 ms apart, a 590-pixel drag.
    int[] ys = {10, 40, 200, 600, 600};
    for (int i = 0; i < ys.length; i++) {
      int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
          : i == ys.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
      android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
      view.dispatchTouchEvent(event);
      event.recycle();
    }
    // Moves the looper clock on one second so the refresh spinner's timed work runs.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    // onAnimationEnd is a protected View method, so it is reached through reflection.
    java.lang.reflect.Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
    animationEnd.setAccessible(true);
    for (int i = 0; i < view.getChildCount(); i++) {
      animationEnd.invoke(view.getChildAt(i));
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
