/*
 * Tests the about screen reached from the Me tab. The shown version ends in V1.0, and the update
 * check offers a newer version whose dialog either opens the download page or is cancelled. With
 * an installed version code of 2, the check reports the latest version instead.
 */
package cn.pelmeno.plus.controllers.activity.me;

import static cn.pelmeno.plus.controllers.fragment.MeFragmentTest.openMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;

import org.junit.Test;

/** The version shown, the update check and the download page. */
public class AboutGoPlusTest extends JobTest {

  private static AboutGoPlusActivity openAbout() {
    MainActivity main = openMe();
    click(main, R.id.civ_me_about_go_plus);
    return next(main, AboutGoPlusActivity.class);
  }

  @Test
  public void newerVersionOpensDownloadPage() {
    AboutGoPlusActivity about = openAbout();
    String shown = ((TextView) about.findViewById(R.id.tv_me_version_name)).getText().toString();
    // Only the last four characters are compared, so any label before the version is ignored.
    assertEquals("V1.0", shown.substring(shown.length() - 4));
    click(about, R.id.btn_me_update_check);
    dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    DownloadActivity download = next(about, DownloadActivity.class);
    // The download page loads the server's download URL for this package id.
    assertEquals(server.baseUrl() + "system/app/download?app_id=cn.pelmeno.plus",
        shadowOf((WebView) download.findViewById(R.id.web_view)).getLastLoadedUrl());
  }

  @Test
  public void updateDialogCancelOpensNothing() {
    AboutGoPlusActivity about = openAbout();
    click(about, R.id.btn_me_update_check);
    AlertDialog dialog = dialog();
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    assertFalse(dialog.isShowing());
    assertNull(shadowOf(about).getNextStartedActivity());
  }

  @Test
  public void sameVersionIsLatest() {
    MainActivity main = openMe();
    // The installed version code is raised through the package manager shadow before the about
    // screen opens.
    shadowOf(main.getPackageManager())
        .getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
    click(main, R.id.civ_me_about_go_plus);
    AboutGoPlusActivity about = next(main, AboutGoPlusActivity.class);
    click(about, R.id.btn_me_update_check);
    assertEquals(about.getString(R.string.me_update_check_latest_new), toast());
  }
}
