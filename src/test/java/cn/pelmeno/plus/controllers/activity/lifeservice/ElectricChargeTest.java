/*
 * Follows an electricity top-up from the life-service tab. Meter readings load for the chosen
 * room, and a meter opens the charge screen, where the degree count becomes money. A pay button
 * opens the detail screen with a QR image that can be saved, and a picked voucher image is
 * uploaded before payment is marked complete. The static helpers lifeTab, text and hasColor are
 * shared with the repair tests. External storage is mounted before each test so that saved images
 * land in the app's folder.
 */
package cn.pelmeno.plus.controllers.activity.lifeservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;
import cn.pelmeno.plus.controllers.fragment.LifeServiceFragment;
import cn.pelmeno.plus.model.bean.ElectricDegreeBean;
import cn.pelmeno.plus.util.helper.ImageSaver;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Electricity top-up, from the life-service tab's meters to the pay QR and its voucher. */
public class ElectricChargeTest extends JobTest {

  /**
   * Signs in, lets the home tab choose the first room (or keep the given room and lease) and opens
   * the life-service tab.
   */
  static MainActivity lifeTab(String... roomAndLease) {
    signIn();
    // Only exactly two arguments override the stored room and lease; any other count leaves the
    // choice to the home tab.
    if (roomAndLease.length == 2) {
      SpHelper.put("SHARED_CHOSEN_ROOM_ID", roomAndLease[0]);
      SpHelper.put("SHARED_CHOSEN_LEASE_ID", roomAndLease[1]);
    }
    MainActivity main = launch(MainActivity.class);
    // The tab is opened only once a lease id has been stored, either by the home tab or from the
    // arguments.
    waitUntil(() -> !SpHelper.get("SHARED_CHOSEN_LEASE_ID", "").isEmpty());
    click(main, R.id.main_title_life_service);
    return main;
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Before
  public void mountStorage() {
    // Mounted before ImageSaver picks its folder, which would else be /mnt/sdcard on the host.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  @Test
  public void chargeShowsQrSavesItUploadsVoucherAndCloses() throws Exception {
    MainActivity main = lifeTab();
    waitUntil(() -> "35.6".equals(text(main, R.id.electric_text_my_home))
        && "210.0".equals(text(main, R.id.electric_text_public_area)));
    assertEquals(View.GONE, main.findViewById(R.id.electric_no_bind).getVisibility());
    click(main, R.id.electric_layout_my_home);
    ElectricChargeActivity charge = next(main, ElectricChargeActivity.class);
    type(charge, R.id.electric_edit, "12");
    // On this fixture meter the money equals the typed degrees, 12 for 12.
    assertEquals("12", text(charge, R.id.electric_text_money_value));
    click(charge, R.id.electric_pay_ali);
    ElectricChargeDetailActivity detail = next(charge, ElectricChargeDetailActivity.class);
    assertEquals(detail.getString(R.string.charge_pay_tip2_ali), text(detail, R.id.pay_tip_2));
    ImageView qr = detail.findViewById(R.id.charge_qr_code);
    // The Alipay QR's modules are blue; the placeholder has none.
    waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable
        && hasColor(((BitmapDrawable) qr.getDrawable()).getBitmap(), 0xFF1677FF));

    click(detail, R.id.charge_download_qr);
    assertEquals(detail.getString(R.string.image_save_success), toast());
    // Only files whose names begin with IGOPLUS are counted, and exactly one non-empty file must
    // have been written.
    File[] saved = new File(ImageSaver.appStorageDir).listFiles((d, name) -> name.startsWith("IGOPLUS"));
    assertTrue(saved.length == 1 && saved[0].length() > 0);

    click(detail, R.id.charge_upload_img);
    File voucher = new File(detail.getCacheDir(), "voucher.png");
    Files.write(voucher.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
    // The picker started by the upload tap is answered with the cache file's URI as its result
    // data.
    shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(voucher)));
    assertEquals(detail.getString(R.string.upload_image_success), toast());
    // The upload the server received must match the picked file byte for byte.
    assertArrayEquals(Files.readAllBytes(voucher.toPath()), Files.readAllBytes(server.uploads().get(0)));

    click(detail, R.id.charge_pay_complete);
    assertTrue(detail.isFinishing() && charge.isFinishing());
    // The charge was applied: the tab shows the home meter's new degrees when the app opens again.
    MainActivity again = lifeTab();
    // A reading of 35.6 before and 12 degrees charged give the 47.6 expected now.
    waitUntil(() -> "47.6".equals(text(again, R.id.electric_text_my_home)));
  }

  @Test
  public void roomWithoutMetersOrOpenOrdersShowsHints() {
    MainActivity main = lifeTab();
    waitUntil(() -> "35.6".equals(text(main, R.id.electric_text_my_home)));
    // The home tab picks the room without meters; the tab reloads when it shows again.
    SpHelper.put("SHARED_CHOSEN_ROOM_ID", "R1002");
    SpHelper.put("SHARED_CHOSEN_LEASE_ID", "L2002");
    // The flag is set before switching away, so the reload runs on the reselect.
    LifeServiceFragment.needsRefresh = true;
    click(main, R.id.main_title_home);
    click(main, R.id.main_title_life_service);
    waitUntil(() -> main.findViewById(R.id.repair_null).getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, main.findViewById(R.id.electric_no_bind).getVisibility());
    click(main, R.id.electric_layout_my_home);
    // With no meters, a tap on the home meter only shows a toast and starts no charge screen.
    assertEquals(main.getString(R.string.electric_not_get_info), toast());
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void moneyIsDegreesTimesPriceAndAnEmptyCountIsRefused() {
    signIn();
    ElectricDegreeBean meter = new ElectricDegreeBean();
    meter.setWatch_no("WM6002");
    meter.setType("2");
    // A price of 3 times 12 typed degrees gives the 36 checked below.
    meter.setPrice("3");
    Bundle extras = new Bundle();
    extras.putSerializable("BUNDLE_ELECTRIC_BEAN", meter);
    extras.putString("BUNDLE_LEASE_ID", "L2001");
    ElectricChargeActivity charge = launch(ElectricChargeActivity.class, new Intent().putExtra("extra", extras));
    // Paying before any degrees are typed is refused with a toast and starts nothing.
    click(charge, R.id.electric_pay_wx);
    assertEquals(charge.getString(R.string.electric_input_degree), toast());
    assertNull(shadowOf(charge).getNextStartedActivity());
    type(charge, R.id.electric_edit, "12");
    assertEquals("36", text(charge, R.id.electric_text_money_value));
    click(charge, R.id.electric_pay_wx);
    ElectricChargeDetailActivity detail = next(charge, ElectricChargeDetailActivity.class);
    assertEquals(detail.getString(R.string.charge_pay_tip2_wx), text(detail, R.id.pay_tip_2));
  }

  @Test
  public void failedQrDownloadShowsItsMessage() {
    signIn();
    Bundle extras = new Bundle();
    // The test server does not serve this path, so the QR download fails.
    extras.putString("QR_CODE_URL", server.baseUrl() + "app/pay/no_such_image");
    ElectricChargeDetailActivity detail = launch(ElectricChargeDetailActivity.class, new Intent().putExtra("extra", extras));
    click(detail, R.id.charge_download_qr);
    assertEquals(detail.getString(R.string.qr_code_error), toast());
  }

  /**
   * Scans rows from top to bottom and returns at the first pixel equal to the colour, compared as
   * full ARGB ints; an empty bitmap gives false, and a miss costs width times height reads.
   */
  static boolean hasColor(Bitmap bitmap, int color) {
    for (int y = 0; y < bitmap.getHeight(); y++) {
      for (int x = 0; x < bitmap.getWidth(); x++) {
        if (bitmap.getPixel(x, y) == color) {
          return true;
        }
      }
    }
    return false;
  }
}
