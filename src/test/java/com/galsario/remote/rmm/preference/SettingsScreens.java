package com.galsario.remote.rmm.preference;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.rmm.R;
import com.galsario.remote.rmm.RmmApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Opens the settings screen by the intent the system's app settings send, and finds its parts. */
final class SettingsScreens {
    private SettingsScreens() {
    }

    static RmmApp app() {
        return (RmmApp) RuntimeEnvironment.getApplication();
    }

    static Intent intent() {
        return new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app().getPackageName());
    }

    static PreferenceViewActivity open() {
        PreferenceViewActivity activity = Robolectric.buildActivity(PreferenceViewActivity.class, intent()).setup().get();
        idle();
        return activity;
    }

    static Fragment shown(PreferenceViewActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    static <T extends Preference> T pref(PreferenceFragmentCompat fragment, int keyRes) {
        return fragment.findPreference(app().getString(keyRes));
    }

    /** Clicks a preference the way its row in the list does, then lets the screen settle. */
    static void click(Preference preference) {
        preference.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to 30 s) for work of other threads to reach the screen. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        idle();
    }

    /** The texts the list shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
