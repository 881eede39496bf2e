/*
 * Checks the home tab against rows the test server seeds: the chosen room's address, room label
 * and steward, the next rent bill with its amount, days and paid state, the room-picker popup,
 * pull-to-refresh and dialling the steward. Tests edit server rows with server.set before signing
 * in or refreshing. Because loading is asynchronous, they then wait on view text. The chosen room
 * and lease live in SpHelper under SHARED_CHOSEN_ROOM_ID and SHARED_CHOSEN_LEASE_ID. The tab reads
 * these at start and writes them on a pick, and a pick also sets LifeServiceFragment.needsRefresh.
 */
package cn.pelmeno.plus.controllers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;
import cn.pelmeno.plus.model.network.ApiClient;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home tab with its room, header and next bill; calling the steward. */
public class HomeFragmentTest extends JobTest {

  /**
   * One day in milliseconds, used to place a bill's due time relative to now.
   */
  private static final long DAY = 86_400_000L;

  private static String text(MainActivity main, int id) {
    return ((TextView) main.findViewById(id)).getText().toString();
  }

  private static int visibility(MainActivity main, int id) {
    return main.findViewById(id).getVisibility();
  }

  /** Signs in, opens the main screen and waits for the room's next bill to show. */
  private static MainActivity openHome() {
    signIn();
    MainActivity main = launch(MainActivity.class);
    // Waits until the pay status has text, which the tests take as the bill having loaded.
    waitUntil(() -> !text(main, R.id.tv_home_pay_status).isEmpty());
    return main;
  }

  /** Clicks the chevron and returns the room rows of the popup it opens. */
  private static RecyclerView openRoomPopup(MainActivity main) {
    click(main, R.id.iv_home_show_house_list);
    // The popup is reached through the application's shadow, which records the latest PopupWindow
    // shown.
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    return popup.getContentView().findViewById(R.id.rv_room_item);
  }

  /**
   * Visibility of a row's tick mark; only the chosen room's row shows it.
   */
  private static int marked(RecyclerView rooms, int row) {
    return rooms.getChildAt(row).findViewById(R.id.iv_home_select).getVisibility();
  }

  @Test
  public void chevronPicksAnotherRoomAndReloadsIt() {
    // Cleared first so the later assertion proves the pick set it.
    LifeServiceFragment.needsRefresh = false;
    MainActivity main = openHome();
    assertEquals("科技园路8号阳光公寓3栋1502", text(main, R.id.tv_home_title));
    assertEquals("深圳市南山区", text(main, R.id.tv_home_house_address));
    assertEquals("A室", text(main, R.id.tv_home_room_no));
    assertEquals("李管家", text(main, R.id.tv_home_steward));
    assertEquals("¥2700", text(main, R.id.tv_home_wait_to_pay_count));
    assertEquals("4天", text(main, R.id.tv_home_wait_to_pay_date));
    assertEquals(main.getString(R.string.home_will_pay_day), text(main, R.id.tv_home_pay_days_below));
    assertEquals("待支付", text(main, R.id.tv_home_pay_status));

    RecyclerView rooms = openRoomPopup(main);
    assertEquals(2, rooms.getChildCount());
    assertEquals(View.VISIBLE, marked(rooms, 0));
    assertEquals(View.GONE, marked(rooms, 1));
    // The room's texts and its bill arrive separately, hence one wait for the steward and another
    // for the amount.
    rooms.getChildAt(1).performClick();
    waitUntil(() -> text(main, R.id.tv_home_steward).equals("王管家"));
    assertEquals("天河路100号天河花园7栋602", text(main, R.id.tv_home_title));
    assertEquals("整套", text(main, R.id.tv_home_room_no));
    waitUntil(() -> text(main, R.id.tv_home_wait_to_pay_count).equals("¥1800"));
    // The pick is saved, room and lease, for the next start.
    assertEquals("R1002", SpHelper.get("SHARED_CHOSEN_ROOM_ID", ""));
    assertEquals("L2002", SpHelper.get("SHARED_CHOSEN_LEASE_ID", ""));
    assertTrue(LifeServiceFragment.needsRefresh);
    // Picking a row closes the popup.
    assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

    // The chevron opens the list again, now marking the room just picked.
    rooms = openRoomPopup(main);
    assertEquals(View.GONE, marked(rooms, 0));
    assertEquals(View.VISIBLE, marked(rooms, 1));
  }

  @Test
  public void pickedRoomThatFailsToLoadOrHasNoBill() {
    MainActivity main = openHome();
    // A second of looper time lets the first load's delayed work finish before the failing
    // request.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    String api = ApiClient.baseUrl;
    // Requests go to a path the server does not serve, so the room load fails; the finally block
    // restores the URL so later steps reach the server.
    ApiClient.baseUrl = api.replace("/api/", "/gone/");
    try {
      openRoomPopup(main).getChildAt(1).performClick();
      // The loading overlay goes once the failure is in and its 600 ms minimum has passed.
      waitUntil(() -> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return !ShadowDialog.getLatestDialog().isShowing();
      });
    } finally {
      ApiClient.baseUrl = api;
    }

    // Moving the bill to another lease leaves the second room without one; the tab then shows ¥0,
    // the paid status and no detail rows.
    server.set("rent_bills", "bill_id", "B3003", "lease_id", "L0");
    openRoomPopup(main).getChildAt(1).performClick();
    waitUntil(() -> text(main, R.id.tv_home_wait_to_pay_count).equals("¥0"));
    assertEquals("已支付", text(main, R.id.tv_home_pay_status));
    assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_home_pay_details)).getAdapter().getItemCount());
  }

  @Test
  public void noRoomShowsNoHouseAndClearsSavedChoice() {
    // With both rooms given to another tenant, the user has none. The no-house layout shows, and
    // the saved choice is written as empty: the default "x" would come back if the key were
    // missing.
    SpHelper.put("SHARED_CHOSEN_ROOM_ID", "R1001");
    server.set("rooms", "room_id", "R1001", "tenant_id", "U99999");
    server.set("rooms", "room_id", "R1002", "tenant_id", "U99999");
    signIn();
    MainActivity main = launch(MainActivity.class);
    waitUntil(() -> visibility(main, R.id.rl_no_house_layout) == View.VISIBLE);
    assertEquals(View.GONE, visibility(main, R.id.ll_have_houses_layout));
    assertEquals("", SpHelper.get("SHARED_CHOSEN_ROOM_ID", "x"));
  }

  @Test
  public void oneRoomHasNoChooserAndHidesNameForOtherKinds() {
    // Only R1002 is left, with kind 1: no chooser chevron and no room label.
    server.set("rooms", "room_id", "R1001", "tenant_id", "U99999");
    server.set("rooms", "room_id", "R1002", "kind", "1");
    MainActivity main = openHome();
    assertEquals("天河路100号天河花园7栋602", text(main, R.id.tv_home_title));
    assertEquals(View.GONE, visibility(main, R.id.iv_home_show_house_list));
    assertEquals(View.GONE, visibility(main, R.id.tv_home_room_no));
    assertEquals(View.GONE, visibility(main, R.id.rl_no_house_layout));
  }

  @Test
  public void savedRoomTheServerCallsInvalidFallsBackToFirst() {
    // The server rejects a saved room it does not know. Its message is toasted, and the first room
    // is shown and saved in its place.
    SpHelper.put("SHARED_CHOSEN_ROOM_ID", "R9999");
    signIn();
    MainActivity main = launch(MainActivity.class);
    assertEquals("房间信息已失效", toast());
    waitUntil(() -> text(main, R.id.tv_home_title).equals("科技园路8号阳光公寓3栋1502"));
    assertEquals("R1001", SpHelper.get("SHARED_CHOSEN_ROOM_ID", ""));
  }

  @Test
  public void pullToRefreshShowsPayTodayOverdueAndPaid() throws Exception {
    MainActivity main = openHome();
    ViewGroup swipe = main.findViewById(R.id.home_swipe_layout);

    // Due in half a day: the date reads as due today and the label below hides.
    server.set("rent_bills", "bill_id", "B3002", "bill_time", System.currentTimeMillis() + DAY / 2);
    pullDown(swipe);
    waitUntil(() -> text(main, R.id.tv_home_wait_to_pay_date).equals(main.getString(R.string.home_should_pay_today)));
    assertEquals(View.GONE, visibility(main, R.id.tv_home_pay_days_below));

    // A little over three days past due: "3天" with the within-limit label below.
    server.set("rent_bills", "bill_id", "B3002", "bill_time", System.currentTimeMillis() - 3 * DAY - 1000);
    pullDown(swipe);
    waitUntil(() -> text(main, R.id.tv_home_wait_to_pay_date).equals("3天"));
    assertEquals(main.getString(R.string.home_within_time_limit), text(main, R.id.tv_home_pay_days_below));

    // Status 2 with a new amount reads as paid: the days block hides, the amount updates and the
    // refresh spinner stops.
    server.set("rent_bills", "bill_id", "B3002", "status", "2");
    server.set("rent_bills", "bill_id", "B3002", "amount", 2650);
    pullDown(swipe);
    waitUntil(() -> text(main, R.id.tv_home_pay_status).equals("已支付"));
    assertEquals(View.GONE, visibility(main, R.id.rl_home_wait_to_date_wait));
    assertEquals("¥2650", text(main, R.id.tv_home_wait_to_pay_count));
    assertFalse(((SwipeRefreshLayout) swipe).isRefreshing());
  }

  @Test
  public void billDetailsExpandAndCollapse() {
    MainActivity main = openHome();
    RecyclerView details = main.findViewById(R.id.rv_home_pay_details);
    // The details link toggles the list; the seeded bill gives three rows, the second carrying a
    // fee of ¥150.
    click(main, R.id.tv_home_pay_details);
    assertEquals(View.VISIBLE, details.getVisibility());
    assertEquals(3, details.getChildCount());
    assertEquals("物业费：", ((TextView) details.getChildAt(1).findViewById(R.id.tv_home_fee_type)).getText().toString());
    assertEquals("¥150", ((TextView) details.getChildAt(1).findViewById(R.id.tv_home_fee_account)).getText().toString());
    click(main, R.id.tv_home_pay_details);
    assertEquals(View.GONE, details.getVisibility());
  }

  @Test
  public void stewardLabelAndGetKeyWithoutLocksDialTheSteward() {
    // Moving both locks to another lease leaves the room without locks, so the get-key button
    // turns into a call-steward button.
    server.set("locks", "lock_no", "LK8001", "lease_id", "L0");
    server.set("locks", "lock_no", "LK8002", "lease_id", "L0");
    MainActivity main = openHome();
    click(main, R.id.tv_home_steward);
    Intent dial = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    // The steward label and, below, that button both open the dialler with the steward's number.
    assertEquals("tel:13900000001", dial.getDataString());

    waitUntil(() -> text(main, R.id.btn_home_get_key).equals(main.getString(R.string.home_call_steward)));
    assertEquals(View.VISIBLE, visibility(main, R.id.tv_home_no_key));
    click(main, R.id.btn_home_get_key);
    dial = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:13900000001", dial.getDataString());
  }
}
