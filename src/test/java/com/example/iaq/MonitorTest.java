/*
 * Checks the monitor page of the device screen. It covers which sensor cards show, how the
 * device's readings are formatted, the combined air index (CAI) and its bands, expanding and
 * collapsing a card, and the fan and power requests. Before each test the device is loaded with
 * readings keyed by tag and then connected. Later readings are fed straight to the fragment
 * through the BT_RESPONSE_FF_DATA fragment result, bypassing the Bluetooth link. The helpers read
 * text by view id, either on the page or inside one card.
 */
package com.example.iaq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.iaq.CustomView.Component_CardChartView;
import com.example.iaq.Fragment.Bluetooth.Bluetooth_Monitor_Fragment;
import com.example.iaq.Fragment.Init.InitFragment;
import com.example.iaq.stubs.SensorDevice;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest extends AppDriver {
    private final SensorDevice device = new SensorDevice();
    private MainActivity activity;

    @Before
    public void connectToTheDevice() throws Exception {
        skipOnBoarding(RuntimeEnvironment.getApplication());
        // One presence flag per character; the cards asserted visible below follow from this
        // string.
        device.sensors = "1111010101";
        // Tag and value pairs for the device's readings. 0x09 is the PM2.5 value, 35.5, shown on
        // its card, and 0x0B is the PM2.5 index, 80, used in the CAI.
        put(0x01, (byte) 1, 0x09, 35.5f, 0x0A, (byte) 1, 0x0B, (short) 80);
        put(0x0F, (byte) 1, 0x10, 23.5f, 0x12, 45.4f);
        put(0x1A, (byte) 1, 0x1B, 1.2f, 0x1C, (byte) 0, 0x1D, (byte) 1, 0x1E, 812.6f, 0x1F, (byte) 1);
        put(0x20, (byte) 1, 0x21, 150f, 0x22, (byte) 0, 0x14, (byte) 1, 0x15, 3.5f, 0x16, (byte) 0);
        put(0x26, (byte) 1, 0x27, 0.4f, 0x28, (byte) 3);
        activity = connect(device);
        // Temperature 23.5 shown rounded as 24 proves the first readings have arrived.
        waitFor(() -> text(R.id.bluetooth_monitor_card_tv_temp).equals("24"));
    }

    /**
     * The arguments alternate an Integer tag and a value; an odd count runs past the end at i + 1.
     */
    private void put(Object... tagsAndValues) {
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            device.readings.put((Integer) tagsAndValues[i], tagsAndValues[i + 1]);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The monitor fragment is found by its type among the activity's fragments; get() throws if
     * none is attached.
     */
    private Bluetooth_Monitor_Fragment monitor() {
        return (Bluetooth_Monitor_Fragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Bluetooth_Monitor_Fragment).findFirst().get();
    }

    private String card(int cardId, int textId) {
        return ((TextView) activity.findViewById(cardId).findViewById(textId)).getText().toString();
    }

    @Test
    public void monitorShowsTheDevicesSensorsAndReadings() {
        for (int id : new int[]{R.id.bluetooth_monitor_card_pm2p5, R.id.bluetooth_monitor_card_co, R.id.bluetooth_monitor_card_co2,
                R.id.bluetooth_monitor_card_tvoc, R.id.bluetooth_monitor_card_h2, R.id.bluetooth_monitor_card_nh3, R.id.bluetooth_monitor_card_virus}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("1", text(R.id.bluetooth_monitor_card_tv_fan));
        assertEquals("80", text(R.id.bluetooth_monitor_card_tv_battery));
        // Some displays round to whole numbers: humidity 45.4 shows 45 and CO2 812.6 shows 813.
        // TVOC keeps one decimal, so 150 shows as 150.0.
        assertEquals("45", text(R.id.bluetooth_monitor_card_tv_hum));

        assertEquals("35.5", card(R.id.bluetooth_monitor_card_pm2p5, R.id.component_sensorlist_tv_sensor_value));
        // The state byte 1 reads Normal; on the NH3 card the state 3 reads Hazard.
        assertEquals("Normal", card(R.id.bluetooth_monitor_card_pm2p5, R.id.component_sensorlist_tv_sensor_state));
        assertEquals("1.2", card(R.id.bluetooth_monitor_card_co, R.id.component_sensorlist_tv_sensor_value));
        assertEquals("813", card(R.id.bluetooth_monitor_card_co2, R.id.component_sensorlist_tv_sensor_value));
        assertEquals("150.0", card(R.id.bluetooth_monitor_card_tvoc, R.id.component_sensorlist_tv_sensor_value));
        assertEquals("3.5", card(R.id.bluetooth_monitor_card_h2, R.id.component_sensorlist_tv_sensor_value));
        assertEquals("Hazard", card(R.id.bluetooth_monitor_card_nh3, R.id.component_sensorlist_tv_sensor_state));
        // CAI: the larger of the PM2.5 index (80) and the CO index (30), in the normal band
        assertEquals("80", text(R.id.bluetooth_monitor_card_tv_aqi_val));
        assertEquals("Normal", text(R.id.bluetooth_monitor_card_tv_aqi_state));
        assertEquals("80", card(R.id.bluetooth_monitor_card_virus, R.id.component_sensorlist_tv_sensor_value));
        LineChart chart = activity.findViewById(R.id.component_sensorlist_chart_line);
        // The first line chart found holds seven entries.
        assertEquals(7, chart.getLineData().getEntryCount());
    }

    @Test
    public void pm2p5CardOpensAndClosesItsChartOnATap() {
        Component_CardChartView card = activity.findViewById(R.id.bluetooth_monitor_card_pm2p5);
        // The height is taken closed; one tap opens the card and a second returns it to the same
        // height. Idling a second each time lets the animation finish.
        int closed = card.getHeight();
        View tapArea = card.findViewById(R.id.component_sensorlist_card);

        tapArea.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int open = card.getHeight();
        assertTrue(open > closed);

        tapArea.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(closed, card.getHeight());
    }

    @Test
    public void cardMadeInCodeOpensByItsDefaultBodyHeight() {
        // This card is built in code rather than inflated, then added next to the PM2.5 card so
        // that it gets measured. Opening it must add at least custom_card_chart_height.
        Component_CardChartView card = new Component_CardChartView(activity);
        ((ViewGroup) activity.findViewById(R.id.bluetooth_monitor_card_pm2p5).getParent()).addView(card);
        shadowOf(Looper.getMainLooper()).idle();
        int closed = card.getHeight();

        card.findViewById(R.id.component_sensorlist_card).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(card.getHeight() - closed >= activity.getResources().getDimensionPixelSize(R.dimen.custom_card_chart_height));
    }

    @Test
    public void fanButtonAsksForTheNextSpeed() throws Exception {
        click(activity, R.id.bluetooth_monitor_card_ib_fan);
        // The fan shows 1, so the request carries the next speed, 2, under tag 0x3A.
        waitFor(() -> device.fan == 2);
        assertArrayEquals(new byte[]{0x3A, 1, 2}, device.received.get(device.received.size() - 1));
    }

    @Test
    public void fanButtonStillAsksWhenTheFanShowsOff() throws Exception {
        // Even with the fan shown as 0 the button must still send; the device at speed 3 ends at
        // 0.
        monitor().set3ATag((byte) 0);
        device.fan = 3;
        click(activity, R.id.bluetooth_monitor_card_ib_fan);
        waitFor(() -> device.fan == 0);
    }

    @Test
    public void powerButtonAsksThenTurnsTheDeviceOff() throws Exception {
        click(activity, R.id.bluetooth_monitor_card_ib_power);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // After cancelling, a short wait lets any stray request arrive; no received body may start
        // with tag 0x50.
        Thread.sleep(200);
        for (byte[] body : device.received) {
            assertTrue(body.length == 0 || body[0] != 0x50);
        }

        click(activity, R.id.bluetooth_monitor_card_ib_power);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TAG_INITIALIZE") instanceof InitFragment);
        assertTrue(device.poweredOff);
        // Confirming sends 0x50 with value 1; the device powers off and the app returns to
        // InitFragment.
        assertArrayEquals(new byte[]{0x50, 1, 1}, device.received.get(device.received.size() - 1));
    }

    /**
     * Keys are two-digit hex tag strings, as in the parser's Bundle. Only Float, Short and Byte
     * values are handled; any other value fails the Byte cast.
     */
    private void readings(Object... tagsAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            Object value = tagsAndValues[i + 1];
            if (value instanceof Float) bundle.putFloat((String) tagsAndValues[i], (Float) value);
            else if (value instanceof Short) bundle.putShort((String) tagsAndValues[i], (Short) value);
            else bundle.putByte((String) tagsAndValues[i], (Byte) value);
        }
        // Posting under this key hands the bundle to the monitor fragment in the same way a parsed
        // device response arrives.
        activity.getSupportFragmentManager().setFragmentResult("BT_RESPONSE_FF_DATA", bundle);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void caiTakesTheLargerIndexAndAdds25WhenBothAreBad() {
        Bluetooth_Monitor_Fragment monitor = monitor();
        // An index of -1 on either side makes the CAI -1.
        assertEquals(-1, monitor.getCAI(-1, (byte) 0, 30, (byte) 0));
        assertEquals(-1, monitor.getCAI(80, (byte) 0, -1, (byte) 0));
        assertEquals(80, monitor.getCAI(80, (byte) 3, 60, (byte) 1));
        // When both states are 2, 25 is added to the larger index: 80 + 25 = 105. A state of 3
        // paired with 1 gets no addition.
        assertEquals(105, monitor.getCAI(80, (byte) 2, 60, (byte) 2));
    }

    @Test
    public void caiShowsItsBandAndIsCappedAt500() {
        // The band edges: below 50 is Good, 50 Normal, 100 Bad and 250 Hazard; 620 is shown capped
        // at 500.
        String[][] cases = {{"49", "Good"}, {"50", "Normal"}, {"100", "Bad"}, {"250", "Hazard"}, {"620", "Hazard"}};
        for (String[] c : cases) {
            // A CO value of 0 makes the CAI follow the PM2.5 index sent.
            readings("0B", Short.valueOf(c[0]), "1B", 0f);
            assertEquals(c[0].equals("620") ? "500" : c[0], text(R.id.bluetooth_monitor_card_tv_aqi_val));
            assertEquals(c[1], text(R.id.bluetooth_monitor_card_tv_aqi_state));
        }
        // a CO state outside 0-3 gives no CO index, and the CAI is left as it was
        readings("0B", (short) 10, "1C", (byte) 7);
        assertEquals("500", text(R.id.bluetooth_monitor_card_tv_aqi_val));
    }

    @Test
    public void pm2p5OutsideItsRangeAndInvalidSensorsAreLeftAsTheyWere() {
        // PM2.5 at 200 is rejected, and 0x1A = 0 marks CO invalid, so both cards keep their
        // earlier values.
        readings("01", (byte) 1, "09", 200f, "1A", (byte) 0, "1B", 9f);
        assertEquals("35.5", card(R.id.bluetooth_monitor_card_pm2p5, R.id.component_sensorlist_tv_sensor_value));
        assertEquals("1.2", card(R.id.bluetooth_monitor_card_co, R.id.component_sensorlist_tv_sensor_value));
        readings("01", (byte) 1, "09", -0.5f);
        assertEquals("35.5", card(R.id.bluetooth_monitor_card_pm2p5, R.id.component_sensorlist_tv_sensor_value));
        // 199.9 is accepted, so the upper limit lies between 199.9 and 200; the -0.5 above shows
        // that negatives are rejected.
        readings("01", (byte) 1, "09", 199.9f);
        assertEquals("199.9", card(R.id.bluetooth_monitor_card_pm2p5, R.id.component_sensorlist_tv_sensor_value));
    }
}
