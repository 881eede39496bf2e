/*
 * Drives the bills screen of a lease against the test server's fixtures. Rent bills and meter
 * bills load into two lists, a rent row's details open and close on a toggle, and a pull-down
 * refreshes both lists. Each test edits fixture records with server.set before or between loads,
 * so the next request the app sends sees the change. The screen is reached either from the home
 * tab or directly, with the lease id in the nested "extra" bundle.
 */
package cn.pelmeno.plus.controllers.activity.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** My bills: the rent bills with their fee details and the meter bills of a lease. */
public class MyBillActivityTest extends JobTest {

  /** 2023-11-15 12:06:40 UTC, the same day in every time zone from UTC-11 to UTC+11. */
  private static final long NOV_15 = 1_700_050_000_000L;

  /**
   * Reads the text of a child of a list row; the row must hold a TextView with that id.
   */
  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /**
   * Signs in first, then opens the bills screen for one lease; the lease id goes under
   * BUNDLE_LEASE_ID inside a bundle stored as the intent's "extra".
   */
  private static MyBillActivity open(String leaseId) {
    signIn();
    Bundle extras = new Bundle();
    extras.putString("BUNDLE_LEASE_ID", leaseId);
    return launch(MyBillActivity.class, new Intent().putExtra("extra", extras));
  }

  /** A tall phone, on which the meter bills start within the screen. */
  @Test
  @Config(qualifiers = "h900dp")
  public void renterBillListsRentAndMeterBills() throws Exception {
    // Both edits are made before the app loads anything, so the first list request already returns
    // the paid bill dated NOV_15 with amount 2680.
    server.set("rent_bills", "bill_id", "B3001", "bill_time", NOV_15);
    server.set("rent_bills", "bill_id", "B3001", "fact_amount", 2680);
    signIn();
    MainActivity main = launch(MainActivity.class);
    waitUntil(() -> ((TextView) main.findViewById(R.id.tv_home_title)).length() > 0);
    click(main, R.id.tv_home_renter_bill);
    MyBillActivity bills = next(main, MyBillActivity.class);
    RecyclerView rent = bills.findViewById(R.id.rv_home_rent_bill_list);
    RecyclerView meter = bills.findViewById(R.id.rv_home_electric_bill_list);
    waitUntil(() -> rent.getChildCount() == 2 && meter.getChildCount() == 2);

    View paid = rent.getChildAt(0);
    assertEquals("账单编号：RB2001-01", text(paid, R.id.tv_rent_item_id));
    assertEquals("已支付", text(paid, R.id.tv_rent_item_status));
    // The amount 2680 set above is shown with a currency sign and two decimals, as ¥2680.00, and
    // the NOV_15 time is shown as year.month.day in parentheses.
    assertEquals("¥2680.00", text(paid, R.id.tv_rent_item_money));
    assertEquals("：(2023.11.15)", text(paid, R.id.tv_rent_item_date));
    assertEquals("待支付", text(rent.getChildAt(1), R.id.tv_rent_item_status));
    assertEquals("¥2700.00", text(rent.getChildAt(1), R.id.tv_rent_item_money));

    assertEquals("120.50", text(meter.getChildAt(0), R.id.tv_electric_bill_item_sum));
    assertEquals("已支付", text(meter.getChildAt(0), R.id.tv_electric_bill_item_status));
    // The second meter row shows the same amount, 97.50, bare in its sum field and with a currency
    // sign in its money field.
    assertEquals("97.50", text(meter.getChildAt(1), R.id.tv_electric_bill_item_sum));
    assertEquals("¥97.50", text(meter.getChildAt(1), R.id.tv_electric_bill_item_money));
    assertEquals(View.GONE, bills.findViewById(R.id.home_no_elec_bill).getVisibility());

    // The toggle loads the fee details once, then only shows and hides them.
    RecyclerView details = paid.findViewById(R.id.rv_rent_item_details);
    paid.findViewById(R.id.tv_rent_item_details).performClick();
    waitUntil(() -> details.getChildCount() == 3);
    assertEquals("物业费：", text(details.getChildAt(1), R.id.tv_home_fee_type));
    assertEquals("¥150.00", text(details.getChildAt(1), R.id.tv_home_fee_account));
    // The fixture's details are emptied after the first load; if the later reopen fetched them
    // again, the list would drop to zero rows instead of three.
    server.set("rent_bills", "bill_id", "B3001", "details", new ArrayList<>());
    paid.findViewById(R.id.tv_rent_item_details).performClick();
    assertEquals(View.GONE, details.getVisibility());
    paid.findViewById(R.id.tv_rent_item_details).performClick();
    // A request posted after the click is answered after any reload the click would have sent.
    post("app/bill/rent_list.do", Collections.singletonMap("lease_id", "L2001"));
    assertEquals(View.VISIBLE, details.getVisibility());
    assertEquals(3, details.getChildCount());

    // With both bills' details open the page is longer than the screen; every meter bill is laid out.
    // Each row opens on its own first tap.
    View owed = rent.getChildAt(1);
    // One tap on the owed row's toggle opens it, although another row's details are already open.
    owed.findViewById(R.id.tv_rent_item_details).performClick();
    waitUntil(() -> ((RecyclerView) owed.findViewById(R.id.rv_rent_item_details)).getChildCount() == 3);
    assertEquals(2, meter.getChildCount());

    // After a refresh without the paid bill, the open row now showing the owed bill starts closed.
    owed.findViewById(R.id.tv_rent_item_details).performClick();
    // Moving bill B3001 to another lease drops it from this lease's list on the next load.
    server.set("rent_bills", "bill_id", "B3001", "lease_id", "L2002");
    pullDown((ViewGroup) bills.findViewById(R.id.my_bill_swipe_layout));
    waitUntil(() -> rent.getChildCount() == 1);
    assertEquals("待支付", text(rent.getChildAt(0), R.id.tv_rent_item_status));
    assertEquals(View.GONE, rent.getChildAt(0).findViewById(R.id.rv_rent_item_details).getVisibility());
  }

  @Test
  public void leaseWithoutMeterBillsShowsNoBillViewUntilPullToRefreshFindsOne() throws Exception {
    // Lease L2002 starts with one rent bill and no meter bill, so the no-bill view shows.
    MyBillActivity bills = open("L2002");
    View noBill = bills.findViewById(R.id.home_no_elec_bill);
    RecyclerView rent = bills.findViewById(R.id.rv_home_rent_bill_list);
    waitUntil(() -> noBill.getVisibility() == View.VISIBLE && rent.getChildCount() == 1);

    server.set("meter_bills", "bill_id", "M3102", "lease_id", "L2002");
    pullDown((ViewGroup) bills.findViewById(R.id.my_bill_swipe_layout));
    waitUntil(() -> noBill.getVisibility() == View.GONE);
    assertEquals(1, ((RecyclerView) bills.findViewById(R.id.rv_home_electric_bill_list)).getChildCount());

    // Settled away again: the no-bill view shows and the old row goes.
    server.set("meter_bills", "bill_id", "M3102", "lease_id", "L2001");
    // Moving the meter bill back to L2001 empties this lease's meter list again.
    pullDown((ViewGroup) bills.findViewById(R.id.my_bill_swipe_layout));
    waitUntil(() -> noBill.getVisibility() == View.VISIBLE);
    assertEquals(0, ((RecyclerView) bills.findViewById(R.id.rv_home_electric_bill_list)).getChildCount());
  }

  @Test
  public void leaseTheServerRefusesShowsItsMessageAndNoBills() {
    MyBillActivity bills = open("L9999");
    // The toast carries the server's refusal text, while both lists stay empty.
    assertEquals("房间信息已失效", toast());
    waitUntil(() -> bills.findViewById(R.id.home_no_elec_bill).getVisibility() == View.VISIBLE);
    assertEquals(0, ((RecyclerView) bills.findViewById(R.id.rv_home_rent_bill_list)).getChildCount());
  }
}
