/*
 * Walks the three guide pages. Each swipe checks how far the picture and the dot indicator scroll,
 * renders the whole window into a bitmap and compares pixel colours, so every page's picture and
 * the highlighted dot are checked as drawn. The last page's button stores the guide-seen flag and
 * opens login, or the main screen when signed in.
 */
package cn.pelmeno.plus.controllers.activity.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginActivity;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The three guide pages and the last page's button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPageTest extends JobTest {

  /** The colour drawn at the centre of the view on the screen. */
  private static int colourAt(Bitmap screen, View view) {
    // Window coordinates match bitmap coordinates because the bitmap is drawn from the decor view;
    // for example, a 40 by 20 view at (100, 300) is sampled at (120, 310).
    int[] at = new int[2];
    view.getLocationInWindow(at);
    return screen.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
  }

  /**
   * Swipes to the page and checks where the picture and the dot indicator moved: the page's own
   * dot is orange, the others grey. Returns the colour that the picture shows.
   */
  private static int swipe(StartPageActivity guide, int page, int picture, int dot) {
    ((ViewPager) guide.findViewById(R.id.viewPager_start_page)).setCurrentItem(page);
    shadowOf(Looper.getMainLooper()).idle();
    // The scroll offsets are checked before drawing: page 0 expects 0 for both, and later pages
    // expect a positive picture offset and a negative dot offset taken from dimension resources.
    assertEquals(picture, guide.findViewById(R.id.start_page_img).getScrollX());
    assertEquals(dot, guide.findViewById(R.id.start_page_dot_show).getScrollX());
    View root = guide.getWindow().getDecorView();
    Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(screen));
    ViewGroup dots = (ViewGroup) guide.findViewById(R.id.start_page_dot_show).getParent();
    // Only the first three children of the indicator's parent are taken as dots; the current one
    // must match the orange colour resource and the others opaque grey.
    for (int i = 0; i < 3; i++) {
      assertEquals(i == page ? guide.getColor(R.color.account_text_color_orange) : 0xFFCCCCCC,
          colourAt(screen, dots.getChildAt(i)));
    }
    return colourAt(screen, guide.findViewById(R.id.start_page_img));
  }

  @Test
  public void lastPageOpensLogin() {
    StartPageActivity guide = launch(StartPageActivity.class);
    ViewPager pager = guide.findViewById(R.id.viewPager_start_page);
    assertEquals(3, pager.getAdapter().getCount());
    int second = swipe(guide, 1, guide.getResources().getDimensionPixelSize(R.dimen.page_two_computer),
        -guide.getResources().getDimensionPixelSize(R.dimen.page_two_dot));
    // Pages are visited in the order 1, 0, 2, so going back to page 0 also shows that the offsets
    // return to zero.
    int first = swipe(guide, 0, 0, 0);
    int third = swipe(guide, 2, guide.getResources().getDimensionPixelSize(R.dimen.page_three_computer),
        -guide.getResources().getDimensionPixelSize(R.dimen.page_three_dot));
    // Each page shows a picture of its own, on the white page.
    assertEquals(4, new HashSet<>(Arrays.asList(first, second, third, Color.WHITE)).size());
    click(guide, R.id.start_goplus);
    assertTrue(SpHelper.get("is_shown_launcher", false));
    next(guide, LoginActivity.class);
  }

  @Test
  public void lastPageOpensMainWhenSignedIn() {
    signIn();
    StartPageActivity guide = launch(StartPageActivity.class);
    ((ViewPager) guide.findViewById(R.id.viewPager_start_page)).setCurrentItem(2);
    // The button is looked up only once the last page's view exists.
    waitUntil(() -> guide.findViewById(R.id.start_goplus) != null);
    click(guide, R.id.start_goplus);
    next(guide, MainActivity.class);
    assertTrue(guide.isFinishing());
  }
}
