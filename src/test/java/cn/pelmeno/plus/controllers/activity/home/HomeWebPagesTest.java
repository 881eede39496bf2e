/*
 * Tests of the two web pages opened from the home tab: which URL each loads, the session cookies
 * for the contract page, and JavaScript on the lock page.
 */
package cn.pelmeno.plus.controllers.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;

import org.junit.Test;

/** The contract page and the lock introduction page opened from the home tab. */
public class HomeWebPagesTest extends JobTest {

  private static MainActivity openHome() {
    signIn();
    MainActivity main = launch(MainActivity.class);
    // A non-empty home title shows the home data has arrived, so the tabs' contents are in place.
    waitUntil(() -> ((TextView) main.findViewById(R.id.tv_home_title)).length() > 0);
    return main;
  }

  @Test
  public void contractIconLoadsRoomContractWithSessionCookies() {
    MainActivity main = openHome();
    click(main, R.id.iv_home_contract);
    ContractDetailsActivity contract = next(main, ContractDetailsActivity.class);
    String url = shadowOf((WebView) contract.findViewById(R.id.wb_contract)).getLastLoadedUrl();
    // The URL carries the seeded lease's region, address and lease id, each URI-encoded.
    assertEquals("https://app.homerent.example/h5_contractInfo.html?region_name=" + android.net.Uri.encode("深圳市南山区")
        + "&address=" + android.net.Uri.encode("科技园路8号阳光公寓3栋1502") + "&lease_id=L2001", url);
    // The cookies must be set for this exact URL so the page receives the session; the cookie
    // string is the failure message.
    String cookies = CookieManager.getInstance().getCookie(url);
    assertTrue(cookies, cookies.contains("gj_uid=U10001"));
    assertTrue(cookies, cookies.contains("gj_token=" + LoginManager.getLastToken()));
  }

  @Test
  public void lockIntroductionLoadsItsPageWithJavaScript() {
    MainActivity main = openHome();
    click(main, R.id.tv_lock_introduction);
    LockIntroductionActivity intro = next(main, LockIntroductionActivity.class);
    WebView page = intro.findViewById(R.id.wb_lock_introduce);
    assertEquals("https://app.example/h5_lockInstruction.html", shadowOf(page).getLastLoadedUrl());
    // The page only works with JavaScript on, so the setting is checked too.
    assertTrue(page.getSettings().getJavaScriptEnabled());
  }
}
