/*
 * Shows one sensor reading as a card, with a header holding the value and state, and a body that
 * slides open to show a line chart of recent readings. Tapping the card or its button toggles the
 * card's height with a hand-built height animation; a busy flag drops taps until the running
 * animation ends. setState maps a state code to a label, a colour and a background, and recolours
 * the chart's single data set. addEntry appends points to that set and scrolls the view. Once six
 * points exist, addEntry also adds one "hh:mm" x-axis label per point to the list that the axis
 * formatter reads.
 */
package com.example.iaq.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.example.iaq.R;
import com.example.iaq.Utils.Utils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Component_CardChartView extends CardView {

    CardView card;
    ConstraintLayout cl_head, cl_body;
    LinearLayout ll_container;
    TextView tv_sensor_name, tv_sensor_value, tv_sensor_unit, tv_sensor_state;
    ImageButton ib_collapse;
    LineChart lineChart;
    /**
     * bodyHeight and headHeight are filled on the first tap. The animations use only bodyHeight,
     * plus the header's bottom margin.
     */
    int fullHeight, headHeight, bodyHeight;
    /**
     * True from the moment a tap starts an animation until that animation reaches its last frame;
     * taps in between are ignored.
     */
    boolean isDrawing;
    private boolean isCollapseOpen;
    private boolean isCalcHeight;
    /**
     * At most this many x units are visible at once. It is also the entry count from which each
     * new point adds an x-axis label.
     */
    private final int MAX_ENTRY = 6;

    /**
     * Fixed when the view is built, so every label is measured back from construction time, not
     * from when it is drawn.
     */
    long currentTime;
    /**
     * Minutes before currentTime for the most recently generated label; every label after the
     * first lowers it by 10 first.
     */
    int progressTime;
    /**
     * The same list object the x-axis formatter captures, so labels appended here show up on the
     * axis without rebuilding the formatter.
     */
    ArrayList<String> labelList;

    public Component_CardChartView(Context context) {
        super(context);
        // In code-only construction the expanded body height is always the default dimension.
        expandHeight = context.getResources().getDimensionPixelSize(R.dimen.custom_card_chart_height);
        init(context);
    }

    public Component_CardChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Component_CardChartView);
        // Styleable index 0 gives the expanded body height in pixels; if it is absent, the same
        // default dimension is used as in the code-only constructor.
        expandHeight = ta.getDimensionPixelSize(0, context.getResources().getDimensionPixelSize(R.dimen.custom_card_chart_height));
        ta.recycle();
        init(context);
    }

    private void init(Context context) {
        View v = View.inflate(context, R.layout.component_card_chart_view, this);

        card = v.findViewById(R.id.component_sensorlist_card);
        cl_head = v.findViewById(R.id.component_sensorlist_cl_head);
        cl_body = v.findViewById(R.id.component_sensorlist_cl_body);
        ll_container = v.findViewById(R.id.component_sensorlist_ll_card_container);
        tv_sensor_name = v.findViewById(R.id.component_sensorlist_tv_sensor_name);
        tv_sensor_value = v.findViewById(R.id.component_sensorlist_tv_sensor_value);
        tv_sensor_unit = v.findViewById(R.id.component_sensorlist_tv_sensor_unit);
        tv_sensor_state = v.findViewById(R.id.component_sensorlist_tv_sensor_state);
        ib_collapse = v.findViewById(R.id.component_sensorlist_ib_collapse);
        lineChart = v.findViewById(R.id.component_sensorlist_chart_line);

        isCollapseOpen = false;
        isCalcHeight = false;
        isDrawing = false;
        currentTime = System.currentTimeMillis();
        progressTime = 60;

        addClickEvent(context);
        initChart();
    }

    public void setValue(String value) {
        try {
            tv_sensor_value.setText(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setValue(float value) {
        try {
            tv_sensor_value.setText(String.valueOf(value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setState(Context context, byte value) {
        String state;
        int stateColor;
        switch (value) {
            case 0:
                state = getResources().getString(R.string.sensor_state_good);
                stateColor = ContextCompat.getColor(context, R.color.state_device_good);
                ll_container.setBackground(ContextCompat.getDrawable(context, R.drawable.gd_blue));
                break;
            case 1:
                state = getResources().getString(R.string.sensor_state_normal);
                stateColor = ContextCompat.getColor(context, R.color.state_device_normal);
                ll_container.setBackground(ContextCompat.getDrawable(context, R.drawable.gd_green));
                break;
            case 2:
                state = getResources().getString(R.string.sensor_state_bad);
                stateColor = ContextCompat.getColor(context, R.color.state_device_bad);
                ll_container.setBackground(ContextCompat.getDrawable(context, R.drawable.gd_yellow));
                break;
            case 3:
                state = getResources().getString(R.string.sensor_state_hazard);
                stateColor = ContextCompat.getColor(context, R.color.state_device_hazard);
                ll_container.setBackground(ContextCompat.getDrawable(context, R.drawable.gd_red));
                break;
            // For an unknown code the container background keeps whatever was set before.
            default:
                state = "-";
                stateColor = Color.WHITE;
        }

        tv_sensor_state.setText(state);
        tv_sensor_state.setTextColor(stateColor);

        // initChart always leaves a data object with a set at index 0, so this lookup relies on
        // initChart having run. The new colours appear the next time the chart draws.
        LineData data = lineChart.getData();

        ILineDataSet set = data.getDataSets().get(0);
        ((LineDataSet) set).setCircleColor(stateColor);
        ((LineDataSet) set).setFillColor(stateColor);
        ((LineDataSet) set).setColor(stateColor);
    }

    /**
     * With progressTime at 60 this yields 7 labels for 60, 50, 40, 30, 20, 10 and 0 minutes back,
     * and leaves progressTime at 0.
     */
    private ArrayList<String> getCurrentTime() {
        labelList = new ArrayList<>();
        labelList.add(calcDate(currentTime, progressTime*60L*1000L));
        labelList.add(calcDate(currentTime, (progressTime -= 10)*60L*1000L));
        labelList.add(calcDate(currentTime, (progressTime -= 10)*60L*1000L));
        labelList.add(calcDate(currentTime, (progressTime -= 10)*60L*1000L));
        labelList.add(calcDate(currentTime, (progressTime -= 10)*60L*1000L));
        labelList.add(calcDate(currentTime, (progressTime -= 10)*60L*1000L));
        labelList.add(calcDate(currentTime, (progressTime -= 10)*60L*1000L));
        return labelList;
    }

    /**
     * Each call steps progressTime down by 10 before formatting; from 0 the next label is for -10
     * minutes, that is, 10 minutes after currentTime.
     */
    private void currentLabel(ArrayList<String> labelList) {
        labelList.add(calcDate(currentTime, (progressTime -= 10)*60L*1000L));
    }


    private String calcDate(long currentTime,long progressTime) {
        // Keeps only the language part of the primary locale, so "en_US" becomes "en".
        String language = getResources().getConfiguration().getLocales().get(0).toString().split("_")[0];

        Locale locale = new Locale(language);
        // "hh" is the 12-hour clock, so 1 PM and 1 AM both print as "01".
        return new SimpleDateFormat("hh:mm", locale).format(new Date(currentTime - progressTime));
    }

    /**
     * clear() drops the chart data, so the closing initEntry always builds a fresh data object and
     * set. The labels are rebuilt from one hour back.
     */
    public void initChart() {
        lineChart.clear();
        lineChart.invalidate();
        // The labels start one hour back again on every call.
        progressTime = 60;
        ArrayList<String> labelList = getCurrentTime();
        lineChart.setTouchEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setPinchZoom(false);
        lineChart.getDescription().setEnabled(false);
        // No Legend
        lineChart.getLegend().setEnabled(false);

        // Set max, min
        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getAxisLeft().setEnabled(false);
        // A fixed 0 to 500 range on the hidden left axis keeps the vertical scale from rescaling
        // as values arrive.
        lineChart.getAxisLeft().setAxisMaximum(500f);
        lineChart.getAxisLeft().setAxisMinimum(0f);
        lineChart.getAxisRight().setDrawGridLines(false);
        lineChart.getAxisRight().setEnabled(false);

        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setDrawAxisLine(false);
        lineChart.getXAxis().setEnabled(true);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The x value is an entry index cast to an int, so an axis position at index i
                // shows labelList element i.
                return labelList.get((int) value);
            }
        });
        lineChart.getXAxis().setTextColor(ContextCompat.getColor(getContext(), R.color.gray_a0a0a0));

        initEntry();
    }

    public void addEntry(float entryValue) {
        LineData data = lineChart.getLineData();

        if (data == null) initEntry();
        // The x value is the set's current entry count, so points land at 0, 1, 2 and so on in
        // arrival order.
        data.addEntry(new Entry(data.getDataSetByIndex(0).getEntryCount(), entryValue), 0);
        data.notifyDataChanged();

        // let the chart know it's data has changed
        lineChart.notifyDataSetChanged();

        // limit the number of visible entries
        lineChart.setVisibleXRangeMaximum(MAX_ENTRY);

        // move to the latest entry
        lineChart.moveViewToAnimated(data.getEntryCount(), 50f, YAxis.AxisDependency.LEFT, 1000);
        // From the sixth point onward one label is added per point: after n points there are n + 2
        // labels, which covers x indexes up to n + 1.
        if (lineChart.getData().getEntryCount() >= MAX_ENTRY) {
            currentLabel(labelList);
            lineChart.invalidate();
        }
    }

    /**
     * Creates the data object and the styled set only when missing, so repeated calls never add a
     * second set.
     */
    public void initEntry() {
        LineData data = lineChart.getLineData();
        if (data == null) {
            data = new LineData();
            lineChart.setData(data);
        }
        ILineDataSet set = data.getDataSetByIndex(0);
        if (set == null) {
            set = createSet("PM 2.5");
            data.addDataSet(set);
        }
    }

    private LineDataSet createSet(String label) {
        LineDataSet set = new LineDataSet(null, label);
        set.setLineWidth(1f);
        set.setDrawValues(false);
        set.setValueTextColor(Color.BLACK);
        set.setMode(LineDataSet.Mode.LINEAR); // Curve or Slope
        set.setHighLightColor(Color.BLUE);
        set.setDrawFilled(true);
        // Alpha on a 0 to 255 scale, so the area under the line is drawn at about 43% opacity.
        set.setFillAlpha(110);
        // These starting colours stay until setState replaces them with the state colour.
        set.setFillColor(Color.parseColor("#4dc9f6"));
        set.setColor(Color.parseColor("#4dc9f6"));
        set.setDrawCircles(true);
        set.setCircleRadius(3f);
        set.setCircleColor(Color.parseColor("#4dc9f6"));
        set.setDrawCircleHole(false);
        set.setCircleHoleColor(Color.BLUE);
        return set;
    }


    /**
     * Pixel height the body adds on expand and removes on collapse.
     */
    private int expandHeight;

    /**
     * Only the header is measured. The body height comes from the styleable attribute or its
     * default dimension, not from layout.
     */
    private void getContainerHeight() {
        bodyHeight = expandHeight;
        headHeight = cl_head.getMeasuredHeight();
    }

    private void addClickEvent(Context context) {
        ib_collapse.setOnClickListener(view -> {
            // Forwards to the card's own listener, so both targets share the busy check and the
            // toggle.
            card.performClick();
        });

        card.setOnClickListener(view -> {
            // Ignoring taps here keeps isCollapseOpen in step with the running animation.
            if (isDrawing) return;

            isCollapseOpen = !isCollapseOpen;

            // Runs on the first tap rather than at init, because the header only has a measured
            // height after layout.
            if (!isCalcHeight) {
                getContainerHeight();
                isCalcHeight = true;
            }

            int drawableResId;

            // Start animation
            isDrawing = true;
            // The flag is set before either animation starts; only the animation's final frame
            // clears it.
            if (isCollapseOpen) {
                drawableResId = R.drawable.btn_up;
                expand();
            }
            else {
                drawableResId = R.drawable.btn_down;
                collapse();
            }

            // The icon is swapped at the start of the animation, pointing up while open and down
            // while closed.
            Bitmap bmCollapseIcon = Utils.drawableToBitmap(context, drawableResId);
            if (bmCollapseIcon != null) {
                ib_collapse.setImageBitmap(Utils.resizeBitmap(bmCollapseIcon));
            }

        });
    }

    private void expand() {
        // Starts from the current height, not a stored one. For example, 200 px tall with a 400 px
        // body and a 16 px margin grows to 616 px.
        final int initialHeight = getHeight();
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) cl_head.getLayoutParams();
        int distanceToExpand = bodyHeight + lllp.bottomMargin;

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame has interpolatedTime exactly 1, which is what releases the tap
                // guard.
                if (interpolatedTime == 1) isDrawing = false;
                getLayoutParams().height = (int) (initialHeight + distanceToExpand * interpolatedTime);
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is half a millisecond per pixel, so 416 px takes 208 ms.
        animation.setDuration(distanceToExpand / 2L);
        startAnimation(animation);
    }

    private void collapse() {
        final int initialHeight = getHeight();
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) cl_head.getLayoutParams();
        int distanceToCollapse = bodyHeight + lllp.bottomMargin; // distance to collapse

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) isDrawing = false;
                // Shrinks from the current height by the same distance that expand adds, so the
                // two calls undo each other.
                getLayoutParams().height = (int) (initialHeight - distanceToCollapse * interpolatedTime);
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(distanceToCollapse / 2L);
        startAnimation(animation);
    }
}
