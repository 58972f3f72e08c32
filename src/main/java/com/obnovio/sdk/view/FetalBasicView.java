/*
 * Draws a trend chart on top of CoordinateView: date labels along the bottom, one red dot per
 * value joined by red segments, a vertical guide at each date, and Y labels 0 to 160 with
 * horizontal grid lines. Callers supply the dates and values through setDateList and setDataList;
 * drawScaleX walks both lists by index and maps chart units to pixels with convertX and convertY.
 * Those converters and lineWidth branch on screen density, and convertX on density 2.0 rewrites
 * cellHeight and intervalX, so later scales depend on whether it has already run.
 */
package com.obnovio.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.obnovio.sdk.R;
import com.obnovio.sdk.utils.CommonUtil;
import com.obnovio.sdk.utils.LogUtils;
import com.obnovio.sdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class FetalBasicView extends CoordinateView {

    public FetalBasicView(Context context) {
        this(context, null);
    }

    public FetalBasicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FetalBasicView(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        //抗锯齿
        paint.setAntiAlias(true);
        //空心矩形
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5.0f);

        // cellHeight over gridY (or gridX) is the units-to-pixels ratio used by the converters;
        // these replace the field defaults.
        cellHeight = CommonUtil.dip2px(context, 15);
        gridY = CommonUtil.dip2px(context, 10);
        gridX = CommonUtil.dip2px(context, 10);

        // Screens 720 pixels wide or less get smaller text: 30 for Y labels and 20 for dates,
        // otherwise 40 and 30.
        if (ScreenUtils.widthPixels(context) <= 720) {
            textSizeY = 30f;
            textSizeX = 20f;
        } else {
            textSizeY = 40f;
            textSizeX = 30f;
        }

        init();

    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }

    /**
     * Stores the caller's list itself, so reset() clears that same list; drawScaleX reads one
     * value per date, so it needs at least as many entries as the date list.
     */
    public void setDataList(List<Integer> lists) {
        this.fhrs = lists;
    }


    private Paint textPaint;         //字体的画笔
    private Paint linePaint;         //折线画笔
    private Paint minCirclePaint;    //小圆点画笔
    private Paint maxCirclePaint;    //大圆点画笔
    private Paint xyPaint;
    private Paint intervalPaint;

    private int mWidth, mHeight;
    private List<Integer> values;
    private Rect textBound;

    /**
     * interval is the Y-unit gap between labels, intervalX the X-unit gap between dates, and
     * intervalExtra a pixel shift added to every converted X.
     */
    int interval = 60;
    int intervalExtra = 20;
    int intervalX = 110;
    private List<String> weeks;
    private int XScale;
    private int yScale;

    private void init() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.STROKE);
        // The stroke width depends on screen density through lineWidth.
        textPaint.setStrokeWidth(lineWidth());
        textPaint.setTextSize(10f);


        //绑定区域的对象，用于测量和绘制对象
        textBound = new Rect(150, 150, 200, 200);

        //圆形画笔
        maxCirclePaint = new Paint();
        // Fills the data dots; with linePaint, its size follows lineWidth, 5 on density-3 screens
        // and 3 otherwise.
        maxCirclePaint.setStyle(Paint.Style.FILL);
        maxCirclePaint.setColor(Color.RED);
        maxCirclePaint.setAntiAlias(true); //抗锯齿

        //线画笔设置
        linePaint = new Paint();
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(lineWidth());
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 初始化曲线 的画笔等
     */
    public void resetPaint() {
        //... 重置画笔
        paint.reset();
        paint.setAntiAlias(true);
    }

    @Override
    public void setxMax(int xMax) {
        super.setxMax(xMax);
    }

    @Override
    public void setxMin(int xMin) {
        super.setxMin(xMin);
    }

    @Override
    public void setSafeMax(int safeMax) {
        super.setSafeMax(safeMax);
    }

    @Override
    public void setSafeMin(int safeMin) {
        super.setSafeMin(safeMin);
    }

    /**
     * Empties the value list, the doctors list and the path; dateList is kept.
     */
    public void reset() {
        fhrs.clear();
        doctors.clear();
        path.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public Path backgroundPath = new Path();

    protected float textSizeY = 0f;
    protected float textSizeX = 0f;

    int locationPos;
    int locationPosNext;

    /**
     * 绘制X轴日期、趋势折线与Y轴刻度
     *
     * @param canvas
     */
    protected void drawScaleX(Canvas canvas) {
        resetPaint();
        paint.setColor(textColorX);
        paint.setTextSize(textSizeX);
        for (int i = 0; i < dateList.size(); i++) {
            canvas.drawText(dateList.get(i), convertX(intervalX * i - 22) +
                    intervalExtra, convertY(-yMax - 30), paint);

            // Scales the value with integer division: with yMax 20 and a value of 80, (20 + 180) *
            // 80 / 160 = 100, plotted at convertY(-20 + 100).
            locationPos = (yMax + 180) * (fhrs.get(i)) / 160;

            // The next value is read only when one exists, so the last date gets a dot but no
            // segment.
            if (i < dateList.size() - 1) {
                locationPosNext = (yMax + 180) * (fhrs.get(i + 1)) / 160;
            }

            if (i != 0) {
                canvas.drawLine(convertX(intervalX * i) + intervalExtra,
                        convertY(-yMax), convertX(intervalX * i) +
                                intervalExtra,
                        convertY(180f), paint);

                canvas.drawCircle(convertX(intervalX * i) + intervalExtra,
                        convertY(-yMax + locationPos), lineWidth(),
                        maxCirclePaint);

                //画原始趋势图的线
                if (i < dateList.size() - 1) {
                    canvas.drawLine(convertX(intervalX * i) + intervalExtra,
                            convertY(-yMax + locationPos),
                            convertX((i + 1) * intervalX) + intervalExtra,
                            convertY(-yMax + locationPosNext), linePaint);
                }
            } else {
                // The first dot sits at convertX(5) + intervalExtra + 10, the X of the Y axis line
                // drawn below, and gets no vertical guide.
                canvas.drawCircle(convertX(5f) + intervalExtra
                                + 10,
                        convertY(-yMax + locationPos), lineWidth(),
                        maxCirclePaint);
                if (i < dateList.size() - 1) {
                    canvas.drawLine(convertX(5f) +
                                    intervalExtra + 10,
                            convertY(-yMax + locationPos),
                            convertX((i + 1) * intervalX) + intervalExtra,
                            convertY(-yMax + locationPosNext), linePaint);
                }
            }
            LogUtils.e("convertY(-yMax + locationPos)=" +
                    convertY(-yMax + locationPos) + "  ymax=" + yMax + "  " +
                    "locationPos= " + locationPos + "   height=" + (getHeight
                    () - getPaddingTop() - getPaddingBottom() - 20));

        }
        for (int i = 0; i < YValues.length; i++) {
            if (i == 0) {
                canvas.drawLine(convertX(5f) + intervalExtra +
                        10, convertY(-yMax), convertX(5f) +
                        intervalExtra + 10, convertY(180), paint);
            }

            String nameValue = YValues[i];
            // getTextBounds replaces the rectangle with the label's own bounds, whose half width
            // then centres the label on its X.
            textBound.set((int) convertX(-80f), (int) convertY(i * interval -
                    yMax), (int) convertX(0), (int) convertY(i * interval -
                    yMax - 10));
            paint.getTextBounds(nameValue, 0, nameValue.length(),
                    textBound);


            canvas.drawText(YValues[i], convertX(-20f) +
                            intervalExtra - 10 - textBound.width() / 2,
                    convertY(i * interval - yMax), paint);

            // With fewer than six dates the grid lines run to screen width plus 100 px; otherwise
            // they end 80 px past the last date's X.
            if (dateList.size() < 6) {
                canvas.drawLine(convertX(5f) + intervalExtra +
                                10, convertY(i * interval - yMax),
                        ScreenUtils.widthPixels(getContext()) + intervalExtra
                                + 80,
                        convertY(i * interval - yMax), paint);
            } else {
                canvas.drawLine(convertX(5f) + intervalExtra +
                                10, convertY(i * interval - yMax),
                        convertX((float) (dateList.size() - 1) * intervalX) + intervalExtra + 80,
                        convertY(i * interval - yMax), paint);
            }
        }

    }


    protected int textColorX = Color.parseColor("#46464d");

    protected Paint paint;
    protected int gridY = 10;
    protected int gridX = 10;
    protected int cellHeight;

    protected int defaltNormalColor = getResources().getColor(R.color
            .monitor_green);

    protected int defaltNonormalColor = getResources().getColor(R.color
            .monitor_red);

    protected int pureLineBackgroundColor = Color.GRAY;
    protected List<Integer> doctors = new ArrayList<>();

    protected Path path = new Path();
    protected List<Integer> fhrs = new ArrayList<>();
    protected List<String> dateList = new ArrayList<>();

    protected float curveStrokeWidth = 3f;

    /**
     * Label i sits at i * interval - yMax, so the nine labels are 60 units apart.
     */
    String[] YValues = {" 0 ", " 20 ", " 40 ", " 60 ", " 80 ", "100",
            "120", "140", "160"};


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    /**
     * Converts a sample index to X units, e.g. position 240 with pointsPerMin 4 gives 240 * 10 / 4
     * = 600.
     */
    protected float positionToX(int position) {
        return position * 10.0f / pointsPerMin;
    }

    //按屏幕密度把数值换算为纵坐标
    @Override
    protected float convertY(float y) {
        double density = CommonUtil.getScreenDensity(getContext()
                .getApplicationContext());
        // Densities 3 and 2.0 give paddingTop + (yMax - y) * cellHeight / gridY, so larger values
        // land higher; any other density passes that result through px2dip and scales it by 0.7.
        if (density == 3 || density == 2.0) {
            return getPaddingTop() + (yMax - y) * cellHeight / gridY;
        } else if (density == 2.0) {
            cellHeight = CommonUtil.dip2px(getContext(), 10);
            return CommonUtil.px2dip(getContext(), getPaddingTop() + (yMax -
                    y) * cellHeight / gridY) * 0.5f;
        } else {
            return CommonUtil.px2dip(getContext(), getPaddingTop() + (yMax -
                    y) * cellHeight / gridY) * 0.7f;
        }
    }

    //按屏幕密度把数值换算为横坐标
    @Override
    protected float convertX(float x) {
        double density = CommonUtil.getScreenDensity(getContext()
                .getApplicationContext());

        // Density 3 gives paddingLeft + xMin + x * cellHeight / gridX. Density 2.0 first sets
        // cellHeight to 10 dp and intervalX to 140, then returns px2dip of the formula; these
        // writes persist and also change convertY and date spacing. Other densities return px2dip
        // of the formula times 0.7.
        if (density == 3) {
            return getPaddingLeft() + xMin + x * cellHeight / gridX;
        } else if (density == 2.0) {
            cellHeight = CommonUtil.dip2px(getContext(), 10);
            intervalX = 140;

            return CommonUtil.px2dip(getContext(), getPaddingLeft() + xMin +
                    x * cellHeight / gridX) * 1f;
        } else {
            return CommonUtil.px2dip(getContext(), getPaddingLeft() + xMin +
                    x * cellHeight / gridX) * 0.7f;
        }
    }

    /**
     * Only an exact density of 3 gives 5, anything else 3; used for stroke widths and as the dot
     * radius.
     */
    protected float lineWidth() {
        double density = CommonUtil.getScreenDensity(getContext()
                .getApplicationContext());

        if (density == 3) {
            return 5f;
        } else {
            return 3f;
        }
    }

}
