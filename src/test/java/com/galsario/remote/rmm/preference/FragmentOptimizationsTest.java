/*
 * Robolectric tests that put FragmentOptimizations into PreferenceViewActivity's settings
 * container and check the preferences it shows, then check that the compatibility switch (keyed
 * pref_key_pin_lock) is changed only through a warning dialog. show swaps the fragment in and
 * settles the main looper. warning finds the dialog by its tag. Answering with the negative button
 * must leave both the switch and RmmPreferences off, and answering with the positive button must
 * turn both on.
 */
package com.galsario.remote.rmm.preference;

import static com.galsario.remote.rmm.preference.SettingsScreens.app;
import static com.galsario.remote.rmm.preference.SettingsScreens.idle;
import static com.galsario.remote.rmm.preference.SettingsScreens.open;
import static com.galsario.remote.rmm.preference.SettingsScreens.pref;
import static com.galsario.remote.rmm.preference.SettingsScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.galsario.remote.rmm.R;
import com.galsario.remote.rmm.preference.widget.WidgetListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The optimizations screen: what it shows, and the compatibility switch's warning.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentOptimizationsTest {

    /**
     * commitNow attaches the fragment before returning, and idle runs the work it posted, so the
     * preferences are bound when shown reads the container; the cast holds because replace put a
     * FragmentOptimizations there.
     */
    private static FragmentOptimizations show(PreferenceViewActivity activity) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, new FragmentOptimizations(), FragmentOptimizations.FRAGMENT_TAG)
                .commitNow();
        idle();
        return (FragmentOptimizations) shown(activity);
    }

    /**
     * The assertion makes a missing warning fail with a message instead of a NullPointerException;
     * the dialog is cast to AlertDialog so its buttons can be fetched.
     */
    private static AlertDialog warning(PreferenceViewActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("COMPATIBLE_WARNING_TAG");
        assertNotNull("the warning is shown", fragment);
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void showsItsSettings() {
        FragmentOptimizations screen = show(open());

        Preference about = pref(screen, R.string.pref_key_about_optimizations);
        assertEquals("About optimizations", about.getTitle().toString());
        Preference summary = pref(screen, R.string.pref_key_optimizations_summary);
        assertTrue(summary.getSummary().toString().contains(app().getString(R.string.app_name)));

        // no H.264 decoder here, so the switch is off limits and says why
        SwitchPreference video = pref(screen, R.string.pref_key_video_optimization);
        assertFalse(video.isEnabled());
        assertEquals("Hardware video decoding (not supported on this device)", video.getTitle().toString());

        WidgetListPreference selected = pref(screen, R.string.pref_key_selected_interval);
        // The expected value comes from RmmPreferences rather than a literal, so the test follows
        // whatever default the store reports.
        assertEquals(app().getPreferenceManager().getSelectedInterval(), selected.getValue());
        WidgetListPreference refresh = pref(screen, R.string.pref_key_refresh_interval);
        // The stored value "30" must map through the list's entries to the label "30 seconds".
        assertEquals("30", refresh.getValue());
        assertEquals("30 seconds", refresh.getEntry().toString());
    }

    @Test
    public void compatibilityModeAsksFirst() {
        PreferenceViewActivity activity = open();
        FragmentOptimizations screen = show(activity);
        SwitchPreference compatible = pref(screen, R.string.pref_key_pin_lock);
        assertFalse(compatible.isChecked());

        // A plain click would toggle a switch; the checks after the negative answer show the
        // change is held back until the dialog is answered.
        compatible.performClick();
        // Idling lets the dialog fragment be committed and shown before warning looks it up.
        idle();
        AlertDialog dialog = warning(activity);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The switch and the stored flag are both checked, so a switch that stays off but still
        // writes the flag would fail.
        assertFalse(compatible.isChecked());
        assertFalse(app().getPreferenceManager().isPinLockEnabled());

        compatible.performClick();
        idle();
        // warning is called again because the first dialog was dismissed, and the tag now names
        // the newly shown one.
        warning(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(compatible.isChecked());
        assertTrue(app().getPreferenceManager().isPinLockEnabled());
    }
}
