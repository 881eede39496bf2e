/*
 * Follows the door-key flow: the home tab's get-key button, the login-password check on
 * KeyVerifyActivity, and KeyEditActivity with one tab page per lock. On a page, a PIN typed into a
 * PasswordView dialog is sent, and the lock's outcome is shown after a wait. openLocks starts the
 * key screen directly with the bundle the home tab would pass, so most tests skip the home tab.
 * page, clickIn, typePin and pressOk act on a lock page or the latest alert dialog and idle the
 * main looper so posted work runs. Timing rests on Robolectric's clock, set to wall time before
 * each test and moved with idleFor to reach the 60 s answer and the per-lock-type cooldown.
 */
package cn.pelmeno.plus.controllers.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.controllers.activity.home.KeyEditActivity;
import cn.pelmeno.plus.controllers.activity.home.KeyVerifyActivity;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;
import cn.pelmeno.plus.widget.BatteryDisplayBar;
import cn.pelmeno.plus.widget.PasswordView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The door keys, from the home tab's "get key" to the lock's answer about the new PIN. */
// Instrumented, the lock page's System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "cn.pelmeno.plus.controllers.lock")
public class DoorKeyTest extends JobTest {

  /** The seeded locks of lease L2001, the inside (offline) one listed first. */
  private static final String LOCKS =
      "[{\"lock_no\":\"LK8002\",\"lock_type\":\"1\",\"comu_status\":\"01\",\"power\":0},"
          + "{\"lock_no\":\"LK8001\",\"lock_type\":\"2\",\"comu_status\":\"00\",\"power\":86}]";

  @Before
  public void clockAtWallTime() {
    // Robolectric's clock starts near 0, which would put every lock within a minute of its last PIN.
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
  }

  @Test
  public void newPinIsSetOnTheOuterDoorLock() {
    signIn();
    // The label already reads "set PIN"; the lock list's answer writes it again. The stand-in
    // answers nothing until the label is watched.
    boolean[] locksShown = new boolean[1];
    MainActivity main;
    synchronized (server) {
      main = launch(MainActivity.class);
      ((Button) main.findViewById(R.id.btn_home_get_key)).addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
          locksShown[0] = true;
        }
      });
    }
    // The click waits for the lock list's write to the label, so it acts on the loaded locks.
    waitUntil(() -> locksShown[0]);
    click(main, R.id.btn_home_get_key);
    KeyVerifyActivity verify = next(main, KeyVerifyActivity.class);
    type(verify, R.id.et_home_login_pwd, PASSWORD);
    click(verify, R.id.btn_home_edit_key_next_step);
    KeyEditActivity edit = next(verify, KeyEditActivity.class);
    // The two seeded locks give two tabs.
    assertEquals(2, ((TabLayout) edit.findViewById(R.id.tab_layout)).getTabCount());

    View outer = page(edit, 0);
    // Page 0 is the outer lock, showing its power of 86.
    assertEquals("86", text(outer, R.id.tv_home_energy_sum_outer));
    clickIn(outer, R.id.btn_home_edit_key_outer);
    typePin(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4);
    pressOk();
    assertEquals(edit.getString(R.string.home_edit_key_ing), toast());
    // While the PIN is pending, that lock's button is disabled.
    assertFalse(outer.findViewById(R.id.btn_home_edit_key_outer).isEnabled());

    // Sixty seconds of looper time bring the lock's answer; with the PIN stored on the server,
    // success is toasted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    assertEquals(edit.getString(R.string.home_edit_key_success), toast());
  }

  @Test
  public void wrongLoginPasswordIsRefused() {
    signIn();
    KeyVerifyActivity verify = launch(KeyVerifyActivity.class);
    // Any wrong password is refused, and nothing is started.
    type(verify, R.id.et_home_login_pwd, PASSWORD + "x");
    click(verify, R.id.btn_home_edit_key_next_step);
    assertEquals(verify.getString(R.string.home_login_pwd_error), toast());
    assertNull(shadowOf(verify).getNextStartedActivity());
  }

  @Test
  public void tabsFollowTheLocksAndOfflineLockTakesNoPin() {
    // Room kind 1 titles the toolbar with the community name; kind 2, below, uses the house name.
    KeyEditActivity edit = openLocks(LOCKS, "1");
    TabLayout tabs = edit.findViewById(R.id.tab_layout);
    assertEquals(edit.getString(R.string.home_outer_door_lock), tabs.getTabAt(0).getText());
    assertEquals("阳光公寓", ((TextView) edit.findViewById(R.id.toolbar_title)).getText().toString());
    // The toolbar shows that title alone, not the app label beside it.
    assertNull(((Toolbar) edit.findViewById(R.id.toolbar)).getTitle());
    View outer = page(edit, 0);
    assertEquals("86", text(outer, R.id.tv_home_energy_sum_outer));
    // Two seconds of looper time let the battery arc reach the lock's power as a fraction, 86 →
    // 0.86.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    BatteryDisplayBar arc = outer.findViewById(R.id.battery_bar_outer);
    assertEquals(0.86f, arc.getArcLengthPercent(), 0.001f);

    View inside = page(edit, 1);
    // The inside lock is offline: it shows the no-network label and refuses a PIN with a toast
    // instead of a dialog.
    assertEquals(View.VISIBLE, inside.findViewById(R.id.tv_home_energy_sum_outer_no_network).getVisibility());
    clickIn(inside, R.id.btn_home_edit_key_outer);
    assertEquals(edit.getString(R.string.home_lock_offline_dialog), toast());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    // Cutting LOCKS after its first object leaves only the inside lock, which gives a single tab
    // labelled as the inside lock.
    edit = openLocks(LOCKS.substring(0, LOCKS.indexOf("},") + 1) + "]", "2");
    tabs = edit.findViewById(R.id.tab_layout);
    assertEquals(1, tabs.getTabCount());
    assertEquals(edit.getString(R.string.home_inside_door_lock), tabs.getTabAt(0).getText());
    assertEquals("阳光公寓3栋1502", ((TextView) edit.findViewById(R.id.toolbar_title)).getText().toString());
    // No locks: the screen opens with no tab.
    assertEquals(0, ((TabLayout) openLocks("[]", "2").findViewById(R.id.tab_layout)).getTabCount());
  }

  @Test
  public void confirmWithoutPinKeepsTheDialogOpen() {
    KeyEditActivity edit = openLocks(LOCKS, "1");
    clickIn(page(edit, 0), R.id.btn_home_edit_key_outer);
    pressOk();
    assertEquals(edit.getString(R.string.home_please_input_all_pwd), toast());
    // OK with no digits only toasts; the dialog stays shown.
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  @Test
  public void cooldownOfTheLockTypeGoesOnWhenTheScreenReopens() {
    signIn();
    KeyEditActivity edit = openLocks(LOCKS, "1");
    setPin(page(edit, 0));
    toast();
    // The screen is closed and 20 s pass. The reopened screen still counts down for the outer
    // lock's type, while the inside lock stays free.
    edit.finish();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

    edit = openLocks(LOCKS, "1");
    View outer = page(edit, 0);
    assertFalse(outer.findViewById(R.id.btn_home_edit_key_outer).isEnabled());
    assertEquals(View.VISIBLE, outer.findViewById(R.id.tv_home_edit_key_count_down_outside).getVisibility());
    assertTrue(page(edit, 1).findViewById(R.id.btn_home_edit_key_outer).isEnabled());
    // About 40 s are left; each tick's redraw moves Robolectric's clock on a little further.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
    assertTrue(outer.findViewById(R.id.btn_home_edit_key_outer).isEnabled());
  }

  @Test
  public void refusedOrUnconfirmedPinShowsFailure() throws Exception {
    signIn();
    KeyEditActivity edit = openLocks(LOCKS, "1");
    View outer = page(edit, 0);
    clickIn(outer, R.id.btn_home_edit_key_outer);
    // Two digits then Enter submit a short PIN; the server refuses it with its own message and the
    // button stays enabled.
    typePin(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_ENTER);
    pressOk();
    assertEquals("门锁密码须为4到8位数字", toast());
    assertTrue(outer.findViewById(R.id.btn_home_edit_key_outer).isEnabled());

    setPin(outer);
    assertEquals(edit.getString(R.string.home_edit_key_ing), toast());
    // The lock forgets the new PIN before it reports back.
    server.reset();
    // Sign in again on the reset server before the 60 s pass and the answer is fetched.
    signIn();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    assertEquals(edit.getString(R.string.home_edit_key_fail), toast());
  }

  @Test
  public void viewsBuiltInCodeDrawMeasureReattachAndKeepAFullPin() {
    // A bare activity hosts the views built in code.
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
    // BatteryDisplayBar is drawn with no values set.
    new BatteryDisplayBar(a).draw(canvas);
    PasswordView pin = new PasswordView(a);
    pin.setPadding(10, 10, 10, 10);
    int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    pin.measure(free, free);
    // Four 30dp boxes 14dp apart at density 1, and the padding.
    assertEquals(4 * 30 + 3 * 14 + 20, pin.getMeasuredWidth());
    pin.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), free);
    // Exactly 400 wide, each box is (400 - 20 padding - 3 × 14 gaps) / 4 = 338 / 4 = 84 by integer
    // division. The height is one square box plus the vertical padding: 84 + 20 = 104.
    assertEquals((400 - 20 - 3 * 14) / 4 + 20, pin.getMeasuredHeight());
    a.setContentView(pin);
    ViewGroup parent = (ViewGroup) pin.getParent();
    // Removing and re-adding the view takes it through detach and attach.
    parent.removeView(pin);
    parent.addView(pin);
    // Six digits instead of four; keys 1 to 6 then fill it.
    pin.setPasswordLength(6);
    pin.setId(7);
    String[] submitted = new String[1];
    PasswordView.PasswordListener listener = new PasswordView.PasswordListener() {
      @Override
      public void onPasswordChanged(String password) {}

      @Override
      public void onPasswordSubmit(String password, boolean isFull) {
        // Records the text and the full flag in one string.
        submitted[0] = password + isFull;
      }

      @Override
      public void onPasswordFull(String password) {}
    };
    pin.setPasswordListener(listener);
    for (int code = KeyEvent.KEYCODE_1; code <= KeyEvent.KEYCODE_6; code++) {
      pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }
    pin.draw(canvas);
    SparseArray<Parcelable> state = new SparseArray<>();
    // Saved under id 7; Android saves hierarchy state only for views that have an id.
    pin.saveHierarchyState(state);
    // As after a rotation: a new view of the same id gets the saved state.
    pin = new PasswordView(a);
    pin.setId(7);
    pin.setPasswordListener(listener);
    pin.restoreHierarchyState(state);
    // Enter on the restored view submits the six digits it kept, counted as full.
    pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    assertEquals("123456true", submitted[0]);
  }

  /** Opens the lock screen of lease L2001 with the extras the home tab gives it. */
  private static KeyEditActivity openLocks(String locks, String roomKind) {
    Bundle extras = new Bundle();
    extras.putString("BUNDLE_LOCK_LIST", locks);
    extras.putString("BUNDLE_LEASE_ID", "L2001");
    extras.putString("BUNDLE_ROOM_KIND", roomKind);
    extras.putString("BUNDLE_HOUSE_NAME", "阳光公寓3栋1502");
    extras.putString("BUNDLE_COMMUNITY_NAME", "阳光公寓");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyEditActivity.class);
    // The extras travel in a bundle under the key "extra".
    return launch(KeyEditActivity.class, intent.putExtra("extra", extras));
  }

  private static View page(KeyEditActivity edit, int index) {
    // The tab pages' fragments in the order the manager lists them; index 0 is the first tab.
    return edit.getSupportFragmentManager().getFragments().get(index).getView();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static void clickIn(View root, int id) {
    root.findViewById(id).performClick();
    // Idles so work the click posted, such as showing a dialog, has run.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void setPin(View lockPage) {
    clickIn(lockPage, R.id.btn_home_edit_key_outer);
    typePin(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8);
    pressOk();
  }

  /** Touches the PIN field of the open dialog and presses the keys. */
  private static void typePin(int... keyCodes) {
    View pin = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.password_view);
    pin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    // Each key gets a down and an up event, as a real press would.
    for (int code : keyCodes) {
      pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
      pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
  }

  private static void pressOk() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
