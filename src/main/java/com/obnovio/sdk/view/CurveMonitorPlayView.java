package com.obnovio.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.obnovio.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays back a heart-rate (or toco) curve on the grid of CoordinateView: one sample every 500 ms,
 * drawn up to the play position. The view is as wide as the record (xMax seconds) and lives in a
 * CurveHorizontalScrollView.
 */
public class CurveMonitorPlayView extends CoordinateView {

    private List<Integer> fhrs = new ArrayList<>();
    private List<Integer> redHearts = new ArrayList<>();
    /**
     * Number of samples shown, counted from the first one.
     */
    private int shown;
    private int defaltNormalColor = getResources().getColor(R.color.monitor_green);
    private int defaltNonormalColor = getResources().getColor(R.color.monitor_red);
    /**
     * A jump between two neighbouring samples larger than this breaks the line.
     */
    private int huaxianJianDuan = 30;
    private boolean isdrawRedPoints = true;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CurveMonitorPlayView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        markPaint.setColor(Color.RED);
    }

    /**
     * The list is kept by reference, so later additions to it become drawable.
     */
    public void setFhrs(List<Integer> fhrs) {
        this.fhrs = fhrs;
    }

    /**
     * One value per sample; a value other than 0 marks a fetal movement at that sample.
     */
    public void setRedHearts(List<Integer> redHearts) {
        this.redHearts = redHearts;
    }

    public void setDefaltNonormalColor(int color) {
        this.defaltNonormalColor = color;
    }

    public void setHuaxianJianDuan(int huaxianJianDuan) {
        this.huaxianJianDuan = huaxianJianDuan;
    }

    public void setIsdrawRedPoints(boolean isdrawRedPoints) {
        this.isdrawRedPoints = isdrawRedPoints;
    }

    /**
     * Clears the drawn curve; the data stays.
     */
    public void reset() {
        shown = 0;
        postInvalidate();
    }

    /**
     * Shows the samples before position at once.
     */
    public void draw2Position(int position) {
        shown = Math.min(position, fhrs.size());
        postInvalidate();
    }

    /**
     * Shows the samples up to and including position; the caller invalidates.
     */
    public void add2Position(int position) {
        shown = Math.max(shown, Math.min(position + 1, fhrs.size()));
    }

    /**
     * The x pixel of sample position.
     */
    public float convertPositionX(int position) {
        return convertX(position * 60f / pointsPerMin);
    }

    /**
     * A horizontal distance in pixels as seconds of the record.
     */
    public float reconvertXDiff(int px) {
        return px / pxPerSecond;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getPaddingLeft() + (xMax - xMin) * pxPerSecond + getPaddingRight());
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = Math.min(shown, fhrs.size());
        Path path = new Path();
        boolean inLine = false;
        boolean normal = true;
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < count; i++) {
            int value = fhrs.get(i);
            float x = convertPositionX(i);
            float y = convertY(value);
            boolean valid = value >= limitMin && value <= limitMax && value >= yMin && value <= yMax;
            boolean inBand = value >= safeMin && value <= safeMax;
            // The line breaks at an invalid sample and at a jump larger than huaxianJianDuan.
            if (!valid || (i > 0 && Math.abs(value - fhrs.get(i - 1)) > huaxianJianDuan)) {
                drawPath(canvas, path, normal);
                inLine = false;
            }
            if (valid) {
                if (inLine && inBand != normal) {
                    // A colour change continues the line from the previous sample in a new path.
                    drawPath(canvas, path, normal);
                    path.moveTo(lastX, lastY);
                }
                normal = inBand;
                if (inLine) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    inLine = true;
                }
                if (isdrawRedPoints && !inBand) {
                    canvas.drawCircle(x, y, 1.5f * density, markPaint);
                }
                lastX = x;
                lastY = y;
            }
            if (i < redHearts.size() && redHearts.get(i) != 0) {
                canvas.drawCircle(x, getPaddingTop() + 4 * density, 4 * density, markPaint);
            }
        }
        drawPath(canvas, path, normal);
    }

    private void drawPath(Canvas canvas, Path path, boolean normal) {
        linePaint.setColor(normal ? defaltNormalColor : defaltNonormalColor);
        canvas.drawPath(path, linePaint);
        path.reset();
    }
}
