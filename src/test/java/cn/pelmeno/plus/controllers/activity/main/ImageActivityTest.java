/*
 * Checks the image viewer opened with three server image URLs and a start index. The pager starts
 * at that index, and the dot indicator enables only the current page's dot. A single tap on the
 * picture closes the viewer, and so does the back key.
 */
package cn.pelmeno.plus.controllers.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.pelmeno.plus.JobTest;
import cn.pelmeno.plus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The image viewer, started with the "extra" bundle srcList/srcItem. */
public class ImageActivityTest extends JobTest {

  private static ImageActivity open(int item) {
    Bundle extra = new Bundle();
    // The list is wrapped in an ArrayList because putStringArrayList takes one; the start index
    // goes under srcItem.
    extra.putStringArrayList("srcList", new ArrayList<>(Arrays.asList(
        server.baseUrl() + "a.png", server.baseUrl() + "b.png", server.baseUrl() + "c.png")));
    extra.putInt("srcItem", item);
    return launch(ImageActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("extra", extra));
  }

  private static void assertDot(ImageActivity image, int selected) {
    ViewGroup dots = image.findViewById(R.id.indicator);
    assertEquals(3, dots.getChildCount());
    for (int i = 0; i < 3; i++) {
      // Exactly one of the three dots is enabled: the one at the selected index.
      assertEquals(i == selected, dots.getChildAt(i).isEnabled());
    }
  }

  @Test
  public void pagesAndDotsFollowAndTapCloses() {
    ImageActivity image = open(1);
    ViewPager pager = image.findViewById(R.id.image_view_pager);
    assertEquals(3, pager.getAdapter().getCount());
    assertEquals(1, pager.getCurrentItem());
    assertDot(image, 1);
    pager.setCurrentItem(2);
    assertDot(image, 2);
    // One second of main-looper time passes before the tap, so pending work runs first.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
    // A down and an up at the same point and time make a tap at the pager's centre.
    pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    waitUntil(image::isFinishing);
  }

  @Test
  public void backCloses() {
    ImageActivity image = open(0);
    assertDot(image, 0);
    assertFalse(image.isFinishing());
    // Both halves of the key press are sent, and the viewer is finishing after the up.
    image.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    image.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(image.isFinishing());
  }
}
