/*
 * ListView that measures to the full height of all its rows, so it can sit inside a ScrollView
 * without a scroll area of its own.
 */
package cn.pelmeno.plus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListScrollView extends ListView {
	
	public ListScrollView(Context context) {
		super(context);
	}
	
	public ListScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 重写该方法，达到使ListView适应ScrollView的效果
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the list take as much height as its rows need. Shifting by
		// 2 keeps the size within the bits MeasureSpec leaves for size, as the top two bits hold
		// the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
}
