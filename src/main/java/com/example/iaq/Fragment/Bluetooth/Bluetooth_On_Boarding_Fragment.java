/*
 * Shows a Bluetooth onboarding screen that swallows the back button while it is attached. A tap
 * anywhere on its container records in preferences that onboarding was seen and pops the screen
 * off the back stack.
 */
package com.example.iaq.Fragment.Bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.iaq.Fragment.CustomFragment;
import com.example.iaq.R;
import com.example.iaq.Utils.Utils;

public class Bluetooth_On_Boarding_Fragment extends CustomFragment
{
    ConstraintLayout cl_container;

    boolean isBind, isInit;
    OnBackPressedCallback onBackPressedCallback;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isBind = false;
        isInit = false;

        // An enabled callback with an empty body swallows back presses, so the user can leave only
        // by tapping the screen. It is removed in onDetach, so it stops intercepting once this
        // fragment is gone.
        onBackPressedCallback = new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {

            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_bluetooth_on_boarding, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The container is found through the activity, so binding waits until onResume; the flags
        // keep the click listener from being set again on later resumes.
        if(!isBind)
            isBind = bindActivity();

        if(!isInit)
            isInit = init();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        onBackPressedCallback.remove();
    }

    private boolean bindActivity()
    {
        cl_container    = requireActivity().findViewById(R.id.bluetooth_on_board_cl_container);
        return true;
    }

    private boolean init()
    {
        cl_container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBoardingFinish();
            }
        });

        return true;
    }

    private void onBoardingFinish()
    {
        SharedPreferences sf = requireActivity().getSharedPreferences(Utils.PREFERENCE_BT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putBoolean(Utils.PREFERENCE_BT_BOOL_ON_BOARDING, true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // popping right after does not wait for the write.
        editor.apply();

        requireActivity().getSupportFragmentManager().popBackStack();
    }

}
