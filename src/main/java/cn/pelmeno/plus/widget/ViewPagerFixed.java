/*
 * ViewPager whose touch handling absorbs IllegalArgumentException. Both touch entry points call
 * the ViewPager implementation; if it throws that exception, they print the stack trace and return
 * false instead of passing the exception on.
 */
package cn.pelmeno.plus.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 处理触摸事件时忽略 IllegalArgumentException 的 ViewPager
 */

public class ViewPagerFixed extends ViewPager {


    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If the call throws, false is returned, so the event is not intercepted and the children
        // still receive it.
        boolean ret = false;
        try {
            ret = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException  e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On an exception, false reports the event as not consumed by the pager.
        boolean ret = false;
        try {
            ret = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
