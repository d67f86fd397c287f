// A small stand-in for the MPAndroidChart class LineChart, written for this project because the library is not served here, holding only what Component_CardChartView calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the first data set as a line over the visible x window, scaled vertically between the
 * left axis minimum and maximum, with x-axis labels along the bottom.
 */
public class LineChart extends View {

    /**
     * The description and legend only record their enabled flag; this stub never draws them,
     * whereas the library's LineChart draws both when enabled, as they are by default.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<Entry> visible = new ArrayList<>();
    private float density;

    private LineData data;
    /**
     * These three flags are stored but never read: the stub handles no touch, so there is no
     * dragging or pinch zooming as in the library, and no grid background is drawn.
     */
    private boolean touchEnabled = true;
    private boolean drawGridBackground;
    private boolean pinchZoom;
    /** Widest x span shown at once; NaN shows every entry. */
    private float visibleXRangeMaximum = Float.NaN;
    /** x value at the right edge of the window; NaN keeps it on the last entry. */
    private float viewRightX = Float.NaN;
    /** Extents of the first data set, refreshed by notifyDataSetChanged. */
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10f * density);
    }

    public void clear() {
        data = null;
        viewRightX = Float.NaN;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public LineData getData() {
        return data;
    }

    public LineData getLineData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Recomputes the extents of the first data set and redraws. */
    public void notifyDataSetChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        ILineDataSet set = firstSet();
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
    }

    /** Moves the window so its right edge sits at xValue (kept within the data); no animation. */
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        // The y value, axis and duration are ignored; the library's version animates the view over
        // the duration.
        viewRightX = xValue;
        invalidate();
    }

    private ILineDataSet firstSet() {
        return data == null ? null : data.getDataSetByIndex(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the first data set is drawn, while the library draws every set in the data; the
        // right axis is never consulted.
        ILineDataSet set = firstSet();
        if (set == null || set.getEntryCount() == 0 || xMin > xMax) {
            return;
        }

        // Horizontal window: at most visibleXRangeMaximum wide, right edge clamped into the data.
        float range = xMax - xMin;
        if (!Float.isNaN(visibleXRangeMaximum) && visibleXRangeMaximum < range) {
            range = visibleXRangeMaximum;
        }
        float right = Float.isNaN(viewRightX) ? xMax : Math.max(xMin + range, Math.min(viewRightX, xMax));
        float left = right - range;

        // Vertical scale: the left axis limits, or the data's own range when they are unset.
        float lo = Float.isNaN(axisLeft.getAxisMinimum()) ? yMin : axisLeft.getAxisMinimum();
        float hi = Float.isNaN(axisLeft.getAxisMaximum()) ? yMax : axisLeft.getAxisMaximum();
        if (hi <= lo) {
            hi = lo + 1f;
        }

        visible.clear();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() >= left && e.getX() <= right) {
                visible.add(e);
            }
        }
        if (visible.isEmpty()) {
            return;
        }

        String[] labels = new String[visible.size()];
        float labelWidth = 0f;
        if (xAxis.isEnabled()) {
            for (int i = 0; i < labels.length; i++) {
                labels[i] = xAxis.getValueFormatter().getFormattedValue(visible.get(i).getX());
                labelWidth = Math.max(labelWidth, textPaint.measureText(labels[i]));
            }
        }

        // Content area: padding, room for circles and the line, and a label strip at the bottom.
        float lineWidth = set.getLineWidth() * density;
        float radius = set.isDrawCirclesEnabled() ? set.getCircleRadius() * density : 0f;
        float inset = Math.max(radius, lineWidth / 2f);
        float labelHeight = xAxis.isEnabled() ? textPaint.getFontSpacing() : 0f;
        float chartBottom = getHeight() - getPaddingBottom() - labelHeight;
        float contentLeft = getPaddingLeft() + Math.max(inset, labelWidth / 2f);
        float contentRight = getWidth() - getPaddingRight() - Math.max(inset, labelWidth / 2f);
        float contentTop = getPaddingTop() + inset;
        float contentBottom = chartBottom - inset;

        float[] px = new float[visible.size()];
        float[] py = new float[visible.size()];
        for (int i = 0; i < px.length; i++) {
            Entry e = visible.get(i);
            px[i] = range > 0f
                    ? contentLeft + (e.getX() - left) / range * (contentRight - contentLeft)
                    : (contentLeft + contentRight) / 2f;
            py[i] = contentBottom - (e.getY() - lo) / (hi - lo) * (contentBottom - contentTop);
        }

        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), chartBottom);

        if (set.isDrawFilledEnabled()) {
            path.reset();
            path.moveTo(px[0], contentBottom);
            for (int i = 0; i < px.length; i++) {
                path.lineTo(px[i], py[i]);
            }
            path.lineTo(px[px.length - 1], contentBottom);
            path.close();
            fillPaint.setColor(set.getFillColor());
            fillPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(path, fillPaint);
        }

        path.reset();
        path.moveTo(px[0], py[0]);
        for (int i = 1; i < px.length; i++) {
            path.lineTo(px[i], py[i]);
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(lineWidth);
        canvas.drawPath(path, linePaint);

        if (set.isDrawCirclesEnabled()) {
            for (int i = 0; i < px.length; i++) {
                circlePaint.setColor(set.getCircleColor());
                canvas.drawCircle(px[i], py[i], radius, circlePaint);
                if (set.isDrawCircleHoleEnabled()) {
                    circlePaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(px[i], py[i], radius / 2f, circlePaint);
                }
            }
        }
        canvas.restore();

        // Labels go under every visible entry, not at spaced intervals as in the library; no grid
        // lines, axis lines or y-axis labels are drawn, though the library draws them by default.
        if (xAxis.isEnabled()) {
            textPaint.setColor(xAxis.getTextColor());
            float baseline = getHeight() - getPaddingBottom() - textPaint.descent();
            for (int i = 0; i < labels.length; i++) {
                canvas.drawText(labels[i], px[i], baseline, textPaint);
            }
        }
    }
}
