/*
 * Lets the user pick a Wi-Fi network from the phone's own scan and hands its SSID and password to
 * the parent fragment through fragment results. On first resume the views are bound and wired, and
 * startWifiScan blocks touch, sends the parent a request, registers the scan receiver and starts a
 * scan. The receiver calls scanSuccess, which appends named results to the list shared with the
 * adapter and undoes the block and the registration; isScanning lets onDestroy undo them instead.
 * The SSID the parent reports marks matching rows as connected, and pull-to-refresh clears the
 * list and scans again.
 */
package com.example.iaq.Fragment.Bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.iaq.CustomView.WiFiDeviceRecycler.WiFiDeviceRecyclerAdapter;
import com.example.iaq.CustomView.WiFiDeviceRecycler.WiFiDeviceRecyclerItem;
import com.example.iaq.Fragment.CustomFragment;
import com.example.iaq.R;
import com.example.iaq.Utils.Utils;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.List;

public class Bluetooth_Settings_WiFi_Fragment extends CustomFragment implements View.OnClickListener{
    /**
     * isBind and isInit make onResume bind views and install listeners only once across repeated
     * resumes; isScanning is true from receiver registration until scanSuccess unregisters it.
     */
    boolean isBind, isInit, isScanning;
    OnBackPressedCallback onBackPressedCallback;

    //region findViewById
    ImageView iv_back;
    CircularProgressIndicator progressIndicator;
    SwipeRefreshLayout sl_container;
    CardView cv_container;
    ScrollView sv_container;
    TextView tv_current_wifi;
    RecyclerView rv_wifi;
    //endregion

    // Wi-Fi
    WifiManager wifiManager;
    BroadcastReceiver wifiScanReceiver;
    /**
     * The adapter is built over this exact list, so it is only cleared and appended to, never
     * reassigned; a new list would leave the adapter showing the old one.
     */
    List<WiFiDeviceRecyclerItem> rv_item;
    WiFiDeviceRecyclerAdapter rv_adapter;
    /**
     * Stays null until the parent reports an SSID; while null no row is marked connected, since
     * equals(null) is false.
     */
    String connectedSSID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once so the instance registered in startWifiScan is the same one unregistered
        // later; unregistering an instance that is not registered throws.
        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A false EXTRA_RESULTS_UPDATED means the scan failed or was throttled; the last
                // results are listed then, so the spinner, touch block and receiver are released
                // either way.
                progressIndicator.setVisibility(View.INVISIBLE);
                scanSuccess();
            }
        };

        rv_item = new ArrayList<>();
        connectedSSID = null;

        isBind = false;
        isInit = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_bluetooth_settings_wifi, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Enabled from the start, so the back key pops the activity's fragment back stack for as
        // long as this fragment is attached.
        onBackPressedCallback = new OnBackPressedCallback(
                true // default to enabled
        ) {
            @Override
            public void handleOnBackPressed() {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removing the callback on detach stops it from popping the back stack after this fragment
        // is gone.
        onBackPressedCallback.remove();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Leaving before the scan answers releases the touch block and receiver set in
        // startWifiScan.
        if (isScanning) {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            requireActivity().unregisterReceiver(wifiScanReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // bindActivity searches the activity's hierarchy, which holds this fragment's view by
        // onResume; it must run before init, which uses every view it finds.
        if (!isBind)
            isBind = bindActivity();
        if (!isInit)
            isInit = init();
    }

    private boolean bindActivity() {
        iv_back = requireActivity().findViewById(R.id.bluetooth_settings_wifi_iv_toolbar);
        progressIndicator = requireActivity().findViewById(R.id.bluetooth_settings_wifi_progress);
        sl_container = requireActivity().findViewById(R.id.bluetooth_settings_wifi_sl_container);
        cv_container = requireActivity().findViewById(R.id.bluetooth_settings_wifi_card_container);
        sv_container = requireActivity().findViewById(R.id.bluetooth_settings_wifi_sv_container);
        tv_current_wifi = requireActivity().findViewById(R.id.bluetooth_settings_wifi_tv_current);
        rv_wifi = requireActivity().findViewById(R.id.bluetooth_settings_wifi_rv_list);

        return true;
    }

    private boolean init() {
        iv_back.setOnClickListener(this);
        recyclerViewInit();

        wifiManager = (WifiManager) requireActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        sl_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is hidden at once because the progress spinner shows the
                // scan. Clearing matters because scanSuccess only appends, so a rescan without it
                // would list each network twice.
                sl_container.setRefreshing(false);
                if (!rv_item.isEmpty())
                    rv_item.clear();
                startWifiScan();
            }
        });
        sv_container.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Refresh is allowed only with the scroll view at its top, so dragging down inside
                // a scrolled list scrolls it instead of starting a rescan.
                sl_container.setEnabled(sv_container.getScrollY() == 0);
            }
        });

        // With this fragment as lifecycle owner, results are delivered only while it is at least
        // started, and the listener is dropped when it is destroyed.
        getParentFragmentManager().setFragmentResultListener(
                BluetoothFragment.BT_RES_WIFI_IS_CONNECT,
                this,
                new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                        // 設備是否已連接Wifi
                        bundle.getByte("65");
                    }
                }
        );
        getParentFragmentManager().setFragmentResultListener(
                BluetoothFragment.BT_RES_WIFI_STATE,
                this,
                new FragmentResultListener() {
                    // The stored SSID only affects rows added by later scans; rows already listed
                    // keep the connected flag they were built with.
                    @Override
                    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                        // 回傳設備目前Wifi
                        connectedSSID = new String(bundle.getCharArray("66"));
                        tv_current_wifi.setText(connectedSSID);
                    }
                }
        );

        startWifiScan();

        return true;
    }

    public void startWifiScan() {
        // Touch is blocked for the whole scan so a refresh, row tap or back-icon tap cannot start
        // a second scan or act on a half-filled list.
        requireActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The request carries an empty bundle; any results the parent sends back under the
        // matching keys reach the listeners set in init.
        getParentFragmentManager().setFragmentResult(BluetoothFragment.BT_REQ_WIFI_IS_CONNECT, new Bundle());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The receiver is registered before startScan so an early broadcast is not missed.
        requireActivity().registerReceiver(wifiScanReceiver, intentFilter);
        // Set right after registration so onDestroy knows there is a receiver to remove.
        isScanning = true;

        progressIndicator.setVisibility(View.VISIBLE);
        wifiManager.startScan();
    }

    public void recyclerViewInit() {
        rv_wifi.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // Passing rv_item shares the list, so rows added in scanSuccess appear once
        // notifyDataSetChanged is called.
        rv_adapter = new WiFiDeviceRecyclerAdapter(rv_item);
        rv_wifi.setAdapter(rv_adapter);
        rv_adapter.setOnItemClickListener(new WiFiDeviceRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes rv_item directly, which holds because the adapter was built
                // over that same list.
                ScanResult onItemClickDevice = rv_item.get(position).getWifiInfo();
                Bundle bundle = new Bundle();
                // The bundle is built now and captured by the button listeners, which add "pass"
                // only when the user confirms.
                bundle.putString("ssid", onItemClickDevice.SSID);

                AlertDialog.Builder builder =
                        new AlertDialog.Builder(requireActivity(), R.style.PopupDialogStyle);
                builder.setTitle(getString(R.string.bluetooth_settings_wifi_title));
                builder.setMessage(getString(R.string.bluetooth_settings_wifi_dialog_content));

                // A substring test, so capability strings naming WPA2 or WPA3 also match; any
                // other network gets no password field and sends an empty password.
                if (onItemClickDevice.capabilities.contains("WPA")) {
                    FrameLayout password_container = new FrameLayout(requireActivity());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_20);
                    params.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_20);
                    params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_common_quarter);
                    params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_common_quarter);

                    EditText editText = new EditText(requireActivity());
                    editText.setLayoutParams(params);
                    // getDimensionPixelSize already returns pixels, so the unit is
                    // COMPLEX_UNIT_PX; the default sp unit would scale the size a second time.
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSize_small));
                    editText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
                    password_container.addView(editText);

                    builder.setView(password_container);
                    builder.setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bundle.putString("pass", editText.getText().toString());

                            // The SSID and typed password go to the parent under
                            // BT_CONTROL_REQ_WIFI before Utils.restartApp is called with the
                            // activity.
                            getParentFragmentManager().setFragmentResult(BluetoothFragment.BT_CONTROL_REQ_WIFI, bundle);

                            Utils.restartApp(requireActivity());
                        }
                    });
                } else {
                    builder.setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bundle.putString("pass", "");

                            getParentFragmentManager().setFragmentResult(BluetoothFragment.BT_CONTROL_REQ_WIFI, bundle);

                            Utils.restartApp(requireActivity());
                        }
                    });
                }
                // The empty listener only adds the button; the dialog closes by itself and nothing
                // is sent.
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bluetooth_settings_wifi_iv_toolbar) {
            // The activity hands the press to its back dispatcher, where the callback from
            // onAttach pops the back stack, so the icon and the back key leave the same way.
            requireActivity().onBackPressed();
        }
    }

    public void scanSuccess() {
        // The card stays hidden until the first scan answers.
        if (cv_container.getVisibility() == View.INVISIBLE)
            cv_container.setVisibility(View.VISIBLE);

        // Returns the results the system currently holds, which after a failed or throttled scan
        // are the older ones.
        List<ScanResult> result = wifiManager.getScanResults();

        for (int i = 0; i < result.size(); i++) {
            // Results whose SSID or BSSID is null or empty are skipped; a network reporting an
            // empty SSID, for example, never gets a row.
            if (result.get(i).SSID != null && result.get(i).BSSID != null) {
                if (!result.get(i).SSID.equals("") && !result.get(i).BSSID.equals("")) {
                    // Every named result is listed. Once the device has reported its SSID, results
                    // with exactly that SSID are marked as connected.
                    rv_item.add(new WiFiDeviceRecyclerItem(result.get(i), result.get(i).SSID.equals(connectedSSID)));
                }
            }
        }

        // Any number of rows may have been added, so the adapter is told to rebind all of them.
        rv_adapter.notifyDataSetChanged();

        requireActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The touch block set in startWifiScan is cleared here, and the receiver registered there
        // is removed here, so each startWifiScan pairs with one broadcast; onDestroy does both
        // when the screen is left first.
        requireActivity().unregisterReceiver(wifiScanReceiver);
        isScanning = false;
    }

}
