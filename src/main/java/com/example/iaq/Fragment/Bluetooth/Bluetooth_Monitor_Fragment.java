/*
 * Shows live readings from a connected Bluetooth air-quality device and sends fan and power
 * commands, passing its messages to and from the parent fragment manager as fragment results. On
 * resume the views are looked up once, and init reads the device name, wires the buttons and
 * registers the result listeners. The device-initialize result picks the visible sensor cards and
 * fills the key lists, then asks for the measurement stream. Each data result is then read through
 * those lists to refresh the cards, the combined index and the virus card.
 */
package com.example.iaq.Fragment.Bluetooth;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import com.example.iaq.CustomView.Component_CardChartView;
import com.example.iaq.CustomView.Component_CardView;
import com.example.iaq.Fragment.CustomFragment;
import com.example.iaq.Fragment.Init.InitFragment;
import com.example.iaq.R;
import com.example.iaq.Utils.Utils;
import com.example.iaq.Utils.VirusFormulaClass;

import java.util.ArrayList;

public class Bluetooth_Monitor_Fragment extends CustomFragment implements View.OnClickListener
{
    TextView tv_device_name, tv_aqi_state, tv_cai_val, tv_temp_val, tv_hum_val, tv_battery_val, tv_fan_level;
    ImageButton btn_fan, btn_power;
    Component_CardChartView cardChart_pm2p5;
    Component_CardView card_co2, card_tvoc, card_h2, card_co, card_nh3, card_virus;

    /**
     * Each flag is set by onResume, so views are looked up and listeners registered only on the
     * first successful resume; isInit stays false after a failed init.
     */
    boolean isBind, isInit;
    String bluetoothDeviceName;

    /**
     * Counted in the units of ffDataCnt: every accepted PM2.5 reading adds 10, so the chart gains
     * one point per 60 readings.
     */
    private static final int CHART_RENDER_INTERVAL = 600;

    /**
     * Filled by set35Tag with the bundle keys of enabled sensors. setFFTag walks validList to
     * decide which readings to show, so nothing is updated until the initialize result has
     * arrived.
     */
    ArrayList<String> valueList, validList, stateList;
    private static final String[] sensorValue_id = {"02", "04", "06", "09", "0C", "1B", "1E", "24", "21", "18", "15", "2A", "27", "2D", "30", "33"};
    private static final String[] sensorValid_id = {"01", "0F", "1A", "1D", "23", "20", "17", "14", "29", "26", "2C", "2F", "32"};
    private static final String[] sensorState_id = {"03", "05", "07", "0A", "0D", "1C", "1F", "25", "22", "19", "16", "2B", "28", "2E", "31", "34"};

    float latestTemp, latestHum, latestPM, latestTVOC, latestCO2, latestCO;
    int ffDataCnt;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The lists are created here, before init registers any result listener, so set35Tag and
        // setFFTag never find them null.
        valueList = new ArrayList<>();
        validList = new ArrayList<>();
        stateList = new ArrayList<>();

        latestTemp = latestHum = latestPM = latestTVOC = latestCO2 = latestCO = 0;

        isBind = false;
        isInit = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_bluetooth_monitor, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Views are found through the activity, so binding waits until onResume, when the inflated
        // layout is attached; the flags keep a later resume from binding or registering listeners
        // a second time.
        if(!isBind)
            isBind = bindActivity();

        if(!isInit)
            isInit = init();
    }

    /**
     * Each lookup searches the activity's whole view tree, so these ids must be unique within the
     * activity; the method always returns true.
     */
    private boolean bindActivity()
    {
        tv_device_name      = requireActivity().findViewById(R.id.bluetooth_monitor_card_tv_device_name);
        tv_aqi_state        = requireActivity().findViewById(R.id.bluetooth_monitor_card_tv_aqi_state);
        tv_cai_val          = requireActivity().findViewById(R.id.bluetooth_monitor_card_tv_aqi_val);
        tv_temp_val         = requireActivity().findViewById(R.id.bluetooth_monitor_card_tv_temp);
        tv_hum_val          = requireActivity().findViewById(R.id.bluetooth_monitor_card_tv_hum);
        tv_battery_val      = requireActivity().findViewById(R.id.bluetooth_monitor_card_tv_battery);
        tv_fan_level        = requireActivity().findViewById(R.id.bluetooth_monitor_card_tv_fan);

        btn_fan             = requireActivity().findViewById(R.id.bluetooth_monitor_card_ib_fan);
        btn_power           = requireActivity().findViewById(R.id.bluetooth_monitor_card_ib_power);

        cardChart_pm2p5     = requireActivity().findViewById(R.id.bluetooth_monitor_card_pm2p5);

        card_co2            = requireActivity().findViewById(R.id.bluetooth_monitor_card_co2);
        card_co             = requireActivity().findViewById(R.id.bluetooth_monitor_card_co);
        card_tvoc           = requireActivity().findViewById(R.id.bluetooth_monitor_card_tvoc);
        card_nh3            = requireActivity().findViewById(R.id.bluetooth_monitor_card_nh3);
        card_h2             = requireActivity().findViewById(R.id.bluetooth_monitor_card_h2);

        card_virus          = requireActivity().findViewById(R.id.bluetooth_monitor_card_virus);

        return true;
    }

    /**
     * Returns false only when the device name cannot be read; then a toast is shown, this screen
     * is popped and isInit stays false.
     */
    private boolean init()
    {
        try
        {
            // If no arguments bundle was set, getArguments returns null, and the resulting
            // NullPointerException takes the failure path below.
            bluetoothDeviceName = getArguments().getString(BluetoothFragment.BLUETOOTH_ARGUMENTS_DEVICE_NAME);
            tv_device_name.setText(bluetoothDeviceName);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            Toast.makeText(requireActivity(), "통신 오류가 발생했습니다.\n다시 연결해 주십시오.", Toast.LENGTH_SHORT).show();
            requireActivity().getSupportFragmentManager().popBackStack();
            return false;
        }

        btn_fan.setOnClickListener(this);
        btn_power.setOnClickListener(this);

        // Both touch listeners consume every event by returning true, so a click reaches onClick
        // only through performClick on ACTION_UP.
        btn_fan.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // On press the button tints from its solid color to the good color over
                        // 100 ms. On release it fades to fully transparent over 50 ms.
                        setImageButtonColorAnimation(btn_fan, btn_fan.getSolidColor(), ContextCompat.getColor(requireActivity(), R.color.state_device_good),100);
                        break;
                    case MotionEvent.ACTION_UP: // 버튼을 눌렀다 떼었을 때
                        setImageButtonColorAnimation(btn_fan, ContextCompat.getColor(requireActivity(), R.color.state_device_good), Color.TRANSPARENT, 50);
                        v.performClick();
                        break;
                }
                return true;
            }
        });

        // 전원버튼 터치 리스너
        btn_power.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // Same press and release animation as the fan button, but tinted with the
                        // red color.
                        setImageButtonColorAnimation(btn_power, btn_power.getSolidColor(), ContextCompat.getColor(requireActivity(), R.color.red_fb4f4f),100);
                        break;
                    case MotionEvent.ACTION_UP:
                        setImageButtonColorAnimation(btn_power, ContextCompat.getColor(requireActivity(), R.color.red_fb4f4f), Color.TRANSPARENT, 50);
                        v.performClick();
                        break;
                }
                return true;
            }
        });

        regFragmentListener();
        return true;
    }

    /**
     * The power button only opens a confirmation dialog. The fan button posts the next level to
     * the parent, and the shown level changes only when the response listener runs.
     */
    @Override
    public void onClick(View v)
    {
        Bundle bundle = new Bundle();
        switch (v.getId())
        {
            case R.id.bluetooth_monitor_card_ib_power:
                offSequence();
                break;

            case R.id.bluetooth_monitor_card_ib_fan:
                int fanValue;
                try {
                    fanValue = Integer.parseInt(tv_fan_level.getText().toString());
                } catch (NumberFormatException e) {
                    // set3ATag writes "OFF" for level 0 and "ERR" for an invalid level; both ask
                    // for 0 below.
                    fanValue = 0;
                }
                byte nextFanValue;
                // The shown level maps to the requested one: 1 asks for 2, 2 for 3, 3 for 4, and 4
                // wraps to 1. For example, text "4" gives fanValue + 1 = 5 and a request of 1.
                switch (fanValue + 1)
                {
                    case 1:
                        nextFanValue = 0;
                        break;
                    case 2:
                        nextFanValue = 2;
                        break;
                    case 3:
                        nextFanValue = 3;
                        break;
                    case 4:
                        nextFanValue = 4;
                        break;
                    case 5:
                        nextFanValue = 1;
                        break;
                    default:
                        nextFanValue = 0;
                        break;
                }

                bundle.putByte(BluetoothFragment.BT_REQ_CONTROL_FAN_SPEED, nextFanValue);
                getParentFragmentManager().setFragmentResult(BluetoothFragment.BT_REQ_CONTROL_FAN_SPEED, bundle);
                break;
        }
    }

    /**
     * ArgbEvaluator interpolates each color channel separately, and every animation frame applies
     * the current color to the button image as a color filter.
     */
    public void setImageButtonColorAnimation(ImageButton imageButton, int startColor, int endColor, int duration)
    {
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimator.setDuration(duration);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                imageButton.setColorFilter((int) animator.getAnimatedValue());
            }
        });
        colorAnimator.start();
    }

    /**
     * The listeners are tied to this fragment's lifecycle, so results are delivered only while it
     * is started and the listeners are removed when it is destroyed. The initialize listener must
     * run before any data result, because only set35Tag fills the key lists that setFFTag reads.
     */
    public void regFragmentListener()
    {
        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_GET_DEVICE_INITIALIZE, this, new FragmentResultListener()
        {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result)
            {
                // The enabled-sensor mask, fan level and battery level are applied in that order,
                // before the data stream is requested.
                set35Tag(result.getString("35"));
                set3ATag(result.getByte("3A"));
                set59Tag(result.getByte("59"));

                // 장비 태그값 정의가 끝났으므로 측정 요청
                getParentFragmentManager().setFragmentResult(BluetoothFragment.BT_START_REQUEST_FF_DATA, new Bundle());
            }
        });

        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_RESPONSE_FF_DATA, this, new FragmentResultListener()
        {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result)
            {
                setFFTag(result);
            }
        });

        // The result bundle is not read. Instead, the shown level is advanced locally with the
        // same wrap as the request: 2 becomes 3 and 4 becomes 1. If the text is OFF or ERR,
        // parsing fails and the text is left as it is.
        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_RES_CONTROL_FAN_SPEED, this, new FragmentResultListener()
        {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result)
            {
                try
                {
                    int fanValue = Integer.parseInt(tv_fan_level.getText().toString());
                    switch (fanValue + 1)
                    {
                        case 5:
                            fanValue = 1;
                            break;
                        default:
                            fanValue = fanValue + 1;
                            break;
                    }
                    tv_fan_level.setText(String.valueOf(fanValue));
                }
                catch (NumberFormatException e)
                {
                    return;
                }
            }
        });

        // Once power-off is confirmed, the main container is replaced with InitFragment, which
        // gets screen position 2 as its argument.
        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_RES_CONTROL_POWER, this, new FragmentResultListener()
        {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result)
            {
                Bundle bundle = new Bundle();
                bundle.putByte(Utils.ARGUMENTS_INITIALIZE_SCREEN_POSITION, (byte) 2);
                Fragment initializeFragment = new InitFragment();
                initializeFragment.setArguments(bundle);

                Utils.replaceFragmentWithoutAnimation(requireActivity(), initializeFragment, R.id.fl_main_container, Utils.TAG_INITIALIZE_FRAGMENT, false);
            }
        });
    }

    /**
     * Each character of the mask stands for one sensor by its position. Only a '1' at position 0,
     * 1, 2, 3, 5, 7 or 9 has an effect: it shows the card and appends the keys. For example,
     * "1001" shows the PM2.5 chart and the CO2 card and registers the valid keys "01" and "1D".
     */
    public void set35Tag(String tagValue)
    {
        // 각 문자열의 값이 1이면 해당 카드 표시, 0이면 미표시
        for (int i = 0; i < tagValue.length(); i++)
        {
            if (tagValue.charAt(i) == '1')
            {
                switch (i)
                {
                    case 0:
                        cardChart_pm2p5.setVisibility(View.VISIBLE);

                        validList.add("01");    // PM2p5 Data valid
                        valueList.add("09");    // PM2p5 Data
                        stateList.add("0A");    // PM2p5 State

                        // Six zero points pre-fill the chart, and setting the counter to the
                        // interval makes the first accepted reading plot at once.
                        cardChart_pm2p5.addEntry(0);
                        cardChart_pm2p5.addEntry(0);
                        cardChart_pm2p5.addEntry(0);
                        cardChart_pm2p5.addEntry(0);
                        cardChart_pm2p5.addEntry(0);
                        cardChart_pm2p5.addEntry(0);
                        ffDataCnt = CHART_RENDER_INTERVAL;    // Initial Render
                        break;
                    case 1:
                        // Position 1 has no card; its temperature and humidity readings go to the
                        // two text views.
                        validList.add("0F");    // Temp Hum Data valid
                        valueList.add("10");    // Temp Data
                        valueList.add("12");    // Humidity Data
                        stateList.add("11");    // Does not use
                        stateList.add("13");    // Does not use
                        break;
                    case 2:
                        card_co.setVisibility(View.VISIBLE);

                        validList.add("1A");    // CO Data valid
                        valueList.add("1B");    // CO Data
                        stateList.add("1C");    // CO State
                        break;
                    case 3:
                        card_co2.setVisibility(View.VISIBLE);

                        validList.add("1D");    // CO2 Data valid
                        valueList.add("1E");    // CO2 Data
                        stateList.add("1F");    // CO2 State
                        break;
                    case 5:
                        card_tvoc.setVisibility(View.VISIBLE);

                        validList.add("20");    // TVOC Data valid
                        valueList.add("21");    // TVOC Data
                        stateList.add("22");    // TVOC State
                        break;
                    case 7:
                        card_h2.setVisibility(View.VISIBLE);

                        validList.add("14");    // H2 Data valid
                        valueList.add("15");    // H2 Data
                        stateList.add("16");    // H2 State
                        break;
                    case 9:
                        card_nh3.setVisibility(View.VISIBLE);

                        validList.add("26");    // NH3 Data valid
                        valueList.add("27");    // NH3 Data
                        stateList.add("28");    // NH3 State
                        break;
                }
            }
        }
        // The virus card is shown whatever the mask holds.
        card_virus.setVisibility(View.VISIBLE); // 가상 코로나 센서 카드 추가
    }

    /**
     * Levels 0 to 4 become the fan text, with 0 shown as OFF; any other byte shows ERR. The fan
     * click and response handlers parse this text back as the current level.
     */
    public void set3ATag(byte b)
    {
        String fanValue;
        switch (b)
        {
            case 0:
                fanValue = "OFF";
                break;
            case 1:
                fanValue = "1";
                break;
            case 2:
                fanValue = "2";
                break;
            case 3:
                fanValue = "3";
                break;
            case 4:
                fanValue = "4";
                break;
            default:
                fanValue = "ERR";
                break;
        }
        tv_fan_level.setText(fanValue);
    }

    public void set47Tag()
    {

    }

    public void set48Tag(char[] chrArray)
    {
        StringBuilder sb = new StringBuilder();
        for (char chr : chrArray)
        {
            sb.append(chr); // 문자열에 글자를 새로 추가
        }
    }

    public void set65Tag()
    {

    }

    public void set59Tag(byte b)
    {
        // The unsigned conversion keeps readings above 127 positive: byte 0xC8 shows 200 instead
        // of -56.
        int batteryLevel = Byte.toUnsignedInt(b);
        tv_battery_val.setText(String.valueOf(batteryLevel));
    }

    /**
     * Only sensors listed in validList and flagged 0x01 in this bundle update their card. The
     * index and virus calculations after the loop read their keys directly, whatever the flags
     * say.
     */
    public void setFFTag(Bundle bundle)
    {
        float sensorValue = -1;

        for (int i=0; i<validList.size(); i++)
        {
            if(bundle.getByte(validList.get(i)) == (byte) 0x01)
            {
                switch (validList.get(i))
                {
                    case "01":  // pm2.5
                        try
                        {
                            sensorValue = bundle.getFloat("09");
                        }
                        catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }

                        // A PM2.5 reading below 0, or at 200 and above, is not shown, charted or
                        // stored. For example, 250 leaves the card and latestPM unchanged.
                        if (sensorValue >= 200 || sensorValue < 0)
                        {
                            break;
                        }

                        latestPM = sensorValue;

                        cardChart_pm2p5.setValue(String.valueOf(bundle.getFloat("09")));
                        cardChart_pm2p5.setState(requireActivity(), bundle.getByte("0A"));

                        // With an interval of 600 and steps of 10, a point is added on every 60th
                        // accepted reading, and the counter then restarts from 0.
                        ffDataCnt = ffDataCnt + 10;
                        if (ffDataCnt >= CHART_RENDER_INTERVAL)
                        {
                            cardChart_pm2p5.addEntry(bundle.getFloat("09"));
                            ffDataCnt = 0;
                        }
                        break;
                    case "0F":  // temp, humi
                        tv_temp_val.setText(String.valueOf(Math.round(bundle.getFloat("10"))));
                        tv_hum_val.setText(String.valueOf(Math.round(bundle.getFloat("12"))));
                        break;
                    case "1A":  // co
                        card_co.setValue(String.valueOf(bundle.getFloat("1B")));
                        card_co.setState(requireActivity(), bundle.getByte("1C"));
                        break;
                    case "1D":  // co2
                        // CO2 is shown rounded to a whole number; CO, TVOC, H2 and NH3 show the
                        // float's full string form.
                        card_co2.setValue(String.valueOf(Math.round(bundle.getFloat("1E"))));
                        card_co2.setState(requireActivity(), bundle.getByte("1F"));
                        break;
                    case "20":  // tvoc
                        card_tvoc.setValue(String.valueOf(bundle.getFloat("21")));
                        card_tvoc.setState(requireActivity(), bundle.getByte("22"));
                        break;
                    case "14":  // h2
                        card_h2.setValue(String.valueOf(bundle.getFloat("15")));
                        card_h2.setState(requireActivity(), bundle.getByte("16"));
                        break;
                    case "26":
                        card_nh3.setValue(String.valueOf(bundle.getFloat("27")));
                        card_nh3.setState(requireActivity(), bundle.getByte("28"));
                        break;
                }
            }
        }

        // Read unsigned, so a short of 0x8000 gives 32768 rather than a negative index.
        int pm2p5_index = Short.toUnsignedInt(bundle.getShort("0B"));

        // Each AQI comes from the sensor's threshold table, state byte and value. coAQI feeds the
        // combined index, while co2AQI and tvocAQI feed the virus estimate.
        int coAQI = VirusFormulaClass.getAQI(VirusFormulaClass.THRESHOLD_CO, bundle.getByte("1C"), bundle.getFloat("1B"));
        int co2AQI = VirusFormulaClass.getAQI(VirusFormulaClass.THRESHOLD_CO2, bundle.getByte("1F"), bundle.getFloat("1E"));
        int tvocAQI = VirusFormulaClass.getAQI(VirusFormulaClass.THRESHOLD_TVOC, bundle.getByte("22"), bundle.getFloat("21"));

        // A result of -1 from getCAI leaves the previous index and label on screen.
        int aqiVal = getCAI(pm2p5_index, bundle.getByte("0A"), coAQI, bundle.getByte("1C"));
        if (aqiVal != -1)
        {
            // Bands are 0 to 49 good, 50 to 99 normal, 100 to 249 bad, and 250 and above hazard.
            // In the hazard band the shown number is capped at 500, so 620 displays as 500.
            if (aqiVal >= 0 && aqiVal < 50)
            {
                tv_cai_val.setTextColor(ContextCompat.getColor(requireActivity(), R.color.state_device_good));
                tv_aqi_state.setTextColor(ContextCompat.getColor(requireActivity(), R.color.state_device_good));
                tv_aqi_state.setText(getString(R.string.sensor_state_good));
            }
            else if (aqiVal < 100)
            {
                tv_cai_val.setTextColor(ContextCompat.getColor(requireActivity(), R.color.state_device_normal));
                tv_aqi_state.setTextColor(ContextCompat.getColor(requireActivity(), R.color.state_device_normal));
                tv_aqi_state.setText(getString(R.string.sensor_state_normal));
            }
            else if (aqiVal < 250)
            {
                tv_cai_val.setTextColor(ContextCompat.getColor(requireActivity(), R.color.state_device_bad));
                tv_aqi_state.setTextColor(ContextCompat.getColor(requireActivity(), R.color.state_device_bad));
                tv_aqi_state.setText(getString(R.string.sensor_state_bad));
            }
            else
            {
                tv_cai_val.setTextColor(ContextCompat.getColor(requireActivity(), R.color.state_device_hazard));
                tv_aqi_state.setTextColor(ContextCompat.getColor(requireActivity(), R.color.state_device_hazard));
                tv_aqi_state.setText(getString(R.string.sensor_state_hazard));

                if (aqiVal > 500)
                    aqiVal = 500;
            }
            tv_cai_val.setText(String.valueOf(aqiVal));
        }

        // The defaults -1 and 5 mark a calculation that did not complete; the card is updated only
        // when the value is not -1 and the state is not 5.
        float curVirus = -1;
        byte virusState = (byte) 5;
        try
        {
            curVirus = VirusFormulaClass.GetVirusValue(bundle.getFloat("10"), bundle.getFloat("12"), pm2p5_index, co2AQI, tvocAQI);
            virusState = VirusFormulaClass.GetVirusIndex(curVirus);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        if (curVirus != -1 && virusState != 5)
        {
            card_virus.setValue(Math.round(curVirus));
            card_virus.setState(requireActivity(), virusState);
        }

    }

    /**
     * Takes the larger of the PM2.5 index and the CO AQI, and adds 25 when both states are 2 or
     * more. For example, 80 and 60 with states 2 and 3 give 80 + 25 = 105, the bad band; with a
     * PM2.5 state of 1 it stays 80. If either input is -1, the result is -1.
     */
    public int getCAI(int pm2p5Val, byte pm2p5State, int coValue, byte coState)
    {
        if (pm2p5Val == -1 || coValue == -1)
            return -1;

        float maxValue = Math.max(pm2p5Val, coValue);
        // 두 상태가 모두 2 이상이면 25 가산
        if (pm2p5State >= 2 && coState >= 2)
            maxValue += 25;

        return Math.round(maxValue);
    }

    /**
     * Cancel only closes the dialog, and allow posts the power request. The screen changes only
     * when the power response arrives in regFragmentListener.
     */
    public void offSequence()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.PopupDialogStyle);
        builder.setTitle(getString(R.string.bluetooth_device_monitor_dialog_monitor_title));
        builder.setMessage(getString(R.string.bluetooth_device_monitor_dialog_monitor_content));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        });
        builder.setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                getParentFragmentManager().setFragmentResult(BluetoothFragment.BT_REQ_CONTROL_POWER, new Bundle());
            }
        });
        AlertDialog permissionDialog = builder.create();
        permissionDialog.show();
    }
}
