/*
 * Lets the user pick Korean or English and applies the choice only when leaving the screen. On the
 * first resume it wires the toolbar and the two rows, then reads the current locale from Utils
 * into strLocale and shows the matching check mark. Tapping a row swaps the visible mark and
 * overwrites strLocale with "ko" or "en". The back callback compares strLocale with the locale
 * Utils reports: if they are equal it pops the back stack, otherwise it opens a dialog whose allow
 * button saves the pending choice.
 */
package com.example.iaq.Fragment.Bluetooth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.iaq.Fragment.CustomFragment;
import com.example.iaq.R;
import com.example.iaq.Utils.Utils;

public class Bluetooth_Settings_Language_Fragment extends CustomFragment implements View.OnClickListener {
    OnBackPressedCallback onBackPressedCallback;

    ImageView iv_back, iv_ko, iv_en;
    ConstraintLayout cl_ko, cl_en;

    boolean isBind, isInit;

    /**
     * The pending selection; it starts as the current locale and changes only when a row is
     * tapped.
     */
    String strLocale;

    public Bluetooth_Settings_Language_Fragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isBind = false;
        isInit = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_settings_language, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Locale 확인
                String loc = Utils.getLocale(requireActivity());

                // Example: the current locale is "en" and the user taps the Korean row, so
                // strLocale is "ko"; "en" differs from "ko", so the dialog appears instead of
                // leaving. Tapping English again restores equality, and back then leaves directly.
                if (loc.equals(strLocale)) {
                    requireActivity().getSupportFragmentManager().popBackStack();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.PopupDialogStyle);
                    builder.setTitle(getString(R.string.bluetooth_init_dialog_lang_title));
                    builder.setMessage(getString(R.string.bluetooth_init_dialog_lang_content));
                    // Cancel only closes the dialog; the fragment stays on screen with the pending
                    // choice kept, so the next back press shows the dialog again.
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    // Allow saves the preference but does not pop this fragment.
                    builder.setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Utils.setPreferenceLanguage(requireActivity(), strLocale);
                        }
                    });

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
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
        iv_back = requireActivity().findViewById(R.id.bluetooth_settings_language_iv_toolbar);
        cl_ko = requireActivity().findViewById(R.id.bluetooth_settings_language_cl_ko_container);
        cl_en = requireActivity().findViewById(R.id.bluetooth_settings_language_cl_en_container);
        iv_ko = requireActivity().findViewById(R.id.bluetooth_settings_language_iv_ko_toggle);
        iv_en = requireActivity().findViewById(R.id.bluetooth_settings_language_iv_en_toggle);

        return true;
    }

    private boolean init() {
        iv_back.setOnClickListener(this);
        cl_ko.setOnClickListener(this);
        cl_en.setOnClickListener(this);

        // Must run after bindActivity, because it sets visibility on the toggle views found there.
        setCurrentLocale();

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bluetooth_settings_language_iv_toolbar:
                requireActivity().onBackPressed();
                break;
            case R.id.bluetooth_settings_language_cl_ko_container:
                // The two marks are kept mutually exclusive, so only the chosen row shows one.
                iv_ko.setVisibility(View.VISIBLE);
                iv_en.setVisibility(View.INVISIBLE);
                strLocale = "ko";
                break;
            case R.id.bluetooth_settings_language_cl_en_container:
                iv_en.setVisibility(View.VISIBLE);
                iv_ko.setVisibility(View.INVISIBLE);
                strLocale = "en";
                break;
        }
    }

    public void setCurrentLocale() {
        String loc = Utils.getLocale(requireActivity());
        strLocale = loc;

        // Only ever shows a mark and never hides one, so the other mark keeps its layout
        // visibility. A locale other than "ko" or "en" shows no mark, and because strLocale holds
        // that value, back leaves without a dialog until a row is tapped.
        switch(loc) {
            case "ko":
                iv_ko.setVisibility(View.VISIBLE);
                break;
            case "en":
                iv_en.setVisibility(View.VISIBLE);
                break;
        }
    }
}
