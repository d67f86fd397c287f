/*
 * Base fragment with helpers for subclasses: a non-cancelable progress dialog with a transparent
 * window, and a wrapper that posts work to the UI thread. progressOn and progressOff share one
 * dialog field, so every progressOn should be matched by a progressOff.
 */
package com.example.iaq.Fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import com.example.iaq.R;

public class CustomFragment extends Fragment {

    private AppCompatDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void progressOn() {
        // Skips the dialog while the host activity is finishing; requireActivity throws if the
        // fragment is not attached.
        if (requireActivity().isFinishing()) return;
        // A new dialog is built only when none is showing, so repeated calls while it is visible
        // do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new AppCompatDialog(requireActivity());
            // Not cancelable, so back presses cannot close it; only progressOff removes it.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.custom_progress);
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    protected void progressOff() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void runOnUiThread(Runnable runnable) {
        // requireActivity throws IllegalStateException once the fragment is detached; that
        // exception is caught and printed, and the runnable is not run.
        try {
            requireActivity().runOnUiThread(runnable);
        }catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
