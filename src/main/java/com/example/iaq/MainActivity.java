/*
 * Starts the app. It applies the saved language, asks for location and Bluetooth permissions,
 * keeps a GpsTracker and a progress view for fragments, and places the first fragment. On pause it
 * sends a fragment result through the fragment manager.
 */
package com.example.iaq;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.iaq.Fragment.Init.InitFragment;
import com.example.iaq.Utils.GpsTracker;
import com.example.iaq.Utils.Utils;

/**
 * The launcher activity: applies the saved language and shows InitFragment in fl_main_container.
 */
public class MainActivity extends AppCompatActivity {
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT};

    private GpsTracker gpsTracker;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated in the saved language.
        Utils.setLocale(this);
        setContentView(R.layout.activity_main);
        progress = findViewById(R.id.main_pb_progress);

        // Asked at every creation; until location access is granted, GpsTracker reports 0
        // coordinates.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
        gpsTracker = new GpsTracker(this);

        // After a recreation the fragment manager restores its fragments itself, so InitFragment
        // is added only on a first start.
        if (savedInstanceState == null) {
            Utils.replaceFragmentWithoutAnimation(this, new InitFragment(), R.id.fl_main_container, Utils.TAG_INITIALIZE_FRAGMENT, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // BluetoothFragment stops asking the device for readings while the app is in the background.
        getSupportFragmentManager().setFragmentResult(Utils.ON_PAUSE_ACTIVITY, new Bundle());
    }

    public void activityProgressOn() {
        progress.setVisibility(View.VISIBLE);
    }

    public void activityProgressOff() {
        progress.setVisibility(View.GONE);
    }

    public GpsTracker getGpsTracker() {
        return gpsTracker;
    }
}
