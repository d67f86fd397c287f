/*
 * Shows one sensor as a card with a fixed name and unit, a value text and a state text. The XML
 * constructor reads the name and unit from styleable attributes before inflating, and init copies
 * them into the header. The setValue overloads turn a string, float or int into the value text.
 * setState maps a state code to a label, a text colour and a container background.
 */
package com.example.iaq.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.example.iaq.R;

public class Component_CardView extends CardView {

    CardView card;
    ConstraintLayout cl_head, cl_body;
    LinearLayout ll_container;
    TextView tv_sensor_name, tv_sensor_value, tv_sensor_unit, tv_sensor_state;
    /**
     * These stay null with the context-only constructor, so the name and unit texts start empty.
     */
    String sensor_name, sensor_unit;

    public Component_CardView(Context context) {
        super(context);
        init(context);
    }

    public Component_CardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.Component_CardView);
        // Styleable index 0 is the sensor name and index 1 is the unit; either one is null if it
        // is not set in XML.
        sensor_name = ta.getString(0);
        sensor_unit = ta.getString(1);
        ta.recycle();
        // init runs after the attributes are read, because it copies sensor_name and sensor_unit
        // into the text views.
        init(context);
    }

    private void init(Context context) {
        View v = View.inflate(context, R.layout.component_cardview, this);

        card = v.findViewById(R.id.component_sensorlist_card);
        cl_head = v.findViewById(R.id.component_sensorlist_cl_head);
        cl_body = v.findViewById(R.id.component_sensorlist_cl_body);
        ll_container = v.findViewById(R.id.component_sensorlist_ll_card_container);
        tv_sensor_name = v.findViewById(R.id.component_sensorlist_tv_sensor_name);
        tv_sensor_value = v.findViewById(R.id.component_sensorlist_tv_sensor_value);
        tv_sensor_unit = v.findViewById(R.id.component_sensorlist_tv_sensor_unit);
        tv_sensor_state = v.findViewById(R.id.component_sensorlist_tv_sensor_state);

        tv_sensor_name.setText(sensor_name);
        tv_sensor_unit.setText(sensor_unit);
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

    /**
     * The int form prints without a decimal part, so 42 shows as "42", while the float form would
     * show "42.0".
     */
    public void setValue(int value) {
        try {
            tv_sensor_value.setText(String.valueOf(value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes 0 to 3 each set a label, a text colour and a gradient background.
     */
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
            // Any other code shows "-" in white and leaves the previous background in place.
            default:
                state = "-";
                stateColor = Color.WHITE;
        }

        tv_sensor_state.setText(state);
        tv_sensor_state.setTextColor(stateColor);
    }
}
