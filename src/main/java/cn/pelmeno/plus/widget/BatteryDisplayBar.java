/*
 * Custom view drawing a 270-degree gauge: a background arc starting at 135 degrees, a coloured arc
 * over it whose sweep is arcLengthPercent of 270, and, when connectNet is true, a round dot at the
 * end of the coloured part. The constructor reads the colours, radius, widths and percent once
 * from the arcBatteryDisplayBar attributes; after that the fields change only through setters.
 * Only setArcLengthPercent calls invalidate, so after any other setter the new value shows only on
 * the next redraw. Angles follow Canvas.drawArc, measured clockwise from the positive x axis
 * because screen y grows downward.
 */
package cn.pelmeno.plus.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.pelmeno.plus.R;

public class BatteryDisplayBar extends View {
    private Paint paint;
    //圆弧画笔粗细
    private int arcBackgroundWidth;
    //圆弧画笔背景颜色
    private int arcBackgroundColor;
    //圆弧画笔颜色
    private int arcColor;
    //圆弧当前占比
    private float arcLengthPercent;
    //圆弧当前画笔长度
    private float arcNowLength;
    //圆弧的大小
    private int arcRadius;
    //圆弧起始角
    private final int arcStartAngle = 135;
    //圆弧扫过的角度
    private final int arcSweepAngle = 270;
    //是否是连网
    private boolean connectNet = true;
    //画点大小
    private int pointRadius;

    public BatteryDisplayBar(Context context) {
        this(context, null);
    }

    public BatteryDisplayBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryDisplayBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.arcBatteryDisplayBar);
        arcBackgroundColor = typedArray.getColor(R.styleable.arcBatteryDisplayBar_arcBackgroundColor,
                context.getResources().getColor(R.color.home_key_progress_grey));
        // Sizes are read with getInt, so they are raw pixel counts and are not scaled for screen
        // density; the defaults are radius 150, stroke width 5 and dot size 6.
        arcRadius = typedArray.getInt(R.styleable.arcBatteryDisplayBar_arcRadius, 150);
        arcLengthPercent = typedArray.getFloat(R.styleable.arcBatteryDisplayBar_arcLengthPercent, 0f);
        arcColor = typedArray.getColor(R.styleable.arcBatteryDisplayBar_arcColor,
                context.getResources().getColor(R.color.account_text_color_orange));
        arcBackgroundWidth = typedArray.getInt(R.styleable.arcBatteryDisplayBar_arcBackgroundWidth, 5);
        pointRadius = typedArray.getInt(R.styleable.arcBatteryDisplayBar_pointRadius, 6);
        // Recycling returns the attribute array for reuse, so every attribute read must come
        // before this call.
        typedArray.recycle();
    }

    public int getArcBackgroundColor() {
        return arcBackgroundColor;
    }

    public int getArcBackgroundWidth() {
        return arcBackgroundWidth;
    }

    public int getArcColor() {
        return arcColor;
    }

    public float getArcLengthPercent() {
        return arcLengthPercent;
    }

    public int getArcRadius() {
        return arcRadius;
    }

    public Paint getPaint() {
        return paint;
    }

    public int getPointRadius() {
        return pointRadius;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The dot sits on the circle at angle 135 + percent*270 from the centre. E.g. percent 0.5
        // gives 270 degrees, cos 0 and sin -1, so the dot is at (centX, centY - arcRadius), the
        // top of the gauge; percent 0 lands at lower left (135) and percent 1 at 405, i.e. lower
        // right (45).
        int centX = getWidth() / 2;//获取自定义View的中心点X
        int centY = getHeight() / 2;//获取自定义View的中心点Y

        //画点的x和y
        float pointX = (float) (arcRadius * Math.cos(Math.toRadians(arcStartAngle + arcLengthPercent * arcSweepAngle)));
        float pointY = (float) (arcRadius * Math.sin(Math.toRadians(arcStartAngle + arcLengthPercent * arcSweepAngle)));

        //设置画笔的样式
        paint.setStyle(Paint.Style.STROKE);
        //设置画笔的粗细
        paint.setStrokeWidth(arcBackgroundWidth);
        //设置画笔颜色
        paint.setColor(arcBackgroundColor);
        paint.setAntiAlias(true);
        //绘制背景圆弧
        RectF rectF = new RectF(centX - arcRadius, centY - arcRadius, centX + arcRadius, centY + arcRadius);
        // The arc's bounding square has side 2*arcRadius around the view centre, so a view smaller
        // than that clips the gauge; useCenter false draws an open arc, not a pie slice.
        canvas.drawArc(rectF, arcStartAngle, arcSweepAngle, false, paint);

        // Sweep in degrees, recomputed on every draw from the percent; e.g. 0.4 gives 108. Nothing
        // clamps the percent, so a value above 1 sweeps past the end of the background track.
        arcNowLength = arcLengthPercent * arcSweepAngle;

        //用arcColor的颜色来画
        paint.setColor(arcColor);
        canvas.drawArc(rectF, arcStartAngle, arcNowLength, false, paint);

        // The dot is a point drawn with stroke width pointRadius and a round cap, so it appears as
        // a circle of that diameter. The cap is not reset, so on later draws the shared paint
        // gives both arcs rounded ends too.
        if (connectNet) {
            paint.setStrokeWidth(pointRadius);
            paint.setStrokeCap(Paint.Cap.ROUND);//设置画笔样式
            canvas.drawPoint(centX + pointX, centY + pointY, paint);

        }
    }

    public void setArcBackgroundColor(int arcBackgroundColor) {
        this.arcBackgroundColor = arcBackgroundColor;
    }

    public void setArcBackgroundWidth(int arcBackgroundWidth) {
        this.arcBackgroundWidth = arcBackgroundWidth;
    }

    public void setArcColor(int arcColor) {
        this.arcColor = arcColor;
    }

    public void setArcLengthPercent(float arcLengthPercent) {
        this.arcLengthPercent = arcLengthPercent;
        invalidate();
    }

    public void setArcNowLength(int arcNowLength) {
        this.arcNowLength = arcNowLength;
    }

    public void setArcRadius(int arcRadius) {
        this.arcRadius = arcRadius;
    }

    /**
     * Only stores the flag; the dot appears or disappears on the next redraw.
     */
    public void setConnectNet(boolean connectNet) {
        this.connectNet = connectNet;
    }

    /**
     * onDraw sets style, width, colour and anti-aliasing on whichever paint is installed, so those
     * settings on a supplied paint are overwritten.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
    }
}
