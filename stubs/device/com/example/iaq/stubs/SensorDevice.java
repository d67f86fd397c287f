// A stand-in for the indoor-air-quality sensor device, which is not here: it sits at the other end of
// Robolectric's Bluetooth socket and answers the app's frames from its own state, with its own frame code.
package com.example.iaq.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Simulates the sensor at the far end of a Robolectric Bluetooth socket: pair() must run first,
 * because it bonds the device, wires the socket streams and starts this daemon thread. run()
 * buffers the app's bytes and cuts out each whole frame by its length field. A frame with a body
 * applies its control tags and gets a 0x82 reply acking each tag. An empty one gets a 0x81 info
 * reply; only the first adds sensors, fan, battery and Wi-Fi flag and sends no 0x83 readings
 * reply, while later ones do. Each reply takes the next sequence number and an XOR check.
 */
public class SensorDevice extends Thread {
    public String name = "BS_100_SIAQDEMO000002";
    public String model = "100";
    public String serial = "SIAQDEMO000002";
    public int setupDate = 20260801;
    public String sensors = "1111010101";
    public volatile byte fan = 1;
    public byte battery = 80;
    /** Tag to value (Float, Short or Byte) of the readings frame. */
    public final Map<Integer, Object> readings = new LinkedHashMap<>();
    public volatile String ssid, password;
    public volatile boolean poweredOff;
    /** The body of every frame the app sent, in order. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();

    private InputStream fromApp;
    private OutputStream toApp;
    private boolean answeredFirst;
    private byte sequence;

    /** The phone's part: the device is bonded under its name; then it starts answering. */
    public BluetoothDevice pair() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        fromApp = shadowOf(socket).getOutputStreamSink();
        toApp = shadowOf(socket).getInputStreamFeeder();
        setDaemon(true);
        start();
        return device;
    }

    @Override
    public void run() {
        byte[] data = new byte[0];
        while (!isInterrupted()) {
            try {
                // STX, LEN (2), LEN bytes of sequence and body, check, ETX
                int length = data.length < 3 ? -1 : ((data[1] & 0xFF) << 8 | (data[2] & 0xFF)) + 5;
                if (length > 0 && data.length >= length) {
                    answer(Arrays.copyOfRange(data, 4, length - 2));
                    data = Arrays.copyOfRange(data, length, data.length);
                } else if (fromApp.available() > 0) {
                    byte[] chunk = new byte[fromApp.available()];
                    int count = fromApp.read(chunk);
                    data = Arrays.copyOf(data, data.length + count);
                    System.arraycopy(chunk, 0, data, data.length - count, count);
                } else {
                    Thread.sleep(5);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void answer(byte[] body) throws IOException {
        received.add(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (body.length > 0) {
            for (int i = 0; i < body.length; i += 2 + body[i + 1]) {
                byte[] value = Arrays.copyOfRange(body, i + 2, i + 2 + body[i + 1]);
                control(body[i], value);
                tag(out, body[i], new byte[]{1});
            }
            send(0x82, out);
            return;
        }
        boolean first = !answeredFirst;
        answeredFirst = true;
        if (first) {
            tag(out, 0x35, sensors.getBytes(StandardCharsets.US_ASCII));
            tag(out, 0x3A, new byte[]{fan});
            tag(out, 0x59, new byte[]{battery});
        }
        tag(out, 0x46, ByteBuffer.allocate(4).putInt(setupDate).array());
        tag(out, 0x47, model.getBytes(StandardCharsets.US_ASCII));
        tag(out, 0x48, serial.getBytes(StandardCharsets.US_ASCII));
        if (first) tag(out, 0x65, new byte[]{(byte) (ssid == null ? 0 : 1)});
        if (ssid != null) {
            tag(out, 0x66, ssid.getBytes(StandardCharsets.US_ASCII));
            tag(out, 0x67, password.getBytes(StandardCharsets.US_ASCII));
        }
        send(0x81, out);
        if (first) return;
        out.reset();
        for (Map.Entry<Integer, Object> reading : readings.entrySet()) {
            Object v = reading.getValue();
            byte[] value = v instanceof Float ? ByteBuffer.allocate(4).putFloat((Float) v).array()
                    : v instanceof Short ? ByteBuffer.allocate(2).putShort((Short) v).array()
                    : new byte[]{(Byte) v};
            tag(out, reading.getKey(), value);
        }
        send(0x83, out);
    }

    /** 3A fan speed, 50 power off, 66 and 67 network name and password (sent reversed), 51 apply. */
    private void control(byte tag, byte[] value) {
        switch (tag) {
            case 0x3A: fan = value[0]; break;
            case 0x50: poweredOff = true; break;
            case 0x66: ssid = reversed(value); break;
            case 0x67: password = reversed(value); break;
            default: break;
        }
    }

    private static String reversed(byte[] value) {
        return new StringBuilder(new String(value, StandardCharsets.US_ASCII)).reverse().toString();
    }

    private static void tag(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private void send(int type, ByteArrayOutputStream body) throws IOException {
        byte[] b = body.toByteArray();
        int length = b.length + 2;
        ByteBuffer frame = ByteBuffer.allocate(length + 5).put((byte) 2).putShort((short) length).put(sequence++).put((byte) type).put(b);
        byte check = 0;
        for (int i = 1; i < frame.position(); i++) check ^= frame.get(i);
        toApp.write(frame.put(check).put((byte) 3).array());
        toApp.flush();
    }
}
