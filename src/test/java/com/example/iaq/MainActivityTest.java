/*
 * Launches the app with a paired device and checks the first screen. The InitFragment shows at
 * scroll 0, the language page, with both language labels visible and the submit button reading
 * Next.
 */
package com.example.iaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.example.iaq.Fragment.Init.InitFragment;
import com.example.iaq.stubs.SensorDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppDriver {

    @Test
    public void startShowsTheLanguagePage() throws Exception {
        pair(new SensorDevice());
        MainActivity activity = launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TAG_INITIALIZE") instanceof InitFragment);
        // Scroll 0 is the language page; the later pages sit further right.
        assertEquals(0, activity.findViewById(R.id.init_scroll_container).getScrollX());
        assertEquals("한국어", ((TextView) activity.findViewById(R.id.init_lang_iv_flag_kor_sub)).getText().toString());
        assertEquals("English", ((TextView) activity.findViewById(R.id.init_lang_iv_flag_eng_sub)).getText().toString());
        // With no language stored, the labels are expected in English.
        assertEquals("Next", ((TextView) activity.findViewById(R.id.init_lang_btn_submit)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.init_lang_ll_flag_kor_container).getVisibility());
    }
}
