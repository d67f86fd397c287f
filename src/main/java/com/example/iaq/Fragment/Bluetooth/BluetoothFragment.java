/*
 * Runs the Bluetooth device screen. On its first resume it starts the shared BluetoothThread,
 * builds a two-tab pager (monitor and settings) in views found in the activity layout, and
 * observes LiveData for incoming hex frames. Each frame is split, its type picks a body parser,
 * and the parsed Bundle reaches sibling fragments as fragment results on the parent manager, while
 * some tags set the serial number, the device type or an MQTT client that republishes measured
 * data. Siblings request device actions by posting results the listeners turn into frames written
 * to the thread, and a Timer polls the device until it disconnects, a pause result arrives or the
 * view is destroyed.
 */
package com.example.iaq.Fragment.Bluetooth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.example.iaq.Bluetooth.BluetoothAPI;
import com.example.iaq.Bluetooth.BluetoothThread;
import com.example.iaq.CustomView.ViewPagerAdapter;
import com.example.iaq.Fragment.CustomFragment;
import com.example.iaq.Fragment.Init.InitFragment;
import com.example.iaq.HTTP.HttpAPI;
import com.example.iaq.MainActivity;
import com.example.iaq.Mqtt.Mqtt;
import com.example.iaq.R;
import com.example.iaq.Utils.GpsTracker;
import com.example.iaq.Utils.Utils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothFragment extends CustomFragment {
    //region
    public static final String BLUETOOTH_ARGUMENTS_DEVICE_NAME = "BLUETOOTH_ARGUMENTS_DEVICE_NAME";
    public static final String BLUETOOTH_ARGUMENTS_THREAD = "BLUETOOTH_ARGUMENTS_THREAD";
    /**
     * Request keys for fragment results on the parent manager; this class listens for some of them
     * and sets results under others.
     */
    public static final String BT_START_REQUEST_FF_DATA = "BT_START_REQUEST_FF_DATA";
    public static final String BT_STOP_REQUEST_FF_DATA = "BT_STOP_REQUEST_FF_DATA";
    public static final String BT_RESPONSE_FF_DATA = "BT_RESPONSE_FF_DATA";
    /**
     * The key's value is "BT_GET_SENSOR_EQUIPMENT", not the constant's name, so listeners must use
     * this constant rather than a literal.
     */
    public static final String BT_GET_DEVICE_INITIALIZE = "BT_GET_SENSOR_EQUIPMENT";
    public static final String BT_REQ_DEVICE_INFO = "BT_REQ_DEVICE_INFO";
    public static final String BT_RES_DEVICE_INFO = "BT_RES_DEVICE_INFO";
    public static final String BT_RES_SETUP_DATE = "BT_RES_SETUP_DATE";
    public static final String BT_RES_DEVICE_SN = "BT_RES_DEVICE_SN";
    public static final String BT_REQ_WIFI_IS_CONNECT = "BT_REQ_WIFI_IS_CONNECT";
    public static final String BT_RES_WIFI_IS_CONNECT = "BT_RES_WIFI_IS_CONNECT";
    public static final String BT_REQ_WIFI_STATE = "BT_REQ_WIFI_STATE";
    public static final String BT_RES_WIFI_STATE = "BT_RES_WIFI_STATE";
    public static final String BT_REQ_CONTROL_POWER = "BT_REQ_CONTROL_POWER";
    public static final String BT_RES_CONTROL_POWER = "BT_RES_CONTROL_POWER";
    public static final String BT_RES_CONTROL_FAN_SPEED = "BT_RES_CONTROL_FAN_SPEED";
    public static final String BT_REQ_CONTROL_FAN_SPEED = "BT_REQ_CONTROL_FAN_SPEED";
    public static final String BT_CONTROL_REQ_WIFI = "BT_CONTROL_REQ_WIFI";
    public static final String BT_CONTROL_RES_WIFI = "BT_CONTROL_RES_WIFI";
    public static final String BT_REQ_SETUP_DATE = "BT_REQ_SETUP_DATE";
    public static final String BT_REQ_DEVICE_SN = "BT_REQ_DEVICE_SN";

    public static final String[] sensorValid_id = {"01", "", "", "", "23", "20", "17", "14", "29", "26", "",
            "", "32"};
    public static final String[] sensorValue_id = {"02", "04", "06", "09", "", "", "", "24", "21", "18", "15",
            "", "27", "", "30", "33"};
    public static final String[] sensorState_id = {"03", "05", "07", "", "", "", "", "25", "22", "19", "16",
            "", "28", "", "31", "34"};

    //endregion
    private BluetoothThread bluetoothThread;
    /**
     * Source of the LiveData that init observes; it is fetched with this fragment as owner, so it
     * is scoped to this fragment instance.
     */
    BluetoothThread.DataShareViewModel viewModel;
    ViewPagerAdapter viewPagerAdapter;
    TabLayout tabLayout;
    ViewPager2 viewPager;
    OnBackPressedCallback onBackPressedCallback;
    /**
     * Null until loopReceiveData first runs, which is why every cancel call catches
     * NullPointerException.
     */
    Timer data_scheduler;
    SharedPreferences preferences;
    HttpAPI httpAPI;
    int time_interval;
    /**
     * Polling period in seconds; loopReceiveData multiplies it by 1000 to get milliseconds.
     */
    public static final int DEFAULT_INTERVAL = 10;
    /**
     * onResume uses these so views are looked up and init runs only once per instance;
     * bindActivity must succeed first because init uses the views it finds.
     */
    boolean isBind, isInit;
    /**
     * Filled from tag 48 and passed to each new Mqtt client, so it is null until a body with that
     * tag has been handled.
     */
    String serialNumber;
    /**
     * Starts at the error value and is only overwritten when a body carries tag 47.
     */
    int device_type;
    /**
     * Stays null until a tag 65 with a nonzero byte arrives while the wifi settings fragment is
     * absent.
     */
    Mqtt mqtt;
    ArrayList<String> validList;
    ArrayList<String> valueList;
    public static final String DEVICE_IDENTIFICATION_CHAR = "";

    //region LifeCycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //region var
        preferences = requireActivity().getSharedPreferences(Utils.PREFERENCE_BT, Context.MODE_PRIVATE);
        time_interval = DEFAULT_INTERVAL;
        isBind = false;
        isInit = false;
        serialNumber = null;
        device_type = Utils.DEVICE_TYPE_ERROR;//null check
        mqtt = null;
        //endregion

        if (!requireActivity().getSharedPreferences(Utils.PREFERENCE_BT, Context.MODE_PRIVATE).getBoolean(Utils.PREFERENCE_BT_BOOL_ON_BOARDING, false)) {
            // The preference read defaults to false, so the on-boarding screen is added whenever
            // the flag is missing or false.
            Bluetooth_On_Boarding_Fragment bluetooth_on_boarding_fragment = new Bluetooth_On_Boarding_Fragment();
            Utils.addFragment(requireActivity(), bluetooth_on_boarding_fragment, R.id.fl_main_container, Utils.TAG_BLUETOOTH_ON_BOARD_FRAGMENT, true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        //region OnBackPressed
        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.PopupDialogStyle);
                builder.setTitle("");
                builder.setMessage("종료하시겠습니까?");
                builder.setNegativeButton("다른 장비 찾기",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                // The byte 2 is handed to InitFragment under
                                // ARGUMENTS_INITIALIZE_SCREEN_POSITION, and it replaces the
                                // content of the main container.
                                bundle.putByte(Utils.ARGUMENTS_INITIALIZE_SCREEN_POSITION, (byte) 2);
                                Fragment initializeFragment = new InitFragment();
                                initializeFragment.setArguments(bundle);
                                Utils.replaceFragmentWithoutAnimation(requireActivity(), initializeFragment, R.id.fl_main_container, Utils.TAG_INITIALIZE_FRAGMENT, false);
                            }
                        });
                builder.setPositiveButton("",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishing the activity ends the whole screen stack, not just
                                // this fragment.
                                requireActivity().finish();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        };
        // Added with no lifecycle owner, so the callback stays registered until onDetach removes
        // it, and back presses open this dialog unless a callback added later handles them.
        requireActivity().getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
        //endregion
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Needed because the callback has no lifecycle owner; without this a detached fragment
        // would keep taking back presses.
        onBackPressedCallback.remove();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The && order matters: on the first resume isInit is false and bluetoothThread is still
        // null, so isConnected is never called. On later resumes this restarts polling that an
        // ON_PAUSE_ACTIVITY result may have cancelled.
        if (isInit && bluetoothThread.isConnected()) {
            loopReceiveData(DEFAULT_INTERVAL);
        }

        if (!isBind) {
            // Runs before init because init hands viewPager and tabLayout to the adapter and
            // mediator.
            isBind = bindActivity();
        }
        if (!isInit) {
            // init always returns true once it finishes, so it runs only on the first resume of
            // this instance.
            isInit = init();
            // The activity is taken now, so the progress goes off even if this screen is left
            // within the second.
            MainActivity activity = (MainActivity) requireActivity();
            // new Handler() binds to the looper of the calling thread; onResume runs on the main
            // thread, so activityProgressOff runs there one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.activityProgressOff();
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Throws NullPointerException when polling was never started, which is caught so
            // teardown continues.
            data_scheduler.cancel();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The wifi settings fragment is removed before the thread is stopped and the socket
        // closed.
        fragmentClear();

        if(bluetoothThread.isRunning()){
            bluetoothThread.setRunning(false);
            bluetoothThread.interrupt();
        }

        if (bluetoothThread.isConnected()) {
            bluetoothThread.closeSocket();
        }

        // Disconnects and interrupts any MQTT client; the field keeps its reference to the stopped
        // client.
        releaseMqtt();
        super.onDestroyView();
    }
    //endregion

    //region Func
    private boolean bindActivity() {
        //region View init
        tabLayout = requireActivity().findViewById(R.id.bt_tab_tl);
        // Both views are looked up in the activity's layout, not in this fragment's own view.
        viewPager = requireActivity().findViewById(R.id.bt_tab_vp);
        //endregion
        return true;
    }

    private boolean init() {
        //region get Bluetooth Socket Thread
        bluetoothThread = BluetoothThread.getInstance();
        // The thread is started before the observer below is attached; LiveData hands its latest
        // value to a new observer once it is active, so the last frame posted in between still
        // arrives.
        bluetoothThread.setViewModel(this);
        bluetoothThread.start();
        //endregion

        //region Live Data
        viewModel = new ViewModelProvider(this).get(BluetoothThread.DataShareViewModel.class);
        //endregion

        //region viewpager adapter setup
        Bundle bundle = new Bundle();
        // Both tabs share one argument bundle that holds the connected device's name.
        bundle.putString(BLUETOOTH_ARGUMENTS_DEVICE_NAME, bluetoothThread.getDeviceName());
        Bluetooth_Monitor_Fragment monitor_bluetoothFragment = new Bluetooth_Monitor_Fragment();
        monitor_bluetoothFragment.setArguments(bundle);
        Bluetooth_Settings_Fragment setting_bluetoothFragment = new Bluetooth_Settings_Fragment();
        setting_bluetoothFragment.setArguments(bundle);

        // The order of addFragment sets the pager positions 0 and 1 that onConfigureTab uses for
        // the tab titles.
        viewPagerAdapter = new ViewPagerAdapter(requireActivity());
        viewPagerAdapter.addFragment(monitor_bluetoothFragment);
        viewPagerAdapter.addFragment(setting_bluetoothFragment);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setUserInputEnabled(true);

        // With autoRefresh false the tabs are not rebuilt if the adapter changes later;
        // smoothScroll true animates tab clicks.
        new TabLayoutMediator(tabLayout, viewPager, false, true, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText(getString(R.string.bluetooth_device_container_tab_monitor));
                } else if (position == 1) {
                    tab.setText(getString(R.string.bluetooth_device_container_tab_settings));
                }
            }
        }).attach();
        //endregion

        //region ArrayLIst
        valueList = new ArrayList<>();
        validList = new ArrayList<>();
        //endregion

        //region Live-data observer
        Observer<String> receiveObserver = new Observer<String>() {
            @Override
            public void onChanged(String frame) {
                // Progress is turned off on every frame, including frames later dropped as
                // malformed or of an ignored type.
                progressOff();

                // A null result means the hex text could not be converted, so the frame is
                // dropped.
                byte[] receiveData = BluetoothAPI.hexStringToByteArray(frame);
                if (receiveData == null)
                    return;

                byte[][] separateBluetoothFrame = BluetoothAPI.separatedFrame(receiveData);
                // Index 3 of the split frame holds the message type and index 4 the body; the type
                // is compared as hex text, so it matches a case only when it renders to exactly
                // those two characters.
                String frameType = BluetoothAPI.byteArrayToHexString(separateBluetoothFrame[3]);//메시지 타입
                Bundle body = null;//메시지 데이터

                // Trace: "80" and any unlisted type leave body null and return below; "81" and
                // "83" use the request parser, "82" the control parser.
                switch (frameType) {
                    case "80":
                        break;
                    case "81":
                    case "83":
                        body = BluetoothAPI.analyzedRequestBody(separateBluetoothFrame[4]);
                        break;
                    case "82":
                        body = BluetoothAPI.analyzedControlBody(separateBluetoothFrame[4]);
                        break;
                }
                if (body == null)
                    return;
                System.out.println("body is " + body);

                if (frameType.equals("81")) {//Check Data Request
                    processRequestBody(body);
                } else if (frameType.equals("82")) {//Check Device Control
                    processControlBody(body);
                } else {
                    // Only "83" frames reach this branch, since "81" and "82" are caught above and
                    // every other type returned at the null check.
                    processRequestFF(body);
                }
            }
        };
        // With this fragment as owner, frames are delivered on the main thread only while it is at
        // least started, and the observer is dropped when it is destroyed.
        viewModel.getReceiveData().observe(this, receiveObserver);

        bluetoothThread.setDisconnectedSocketEventListener(new BluetoothThread.disConnectedSocketEventListener() {
            @Override
            public void onDisconnectedEvent() {
            }

        });
        //endregion

        //region Parent Fragment Manager SetListener
        regParentListener();
        //endregion

        bluetoothThread.writeHex(BluetoothAPI.makeFrame(new byte[]{}, new byte[]{}, bluetoothThread.getSequence()));

        return true;
    }

    public void mqttInit(Bundle body){
        // A tag 65 byte of 0 keeps whatever client already exists; Bundle.getByte also gives 0
        // when the key is absent.
        if(body.getByte("65") == 0) {
            return;
        }
        // The previous client is released before being replaced, so at most one client is kept in
        // the field.
        releaseMqtt();
        mqtt = new Mqtt(requireContext(),serialNumber);
        mqtt.connect();//mqtt 초기화 및 연결
        return;
    }

    /** Disconnects and stops the current MQTT client, if any, before it is dropped or replaced. */
    private void releaseMqtt() {
        // Disconnects only a connected client but interrupts it either way; does nothing while no
        // client has been made.
        if(mqtt != null){
            if(mqtt.isConnected())
                mqtt.disconnect();
            mqtt.interrupt();
        }
    }
    /**
     * Every "83" body is forwarded to siblings first, so tabs get data even with no MQTT client or
     * when publishing fails.
     */
    private void processRequestFF(Bundle data) {//장비의 값 클라이언트에게 전달
        getParentFragmentManager().setFragmentResult(BluetoothFragment.BT_RESPONSE_FF_DATA, data);
        if(mqtt == null) return;
        if (mqtt.isConnected()) {
            boolean flag = mqtt.publish_measured(Utils.bundleToJson(data));

            // On a failed publish, chkErrorCount decides: when it returns false the client is
            // released and rebuilt with the current serialNumber; a successful publish resets the
            // error count.
            if (!flag) {
                if (!mqtt.chkErrorCount()) {//전송 실패 시 재연결
                    releaseMqtt();
                    mqtt = new Mqtt(requireContext(),serialNumber);
                    mqtt.connect();
                }

            } else {
                mqtt.resetErrorCount();
            }
        }
    }


    /**
     * Tags are checked one after another, not as alternatives, so one body can raise several
     * results. Order matters: tag 47 with an unrecognised type returns early, so tags 48, 65, 66
     * and 67 in that same body are skipped.
     */
    private void processRequestBody(Bundle body) {
        if (body.containsKey("35")) {
            getParentFragmentManager().setFragmentResult(BluetoothFragment.BT_GET_DEVICE_INITIALIZE, body);
        }
        if (body.containsKey("46")) {
            getParentFragmentManager().setFragmentResult(BT_RES_SETUP_DATE, body);
        }
        if (body.containsKey("47")) {
            // The device type is derived from the char array under tag 47; the error value means
            // BluetoothAPI did not recognise it.
            device_type = BluetoothAPI.getDeviceType(body.getCharArray("47"));
            System.out.println("Device Type : "+ Arrays.toString(body.getCharArray("47")));
            if(device_type == Utils.DEVICE_TYPE_ERROR){
                Toast.makeText(requireActivity(), "Error BT TAG 47", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (body.containsKey("48")) {
            // Tag 48 is handled before tag 65 below, so a body carrying both gives the new MQTT
            // client the fresh serial number.
            serialNumber = new String(body.getCharArray("48"));
            getParentFragmentManager().setFragmentResult(BT_RES_DEVICE_SN, body);
        }

        if (body.containsKey("52")) {
        }
        if (body.containsKey("55")) {
        }
        if (body.containsKey("56")) {
        }
        if (body.containsKey("57")) {
        }

        if (body.containsKey("46")) {//설치 날짜
        }
        if (body.containsKey("48")) {//장비번호
        }
        if (body.containsKey("49")) {
        }
        if (body.containsKey("57")) {
        }

        if (body.containsKey("58") && body.containsKey("59") && body.containsKey("")) {
        }

        //region Wifi상태 데이터 TAG
        if (body.containsKey("65")) {
            // The wifi settings fragment is looked up in the activity's manager; while it exists,
            // tag 65 is only forwarded to it and no MQTT client is created.
            if(requireActivity().getSupportFragmentManager().findFragmentByTag(Utils.TAG_BLUETOOTH_SETTINGS_WIFI_FRAGMENT) != null){
                getParentFragmentManager().setFragmentResult(BluetoothFragment.BT_RES_WIFI_IS_CONNECT, body);
            }else {
                mqttInit(body);
            }
        }

        // Wifi state is forwarded only when both tags 66 and 67 are in the same body.
        if (body.containsKey("66") && body.containsKey("67")) {
            getParentFragmentManager().setFragmentResult(BT_RES_WIFI_STATE, body);
        }
        //endregion

        if (body.containsKey("69")) {

        }

    }

    /**
     * After the first check, the rest is one else-if chain: when 50 or 51 is present the power
     * result is sent and nothing else is handled; otherwise only the first of 46, 48, 49, 57, 66,
     * 69 found is handled, and only when its byte is 0x01.
     */
    private void processControlBody(Bundle body) {
        //region 장비 컨트롤 전달 TAG
        if (body.containsKey("") && body.getByte("") == (byte) 0x01) {
            getParentFragmentManager().setFragmentResult(BT_RES_CONTROL_FAN_SPEED, body);
        }
        if (body.containsKey("50") || body.containsKey("51")) {
            getParentFragmentManager().setFragmentResult(BT_RES_CONTROL_POWER, body);
        } else if (body.containsKey("46")) {
            if (body.getByte("46") == (byte) 0x01) {
                bluetoothThread.writeHex(BluetoothAPI.makeFrame(new byte[]{}, new byte[]{}, bluetoothThread.getSequence()));
            }
        } else if (body.containsKey("48")) {
            if (body.getByte("48") == (byte) 0x01) {
                bluetoothThread.writeHex(BluetoothAPI.makeFrame(new byte[]{}, new byte[]{}, bluetoothThread.getSequence()));
            }
        } else if (body.containsKey("49")) {
            if (body.getByte("49") == (byte) 0x01) {
                bluetoothThread.writeHex(BluetoothAPI.makeFrame(new byte[]{}, new byte[]{}, bluetoothThread.getSequence()));
            }
        } else if (body.containsKey("57")) {
            if (body.getByte("57") == (byte) 0x01) {
                bluetoothThread.writeHex(BluetoothAPI.makeFrame(new byte[]{}, new byte[]{}, bluetoothThread.getSequence()));
            }
        } else if (body.containsKey("66")) {
            if (body.getByte("66") == (byte) 0x01) {
                // For tag 66 the reply body is tag 0x51 carrying the single byte 0x01; the other
                // branches send a frame with empty arrays.
                bluetoothThread.writeHex(BluetoothAPI.makeFrame(new byte[]{}, BluetoothAPI.generateTag((byte) 0x51, new byte[]{0x01}), bluetoothThread.getSequence()));
            }
        } else if (body.containsKey("69")) {
            if (body.getByte("69") == (byte) 0x01) {
                bluetoothThread.writeHex(BluetoothAPI.makeFrame(new byte[]{}, new byte[]{}, bluetoothThread.getSequence()));
            }
        } else {
            Iterator<String> iterator = body.keySet().iterator();

            try {
                while (iterator.hasNext()) {
                    if (body.getByte(iterator.next()) == (byte) 0x01) {

                    } else {

                    }
                }
            } catch (NullPointerException | ClassCastException e) {
                e.printStackTrace();
            }
        }
        //endregion

    }

    /**
     * Listeners are bound to this fragment's lifecycle: results are delivered only while it is at
     * least started and the listeners go away when it is destroyed. Setting a key again replaces
     * its earlier listener, and each frame takes the thread's next sequence number.
     */
    private void regParentListener() {

        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_START_REQUEST_FF_DATA, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String s, @NonNull Bundle bundle) {
                // The old timer is cancelled first so repeated start requests leave a single
                // polling timer.
                try {
                    data_scheduler.cancel();
                } catch (NullPointerException | IllegalStateException e) {
                    e.printStackTrace();
                }
                loopReceiveData(DEFAULT_INTERVAL);
            }
        });

        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_REQ_DEVICE_INFO, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                //장비 정보 요청
                bluetoothThread.writeHex(BluetoothAPI.makeFrame(new byte[]{}, new byte[]{}, bluetoothThread.getSequence()));
            }
        });

        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_REQ_WIFI_IS_CONNECT, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                //Wifi상태 확인
                bluetoothThread.writeHex(BluetoothAPI.makeFrame(new byte[]{}, new byte[]{}, bluetoothThread.getSequence()));
            }
        });

        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_REQ_WIFI_STATE, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                //장비에 저장된 Wifi 상태 요청
                bluetoothThread.writeHex(BluetoothAPI.makeFrame(new byte[]{}, new byte[]{}, bluetoothThread.getSequence()));
            }
        });

        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_REQ_CONTROL_POWER, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                //장비 전원 켜고 끄기 Control
                bluetoothThread.writeHex(BluetoothAPI.makeFrame(new byte[]{}, BluetoothAPI.generateTag((byte) 0x50, new byte[]{0x01}), bluetoothThread.getSequence()));
            }
        });

        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_REQ_CONTROL_FAN_SPEED, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                //장비 팬속도 Control
                byte speed = result.getByte(BT_REQ_CONTROL_FAN_SPEED);
                byte[] body = BluetoothAPI.generateTag((byte) 0x3A, new byte[]{speed});
                byte[] packet = BluetoothAPI.makeFrame(new byte[]{}, body, bluetoothThread.getSequence());
                bluetoothThread.writeHex(packet);
            }
        });

        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_CONTROL_REQ_WIFI, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                //장비 Wifi Control
                byte[] ssid = result.getString("ssid").getBytes(StandardCharsets.UTF_8);
                byte[] password = result.getString("pass").getBytes(StandardCharsets.UTF_8);

                if (ssid != null && password != null) {
                    byte[] ssid_tag = BluetoothAPI.generateTag((byte) 0x66, BluetoothAPI.changeByteOrder(ssid, true));
                    byte[] password_tag = BluetoothAPI.generateTag((byte) 0x67, BluetoothAPI.changeByteOrder(password, true));
                    byte[] data_payload_body = BluetoothAPI.combineArray(ssid_tag, password_tag);
                    byte[] packet = BluetoothAPI.makeFrame(new byte[]{}, data_payload_body, bluetoothThread.getSequence());
                    bluetoothThread.writeHex(packet);
                }
            }
        });

        // Only cancels polling; it resumes from onResume when the link is connected, or on a
        // BT_START_REQUEST_FF_DATA result.
        getParentFragmentManager().setFragmentResultListener(Utils.ON_PAUSE_ACTIVITY, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                try {
                    data_scheduler.cancel();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loopReceiveData(int interval) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own background thread, so writeHex is called off
                // the main thread.
                if (bluetoothThread.isConnected()) {
                    bluetoothThread.writeHex(BluetoothAPI.makeFrame(new byte[]{}, new byte[]{}, bluetoothThread.getSequence()));
                } else {
                    try {
                        // Cancelling from inside the task makes this run the last one, so polling
                        // stops once the link is down.
                        data_scheduler.cancel();
                    } catch (NullPointerException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        data_scheduler = new Timer();
        // The first frame goes out at once (delay 0), then every interval seconds: with
        // DEFAULT_INTERVAL 10 the period is 1000L * 10 = 10000 ms. The long literal keeps the
        // product in long arithmetic.
        data_scheduler.scheduleAtFixedRate(task, 0, 1000L * interval);
    }

    private void processRecvData(Bundle recv) {
        if (recv.containsKey("35")) {

        }
        if (recv.containsKey("43") && recv.containsKey("44")) {
            checkGPS(recv.getDouble("43"), recv.getDouble("44"));
        }
        if (recv.containsKey("45")) {
            String icon = recv.getString("45");
        }
        if (recv.containsKey("46")) {
            int date = recv.getInt("46");
            int year = date / 10000;
            date = date % 10000;
            int month = date / 100;
            date = date % 100;
            int day = date;
            String old_date = year + "-" + month + "-" + day;
        }
    }

    private void checkGPS(double src_lat, double src_lon) {
        GpsTracker gpsTracker = ((MainActivity) requireActivity()).getGpsTracker();
        double new_lat = gpsTracker.getLatitude();
        double new_lon = gpsTracker.getLongitude();

        if (src_lat != new_lat || src_lon != new_lon) {
            byte[] packet = BluetoothAPI.combineArray(
                    BluetoothAPI.generateTag((byte) 0x43, BluetoothAPI.doubleToByteArray(new_lat)),
                    BluetoothAPI.generateTag((byte) 0x44, BluetoothAPI.doubleToByteArray(new_lon)));
            BluetoothAPI.makeFrame(new byte[]{}, packet, bluetoothThread.getSequence());
        }

    }
    //endregion

    private void fragmentClear() {
        FragmentManager fm = requireActivity().getSupportFragmentManager(); //  프래그먼트 매니저 얻음

        FragmentTransaction transaction = fm.beginTransaction(); //  트랜젝션 얻음
        Fragment del_fragment;

        // Only the wifi settings fragment is removed; any other fragment in the activity's manager
        // stays.
        if ((del_fragment = fm.findFragmentByTag(Utils.TAG_BLUETOOTH_SETTINGS_WIFI_FRAGMENT)) != null) {
            System.out.println("");
            transaction.remove(del_fragment);//  트랜젝션에 삭제 등록
        }

        // Unlike commit, this does not throw when the activity's state has already been saved,
        // which can be the case while the view is being destroyed.
        transaction.commitAllowingStateLoss(); //  삭제 요청

        // commitAllowingStateLoss only schedules the removal, so this lookup can still find the
        // fragment.
        if ((del_fragment = fm.findFragmentByTag(Utils.TAG_BLUETOOTH_SETTINGS_WIFI_FRAGMENT)) != null) {
            System.out.println("");
        }
    }

}
