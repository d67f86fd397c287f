/*
 * Checks the MQTT side of the app. A connected device with Wi-Fi settings has its readings
 * published as JSON on its serial's measured topic, and a maint_req message reaches the app's
 * request listener. A device without Wi-Fi binds no service, Utils.bundleToJson renames known tags
 * while keeping every value type, and the publish error counter asks for a new connection at its
 * limit. A Paho client on the broker plays the other end of each exchange.
 */
package com.example.iaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.example.iaq.Mqtt.Mqtt;
import com.example.iaq.Utils.Utils;
import com.example.iaq.stubs.SensorDevice;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MqttRelayTest extends AppDriver {
    private final SensorDevice device = new SensorDevice();

    @Test
    public void readingsOfADeviceOnWifiArePublishedAsJson() throws Exception {
        BlockingQueue<String> measured = new LinkedBlockingQueue<>();
        // The subscription is made before the device connects, so the first published reading is
        // not missed.
        MqttClient subscriber = new MqttClient("tcp://broker.example:1883", "iaq-test", new MemoryPersistence());
        subscriber.connect();
        subscriber.subscribe("/nodes/envi/SIAQDEMO000002/measured", (topic, message) -> measured.add(new String(message.getPayload())));
        try {
            skipOnBoarding(RuntimeEnvironment.getApplication());
            // Giving the device an SSID and password is what makes it eligible for relaying.
            device.ssid = "Home";
            device.password = "pw";
            device.readings.put(0x09, 35.5f);
            device.readings.put(0x10, 23.5f);
            device.readings.put(0x1D, (byte) 1);
            device.readings.put(0x0B, (short) 80);
            connect(device);

            long end = System.currentTimeMillis() + 20_000;
            String json = null;
            // Polls for up to 20 seconds; if nothing arrives, json stays null and the JSONObject
            // constructor throws, failing the test.
            while (json == null && System.currentTimeMillis() < end) {
                waitFor(() -> true);
                json = measured.poll(20, TimeUnit.MILLISECONDS);
            }
            JSONObject reading = new JSONObject(json);
            // Tags become named keys: 0x09 PM2P5val, 0x10 TEMPval, 0x1D ValidCO2 and 0x0B
            // PM2P5aqi.
            assertEquals(35.5, reading.getDouble("PM2P5val"), 0);
            assertEquals(23.5, reading.getDouble("TEMPval"), 0);
            assertEquals(1, reading.getInt("ValidCO2"));
            assertEquals(80, reading.getInt("PM2P5aqi"));
        } finally {
            subscriber.disconnect();
        }
    }

    @Test
    public void maintenanceRequestOnTheDevicesTopicReachesTheListener() throws Exception {
        CountDownLatch requested = new CountDownLatch(1);
        Mqtt mqtt = new Mqtt(RuntimeEnvironment.getApplication(), "SIAQTEST000001");
        mqtt.setMqttRequestReceiveListener(command -> requested.countDown());
        mqtt.connect();
        MqttClient broker = new MqttClient("tcp://broker.example:1883", "iaq-test", new MemoryPersistence());
        broker.connect();
        try {
            waitFor(mqtt::isConnected);
            long end = System.currentTimeMillis() + 10_000;
            // Republishes about every 100 ms for up to 10 s, because a message sent before the
            // app's subscription is active would be lost.
            while (requested.getCount() > 0 && System.currentTimeMillis() < end) {
                broker.publish("/nodes/envi/SIAQTEST000001/maint_req", "{}".getBytes(), 0, false);
                waitFor(() -> true);
                requested.await(100, TimeUnit.MILLISECONDS);
            }
            assertEquals(0, requested.getCount());
        } finally {
            broker.disconnect();
            mqtt.disconnect();
        }
    }

    @Test
    public void deviceWithoutWifiIsNotRelayed() throws Exception {
        skipOnBoarding(RuntimeEnvironment.getApplication());
        connect(device);
        // Two exchanged bodies show that the link is up; the extra wait gives a relay service time
        // to bind if one were going to.
        waitFor(() -> device.received.size() >= 2);
        Thread.sleep(500);
        waitFor(() -> true);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void bundleToJsonKeepsEveryValueType() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putFloat("1E", 812.5f);
        bundle.putShort("0B", (short) 80);
        bundle.putByte("1D", (byte) 1);
        bundle.putInt("46", 20260801);
        bundle.putLong("L", 7L);
        bundle.putDouble("43", 37.5);
        bundle.putBoolean("B", true);
        JSONObject json = Utils.bundleToJson(bundle);

        assertEquals(812.5, json.getDouble("CO2val"), 0);
        assertEquals(80, json.getInt("PM2P5aqi"));
        assertEquals(1, json.getInt("ValidCO2"));
        // Keys with no named mapping, such as 46, L and 43, keep their names.
        assertEquals(20260801, json.getInt("46"));
        assertEquals(7L, json.getLong("L"));
        assertEquals(37.5, json.getDouble("43"), 0);
        assertTrue(json.getBoolean("B"));
    }

    @Test
    public void publishFailuresAskForANewConnectionAtTheLimit() {
        Mqtt mqtt = new Mqtt(RuntimeEnvironment.getApplication(), "SIAQDEMO000002");
        // The first two failures stay within the limit. The third returns false, asking for a new
        // connection, and resetErrorCount starts the count again.
        assertTrue(mqtt.chkErrorCount());
        assertTrue(mqtt.chkErrorCount());
        assertFalse(mqtt.chkErrorCount());
        mqtt.resetErrorCount();
        assertTrue(mqtt.chkErrorCount());
    }
}
