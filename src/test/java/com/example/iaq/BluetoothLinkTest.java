/*
 * Drives MainActivity end to end under Robolectric against a SensorDevice. It covers pairing,
 * listing and discovering devices, connecting and showing the two-page device screen, the
 * first-visit onboarding overlay, failure on a closed socket and the way back to the device page.
 * Bluetooth state is set through the shadow adapter and shadow devices, and broadcasts are sent by
 * hand. The main looper is idled after each broadcast so the app's receivers run before the
 * assertions.
 */
package com.example.iaq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.iaq.Fragment.Init.InitFragment;
import com.example.iaq.stubs.SensorDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest extends AppDriver {
    /**
     * The application context, whose shared preferences the onboarding test reads back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pairedDeviceConnectsAndShowsTheDeviceScreen() throws Exception {
        skipOnBoarding(context);
        SensorDevice device = new SensorDevice();
        MainActivity activity = connect(device);

        // The first body the device received is empty.
        assertArrayEquals(new byte[0], device.received.get(0));
        ViewPager2 pager = activity.findViewById(R.id.bt_tab_vp);
        // The device screen has two pages; the settings tests select page 1.
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals("BS_100_SIAQDEMO000002", ((TextView) activity.findViewById(R.id.bluetooth_monitor_card_tv_device_name)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_BLUETOOTH_ON_BOARD_FRAGMENT"));
        // Idling for a second lets delayed main-thread work run, so the progress bar has been
        // hidden by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.main_pb_progress).getVisibility());
    }

    @Test
    public void pairedListShowsOnlyDevicesNamedBs() throws Exception {
        SensorDevice device = new SensorDevice();
        pair(device);
        // A bonded headset and a bonded device with no name are added next to the sensor; neither
        // may appear in the list.
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headset).setName("Headset");
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(headset);
        bonded.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);

        MainActivity activity = launch();
        RecyclerView paired = activity.findViewById(R.id.init_device_rv_paired_list);
        assertEquals(1, paired.getAdapter().getItemCount());
        TextView row = paired.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.component_bluetooth_device_tv_name);
        // The underscore before the serial becomes a line break in the row.
        assertEquals("BS_100\nSIAQDEMO000002", row.getText().toString());
    }

    @Test
    public void findListsNewDevicesOnceAndPairingMovesThemToThePairedList() throws Exception {
        pair(new SensorDevice());
        MainActivity activity = launch();
        // The first tap leaves the language page and the second starts discovery.
        click(activity, R.id.init_lang_btn_submit);
        click(activity, R.id.init_lang_btn_submit);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.init_device_search_indicator).getVisibility());

        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        shadowOf(found).setName("BS_M_TIAQDEMO000009");
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");
        shadowOf(other).setName("Speaker");
        // The same device arrives twice, plus a device with another name and one that is already
        // paired. Only the first gives a row, so repeats, other names and paired devices are all
        // skipped.
        for (BluetoothDevice device : new BluetoothDevice[]{found, found, other,
                BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next()}) {
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView searched = activity.findViewById(R.id.init_device_rv_searched_list);
        assertEquals(1, searched.getAdapter().getItemCount());
        // With discovery stopped, tapping again restarts the search and clears the old results.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        click(activity, R.id.init_lang_btn_submit);
        assertEquals(0, searched.getChildCount());
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();

        // The shadow reports createBond as succeeding; the new bonded set and the bond-state
        // broadcast are then supplied here.
        shadowOf(found).setCreatedBond(true);
        clickRow(activity, R.id.init_device_rv_searched_list, 0);
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(found);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView paired = activity.findViewById(R.id.init_device_rv_paired_list);
        // Bonding moves the row: there are now two paired entries, no searched rows and the
        // registration toast.
        assertEquals(2, paired.getAdapter().getItemCount());
        assertEquals(0, searched.getChildCount());
        assertEquals("새 장치가 등록되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onBoardingShowsOnFirstVisitUntilTapped() throws Exception {
        // skipOnBoarding is not called here, so the overlay shows on this first connect.
        MainActivity activity = connect(new SensorDevice());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_BLUETOOTH_ON_BOARD_FRAGMENT"));

        click(activity, R.id.bluetooth_on_board_cl_container);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_BLUETOOTH_ON_BOARD_FRAGMENT"));
        // The tap also stores the seen flag in preferences, so the dismissal outlasts this visit.
        assertTrue(context.getSharedPreferences("PREFERENCE_BT", Context.MODE_PRIVATE).getBoolean("PREFERENCE_BT_ON_BOARDING", false));
    }

    @Test
    public void failedConnectionToastsAndRestarts() throws Exception {
        BluetoothDevice device = pair(new SensorDevice());
        // Closing a socket on the device first is what makes the connection from the tapped row
        // fail in this test.
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        MainActivity activity = launch();

        clickRow(activity, R.id.init_device_rv_paired_list, 0);
        // On failure the activity finishes, shows the connect-fail toast and starts a fresh
        // MainActivity.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.error_bt_connect_fail), ShadowToast.getTextOfLatestToast());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void leavingTheDeviceReturnsToTheDevicePage() throws Exception {
        skipOnBoarding(context);
        MainActivity activity = connect(new SensorDevice());

        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // On this dialog the negative button is the one that confirms leaving.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TAG_INITIALIZE") instanceof InitFragment);
        View page = activity.findViewById(R.id.init_scroll_content_device);
        // The init screen comes back scrolled so that its device page is in view, not the language
        // page at 0.
        assertEquals(page.getLeft(), activity.findViewById(R.id.init_scroll_container).getScrollX());
        assertTrue(page.getLeft() > 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.main_pb_progress).getVisibility());
        // Exactly one InitFragment receiver is registered after coming back, so returning must not
        // register a second one.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver.getClass().getEnclosingClass() == InitFragment.class).count());
    }
}
