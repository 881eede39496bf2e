/*
 * Exercises repair orders. The life-service tab lists open orders with their status icons and a
 * floating add bar. The new-repair form fills its two dropdowns, its date and time dialogs, a
 * message and up to three photos, and then submits. The history screen groups finished orders by
 * month, and the form's checks fire one at a time in a fixed order. The static helpers lay out a
 * RecyclerView off screen, read labelled values, pick dropdown rows, answer the image picker and
 * confirm dialogs.
 */
package cn.pelmeno.plus.controllers.activity.lifeservice;

import static cn.pelmeno.plus.controllers.activity.lifeservice.ElectricChargeTest.lifeTab;
import static cn.pelmeno.plus.controllers.activity.lifeservice.ElectricChargeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;
import cn.pelmeno.plus.util.DateUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The open repair orders, a new repair request, and the finished ones. */
public class RepairsTest extends JobTest {

  /** The rows of a list, laid out. */
  static View row(RecyclerView list, int position) {
    // Measures with an exact width of 480 and a height spec of 0, which is UNSPECIFIED, so the
    // list takes its full content height and lays out every row; findViewByPosition can then
    // return any position, not only those on screen.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
    list.layout(0, 0, 480, list.getMeasuredHeight());
    return list.getLayoutManager().findViewByPosition(position);
  }

  static String right(View row, int id) {
    // Each field is an included widget whose value sits in its own widget_repair_value text view.
    return ((TextView) row.findViewById(id).findViewById(R.id.widget_repair_value)).getText().toString();
  }

  static int icon(View row) {
    // Returns the resource id the status drawable was created from, so icons are compared as ids
    // rather than as pixels.
    return shadowOf(((ImageView) row.findViewById(R.id.repair_status)).getDrawable()).getCreatedFromResId();
  }

  /**
   * Opens a dropdown of the form with one tap and taps the row with this name.
   */
  static void pick(Activity activity, int dropdown, String name) {
    click(activity, dropdown);
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    // The dropdown must open on the first tap; the application's newest popup is taken to be it.
    assertTrue(popup.isShowing());
    RecyclerView list = popup.getContentView().findViewById(R.id.rv_repairs_item_title);
    waitUntil(() -> list.getAdapter().getItemCount() > 0);
    // Rows are matched by exact text; when none matches, the AssertionError names the missing
    // item.
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      View row = row(list, i);
      if (name.equals(((TextView) row.findViewById(R.id.tv_life_service_repair_item)).getText().toString())) {
        row.performClick();
        return;
      }
    }
    throw new AssertionError(name + " not listed");
  }

  /** Returns one picked image file from the picker the activity started. */
  static void pickImage(Activity activity, String name) throws Exception {
    File image = new File(activity.getCacheDir(), name);
    Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
    // Answers the activity's latest started intent, taken to be the picker, with the file's URI.
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(image)));
  }

  static void ok(AlertDialog dialog) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling lets the click's follow-up, such as the next dialog, run before the caller reads it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void newRepairIsListedWhenTheTabReturns() throws Exception {
    server.set("repairs", "apply_id", "A7003", "status", "2");
    server.set("repairs", "apply_id", "A7004", "status", "4");
    MainActivity main = lifeTab();
    RecyclerView orders = main.findViewById(R.id.repair_recycle_view);
    waitUntil(() -> orders.getAdapter().getItemCount() == 4);
    // Every order is laid out, more than one screen holds, so that scrolling reaches them all.
    assertEquals(4, orders.getChildCount());
    View first = row(orders, 0);
    assertEquals("报修项目", ((TextView) first.findViewById(R.id.widget_repair_key)).getText().toString());
    assertEquals("水电", right(first, R.id.repair_type));
    // The first row shows the to-do icon and the second the in-progress one.
    assertEquals(R.mipmap.life_service_repair_status_todo, icon(first));
    assertEquals("空调不制冷", right(row(orders, 1), R.id.repair_des));
    assertEquals(R.mipmap.life_service_repair_status_doing, icon(row(orders, 1)));

    click(main, R.id.iv_life_service_new_repairs);
    NewRepairsActivity form = next(main, NewRepairsActivity.class);
    assertEquals(PHONE, text(form, R.id.et_life_service_reserved_phone));
    pick(form, R.id.ll_life_service_repair_item_select_1, "门窗");
    pick(form, R.id.ll_life_service_repair_item_select_2, "窗户关不严");
    click(form, R.id.ll_life_service_appointment_time);
    DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // The month in updateDate is zero-based, so 2 gives March and the form shows 2030-03-05.
    date.updateDate(2030, 2, 5);
    ok(date);
    TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
    time.updateTime(9, 7);
    // Confirming the date dialog opens the time dialog, and its 9:07 is written as 09:07 after the
    // date.
    ok(time);
    assertEquals("2030-03-05 09:07", text(form, R.id.tv_life_service_date));
    type(form, R.id.et_life_service_repairs_msg, "卧室窗户漏风");

    RecyclerView photos = form.findViewById(R.id.life_service_rv_img);
    // Each pass checks that the add button is still visible, picks one image and expects the count
    // to grow by one; after the third image the button is gone.
    for (int i = 1; i <= 3; i++) {
      assertEquals(View.VISIBLE, form.findViewById(R.id.iv_life_service_add_img_1).getVisibility());
      click(form, R.id.iv_life_service_add_img_1);
      pickImage(form, i + ".png");
      assertEquals(i, photos.getAdapter().getItemCount());
    }
    assertEquals(View.GONE, form.findViewById(R.id.iv_life_service_add_img_1).getVisibility());

    click(form, R.id.btn_life_service_submit);
    ok(dialog());
    waitUntil(form::isFinishing);
    click(main, R.id.main_title_home);
    click(main, R.id.main_title_life_service);
    // Switching to the home tab and back reloads the list, which now holds five orders, with the
    // new one at position 0.
    waitUntil(() -> orders.getAdapter().getItemCount() == 5);
    assertEquals(5, orders.getChildCount());
    View row = row(orders, 0);
    assertEquals("窗户关不严", right(row, R.id.repair_des));
    assertEquals("2030-03-05 09:07", right(row, R.id.repair_order_time));
    assertEquals("卧室窗户漏风", right(row, R.id.repair_leave_msg));
  }

  @Test
  public void historyMarksThisMonthAndEarlier() {
    MainActivity main = lifeTab();
    click(main, R.id.iv_life_service_repairs_history);
    RepairsHistoryActivity history = next(main, RepairsHistoryActivity.class);
    ListView list = history.findViewById(R.id.repair_history_list_view);
    waitUntil(() -> list.getAdapter().getCount() == 3);
    // The first row carries this month's header and the second the earlier header; the third, null
    // here, keeps its header invisible rather than gone.
    String[] headers = {history.getString(R.string.repair_history_time_now), history.getString(R.string.repair_history_time_ago), null};
    for (int i = 0; i < 3; i++) {
      View row = list.getChildAt(i);
      View header = row.findViewById(R.id.repair_month_layout);
      assertEquals(headers[i] == null ? View.INVISIBLE : View.VISIBLE, header.getVisibility());
      if (headers[i] != null) {
        assertEquals(headers[i], ((TextView) row.findViewById(R.id.repair_month_tv)).getText().toString());
      }
    }
    assertEquals(history.getString(R.string.life_service_repairs_closed),
        ((TextView) list.getChildAt(2).findViewById(R.id.tv_repairs_status)).getText().toString());

    // The split is local midnight of the 1st, also in a zone whose clock now reads early morning
    // east of UTC, or evening west of it.
    TimeZone zone = TimeZone.getDefault();
    // For example, at 11:00 UTC Kiritimati (UTC+14) reads 01:00 the next day, and at 08:00 UTC
    // Etc/GMT+12 (UTC-12) reads 20:00 the day before, so the local date can differ from the UTC
    // date.
    TimeZone.setDefault(TimeZone.getTimeZone(LocalTime.now(ZoneOffset.UTC).getHour() >= 10 ? "Pacific/Kiritimati" : "Etc/GMT+12"));
    try {
      assertEquals(ZonedDateTime.now().withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli(),
          DateUtils.getCurrentMonthStart());
    } finally {
      // The default zone is restored even when the assertion fails, so later tests keep their
      // zone.
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void floatingBarShowsOnceTheIconScrollsAway() {
    MainActivity main = lifeTab();
    RecyclerView orders = main.findViewById(R.id.repair_recycle_view);
    waitUntil(() -> orders.getAdapter().getItemCount() == 2);
    shadowOf(Looper.getMainLooper()).idle();
    View bar = main.findViewById(R.id.suspend_repair_layout);
    // Scrolling down 400 pixels moves the add icon out of view, which shows the floating bar;
    // scrolling back to 0 hides the bar again.
    main.findViewById(R.id.scroll_view).scrollTo(0, 400);
    assertEquals(View.VISIBLE, bar.getVisibility());
    click(main, R.id.suspend_iv_life_service_new_repairs);
    next(main, NewRepairsActivity.class);
    main.findViewById(R.id.scroll_view).scrollTo(0, 0);
    assertEquals(View.GONE, bar.getVisibility());
  }

  @Test
  public void formChecksItsFieldsInOrder() {
    signIn();
    NewRepairsActivity form = launch(NewRepairsActivity.class);
    click(form, R.id.btn_life_service_submit);
    assertEquals(form.getString(R.string.life_service_room_empty), toast());
    SpHelper.put("SHARED_CHOSEN_ROOM_ID", "R1001");
    click(form, R.id.ll_life_service_repair_item_select_2);
    // Opening the second dropdown before an item is chosen only shows a toast.
    assertEquals("请选择报修项", toast());
    click(form, R.id.btn_life_service_submit);
    assertEquals(form.getString(R.string.life_service_repair_item_empty), toast());
    pick(form, R.id.ll_life_service_repair_item_select_1, "水电");
    pick(form, R.id.ll_life_service_repair_item_select_2, "插座没电");
    // Another item puts the description back to the placeholder.
    pick(form, R.id.ll_life_service_repair_item_select_1, "家电");
    click(form, R.id.btn_life_service_submit);
    assertEquals(form.getString(R.string.life_service_repair_item_description_empty), toast());
    pick(form, R.id.ll_life_service_repair_item_select_2, "空调不制冷");
    click(form, R.id.btn_life_service_submit);
    assertEquals(form.getString(R.string.life_service_appoint_time_empty), toast());
    // The date is typed straight into the field, without the dialogs.
    type(form, R.id.tv_life_service_date, "2030-03-05 09:07");
    type(form, R.id.et_life_service_reserved_phone, "");
    click(form, R.id.btn_life_service_submit);
    assertEquals(form.getString(R.string.life_service_appoint_mobile_empty), toast());
    // A ten-digit number is refused as malformed, while the empty one was refused earlier as
    // missing.
    type(form, R.id.et_life_service_reserved_phone, "1380000000");
    click(form, R.id.btn_life_service_submit);
    assertEquals(form.getString(R.string.account_phone_no_is_error), toast());
    // No submit passed every check, so no confirmation dialog was ever shown.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }
}
