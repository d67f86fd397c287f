/*
 * Shows a menu of four tappable rows, each of which opens a detail screen. On the first resume it
 * looks up the row containers through the activity and sets itself as their click listener.
 * onClick then switches on the tapped view's id, builds a new detail fragment and passes it to
 * Utils.addFragment with the main container id and that screen's tag. The isBind and isInit flags
 * make the lookup and the listener wiring run once per instance.
 */
package com.example.iaq.Fragment.Bluetooth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.iaq.Fragment.CustomFragment;
import com.example.iaq.R;
import com.example.iaq.Utils.Utils;

public class Bluetooth_Settings_Fragment extends CustomFragment implements View.OnClickListener {
    /**
     * Row containers; they stay null until the first onResume looks them up.
     */
    ConstraintLayout cl_wifi, cl_lang, cl_info, cl_service;

    boolean isBind, isInit;

    public Bluetooth_Settings_Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags start false on creation, so the next onResume does the lookup and the wiring;
        // later resumes of the same instance skip both.
        isBind = false;
        isInit = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_settings, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The lookup must come before init, because init calls setOnClickListener on the fields
        // that the lookup fills.
        if (!isBind) {
            isBind = bindActivity();
        }

        if (!isInit) {
            isInit = init();
        }
    }

    private boolean bindActivity() {
        // Searches the activity's whole view tree rather than this fragment's root; this works
        // because the inflated layout is attached to the activity by onResume.
        cl_wifi = requireActivity().findViewById(R.id.bluetooth_settings_cl_wifi_container);
        cl_lang = requireActivity().findViewById(R.id.bluetooth_settings_cl_language_container);
        cl_info = requireActivity().findViewById(R.id.bluetooth_settings_cl_info_container);
        cl_service = requireActivity().findViewById(R.id.bluetooth_settings_cl_service_container);

        return true;
    }

    private boolean init() {
        cl_wifi.setOnClickListener(this);
        cl_lang.setOnClickListener(this);
        cl_info.setOnClickListener(this);
        cl_service.setOnClickListener(this);

        return true;
    }

    @Override
    public void onClick(View view) {
        // Ids not listed fall through and do nothing; each matching case creates a new fragment
        // instance on every tap.
        switch (view.getId()) {
            case R.id.bluetooth_settings_cl_wifi_container:
                Bluetooth_Settings_WiFi_Fragment wifi_fragment = new Bluetooth_Settings_WiFi_Fragment();
                Utils.addFragment(requireActivity(), wifi_fragment, R.id.fl_main_container, Utils.TAG_BLUETOOTH_SETTINGS_WIFI_FRAGMENT, true);
                break;
            case R.id.bluetooth_settings_cl_language_container:
                Bluetooth_Settings_Language_Fragment language_fragment = new Bluetooth_Settings_Language_Fragment();
                Utils.addFragment(requireActivity(), language_fragment, R.id.fl_main_container, Utils.TAG_BLUETOOTH_SETTINGS_LANGUAGE_FRAGMENT, true);
                break;
            case R.id.bluetooth_settings_cl_info_container:
                Bluetooth_Settings_Info_Fragment info_fragment = new Bluetooth_Settings_Info_Fragment();
                Utils.addFragment(requireActivity(), info_fragment, R.id.fl_main_container, Utils.TAG_BLUETOOTH_SETTINGS_INFO_FRAGMENT, true);
                break;
            case R.id.bluetooth_settings_cl_service_container:
                Bluetooth_Settings_Service_Fragment service_fragment = new Bluetooth_Settings_Service_Fragment();
                Utils.addFragment(requireActivity(), service_fragment, R.id.fl_main_container, Utils.TAG_BLUETOOTH_SETTINGS_SERVICE_FRAGMENT, true);
                break;
        }
    }
}
