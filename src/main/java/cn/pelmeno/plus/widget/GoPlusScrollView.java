/*
 * ScrollView that passes each scroll position change on to one optional listener. The listener
 * gets the view together with the new and old offsets.
 */
package cn.pelmeno.plus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class GoPlusScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener = null;

    public GoPlusScrollView(Context context) {
        super(context);
    }

    public GoPlusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoPlusScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Called after the superclass has handled the change; with no listener set, scrolling
        // behaves as a plain ScrollView. Setting a new listener replaces the old one, and null
        // turns reporting off.
        if (scrollViewListener != null) {
            scrollViewListener.onScrolled(this, x, y, oldx, oldy);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public interface ScrollViewListener {
        void onScrolled(GoPlusScrollView scrollView,
                        int x, int y, int oldx, int oldy);
    }
}
