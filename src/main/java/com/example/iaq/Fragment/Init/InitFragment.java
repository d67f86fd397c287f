/*
 * Runs a first-run setup screen with two full-screen pages side by side in a horizontal scroll
 * container: language choice first, then Bluetooth device registration. onCreate picks the
 * starting page from a saved preference. The first onResume binds the views, then initializes the
 * pages, the two device lists, the click listeners, the broadcast receiver and the socket
 * listeners. Every onResume also refreshes the paired list. Tapping a searched device starts
 * bonding, and the bond broadcast moves it into the paired list. Tapping a paired device hands it
 * to the shared BluetoothThread, which opens BluetoothFragment on connect or relaunches the app on
 * disconnect.
 */
package com.example.iaq.Fragment.Init;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.iaq.Bluetooth.BluetoothThread;
import com.example.iaq.CustomView.BluetoothDeviceRecycler.BluetoothDeviceRecyclerAdapter;
import com.example.iaq.CustomView.BluetoothDeviceRecycler.BluetoothDeviceRecyclerItem;
import com.example.iaq.CustomView.LockableScrollView;
import com.example.iaq.Fragment.Bluetooth.BluetoothFragment;
import com.example.iaq.Fragment.CustomFragment;
import com.example.iaq.MainActivity;
import com.example.iaq.R;
import com.example.iaq.Utils.Utils;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.Set;

public class InitFragment extends CustomFragment implements View.OnClickListener {
    /**
     * isBind and isInit let onResume do view lookup and setup only once per fragment instance.
     * isInit also tells onDestroy whether the receiver was registered and must be unregistered.
     */
    private boolean isBind;
    private boolean isInit;
    LockableScrollView scroll_container;
    ViewGroup scroll_content_lang;
    ViewGroup scroll_content_device;
    ImageView iv_icon_lang;
    ImageView iv_icon_device;
    TextView tv_icon_lang;
    TextView tv_icon_device;
    AppCompatButton btn_submit;
    CircularProgressIndicator indicator;
    /**
     * The two item lists are given to their adapters in recyclerViewInit. After that they are only
     * cleared, added to or filtered in place, and each change is followed by notifyDataSetChanged.
     */
    ArrayList<BluetoothDeviceRecyclerItem> rv_searched_item;
    ArrayList<BluetoothDeviceRecyclerItem> rv_paired_item;
    /**
     * Holds every address reported during the current discovery, including devices whose names
     * lack "BS_", so a device reported twice is processed once. It is cleared at the start of each
     * discovery.
     */
    ArrayList<String> rv_searchedMacList;
    BluetoothDeviceRecyclerAdapter rv_searched_adapter;
    BluetoothDeviceRecyclerAdapter rv_paired_adapter;
    RecyclerView rv_paired_device;
    RecyclerView rv_searched_device;
    OnBackPressedCallback onBackPressedCallback;
    /**
     * Given in seconds; discovery multiplies it by 1000, so 30 becomes a 30000 ms limit.
     */
    private final int TIME_DISCOVERY = 30;
    BluetoothThread bluetoothThread;
    /**
     * 1 means start on the language page and 2 means start on the device page; only the value 2 is
     * acted on, in scrollViewInit.
     */
    int screenPos;
    /**
     * strNowLocale is the locale read at init, and strNewLocale is the one picked with the flags;
     * the submit button compares the two.
     */
    String strNowLocale;
    String strNewLocale;
    LinearLayout ll_flag_kor;
    LinearLayout ll_flag_eng;
    ImageView iv_flag_kor;
    ImageView iv_flag_eng;
    TextView tv_flag_kor;
    TextView tv_flag_eng;
    LinearLayout ll_paired_container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isBind = false;
        isInit = false;

        // Only a true flag makes the device page the starting page, and it is written the first
        // time a paired device is tapped.
        SharedPreferences preferences = requireActivity().getSharedPreferences(Utils.PREFERENCE_INIT, Context.MODE_PRIVATE);
        // 이미 언어 설정을 마쳤으면 true, 아니면 false를 리턴한다.
        boolean isLanguageSet = preferences.getBoolean(Utils.PREFERENCE_INIT_BOOL_LANGUAGE, false);
        // 언어 설정을 한 사람이면, 장치를 검색해서 등록시킨다. 안한 사람이면 언어 설정하도록 하고 설정한 후 -> 장치 등록
        if (isLanguageSet) screenPos = 2;
        else screenPos = 1;

        strNowLocale = null;
        strNewLocale = null;

        rv_searched_item = new ArrayList<>();
        rv_paired_item = new ArrayList<>();
        rv_searchedMacList = new ArrayList<>();

        // BluetoothThread is obtained as a single shared instance, so the device set and the
        // listeners installed here stay on it after the fragment is replaced.
        bluetoothThread = BluetoothThread.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_init, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is created enabled. Scroll position 0 is the language page, where back asks
        // whether to close the activity. On the device page, back scrolls to the language page
        // instead.
        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (scroll_container.getScrollX() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.PopupDialogStyle);
                    builder.setTitle("종료");
                    builder.setMessage("종료하시겠습니까?");
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requireActivity().finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {
                    scroll_container.smoothScrollTo(0, 0);
                }
            }
        };
        // Adding the callback in onAttach and removing it in onDetach keeps it active only while
        // the fragment is attached.
        requireActivity().getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onBackPressedCallback.remove();
    }

    @Override
    public void onResume() {
        super.onResume();

        // activity bind
        if (!isBind) isBind = bindActivity();
        // init
        if (!isInit) isInit = init();

        // Runs on every resume so devices paired while the app was paused show up. On the first
        // resume init has already done this, so it runs twice.
        getBondedBluetoothDevice();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides any progress shown by the bond-state handling, so none is left over from a bond
        // still in progress when the view goes away.
        progressOff();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // init registered the receiver once for this fragment.
        if (isInit) requireActivity().unregisterReceiver(discoveryReceiver);
    }

    /**
     * Views are looked up through the activity rather than the fragment's own view. The method
     * always returns true, so onResume calls it only once.
     */
    private boolean bindActivity() {
        scroll_container = requireActivity().findViewById(R.id.init_scroll_container);
        scroll_content_lang = requireActivity().findViewById(R.id.init_scroll_content_lang);
        scroll_content_device = requireActivity().findViewById(R.id.init_scroll_content_device);
        iv_icon_lang = requireActivity().findViewById(R.id.init_lang_iv_lang_icon);
        iv_icon_device = requireActivity().findViewById(R.id.init_device_iv_device_icon);
        tv_icon_lang = requireActivity().findViewById(R.id.init_lang_tv_lang_sub);
        tv_icon_device = requireActivity().findViewById(R.id.init_device_tv_device_sub);
        btn_submit = requireActivity().findViewById(R.id.init_lang_btn_submit);
        indicator = requireActivity().findViewById(R.id.init_device_search_indicator);
        ll_flag_kor = requireActivity().findViewById(R.id.init_lang_ll_flag_kor_container);
        ll_flag_eng = requireActivity().findViewById(R.id.init_lang_lv_flag_eng_container);
        iv_flag_kor = requireActivity().findViewById(R.id.init_lang_iv_flag_kor_icon);
        iv_flag_eng = requireActivity().findViewById(R.id.init_lang_iv_flag_eng_icon);
        tv_flag_kor = requireActivity().findViewById(R.id.init_lang_iv_flag_kor_sub);
        tv_flag_eng = requireActivity().findViewById(R.id.init_lang_iv_flag_eng_sub);
        ll_paired_container = requireActivity().findViewById(R.id.init_device_search_ll_paired_container);
        rv_paired_device = requireActivity().findViewById(R.id.init_device_rv_paired_list);
        rv_searched_device = requireActivity().findViewById(R.id.init_device_rv_searched_list);
        return true;
    }

    /**
     * Order matters: the pages and lists must be set up before getBondedBluetoothDevice touches
     * the paired adapter and container. The current locale preselects a flag: "ko" highlights
     * Korean, and any other value highlights English.
     */
    private boolean init() {
        scrollViewInit();

        recyclerViewInit();

        getBondedBluetoothDevice();

        iv_icon_lang.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        ll_flag_kor.setOnClickListener(this);
        ll_flag_eng.setOnClickListener(this);
        strNowLocale = Utils.getLocale(requireActivity());
        if (strNowLocale.equals("ko")) selectLanguage(0);
        else selectLanguage(1);

        // One receiver handles discovery results, discovery start and end, and bond changes. It
        // stays registered from the first resume until onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        requireActivity().registerReceiver(discoveryReceiver, intentFilter);

        // Once the socket connects, the setup screen is replaced by BluetoothFragment without
        // animation.
        bluetoothThread.setConnectedSocketEventListener(new BluetoothThread.connectedSocketEventListener() {
            @Override
            public void onConnectedEvent() {
                // 디바이스 등록이 완료되었습니다.
                BluetoothFragment bluetoothFragment = new BluetoothFragment();
                Utils.replaceFragmentWithoutAnimation(requireActivity(), bluetoothFragment, R.id.fl_main_container, Utils.TAG_BLUETOOTH_DEVICE_FRAGMENT, false);
            }
        });

        // On a failed or dropped connection, the progress is hidden and a toast is shown on the UI
        // thread. The launch intent is restarted with CLEAR_TASK and NEW_TASK, so the app comes
        // back with a fresh task.
        bluetoothThread.setDisconnectedSocketEventListener(new BluetoothThread.disConnectedSocketEventListener() {
            @Override
            public void onDisconnectedEvent() {
                progressOff();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 앱 재시작
                        Toast.makeText(requireContext(), getString(R.string.error_bt_connect_fail), Toast.LENGTH_SHORT).show();
                        Intent intent = requireActivity().getPackageManager().getLaunchIntentForPackage(requireActivity().getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        requireActivity().finish();
                        requireActivity().startActivity(intent);
                    }
                });
            }
        });

        return true;
    }

    /**
     * Lists only bonded devices with a non-null name containing "BS_". For example, bonded "BS_01"
     * and "Headset" give one row and show the container; with no match the container is GONE and
     * the adapter is not notified.
     */
    private void getBondedBluetoothDevice() {
        rv_paired_item.clear();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();    // get paired device
        for (BluetoothDevice device : pairedDevices) {
            if (device.getName() != null && device.getName().contains("BS_")) rv_paired_item.add(new BluetoothDeviceRecyclerItem(device));
        }
        if (rv_paired_item.size() != 0) {
            rv_paired_adapter.notifyDataSetChanged();
            ll_paired_container.setVisibility(View.VISIBLE);
        }
        else {
            ll_paired_container.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping a paired row shows the activity progress and sets the language-done flag if it is
     * unset, so the next launch starts on the device page. It then gives the device to
     * BluetoothThread and calls connectSocket on a new thread so the click handler returns at
     * once.
     */
    private void recyclerViewInit() {
        rv_paired_device.setLayoutManager(new LinearLayoutManager(requireActivity()));
        rv_paired_adapter = new BluetoothDeviceRecyclerAdapter(rv_paired_item);
        rv_paired_adapter.setOnItemClickListener(new BluetoothDeviceRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ((MainActivity) requireActivity()).activityProgressOn();
                if (!requireActivity().getSharedPreferences(Utils.PREFERENCE_INIT, Context.MODE_PRIVATE).getBoolean(Utils.PREFERENCE_INIT_BOOL_LANGUAGE, false)) {
                    SharedPreferences.Editor editor = requireActivity().getSharedPreferences(Utils.PREFERENCE_INIT, Context.MODE_PRIVATE).edit();
                    editor.putBoolean(Utils.PREFERENCE_INIT_BOOL_LANGUAGE, true);
                    editor.apply();
                }
                bluetoothThread.setBluetoothDevice(rv_paired_item.get(position).getDevice());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothThread.connectSocket();
                    }
                }).start();
            }
        });
        rv_paired_device.setAdapter(rv_paired_adapter);

        rv_searched_device.setLayoutManager(new LinearLayoutManager(requireActivity()));
        rv_searched_adapter = new BluetoothDeviceRecyclerAdapter(rv_searched_item);
        rv_searched_adapter.setOnItemClickListener(new BluetoothDeviceRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Bonding only begins here; its outcome arrives later as ACTION_BOND_STATE_CHANGED
                // in discoveryReceiver.
                rv_searched_item.get(position).getDevice().createBond();
            }
        });
        rv_searched_device.setAdapter(rv_searched_adapter);
    }

    /**
     * Any pos other than 0 or 1 changes nothing, not even strNewLocale.
     */
    private void selectLanguage(int pos) {
        // 0 : ko, 1 : en
        if (pos == 0) {
            iv_flag_eng.setImageResource(R.drawable.eng_off);
            tv_flag_eng.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_a0a0a0));
            iv_flag_kor.setImageResource(R.drawable.korean_on);
            tv_flag_kor.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            strNewLocale = "ko";
        }
        else if (pos == 1) {
            iv_flag_kor.setImageResource(R.drawable.korean_off);
            tv_flag_kor.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_a0a0a0));
            iv_flag_eng.setImageResource(R.drawable.eng_on);
            tv_flag_eng.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            strNewLocale = "en";
        }
    }

    /**
     * Both pages get the full display size, so each fills the screen and the device page starts
     * one screen width to the right. The container is disabled, and page changes are made by the
     * code below.
     */
    private void scrollViewInit() {
        // init scroll // layout params init
        Point screen = Utils.getDisplaySize(requireActivity());
        LinearLayout.LayoutParams disLayoutParams = new LinearLayout.LayoutParams(screen.x, screen.y);
        scroll_content_lang.setLayoutParams(disLayoutParams);
        scroll_content_device.setLayoutParams(disLayoutParams);
        scroll_container.setEnabled(false);
        scroll_container.requestChildFocus(null, scroll_content_lang);
        scroll_container.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The highlighted step and the button label switch at half a page width. For
                // example, with width 1080, scrollX 540 still shows the language step with "next",
                // and 541 shows the device step with "Find".
                if (scrollX <= scroll_content_lang.getWidth() / 2) {
                    iv_icon_device.setImageResource(R.drawable.device_off);
                    iv_icon_lang.setImageResource(R.drawable.lang_on);
                    tv_icon_device.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_a0a0a0));
                    tv_icon_lang.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                    btn_submit.setText(getResources().getString(R.string.bluetooth_init_common_next));
                }
                else {
                    iv_icon_lang.setImageResource(R.drawable.lang_off);
                    iv_icon_device.setImageResource(R.drawable.device_on);
                    tv_icon_lang.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_a0a0a0));
                    tv_icon_device.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                    btn_submit.setText(getResources().getString(R.string.bluetooth_init_common_Find));
                }
            }
        });

        // A missing arguments Bundle throws a NullPointerException that is caught, and screenPos
        // keeps its preference-based value. A missing key reads as 0, and only 2 forces the device
        // page.
        try {
            Bundle bundle = getArguments();
            byte b = bundle.getByte(Utils.ARGUMENTS_INITIALIZE_SCREEN_POSITION);
            if (b == 2) screenPos = 2; // 언어 설정은 되어있지만 장치 등록은 안된 사람.
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (screenPos == 2) {
            // Posting delays the jump until after layout, when the device page's left edge is
            // known. scrollTo moves there without animation.
            scroll_container.post(new Runnable() {
                @Override
                public void run() {
                    scroll_container.scrollTo(scroll_content_device.getLeft(), 0); // init screen settings ONLY
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.init_lang_iv_lang_icon:
                // Returns to the language page only when the scroll position equals the device
                // page's x exactly.
                if (scroll_container.getScrollX() == scroll_content_device.getX()) scroll_container.smoothScrollTo(scroll_content_lang.getLeft(), 0);
                break;
            case R.id.init_lang_ll_flag_kor_container:
                selectLanguage(0);
                break;
            case R.id.init_lang_lv_flag_eng_container:
                selectLanguage(1);
                break;
            case R.id.init_lang_btn_submit:
                // Scroll position 0 means the language page. An unchanged locale scrolls straight
                // to the device page. A changed one asks for confirmation and stores the new
                // locale on allow, without scrolling.
                if (scroll_container.getScrollX() == 0) {
                    if (strNowLocale.equals(strNewLocale)) {
                        scroll_container.smoothScrollTo(scroll_content_device.getLeft(), 0);
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.PopupDialogStyle);
                        builder.setTitle(getString(R.string.bluetooth_init_dialog_lang_title));
                        builder.setMessage(getString(R.string.bluetooth_init_dialog_lang_content));
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 언어 설정을 할 때는 preference에 언어값을 저장해놓음
                                Utils.setPreferenceLanguage(requireActivity(), strNewLocale);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
                else {
                    // On the device page the indicator is shown at once. A new discovery starts
                    // only if none is running, and the indicator is hidden again when
                    // ACTION_DISCOVERY_FINISHED arrives.
                    indicator.setVisibility(View.VISIBLE);
                    if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) { // 블루투스가 검색중이 아니면
                        discovery(TIME_DISCOVERY);
                    }
                }
                break;
        }
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Discovery start and finish broadcasts carry no device, so device is only used in the
            // bond and found branches.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch(intent.getAction()) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:

                    // requireActivity throws IllegalStateException when the fragment is not
                    // attached; catching it drops the bond update instead of crashing.
                    try {
                        if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                            progressOn();
                        }
                        else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            Toast.makeText(requireActivity(), "새 장치가 등록되었습니다.", Toast.LENGTH_SHORT).show();
                            getBondedBluetoothDevice();
                            // A newly bonded device now appears in the refreshed paired list, so
                            // it is removed from the searched list.
                            rv_searched_item.removeIf(x -> x.getDevice().equals(device));
                            rv_searched_adapter.notifyDataSetChanged();
                            progressOff();
                        }
                        else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                            Toast.makeText(requireActivity(), "장치 등록에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                            progressOff();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    break;
                case BluetoothDevice.ACTION_FOUND:
                    // A found device is skipped if it is already bonded or its address was already
                    // seen in this discovery. The address is recorded before the "BS_" name check,
                    // so ignored devices are not rechecked either.
                    if (device.getName() != null && device.getAddress() != null) {
                        // 주변 장치 검색해서 가져옴. 이미 페어링된 장치는 건너뜀
                        for (BluetoothDevice pairedDevice : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                            // pairedDevice
                            if (device.getAddress().equals(pairedDevice.getAddress())) {
                                return;
                            }
                        }

                        if (rv_searchedMacList.contains(device.getAddress())) return;

                        rv_searchedMacList.add(device.getAddress());

                        // rv_searched_item에 BS_ 이름이 포함된거만 띄움
                        if (device.getName().contains("BS_")) {
                            System.out.println(device.getName() + " : " + device.getAddress());
                            rv_searched_item.add(new BluetoothDeviceRecyclerItem(device)); // 장치 정보 recyclerview에 추가
                        }

                        // The adapter is refreshed through runOnUiThread after every new address,
                        // even when no row was added.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rv_searched_adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    // Also runs when discovery is cancelled by the timeout in discovery, since a
                    // cancel ends discovery with this broadcast.
                    indicator.setVisibility(View.INVISIBLE); // 로딩창 꺼준다.
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:

                    break;
            }
        }
    };

    // time의 시간(초) 후 finish
    public void discovery(int time) {
        // The previous results and seen addresses are cleared, any running discovery is restarted,
        // and a cancel is scheduled. For time 30, the Handler runs 30000 ms later on the calling
        // thread's looper and stops discovery only if it is still running.
        rv_searched_item.clear();
        rv_searchedMacList.clear();
        rv_searched_adapter.notifyDataSetChanged();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();
        bluetoothAdapter.startDiscovery();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 아직 검색 중이면 검색 중단
                if (bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();
            }
        }, time * 1000L);
    }
}
