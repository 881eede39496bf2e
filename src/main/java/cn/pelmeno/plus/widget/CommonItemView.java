/*
 * Compound row view that inflates common_item_layout into itself and fills it from the commonView
 * attributes: a left image and text, a centre that is either a text or an editable field, and a
 * right image and text. The only constructor takes an AttributeSet, so the view is built from XML
 * or with explicit attributes. Child views are looked up once and kept in fields. The getters hand
 * those children out so callers can change them later, and the setters cover common text, colour
 * and image updates.
 */
package cn.pelmeno.plus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelmeno.plus.R;

public class CommonItemView extends LinearLayout {

    private TextView leftText;
    private TextView centerText;
    private EditText centerEdit;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView rightText;
    private ViewGroup container;

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, inflate returns the root passed in, so container is this view
        // itself and the children are added directly to it.
        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.common_item_layout, this, true);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.commonView);
        leftText = (TextView) container.findViewById(R.id.common_left_text);
        leftImage = (ImageView) container.findViewById(R.id.common_left_image);
        centerText = (TextView) container.findViewById(R.id.common_center_text);
        rightImage = (ImageView) container.findViewById(R.id.common_right_image);
        rightText = (TextView) container.findViewById(R.id.common_right_text);
        centerEdit = (EditText) container.findViewById(R.id.common_center_edit);

        Drawable leftSrc = typeArray.getDrawable(R.styleable.commonView_leftSrc);
        // These locals shadow the view fields of the same names, which is why the view assignments
        // below go through this.
        String leftText = typeArray.getString(R.styleable.commonView_leftText);
        String centerText = typeArray.getString(R.styleable.commonView_centerText);
        Drawable rightSrc = typeArray.getDrawable(R.styleable.commonView_rightSrc);
        String rightText = typeArray.getString(R.styleable.commonView_rightText);
        // Defaults when an attribute is absent: right text hidden, right image shown, edit mode
        // off.
        boolean showRightText = typeArray.getBoolean(R.styleable.commonView_isShowRightText, false);
        boolean showRightImage = typeArray.getBoolean(R.styleable.commonView_isShowRightImage, true);
        boolean centerEditMode = typeArray.getBoolean(R.styleable.commonView_isEditMode, false);

        // An absent drawable or string attribute reads as null, which leaves that image or text
        // empty rather than keeping any layout default.
        leftImage.setImageDrawable(leftSrc);
        this.leftText.setText(leftText);
        this.centerText.setText(centerText);
        rightImage.setImageDrawable(rightSrc);
        this.rightText.setText(rightText);

        rightImage.setVisibility(showRightImage ? View.VISIBLE : View.GONE);
        this.rightText.setVisibility(showRightText ? View.VISIBLE : View.GONE);

        // Edit mode shows the EditText in place of the centre TextView; the other branch does the
        // reverse, so exactly one of the two is visible.
        if (centerEditMode) {
            centerEdit.setVisibility(View.VISIBLE);
            this.centerText.setVisibility(View.GONE);

            String hint = typeArray.getString(R.styleable.commonView_editHint);
            centerEdit.setHint(hint);

            // A length of 0, the default, adds no limit. E.g. editMaxLength 11 installs
            // LengthFilter(11), capping input at 11 characters; setFilters replaces any filters
            // the layout already set.
            int maxLength = typeArray.getInt(R.styleable.commonView_editMaxLength, 0);
            if (maxLength != 0) {
                InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
                centerEdit.setFilters(filters);
            }
        } else {
            centerEdit.setVisibility(View.GONE);
            this.centerText.setVisibility(View.VISIBLE);
        }

        // Kept after the hint and length reads, since those use the array inside the edit-mode
        // branch.
        typeArray.recycle();
    }

    public EditText getCenterEdit() {
        return centerEdit;
    }

    public TextView getCenterTextView() {
        return centerText;
    }

    public ImageView getLeftImageView() {
        return leftImage;
    }

    public TextView getLeftTextView() {
        return leftText;
    }

    public ImageView getRightImageView() {
        return rightImage;
    }

    public TextView getRightText() {
        return rightText;
    }

    public void setCenterText(String text) {
        this.centerText.setText(text);
    }

    /**
     * The argument is a colour resource id resolved through Resources.getColor, not an ARGB value;
     * an id that is not a colour resource makes that lookup throw.
     */
    public void setCenterTextColor(int color) {
        this.centerText.setTextColor(getResources().getColor(color));
    }

    public void setLeftImage(int res) {
        this.leftImage.setImageResource(res);
    }

    public void setLeftText(String text) {
        this.leftText.setText(text);
    }

    public void setLeftTextColor(int color) {
        this.leftText.setTextColor(getResources().getColor(color));
    }

    public void setRightImage(int res) {
        this.rightImage.setImageResource(res);
    }
}
