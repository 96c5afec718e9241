/*
 * Robolectric tests that open PreferenceViewActivity through SettingsScreens.open, which builds it
 * with the ACTION_APPLICATION_PREFERENCES intent, and check the settings list. They check which
 * texts the list shows, and that each switch writes the key RmmPreferences reads and is read back
 * by a freshly opened screen. They also check that the development entries follow the development
 * flag, with the backend switch changing the LoginConfig backend and finishing the activity. The
 * last test checks that PreferenceStore's secure values are read back by a second RmmPreferences
 * instance.
 */
package com.galsario.remote.rmm.preference;

import static com.galsario.remote.rmm.preference.SettingsScreens.app;
import static com.galsario.remote.rmm.preference.SettingsScreens.click;
import static com.galsario.remote.rmm.preference.SettingsScreens.open;
import static com.galsario.remote.rmm.preference.SettingsScreens.pref;
import static com.galsario.remote.rmm.preference.SettingsScreens.shown;
import static com.galsario.remote.rmm.preference.SettingsScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.remote.login.LoginConfig;
import com.galsario.remote.rmm.R;
import com.galsario.remote.rmm.preference.widget.WidgetListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The settings screen, opened by its intent: what it shows and where each switch is saved and
 * read back.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceViewActivityTest {

    @Test
    public void intentOpensTheSettingsList() {
        // MATCH_DEFAULT_ONLY only finds activities whose intent filter carries the DEFAULT
        // category, so this checks the manifest entry that the system's app settings rely on.
        ResolveInfo found = app().getPackageManager().resolveActivity(SettingsScreens.intent(), PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("the system's app settings find a screen of the app", found);
        assertEquals(PreferenceViewActivity.class.getName(), found.activityInfo.name);
        // Exported is required for another app, such as the system settings, to start the screen.
        assertTrue(found.activityInfo.exported);
        PreferenceViewActivity activity = open();

        PreferenceSettingsFragment settings = (PreferenceSettingsFragment) shown(activity);
        // texts walks the list's views and keeps only visible TextViews, so only rows the list has
        // laid out count.
        List<String> shown = texts(settings.getListView());
        // "1 minute" is the Background timeout summary for its default value "60", the same value
        // checked below.
        for (String title : new String[]{"Network check", "Auto update", "Background timeout", "1 minute",
                "Send log", "About", "Development"}) {
            assertTrue(title + " in " + shown, shown.contains(title));
        }
        // The backend switch is found by key even before the development flag is set, so it is
        // always in the hierarchy.
        assertNotNull(pref(settings, R.string.pref_key_dev_backend));
    }

    @Test
    public void switchesSaveWhereTheAppReadsThem() {
        RmmPreferences preferences = app().getPreferenceManager();
        PreferenceSettingsFragment settings = (PreferenceSettingsFragment) shown(open());

        SwitchPreferenceCompat networkCheck = pref(settings, R.string.pref_key_network_check);
        assertTrue(networkCheck.isChecked());
        // click toggles the switch and settles the looper; reading back through RmmPreferences
        // proves the switch's key is the one the app reads.
        click(networkCheck);
        assertFalse(preferences.isNetworkCheckEnabled());

        SwitchPreferenceCompat autoUpdate = pref(settings, R.string.pref_key_auto_update);
        assertFalse(autoUpdate.isChecked());
        click(autoUpdate);
        assertTrue(preferences.isAutoUpdateEnabled());

        WidgetListPreference timeout = pref(settings, R.string.pref_key_default_selection);
        assertEquals("60", timeout.getValue());
        // what the list's dialog does with the entry picked
        if (timeout.callChangeListener("180")) {
            timeout.setValue("180");
        }
        assertEquals("180", preferences.getDefaultSelection());
        // The value "180" (seconds) must now show as the summary "3 minutes".
        assertTrue(texts(settings.getListView()).contains("3 minutes"));

        // a new screen shows what was saved
        PreferenceSettingsFragment again = (PreferenceSettingsFragment) shown(open());
        assertFalse(((SwitchPreferenceCompat) pref(again, R.string.pref_key_network_check)).isChecked());
        assertTrue(((SwitchPreferenceCompat) pref(again, R.string.pref_key_auto_update)).isChecked());
        assertEquals("180", ((WidgetListPreference) pref(again, R.string.pref_key_default_selection)).getValue());
    }

    @Test
    public void developmentGroupIsEnabledByTheFlagAndTheBackendSwitchRestartsTheLogin() {
        RmmPreferences preferences = app().getPreferenceManager();
        // A config with no backend is installed on the login manager, so the switch has a config
        // to change; its backend starts null.
        LoginConfig config = LoginConfig.create("device-uuid");
        app().getLoginManager().setLoginConfig(config);

        // (a PreferenceCategory itself never counts as enabled; its entries do)
        PreferenceSettingsFragment settings = (PreferenceSettingsFragment) shown(open());
        PreferenceCategory development = pref(settings, R.string.pref_key_development);
        // While the flag is off, the first entry of the development group is disabled.
        assertFalse(development.getPreference(0).isEnabled());

        // The screen is reopened after setting the flag so that it is built with the flag on.
        preferences.setDevelopmentEnabled(true);
        PreferenceViewActivity activity = open();
        settings = (PreferenceSettingsFragment) shown(activity);
        SwitchPreferenceCompat backend = pref(settings, R.string.pref_key_dev_backend);
        assertTrue(backend.isEnabled());
        assertNull(config.getBackend());

        // One click stores the flag, points the config at BE_QA_URL and finishes the activity,
        // which is the login restart the test name refers to.
        click(backend);
        assertTrue(preferences.isDevBackendEnabled());
        assertEquals(RmmPreferences.BE_QA_URL, config.getBackend());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secureStoreReadsEachValueWhereItWasWritten() {
        // The values are written through one RmmPreferences instance and read through a second
        // one, so they must reach persistent preferences rather than fields of the first store.
        PreferenceStore store = new RmmPreferences(app()).getSecureStore();
        assertNotNull(store.getSharedPreferences());
        store.setCredentials("user:secret");
        store.setProxyName("proxy-user");
        store.setProxyPassword("proxy-secret");
        store.setDevUuid("uuid-1");

        PreferenceStore reopened = new RmmPreferences(app()).getSecureStore();
        // Each getter is paired with its own setter's value, so two keys swapped between fields
        // would fail.
        assertEquals("user:secret", reopened.getCredentials());
        assertEquals("proxy-user", reopened.getProxyName());
        assertEquals("proxy-secret", reopened.getProxyPassword());
        assertEquals("uuid-1", reopened.getDevUuid());
    }
}
