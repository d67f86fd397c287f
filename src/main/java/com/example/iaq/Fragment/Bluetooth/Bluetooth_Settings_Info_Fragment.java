/*
 * Shows the device's type, serial and setup value by asking the parent fragment manager for them
 * and filling text views from the replies. On the first resume it looks up the views, sends an
 * empty request under BT_REQ_DEVICE_INFO, then registers listeners for BT_RES_DEVICE_SN and
 * BT_RES_SETUP_DATE. Each listener parses its bundle and sets the matching TextView. A back
 * callback, held from attach to detach, pops the back stack, and each resume shows progress for
 * one second.
 */
package com.example.iaq.Fragment.Bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import com.example.iaq.Fragment.CustomFragment;
import com.example.iaq.R;

public class Bluetooth_Settings_Info_Fragment extends CustomFragment implements View.OnClickListener {
    OnBackPressedCallback onBackPressedCallback;

    ImageView iv_back;

    TextView tv_device_type, tv_device_sn, tv_device_setup;
    String device_type, device_sn, device_setup;

    boolean isBind, isInit;

    int initCnt;

    public Bluetooth_Settings_Info_Fragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initCnt = 0;
        isBind = false;
        isInit = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_settings_info, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Passing true registers the callback as enabled; as the latest enabled callback, it gets
        // back presses before earlier ones while this fragment is attached.
        onBackPressedCallback = new OnBackPressedCallback(true) {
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

        // Removing it at detach stops a detached fragment from handling back presses, where
        // requireActivity would throw.
        onBackPressedCallback.remove();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not just the first; the Handler, created on the main thread, calls
        // progressOff 1000 ms later whether or not any reply has arrived.
        progressOn();

        if (!isBind) {
            isBind = bindActivity();
        }

        if (!isInit) {
            isInit = init();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressOff();
            }
        }, 1000);
    }

    private boolean bindActivity() {
        iv_back = requireActivity().findViewById(R.id.bluetooth_settings_device_iv_toolbar);

        tv_device_type = requireActivity().findViewById(R.id.bluetooth_settings_device_tv_type_content);
        tv_device_sn = requireActivity().findViewById(R.id.bluetooth_settings_device_tv_sn_content);
        tv_device_setup = requireActivity().findViewById(R.id.bluetooth_settings_device_tv_setup_content);

        return true;
    }

    private boolean init() {
        iv_back.setOnClickListener(this);

        // 디바이스 정보 요청
        getParentFragmentManager().setFragmentResult(BluetoothFragment.BT_REQ_DEVICE_INFO, new Bundle());

        regParentListener();

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bluetooth_settings_device_iv_toolbar:
                // Goes through the activity's back dispatcher, so the toolbar arrow takes the same
                // path as the system back button.
                requireActivity().onBackPressed();
                break;
        }
    }

    public void regParentListener() {
        // 스트링 정보 수신 : S/N
        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_RES_DEVICE_SN, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                // The serial arrives as a char array at least 10 characters long.
                // "ABxCDEFGHI" gives type code "AB" and serial "CDEFGHI"; the character at index 2
                // is skipped.
                String info_string = new String(result.getCharArray("48"));

                // An array shorter than ten characters makes substring throw.
                device_type = getStringDeviceType(info_string.substring(0, 2));
                device_sn = info_string.substring(3, 10);

                tv_device_type.setText(device_type);
                tv_device_sn.setText(device_sn);
            }
        });

        // 스트링 정보 수신 : 설치 일자
        getParentFragmentManager().setFragmentResultListener(BluetoothFragment.BT_RES_SETUP_DATE, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                // Shown as a plain decimal number; a bundle without the key gives 0, which is
                // shown as "0".
                device_setup = String.valueOf(result.getInt("46"));
                tv_device_setup.setText(device_setup);
            }
        });
    }

    /**
     * Maps the two known codes to display names; any other code returns the empty string, so the
     * type field shows blank.
     */
    public String getStringDeviceType(String type) {
        String string = "";

        switch (type) {
            case "SI":
                string = "BioSentinel-100";
                break;
            case "TI":
                string = "BioSentinel-M";
                break;
        }

        return string;
    }
}
