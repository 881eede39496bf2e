/*
 * Custom View that collects a fixed number of digits without an EditText. A touch opens the soft
 * keyboard; digit, delete and enter presses arrive through an OnKeyListener, and each digit is
 * stored in its own slot of passwords, with cursorPosition marking the next free slot. onMeasure
 * sizes the row of slots from boxSize, boxSpacing and passwordLength, or derives boxSize from an
 * exact width, and onSizeChanged then derives the text and cursor sizes from boxSize. onDraw
 * paints underlines, rectangles or circles, then a blinking cursor, then the digits or mask
 * characters, while a Timer started on attach toggles the blink. A PasswordListener hears each
 * added or removed digit, the filling of the last slot and enter presses.
 */
package cn.pelmeno.plus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import cn.pelmeno.plus.R;

public class PasswordView extends View {

    /**
     * When cipherEnabled, this is drawn instead of the digit; it is static, so all instances share
     * it.
     */
    private static String maskChar = "*";
    /**
     * dpToPx works in this initializer because field initializers run after the View constructor
     * has set the context; an EXACTLY width spec later replaces this 30dp boxSize.
     */
    private int boxSize = dpToPx(30), boxSpacing, borderWidth, borderColor, cursorWidth, cursorColor;
    /**
     * cursorPosition ranges from 0 to passwordLength; textSize and cursorLength stay 0 until
     * onSizeChanged sets them.
     */
    private int passwordLength, textSize, cursorPosition, cursorLength;
    private long cursorBlinkInterval;
    private InputMethodManager inputMethodManager;
    private String[] passwords;
    private Mode mode;
    private Paint paint;
    private Timer blinkTimer;
    private TimerTask blinkTask;
    /**
     * full becomes true when cursorPosition reaches passwordLength, and cursorVisible flips on
     * every blink tick.
     */
    private boolean cipherEnabled, cursorEnabled, cursorVisible, full;
    private PasswordListener passwordListener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * Rounds to the nearest pixel: 30dp at density 2.0 gives 60.5, which truncates to 60.
     */
    private int dpToPx(float dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Puts str in the next free slot and advances the cursor; filling the last slot sets full and
     * reports the joined digits via onPasswordFull. It returns str, or null when no slot was free,
     * so the caller skips onPasswordChanged. For example, with length 4 and the cursor at 3, the
     * digit goes into passwords[3], the cursor becomes 4 and full is set.
     */
    private String addChar(String str) {
        if (cursorPosition < passwordLength) {
            passwords[cursorPosition] = str;
            cursorPosition += 1;
            if (cursorPosition == passwordLength) {
                full = true;
                if (passwordListener != null)
                    passwordListener.onPasswordFull(getPassword());
            }
        } else {
            str = null;
        }
        return str;
    }

    /**
     * Runs at the end of readAttributes, so paint exists before any draw. Focus in touch mode lets
     * the view receive key events from the soft keyboard.
     */
    private void init() {
        setFocusableInTouchMode(true);
        setOnKeyListener(new InputKeyListener());
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Centres each non-empty slot's text in its box: x is the slot's left edge plus half of
     * boxSize. The two branches share the same x and differ only in the string drawn.
     */
    private void drawPasswords(Canvas canvas, Paint paint) {
        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);

        Rect bounds = new Rect();
        canvas.getClipBounds(bounds);
        int cHeight = bounds.height();
        // bounds is reused, so from here on it holds the mask glyph's bounds rather than the clip.
        paint.getTextBounds(maskChar, 0, maskChar.length(), bounds);
        // For example, a clip height of 60, a glyph height of 20, a glyph bottom of 0 and no
        // padding give a baseline at 40, which centres the glyph vertically.
        float x, y = cHeight / 2f + bounds.height() / 2f - bounds.bottom - getPaddingTop() - getPaddingBottom();

        for (int i = 0; i < passwords.length; i++) {
            if (!TextUtils.isEmpty(passwords[i])) {
                if (cipherEnabled) {
                    x = getPaddingLeft() + boxSize / 2 + (boxSize + boxSpacing) * i;
                    canvas.drawText(maskChar, x, getPaddingTop() + y, paint);
                } else {
                    x = getPaddingLeft() + boxSize / 2 + (boxSize + boxSpacing) * i;
                    canvas.drawText(passwords[i], x, getPaddingTop() + y, paint);
                }
            }
        }
    }

    /**
     * Indices below are positions within R.styleable.PasswordView. Defaults are underline mode, 4
     * digits, 500 ms blink and a 3dp border. passwords is sized here from passwordLength, and
     * drawing, key handling and getPassword all index into it.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PasswordView);
        // fromValue throws IllegalArgumentException for any attribute value other than 0, 1 or 2.
        mode = Mode.fromValue(typedArray.getInteger(R.styleable.PasswordView_mode, Mode.UNDERLINE.getValue()));
        passwordLength = typedArray.getInteger(R.styleable.PasswordView_passwordLength, 4);
        cursorBlinkInterval = typedArray.getInteger(R.styleable.PasswordView_cursorDuration, 500);
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.PasswordView_borderStrokeWidth, dpToPx(3));
        borderColor = typedArray.getColor(R.styleable.PasswordView_borderColor, Color.BLACK);
        cursorColor = typedArray.getColor(R.styleable.PasswordView_cursorColor, Color.GRAY);
        cursorEnabled = typedArray.getBoolean(R.styleable.PasswordView_cursorEnabled, true);
        // Underline and circle modes default to 14dp between slots; rectangle mode defaults to 0,
        // so its boxes touch.
        if (mode == Mode.UNDERLINE || mode == Mode.CIRCLE)
            boxSpacing = typedArray.getDimensionPixelSize(R.styleable.PasswordView_passwordSpacing, dpToPx(14));
        else
            boxSpacing = typedArray.getDimensionPixelSize(R.styleable.PasswordView_passwordSpacing, 0);

        cipherEnabled = typedArray.getBoolean(R.styleable.PasswordView_cipherEnabled, true);
        typedArray.recycle();
        // Every slot starts as null until a digit arrives.
        passwords = new String[passwordLength];
        init();
    }

    /**
     * Clears the slot before the cursor, steps the cursor back and returns the removed digit. At
     * cursor 0 it clears slot 0 without moving. full is always reset because a slot is now free.
     * For example, at cursor 4 of 4, passwords[3] is cleared and the cursor becomes 3.
     */
    private String deleteChar() {
        String str;
        if (cursorPosition > 0) {
            str = passwords[cursorPosition - 1];
            passwords[cursorPosition - 1] = null;
            cursorPosition -= 1;
        } else if (cursorPosition == 0) {
            str = passwords[cursorPosition];
            passwords[cursorPosition] = null;
        } else {
            str = null;
        }
        full = false;
        return str;
    }

    /**
     * Draws a vertical line cursorLength tall, centred in the slot at cursorPosition. It appears
     * only in blink phases where cursorVisible is false, the cursor is enabled, the view has focus
     * and a slot is free; the last condition keeps x from pointing past the final slot.
     */
    private void drawCursor(Canvas canvas, Paint paint) {
        paint.setColor(cursorColor);
        paint.setStrokeWidth(cursorWidth);
        paint.setStyle(Paint.Style.FILL);
        if (!cursorVisible && cursorEnabled && !full && hasFocus()) {
            // With boxSize 60, spacing 14, the cursor at 2 and no padding, x = 30 + 74 * 2 = 178
            // and the line runs from y 15 to y 45.
            canvas.drawLine(
                    getPaddingLeft() + boxSize / 2 + (boxSize + boxSpacing) * cursorPosition,
                    getPaddingTop() + (boxSize - cursorLength) / 2,
                    getPaddingLeft() + boxSize / 2 + (boxSize + boxSpacing) * cursorPosition,
                    getPaddingTop() + (boxSize + cursorLength) / 2,
                    paint
            );
        }
    }

    /**
     * Outlines the current slot's circle in cursorColor; onDraw calls it only in circle mode while
     * the view is focused and not full, so it does not blink.
     */
    private void drawCursorCircle(Canvas canvas, Paint paint) {
        paint.setColor(cursorColor); // border
        // A stroke width of 0 draws a hairline one pixel wide at any scale.
        paint.setStrokeWidth(0); // border width
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(
                (float) (getPaddingLeft() + boxSize * 0.5 + (boxSize + boxSpacing) * cursorPosition),
                (float) (getPaddingTop() + boxSize * 0.5),
                (float) (boxSize * 0.5),
                paint
        );
    }

    /**
     * Draws one borderWidth-thick line along the bottom edge of each slot, at y = paddingTop +
     * boxSize.
     */
    private void drawUnderlines(Canvas canvas, Paint paint) {
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < passwordLength; i++) {
            canvas.drawLine(
                    getPaddingLeft() + (boxSize + boxSpacing) * i,
                    getPaddingTop() + boxSize,
                    getPaddingLeft() + (boxSize + boxSpacing) * i + boxSize,
                    getPaddingTop() + boxSize,
                    paint
            );
        }
    }

    /**
     * Draws one hairline square of side boxSize per slot, each stepping boxSize + boxSpacing to
     * the right.
     */
    private void drawRectBoxes(Canvas canvas, Paint paint) {
        paint.setColor(borderColor); // border
        paint.setStrokeWidth(0); // border width
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < passwordLength; i++) {
            canvas.drawRect(new Rect(
                    getPaddingLeft() + (boxSize + boxSpacing) * i,
                    getPaddingTop(),
                    getPaddingLeft() + (boxSize + boxSpacing) * i + boxSize,
                    getPaddingTop() + boxSize),
                    paint
            );
        }
    }

    /**
     * Each circle is inscribed in its slot: centred on the slot's middle, with a radius of half of
     * boxSize.
     */
    private void drawCircleBoxes(Canvas canvas, Paint paint) {
        paint.setColor(borderColor); // border
        paint.setStrokeWidth(0); // border width
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < passwordLength; i++) {
            canvas.drawCircle(
                    (float) (getPaddingLeft() + boxSize * 0.5f + (boxSize + boxSpacing) * i),
                    (float) (getPaddingTop() + boxSize * 0.5),
                    (float) (boxSize * 0.5),
                    paint
            );
        }
    }

    /**
     * Joins the non-empty slots in order, so {"1","2",null,null} gives "12".
     */
    private String getPassword() {
        StringBuffer buffer = new StringBuffer();
        for (String s : passwords)
            if (!TextUtils.isEmpty(s)) buffer.append(s);
        return buffer.toString();
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fires at once, then every cursorBlinkInterval ms. A TimerTask can be scheduled only
        // once, and a cancelled Timer takes no new tasks, so each attach makes both anew.
        // Runs on the Timer's background thread, hence postInvalidate instead of invalidate.
        blinkTask = new TimerTask() {
            @Override
            public void run() {
                // drawCursor reads this flag during onDraw.
                cursorVisible = !cursorVisible;
                postInvalidate();
            }
        };
        blinkTimer = new Timer();
        blinkTimer.scheduleAtFixedRate(blinkTask, 0, cursorBlinkInterval);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks the soft keyboard for number input on this view.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the blink; the next attach creates a new Timer, since a cancelled one cannot be
        // reused.
        blinkTimer.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order sets layering: slot outlines first, then both cursors, then the text on top.
        super.onDraw(canvas);
        if (mode == Mode.UNDERLINE) {
            drawUnderlines(canvas, paint);
        } else if (mode == Mode.CIRCLE)
            drawCircleBoxes(canvas, paint);
        else
            drawRectBoxes(canvas, paint);

        if (mode == Mode.CIRCLE && !full && hasFocus())
            drawCursorCircle(canvas, paint);

        drawCursor(canvas, paint);
        drawPasswords(canvas, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width mode is read; the height is always boxSize plus the vertical padding.
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int lineLength = 0;
        int lineHeight = 0;
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // e.g. boxSize 60, spacing 14 and 4 slots give 240 + 42 = 282px, plus the padding.
                lineLength = (boxSize * passwordLength) + boxSpacing * (passwordLength - 1)
                        + getPaddingLeft() + getPaddingRight();
                lineHeight = boxSize + getPaddingTop() + getPaddingBottom();
                break;
            // For example, width 320, no padding, spacing 14 and 4 slots give (320 - 42) / 4 = 69
            // by integer division. passwordLength must be at least 1 here, or the division throws
            // ArithmeticException.
            case MeasureSpec.EXACTLY:
                lineLength = MeasureSpec.getSize(widthMeasureSpec);
                boxSize = (lineLength - getPaddingLeft() - getPaddingRight()
                        - boxSpacing * (passwordLength - 1)) / passwordLength;
                // The height follows the boxSize just derived from the width, so the boxes stay
                // square.
                lineHeight = boxSize + getPaddingTop() + getPaddingBottom();
                break;
        }
        setMeasuredDimension(lineLength, lineHeight);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState is unpacked; its superState is handed on so View
        // restores its own part. The restored array replaces passwords, so its length comes from
        // the saved state.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            passwords = bundle.getStringArray("password");
            cursorPosition = bundle.getInt("cursorPosition");
            full = bundle.getBoolean("full");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // These keys must match the ones read in onRestoreInstanceState.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putStringArray("password", passwords);
        bundle.putInt("cursorPosition", cursorPosition);
        bundle.putBoolean("full", full);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the boxSize in effect after measurement; for example, boxSize 60 gives 30px text
        // and a 30px cursor line.
        textSize = boxSize / 2;
        cursorWidth = dpToPx(2);
        cursorLength = boxSize / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch down takes focus and forces the keyboard open. Returning true consumes the
        // gesture, so its later events also come here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            inputMethodManager.showSoftInput(PasswordView.this, InputMethodManager.SHOW_FORCED);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Closes the keyboard when the window loses focus, for example when another window covers
        // it.
        if (!hasWindowFocus) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void setCipherEnable(boolean cipherEnable) {
        cipherEnabled = cipherEnable;
        postInvalidate();
    }

    public void setCursorColor(int cursorColor) {
        this.cursorColor = cursorColor;
        postInvalidate();
    }

    public void setCursorEnable(boolean cursorEnable) {
        cursorEnabled = cursorEnable;
        postInvalidate();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        postInvalidate();
    }

    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        // copyOf keeps the leading digits and truncates or pads with null; {"1","2",null,null}
        // resized to 6 gains two more null slots.
        passwords = Arrays.copyOf(passwords, passwordLength);
        postInvalidate();
    }

    public void setPasswordListener(PasswordListener passwordListener) {
        this.passwordListener = passwordListener;
    }

    public void setPasswordSize(int boxSize) {
        // The value is in pixels and is used for drawing at once.
        this.boxSize = boxSize;
        postInvalidate();
    }


    /**
     * These values are the integers of the mode XML attribute.
     */
    public enum Mode {
        UNDERLINE(0),
        RECT(1),
        CIRCLE(2);

        private int value;

        Mode(int value) {
            this.value = value;
        }

        /**
         * Scans the three constants and throws IllegalArgumentException for any other value.
         */
        static Mode fromValue(int value) {
            for (Mode mode : values())
                if (value == mode.value)
                    return mode;
            throw new IllegalArgumentException();
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * onPasswordChanged receives only the single digit added or removed; onPasswordFull and
     * onPasswordSubmit receive the joined digits.
     */
    public interface PasswordListener {
        void onPasswordChanged(String password);

        void onPasswordSubmit(String password, boolean isFull);

        void onPasswordFull(String password);
    }

    /**
     * Acts only on ACTION_DOWN. It returns true to consume delete, digit and enter presses, and
     * false to pass every other key on.
     */
    class InputKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            String result;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) { // 删除
                    // An empty first slot means there is nothing to delete, so the press is
                    // consumed with no callback.
                    if (TextUtils.isEmpty(passwords[0])) return true;
                    result = deleteChar();
                    if (passwordListener != null && !TextUtils.isEmpty(result))
                        passwordListener.onPasswordChanged(result);
                    postInvalidate();
                    return true;
                } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    // Once every slot is filled, further digits are consumed and dropped.
                    if (full) return true;
                    // Key codes 0 to 9 are consecutive, so KEYCODE_7 minus KEYCODE_0 gives the
                    // digit 7.
                    result = addChar("" + (keyCode - KeyEvent.KEYCODE_0));
                    if (passwordListener != null && !TextUtils.isEmpty(result))
                        passwordListener.onPasswordChanged(result);
                    postInvalidate();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Reports the digits so far and whether every slot is filled, without clearing
                    // them.
                    if (passwordListener != null)
                        passwordListener.onPasswordSubmit(getPassword(), full);
                    return true;
                }
            }
            return false;
        }
    }
}
