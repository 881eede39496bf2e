/*
 * Builds a key/value row. The constructor inflates a layout into this LinearLayout and fills its
 * two TextViews from the keyText and valueText XML attributes. The setters later replace either
 * text, or set its colour from a colour resource id, and each one checks that its TextView was
 * found in the layout.
 */
package cn.pelmeno.plus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmeno.plus.R;

/**
 * 维修工单自定义view
 */

public class RepairOrderView extends LinearLayout{
    private ViewGroup container;
    private TextView valueView,keyView;
    /**
     * Only an AttributeSet constructor exists, so creating the view in code needs an AttributeSet.
     */
    public RepairOrderView(Context context, AttributeSet attrs){
        super(context,attrs);
        // With attachToRoot set to true, inflate returns the root, so container is this view
        // itself.
        container = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.widget_repair_view,this,true);
        initView(context,attrs);
    }

    private void initView(Context context,AttributeSet attrs){
        // A missing attribute gives null, which shows as empty.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.repairView);
        // Both lookups return null if the inflated layout lacks these ids, and the setters guard
        // against that case.
        keyView = (TextView)container.findViewById(R.id.widget_repair_key);
        valueView = (TextView)container.findViewById(R.id.widget_repair_value);
        String key = typedArray.getString(R.styleable.repairView_keyText);
        String value = typedArray.getString(R.styleable.repairView_valueText);
        keyView.setText(key);
        valueView.setText(value);
        typedArray.recycle();
    }

    //设置左边TextView 字体颜色
    private void setLeftTextColor(@ColorRes int color) {
        // Takes a colour resource id, not a colour value; getColor resolves it against the current
        // resources.
        if (keyView != null) {
            keyView.setTextColor(getResources().getColor(color));
        }
    }

    //设置右边TextView 字体颜色
    private void setRightTextColor(@ColorRes int color) {
        // The argument is likewise a resource id, resolved to a colour before it is applied.
        if (valueView != null) {
            valueView.setTextColor(getResources().getColor(color));
        }
    }

    /**
     * 设置左边TextView 文本
     */
    public void setLeftText(String leftText) {
        if (keyView != null) {
            keyView.setText(leftText);
        }
    }

    public void setRightText(String rightText) {
        // A null argument clears the text shown on the right.
        if (valueView != null) {
            valueView.setText(rightText);
        }
    }

}
