package cn.pelmeno.plus.controllers.activity.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginActivity;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;

import org.junit.Test;

/** J2: the three guide pages and the last page's button. */
public class StartPageTest extends JobTest {

  /** Swipes to the page and checks where the picture and the dot indicator moved. */
  private static void swipe(StartPageActivity guide, int page, int picture, int dot) {
    ((ViewPager) guide.findViewById(R.id.viewPager_start_page)).setCurrentItem(page);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(picture, guide.findViewById(R.id.start_page_img).getScrollX());
    assertEquals(dot, guide.findViewById(R.id.start_page_dot_show).getScrollX());
  }

  @Test
  public void lastPageOpensLogin() {
    StartPageActivity guide = launch(StartPageActivity.class);
    ViewPager pager = guide.findViewById(R.id.viewPager_start_page);
    assertEquals(3, pager.getAdapter().getCount());
    swipe(guide, 1, guide.getResources().getDimensionPixelSize(R.dimen.page_two_computer),
        -guide.getResources().getDimensionPixelSize(R.dimen.page_two_dot));
    swipe(guide, 0, 0, 0);
    swipe(guide, 2, guide.getResources().getDimensionPixelSize(R.dimen.page_three_computer),
        -guide.getResources().getDimensionPixelSize(R.dimen.page_three_dot));
    click(guide, R.id.start_goplus);
    assertTrue(SpHelper.get("is_shown_launcher", false));
    next(guide, LoginActivity.class);
  }

  @Test
  public void lastPageOpensMainWhenSignedIn() {
    signIn();
    StartPageActivity guide = launch(StartPageActivity.class);
    ((ViewPager) guide.findViewById(R.id.viewPager_start_page)).setCurrentItem(2);
    waitUntil(() -> guide.findViewById(R.id.start_goplus) != null);
    click(guide, R.id.start_goplus);
    next(guide, MainActivity.class);
    assertTrue(guide.isFinishing());
  }
}
