/*
 * Shows a static service screen whose only behaviour is leaving it. On the first resume it finds
 * the toolbar back icon through the activity and listens for its clicks. A click calls the
 * activity's onBackPressed, which reaches the callback registered in onAttach and pops the
 * fragment back stack; onDetach removes that callback.
 */
package com.example.iaq.Fragment.Bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import com.example.iaq.Fragment.CustomFragment;
import com.example.iaq.R;

public class Bluetooth_Settings_Service_Fragment extends CustomFragment implements View.OnClickListener {
    OnBackPressedCallback onBackPressedCallback;

    ImageView iv_back;

    boolean isBind, isInit;

    public Bluetooth_Settings_Service_Fragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on creation so the first onResume binds the icon and attaches the listener; later
        // resumes of the same instance skip both.
        isBind = false;
        isInit = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_settings_service, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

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

        onBackPressedCallback.remove();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isBind) {
            isBind = bindActivity();
        }

        if (!isInit) {
            isInit = init();
        }
    }

    private boolean bindActivity() {
        // Searches the activity's view tree, where this fragment's inflated layout is attached by
        // onResume.
        iv_back = requireActivity().findViewById(R.id.bluetooth_settings_service_iv_toolbar);

        return true;
    }

    private boolean init() {
        iv_back.setOnClickListener(this);

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bluetooth_settings_service_iv_toolbar:
                requireActivity().onBackPressed();
                break;
        }
    }
}
