package com.obnovio.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the chart views: holds the value ranges and draws the coordinate grid that the
 * subclasses plot on. X values are seconds (xMin..xMax), Y values are chart units (yMin..yMax).
 * The normal band safeMin..safeMax is shaded; limitMin..limitMax is the range a sample must lie in
 * to count as valid.
 */
public class CoordinateView extends View {

    protected int xMin;
    protected int xMax;
    protected int yMin;
    protected int yMax;
    protected int safeMin;
    protected int safeMax;
    protected int limitMin;
    protected int limitMax;
    /**
     * Samples per minute: one sample every 500 ms.
     */
    protected int pointsPerMin = 120;
    /**
     * Horizontal scale: 2 dp per second, so one minute is 120 dp wide.
     */
    protected float pxPerSecond;

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;

    public CoordinateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        pxPerSecond = 2 * density;
        textSize = 10 * density;
    }

    public void setxMax(int xMax) {
        this.xMax = xMax;
        requestLayout();
    }

    public void setxMin(int xMin) {
        this.xMin = xMin;
        requestLayout();
    }

    public void setyMax(int yMax) {
        this.yMax = yMax;
    }

    public void setyMin(int yMin) {
        this.yMin = yMin;
    }

    public void setSafeMax(int safeMax) {
        this.safeMax = safeMax;
    }

    public void setSafeMin(int safeMin) {
        this.safeMin = safeMin;
    }

    public void setLimitMin(int limitMin) {
        this.limitMin = limitMin;
    }

    public void setLimitMax(int limitMax) {
        this.limitMax = limitMax;
    }

    /**
     * Seconds to the x pixel inside this view.
     */
    protected float convertX(float x) {
        return getPaddingLeft() + (x - xMin) * pxPerSecond;
    }

    /**
     * Chart value to the y pixel: yMax at the top padding, yMin at the bottom padding.
     */
    protected float convertY(float y) {
        int plotHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (yMax == yMin) {
            return getPaddingTop();
        }
        return getPaddingTop() + (yMax - y) * plotHeight / (yMax - yMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleX(canvas);
    }

    /**
     * Draws the grid: the shaded normal band, a horizontal line every 10 units (labelled every
     * 20, every 5 minutes) and a vertical line every minute (labelled at the bottom edge).
     * Subclasses with a scale of their own replace it.
     */
    protected void drawScaleX(Canvas canvas) {
        float left = convertX(xMin);
        float right = convertX(xMax);
        if (safeMax > safeMin && safeMin >= yMin && safeMax <= yMax) {
            gridPaint.setStyle(Paint.Style.FILL);
            gridPaint.setColor(Color.parseColor("#E8F5E9"));
            canvas.drawRect(left, convertY(safeMax), right, convertY(safeMin), gridPaint);
        }
        gridPaint.setTextSize(textSize);
        gridPaint.setStrokeWidth(1);
        for (int y = yMin; y <= yMax; y += 10) {
            gridPaint.setColor(y % 30 == 0 ? Color.GRAY : Color.LTGRAY);
            canvas.drawLine(left, convertY(y), right, convertY(y), gridPaint);
            if (y % 20 == 0 && y != yMin) {
                gridPaint.setColor(Color.DKGRAY);
                for (int x = xMin; x < xMax; x += 300) {
                    canvas.drawText(String.valueOf(y), convertX(x) + 2, convertY(y) - 2, gridPaint);
                }
            }
        }
        for (int x = xMin; x <= xMax; x += 60) {
            gridPaint.setColor(Color.GRAY);
            canvas.drawLine(convertX(x), convertY(yMax), convertX(x), convertY(yMin), gridPaint);
            gridPaint.setColor(Color.DKGRAY);
            canvas.drawText(x / 60 + "'", convertX(x) + 2, convertY(yMin) - 2, gridPaint);
        }
    }
}
