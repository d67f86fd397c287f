/*
 * Checks the settings page of the device screen and its subpages. It covers the Wi-Fi list built
 * from a faked phone scan and the network sent to the device, the device's current network,
 * rebinding a Wi-Fi row, scan failure and leaving mid-scan. It also covers a language change with
 * restart, the first-run language choice, device info and the service page. Onboarding is marked
 * seen before each test so the overlay never covers the rows. openSettings connects, moves the
 * pager to its second page and taps one settings row.
 */
package com.example.iaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.example.iaq.CustomView.WiFiDeviceRecycler.WiFiDeviceRecyclerAdapter;
import com.example.iaq.CustomView.WiFiDeviceRecycler.WiFiDeviceRecyclerItem;
import com.example.iaq.CustomView.WiFiDeviceRecycler.WiFiDeviceRecyclerViewHolder;
import com.example.iaq.Fragment.Bluetooth.Bluetooth_Settings_Info_Fragment;
import com.example.iaq.Fragment.Bluetooth.Bluetooth_Settings_WiFi_Fragment;
import com.example.iaq.stubs.SensorDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppDriver {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorDevice device = new SensorDevice();
    private MainActivity activity;

    @Before
    public void onBoardingSeen() {
        skipOnBoarding(context);
    }

    private void openSettings(int rowId) throws Exception {
        activity = connect(device);
        ((ViewPager2) activity.findViewById(R.id.bt_tab_vp)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, rowId);
    }

    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // An empty SSID gets an empty BSSID; otherwise the last digit is the SSID's length, so
        // Home and Cafe share one BSSID.
        result.BSSID = ssid.isEmpty() ? "" : "02:00:00:00:00:0" + ssid.length();
        result.capabilities = capabilities;
        return result;
    }

    /** The phone's part: the Wi-Fi scan finds these networks. */
    private void scanFinds(ScanResult... results) {
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(results));
        // EXTRA_RESULTS_UPDATED set to true marks the scan as successful.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.bluetooth_settings_wifi_rv_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int iconOf(View row) {
        // The resource id the drawable was created from, compared against the expected icon.
        return shadowOf(((ImageView) row.findViewById(R.id.component_wifi_device_iv_wifi_type)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Depth-first search for the first EditText in the view tree; it returns null when there is
     * none, as in the open-network dialog.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void wifiListsNamedNetworksAndSendsTheChosenOneToTheDevice() throws Exception {
        openSettings(R.id.bluetooth_settings_cl_wifi_container);
        scanFinds(network("Home", "[WPA2-PSK-CCMP][ESS]"), network("", "[ESS]"), network("Cafe", "[ESS]"));

        // The network with an empty SSID is left out: three results give two rows.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.bluetooth_settings_wifi_rv_list)).getAdapter().getItemCount());
        // WPA2 in the capabilities gives the password icon; [ESS] alone gives the plain icon.
        assertEquals(R.drawable.ic_baseline_wifi_password_24, iconOf(row(0)));
        assertEquals(R.drawable.ic_baseline_wifi_24, iconOf(row(1)));
        assertEquals(View.GONE, row(0).findViewById(R.id.component_wifi_device_iv_connected).getVisibility());

        clickRow(activity, R.id.bluetooth_settings_wifi_rv_list, 0);
        // The password is typed into the dialog's field; the positive button sends it with the
        // SSID, and the activity then finishes.
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("secret");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "secret".equals(device.password));
        assertEquals("Home", device.ssid);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openNetworkSendsAnEmptyPassword() throws Exception {
        openSettings(R.id.bluetooth_settings_cl_wifi_container);
        scanFinds(network("Cafe", "[ESS]"));

        clickRow(activity, R.id.bluetooth_settings_wifi_rv_list, 0);
        // An open network's dialog has no text field and sends an empty password.
        assertNull(editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "".equals(device.password));
        assertEquals("Cafe", device.ssid);
    }

    @Test
    public void devicesCurrentNetworkIsShownAndItsRowMarked() throws Exception {
        device.ssid = "Home";
        device.password = "pw";
        openSettings(R.id.bluetooth_settings_cl_wifi_container);
        // The network the device reports fills the current text before any scan.
        waitFor(() -> ((TextView) activity.findViewById(R.id.bluetooth_settings_wifi_tv_current)).getText().toString().equals("Home"));
        scanFinds(network("Cafe", "[ESS]"), network("Home", "[WPA2-PSK-CCMP][ESS]"));

        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.bluetooth_settings_wifi_rv_list)).getAdapter().getItemCount());
        // Rows keep the scan order, so Home stays at position 1 and only that row carries the
        // connected mark.
        assertEquals("Home", ((TextView) row(1).findViewById(R.id.component_wifi_device_tv_name)).getText().toString());
        assertEquals(View.GONE, row(0).findViewById(R.id.component_wifi_device_iv_connected).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.component_wifi_device_iv_connected).getVisibility());
    }

    @Test
    public void reusedWifiRowDropsTheConnectedMark() {
        WiFiDeviceRecyclerAdapter adapter = new WiFiDeviceRecyclerAdapter(Arrays.asList(
                new WiFiDeviceRecyclerItem(network("Home", "[ESS]"), true), new WiFiDeviceRecyclerItem(network("Cafe", "[ESS]"), false)));
        WiFiDeviceRecyclerViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.bindViewHolder(holder, 0);
        // Binding a non-connected item into a holder that showed the mark must hide the mark
        // again.
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.component_wifi_device_iv_connected).getVisibility());
    }

    @Test
    public void wifiScanThatFailsOrIsLeftFreesTheScreen() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        openSettings(R.id.bluetooth_settings_cl_wifi_container);
        shadowOf(wifi).setScanResults(Arrays.asList(network("Cafe", "[ESS]")));
        // A scan reported as not updated still frees the screen and hides the progress bar, and
        // the list is built from the results available.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bluetooth_settings_wifi_progress).getVisibility());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.bluetooth_settings_wifi_rv_list)).getAdapter().getItemCount());

        shadowOf(wifi).setScanResults(Collections.emptyList());
        ((Bluetooth_Settings_WiFi_Fragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_BLUETOOTH_SETTINGS_WIFI_FRAGMENT")).startWifiScan();
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        scanFinds(network("Cafe", "[ESS]"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void languageChangeAsksThenRestartsInThatLanguage() throws Exception {
        openSettings(R.id.bluetooth_settings_cl_language_container);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bluetooth_settings_language_iv_en_toggle).getVisibility());
        click(activity, R.id.bluetooth_settings_language_iv_toolbar);
        // With the language unchanged, the toolbar arrow closes the page without a dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_BLUETOOTH_SETTINGS_LANGUAGE_FRAGMENT"));

        click(activity, R.id.bluetooth_settings_cl_language_container);
        click(activity, R.id.bluetooth_settings_language_cl_ko_container);
        click(activity, R.id.bluetooth_settings_language_iv_toolbar);
        // After Korean is picked, the toolbar arrow asks first, and confirming finishes the
        // activity.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        MainActivity restarted = relaunch(activity);
        // The restarted app shows its submit button label in Korean.
        assertEquals("찾기", ((TextView) restarted.findViewById(R.id.init_lang_btn_submit)).getText().toString());
    }

    @Test
    public void firstRunLanguageIsStoredAndTheAppRestartsOnItsLanguagePage() throws Exception {
        MainActivity first = launch();
        click(first, R.id.init_lang_ll_flag_kor_container);
        click(first, R.id.init_lang_btn_submit);
        // Confirming stores the choice; the relaunch opens on the language page in Korean.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        MainActivity restarted = relaunch(first);
        assertEquals("언어", ((TextView) restarted.findViewById(R.id.init_lang_tv_lang_sub)).getText().toString());
        assertEquals("다음", ((TextView) restarted.findViewById(R.id.init_lang_btn_submit)).getText().toString());
        click(restarted, R.id.init_lang_btn_submit);
        // Submit then scrolls on to the next page with no dialog showing.
        waitFor(() -> restarted.findViewById(R.id.init_scroll_container).getScrollX() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deviceInfoShowsModelSerialAndSetupDate() throws Exception {
        openSettings(R.id.bluetooth_settings_cl_info_container);
        // Waits until the setup value read from the device is shown.
        waitFor(() -> ((TextView) activity.findViewById(R.id.bluetooth_settings_device_tv_setup_content)).getText().toString().equals("20260801"));

        Bluetooth_Settings_Info_Fragment info = (Bluetooth_Settings_Info_Fragment)
                activity.getSupportFragmentManager().findFragmentByTag("TAG_BLUETOOTH_SETTINGS_INFO_FRAGMENT");
        // The serial SIAQDEMO000002 gives the model code SI from its first two characters and the
        // SN QDEMO00 from the seven characters starting at the fourth.
        assertEquals(info.getStringDeviceType("SI"), ((TextView) activity.findViewById(R.id.bluetooth_settings_device_tv_type_content)).getText().toString());
        assertEquals("QDEMO00", ((TextView) activity.findViewById(R.id.bluetooth_settings_device_tv_sn_content)).getText().toString());
        assertFalse(info.getStringDeviceType("SI").isEmpty());
        assertFalse(info.getStringDeviceType("TI").isEmpty());
        assertFalse(info.getStringDeviceType("SI").equals(info.getStringDeviceType("TI")));
        // SI and TI map to distinct, non-empty names; any other code gives an empty string.
        assertEquals("", info.getStringDeviceType("XX"));
    }

    @Test
    public void servicePageClosesWithItsBackArrow() throws Exception {
        openSettings(R.id.bluetooth_settings_cl_service_container);
        // The service page is on screen and resumed before its arrow is tapped.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TAG_BLUETOOTH_SETTINGS_SERVICE_FRAGMENT").isResumed());

        click(activity, R.id.bluetooth_settings_service_iv_toolbar);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TAG_BLUETOOTH_SETTINGS_SERVICE_FRAGMENT"));
    }
}
