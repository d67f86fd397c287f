/*
 * Keeps one Bluetooth serial link to the device: connectSocket opens it and fires one of two
 * listeners, run reads until the link fails, and writeHex sends frames from other threads.
 * Received bytes are cut into whole frames by their LENGTH field, and each frame is posted as hex
 * text to the DataShareViewModel's LiveData on the main thread. Before use a caller sets the
 * device, both listeners and the view model, then connects, and only then starts the thread, since
 * run reads the streams that connectSocket opened.
 */
package com.example.iaq.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Owns the RFCOMM socket to the device: connects it, reads whole frames and hands each one, as
 * upper-case hex, to the DataShareViewModel on the main thread, and writes frames.
 */
public class BluetoothThread extends Thread {
    /**
     * The standard Serial Port Profile service id.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BluetoothThread instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothDevice bluetoothDevice;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private DataShareViewModel viewModel;
    private connectedSocketEventListener connectedListener;
    private disConnectedSocketEventListener disconnectedListener;
    private volatile boolean running;
    private byte sequence;

    /** A thread starts only once, so a new one is handed out after the shared one has started. */
    public static synchronized BluetoothThread getInstance() {
        if (instance == null || instance.getState() != State.NEW) {
            instance = new BluetoothThread();
        }
        return instance;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public String getDeviceName() {
        return bluetoothDevice.getName();
    }

    public void connectSocket() {
        // A discovery in progress slows a connection, so it is stopped first; connect() blocks, so
        // this method must run off the main thread.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        try {
            socket = bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            closeSocket();
            // Both listeners must be set before this call, because each path calls one of them.
            disconnectedListener.onDisconnectedEvent();
            return;
        }
        connectedListener.onConnectedEvent();
    }

    @Override
    public void run() {
        running = true;
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        try {
            while (running) {
                int count = inputStream.read(chunk);
                // End of stream is turned into an IOException so it takes the same disconnect
                // path.
                if (count < 0) throw new IOException("Bluetooth stream closed");
                received.write(chunk, 0, count);
                byte[] pending = received.toByteArray();
                int start = 0;
                while (true) {
                    while (start < pending.length && pending[start] != BluetoothAPI.FRAME_START) start++;
                    // Three bytes, STX and the two LENGTH bytes, are needed before the frame's end
                    // is known.
                    if (pending.length - start < 3) break;
                    // LENGTH bytes 00 05 give end = start + 10: five counted bytes plus STX,
                    // LENGTH, CHECK and ETX.
                    int end = start + BluetoothAPI.FRAME_OVERHEAD + (((pending[start + 1] & 0xFF) << 8) | (pending[start + 2] & 0xFF));
                    if (end > pending.length) break;
                    String frame = BluetoothAPI.byteArrayToHexString(Arrays.copyOfRange(pending, start, end));
                    // LiveData.setValue needs the main thread, and each post captures its own
                    // frame string.
                    mainHandler.post(() -> viewModel.getReceiveData().setValue(frame));
                    start = end;
                }
                received.reset();
                // Keeps the unfinished tail, from its STX on, for the next read.
                received.write(pending, start, pending.length - start);
            }
        } catch (IOException e) {
            // A stop requested with setRunning(false) before the socket is closed ends the loop
            // without reporting a disconnection; otherwise the listener hears of it once.
            if (running) {
                running = false;
                disconnectedListener.onDisconnectedEvent();
            }
        }
    }

    public synchronized void writeHex(byte[] frame) {
        try {
            outputStream.write(frame);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized byte getSequence() {
        // Returns the value and then increments it, so numbers start at 0 and wrap from 127 to
        // -128.
        return sequence++;
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public void closeSocket() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setViewModel(Fragment fragment) {
        viewModel = new ViewModelProvider(fragment).get(DataShareViewModel.class);
    }

    public void setConnectedSocketEventListener(connectedSocketEventListener listener) {
        connectedListener = listener;
    }

    public void setDisconnectedSocketEventListener(disConnectedSocketEventListener listener) {
        disconnectedListener = listener;
    }

    public interface connectedSocketEventListener {
        void onConnectedEvent();
    }

    public interface disConnectedSocketEventListener {
        void onDisconnectedEvent();
    }

    /** Carries each received frame from the socket thread to the fragments. */
    public static class DataShareViewModel extends ViewModel {
        private final MutableLiveData<String> receiveData = new MutableLiveData<>();

        public MutableLiveData<String> getReceiveData() {
            return receiveData;
        }
    }
}
