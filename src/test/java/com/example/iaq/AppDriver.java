/*
 * Base for tests that drive the app through its screens. Each test pairs a SensorDevice, launches
 * MainActivity, taps rows and buttons, and waits on conditions while the main looper is idled by
 * hand. Before each test paho's MqttService is bound by hand; after it, every launched activity is
 * torn down and every paired device thread is interrupted.
 */
package com.example.iaq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.iaq.stubs.SensorDevice;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a person would, with the device stand-in at the other end of the socket, and
 * plays the host's part (binding paho's MqttService); after each test it closes what the test opened.
 */
abstract class AppDriver {
    /**
     * Static so the static helpers can record what they open for closeApp to undo.
     */
    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();
    private static final List<SensorDevice> devices = new ArrayList<>();

    @Before
    public void bindMqttService() {
        Application application = RuntimeEnvironment.getApplication();
        // Registers the service's binder so that a bindService call for MqttService from
        // MqttAndroidClient receives it.
        IBinder binder = Robolectric.setupService(MqttService.class).onBind(new Intent());
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, MqttService.class), binder);
    }

    @After
    public void closeApp() {
        for (ActivityController<MainActivity> controller : launched) {
            // Pause comes first, so onPause's fragment result runs as it would on a phone, then
            // stop and destroy.
            controller.pause().stop().destroy();
        }
        launched.clear();
        // Each device runs on its own thread, which is stopped by interrupt.
        devices.forEach(Thread::interrupt);
        devices.clear();
        // Runs what the teardown posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity launch() {
        return launch(null);
    }

    /** Launches what the activity started, as the system would after a restart. */
    static MainActivity relaunch(Activity finished) {
        return launch(shadowOf(finished).getNextStartedActivity());
    }

    private static MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume, and the idle call then runs
        // the work they posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        launched.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Idles the main looper while other threads work, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds, after which the assertion fails the test.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives the socket and MQTT threads time to work between checks.
            Thread.sleep(10);
        }
    }

    static void clickRow(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void skipOnBoarding(Context context) {
        // Marks onboarding as seen in the Bluetooth preferences, so a launch goes past it.
        context.getSharedPreferences("PREFERENCE_BT", Context.MODE_PRIVATE).edit().putBoolean("PREFERENCE_BT_ON_BOARDING", true).commit();
    }

    static BluetoothDevice pair(SensorDevice device) throws Exception {
        devices.add(device);
        return device.pair();
    }

    /** Taps the paired stand-in and waits until the monitor asks it for readings. */
    static MainActivity connect(SensorDevice device) throws Exception {
        pair(device);
        MainActivity activity = launch();
        clickRow(activity, R.id.init_device_rv_paired_list, 0);
        // Ready once the device has received at least two frames and the fragment with that tag
        // exists.
        waitFor(() -> device.received.size() >= 2
                && activity.getSupportFragmentManager().findFragmentByTag("TAG_BLUETOOTH_DEVICE_FRAGMENT") != null);
        return activity;
    }
}
