/*
 * Static helpers for an Android app's screens: fragment placement by tag, display size, bitmap
 * scaling and decoding, an ImageView tint animation, app language handling and converting a Bundle
 * of short sensor tags into a JSONObject. The locale methods share one SharedPreferences file,
 * PREFERENCE_SYSTEM, under the key PREFERENCE_LANGUAGE; setPreferenceLanguage writes it and
 * restarts the task, so the new task's screens can then read it back through setLocale or
 * getLocale. bundleToJson depends on btTagToMqttTag to rename each key before writing it into the
 * JSON.
 */
package com.example.iaq.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.Display;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static final String PREFERENCE_INIT = "PREFERENCE_INIT";
    public static final String PREFERENCE_INIT_BOOL_LANGUAGE = "PREFERENCE_INIT_LANGUAGE";
    public static final String PREFERENCE_BT = "PREFERENCE_BT";
    public static final String PREFERENCE_BT_BOOL_ON_BOARDING = "PREFERENCE_BT_ON_BOARDING";
    /**
     * PREFERENCE_SYSTEM is the SharedPreferences file name and PREFERENCE_LANGUAGE the key inside
     * it that holds the stored locale string.
     */
    public static final String PREFERENCE_SYSTEM = "PREFERENCE_SYSTEM";
    public static final String PREFERENCE_LANGUAGE = "PREFERENCE_LANGUAGE";

    public static final String ARGUMENTS_INITIALIZE_SCREEN_POSITION = "ARGUMENTS_INITIALIZE_SCREEN_POSITION";
    public static final String ON_PAUSE_ACTIVITY = "ON_PAUSE_ACTIVITY";


    /**
     * The fragment tags are matched by findFragmentByTag in the two fragment methods, so one tag
     * per screen keeps those lookups unambiguous.
     */
    public static final String TAG_INITIALIZE_FRAGMENT = "TAG_INITIALIZE";
    public static final String TAG_BLUETOOTH_ON_BOARD_FRAGMENT = "TAG_BLUETOOTH_ON_BOARD_FRAGMENT";
    public static final String TAG_BLUETOOTH_DEVICE_FRAGMENT = "TAG_BLUETOOTH_DEVICE_FRAGMENT";
    public static final String TAG_BLUETOOTH_DEVICE_ITEM_MONITOR_FRAGMENT = "TAG_BLUETOOTH_DEVICE_ITEM_MONITOR_FRAGMENT";
    public static final String TAG_BLUETOOTH_DEVICE_ITEM_SETTINGS_FRAGMENT = "TAG_BLUETOOTH_DEVICE_ITEM_SETTINGS_FRAGMENT";
    public static final String TAG_BLUETOOTH_SETTINGS_FRAGMENT = "TAG_BLUETOOTH_SETTINGS_FRAGMENT";
    public static final String TAG_BLUETOOTH_SETTINGS_SERVICE_FRAGMENT = "TAG_BLUETOOTH_SETTINGS_SERVICE_FRAGMENT";
    public static final String TAG_BLUETOOTH_SETTINGS_WIFI_FRAGMENT = "TAG_BLUETOOTH_SETTINGS_WIFI_FRAGMENT";
    public static final String TAG_BLUETOOTH_SETTINGS_LANGUAGE_FRAGMENT = "TAG_BLUETOOTH_SETTINGS_LANGUAGE_FRAGMENT";
    public static final String TAG_BLUETOOTH_SETTINGS_INFO_FRAGMENT = "TAG_BLUETOOTH_SETTINGS_INFO_FRAGMENT";

    public static final int DEVICE_TYPE_ERROR = -1;
    public static final int DEVICE_TYPE_M = 1;
    public static final int DEVICE_TYPE_100 = 2;
    public static final int DEVICE_TYPE_200 = 3;
    public static final int DEVICE_TYPE_300 = 4;

    /**
     * getRealSize fills the Point with the full physical display size in pixels, without
     * subtracting system bars or other window decor.
     */
    public static Point getDisplaySize(FragmentActivity fragmentActivity){
        Display display = fragmentActivity.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getRealSize(displaySize);
        return displaySize;
    }

    /**
     * Returns without doing anything when a fragment with the same tag is already registered, so
     * repeated calls do not stack a second copy of that screen. Otherwise it swaps the container's
     * contents; commit() schedules the change rather than running it at once.
     */
    public static void replaceFragmentWithoutAnimation(FragmentActivity fragmentActivity, Fragment fragment, int container, String fragmentTag, boolean addToBackStack) {
        if (fragmentActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag) != null)
            return;

        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(container, fragment, fragmentTag);
        // A back-stack entry lets the Back key reverse the replace and bring back the previous
        // fragment.
        if (addToBackStack)
            fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();

    }

    /**
     * Unlike the replace helper, this keeps what is already in the container and puts the new
     * fragment on top of it.
     */
    public static void addFragment(FragmentActivity fragmentActivity, Fragment fragment, int container, String fragmentTag, boolean addToBackStack) {
        FragmentManager fragmentManager =fragmentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction =fragmentManager.beginTransaction();
        Fragment f = fragmentManager.findFragmentByTag(fragmentTag);
        if (addToBackStack)
            fragmentTransaction.addToBackStack(null);
        // When the tag is already registered, the existing fragment is re-attached and the
        // fragment argument is not used; only an unknown tag adds the new instance.
        if(f != null){
            System.out.println("있어유");
            fragmentTransaction.attach(f);
        }
        else{
            fragmentTransaction.add(container, fragment, fragmentTag);
        }
        fragmentTransaction.commit();

    }

    /**
     * Only images wider than 3379 or taller than 32883 pixels are scaled; anything smaller comes
     * back as the same Bitmap object. The width is set to TARGET_WIDTH and the height keeps the
     * aspect ratio, for example 4000x2000 gives 2000/4000*3041.1 = 1520.55, truncated to a height
     * of 1520.
     */
    public static Bitmap resizeBitmap(Bitmap originalImage){
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        Bitmap bitmapResized;

        int TARGET_WIDTH = 3041;

        if (width > 3379 || height > 32883) {
            int targetHeight = (int) ((float) height / width * 3041.1);
            // The last argument, false, turns off filtering, so the pixels are sampled without
            // smoothing.
            bitmapResized = Bitmap.createScaledBitmap(originalImage, TARGET_WIDTH, targetHeight, false);
        }else{
            bitmapResized = originalImage;
        }

        return bitmapResized;
    }

    public static Bitmap drawableToBitmap(Context context, int resId) {
        // Callers pass -1 to mean that there is no image, and they get null back instead of a
        // decode attempt.
        if (resId == -1) {
            return null;
        }

        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static void setImageViewColorAnimation(ImageView imageView, int startColor, int endColor, int milliseconds) {
        // ArgbEvaluator blends the alpha, red, green and blue channels separately, so the tint
        // passes through intermediate colours instead of jumping between the two integers.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimation.setDuration(milliseconds);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The color filter is set again on every animation frame, so when the animation
                // finishes the ImageView stays tinted with endColor.
                imageView.setColorFilter((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        colorAnimation.start();
    }

    /**
     * Uses the stored language if there is one, otherwise the first system locale. Only the part
     * before the first underscore is kept, for example "ko_KR" becomes "ko", so any region is
     * dropped. This changes the process default and the activity's resources in place, so strings
     * loaded before the call stay in the old language.
     */
    public static void setLocale(FragmentActivity fragmentActivity) {
        LocaleList localeList = fragmentActivity.getResources().getConfiguration().getLocales();
        SharedPreferences sharedPreferences = fragmentActivity.getSharedPreferences(PREFERENCE_SYSTEM, Activity.MODE_PRIVATE);
        String curLang = sharedPreferences.getString(PREFERENCE_LANGUAGE, localeList.get(0).toString());
        String lang = curLang.split("_")[0];

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = fragmentActivity.getResources();
        Configuration config = res.getConfiguration();

        config.setLocale(locale);

        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Returns the raw stored or system string, such as "en_US", with no splitting, unlike
     * setLocale.
     */
    public static String getLocale(FragmentActivity fragmentActivity) {
        LocaleList localeList = fragmentActivity.getResources().getConfiguration().getLocales();
        SharedPreferences sharedPreferences = fragmentActivity.getSharedPreferences(PREFERENCE_SYSTEM, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(PREFERENCE_LANGUAGE, localeList.get(0).toString());

    }

    // app 의 언어를 지정값으로 변경
    public static void setPreferenceLanguage(FragmentActivity fragmentActivity, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = fragmentActivity.getResources();
        Configuration config = res.getConfiguration();

        config.setLocale(locale);

        res.updateConfiguration(config, res.getDisplayMetrics());

        SharedPreferences sharedPreferences = fragmentActivity.getSharedPreferences(PREFERENCE_SYSTEM, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The stored value is read back from the updated configuration instead of using lang
        // directly, so it is the locale's toString form; lang "ko" gives "ko".
        editor.putString(PREFERENCE_LANGUAGE, fragmentActivity.getResources().getConfiguration().getLocales().get(0).toString());
        editor.apply();

        Intent intent = fragmentActivity.getPackageManager().getLaunchIntentForPackage(fragmentActivity.getPackageName());
        // CLEAR_TASK together with NEW_TASK removes the whole existing task, so the app restarts
        // from its launcher activity and every screen is rebuilt with the new resources.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        fragmentActivity.finish();
        fragmentActivity.startActivity(intent);
    }

    /**
     * This restarts the app through the same task-clearing launch as setPreferenceLanguage, but
     * leaves the locale and preferences unchanged.
     */
    public static void restartApp(FragmentActivity fragmentActivity) {
        Intent intent = fragmentActivity.getPackageManager().getLaunchIntentForPackage(fragmentActivity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        fragmentActivity.finish();
        fragmentActivity.startActivity(intent);
    }

    /**
     * Each key is first renamed through btTagToMqttTag, and its value is then written according to
     * the value's runtime class. Values of any other class, such as String or arrays, match no
     * case and are left out of the result. If two keys map to the same tag, the one iterated later
     * overwrites the earlier one.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        Iterator<String> iterator = bundle.keySet().iterator();
        JSONObject jsonObject = new JSONObject();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String type = bundle.get(key).getClass().getSimpleName();
            String mqttTag = Utils.btTagToMqttTag(key);

            try {
                switch (type) {
                    case "Integer":
                        jsonObject.put(mqttTag, (int) bundle.get(key));
                        break;
                    case "Long":
                        jsonObject.put(mqttTag, (long) bundle.get(key));
                        break;
                    case "Boolean":
                        jsonObject.put(mqttTag, (boolean) bundle.get(key));
                        break;
                    case "Double":
                        jsonObject.put(mqttTag, (double) bundle.get(key));
                        break;
                    // Float, Short and Byte values are passed as Object, and JSONObject stores
                    // them as the boxed Number.
                    case "Float":
                    case "Short":
                    case "Byte":
                        jsonObject.put(mqttTag, bundle.get(key));
                        break;
                }
            } catch (JSONException e) {
                // If a put fails, for example because a Double is NaN or infinite, only that key
                // is lost and the loop continues with the rest.
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    /**
     * This maps two-character tags to JSON field names, for example "0A" becomes "PM2P5lvl". Tags
     * not listed here are returned unchanged, so they still appear in bundleToJson output under
     * their original name.
     */
    public static String btTagToMqttTag(String btTag) {
        switch (btTag) {
            case "01":
                btTag = "ValidPM";
                break;
            case "09":
                btTag = "PM2P5val";
                break;
            case "0A":
                btTag = "PM2P5lvl";
                break;
            case "0B":
                btTag = "PM2P5aqi";
                break;
            case "0F":
                btTag = "ValidTH";
                break;
            case "10":
                btTag = "TEMPval";
                break;
            case "11":
                btTag = "TEMPlvl";
                break;
            case "12":
                btTag = "HUMIDval";
                break;
            case "13":
                btTag = "HUMIDlvl";
                break;
            case "14":
                btTag = "ValidH2";
                break;
            case "15":
                btTag = "H2val";
                break;
            case "16":
                btTag = "H2lvl";
                break;
            case "1A":
                btTag = "ValidCO";
                break;
            case "1B":
                btTag = "COval";
                break;
            case "1C":
                btTag = "COlvl";
                break;
            case "1D":
                btTag = "ValidCO2";
                break;
            case "1E":
                btTag = "CO2val";
                break;
            case "1F":
                btTag = "CO2lvl";
                break;
            case "20":
                btTag = "ValidTVOC";
                break;
            case "21":
                btTag = "TVOCval";
                break;
            case "22":
                btTag = "TVOClvl";
                break;
            case "26":
                btTag = "ValidNH3";
                break;
            case "27":
                btTag = "NH3val";
                break;
            case "28":
                btTag = "NH3lvl";
                break;
        }

        return btTag;
    }
}
