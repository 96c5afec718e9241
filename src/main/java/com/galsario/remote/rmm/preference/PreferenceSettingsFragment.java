/*
 * Shows the app's settings screen from a preference resource and ties its entries to the stored
 * values in RmmPreferences and to the login client, both obtained from the RmmApp application
 * object. onCreatePreferences inflates the screen first, so onCreate can look entries up by their
 * resource keys, seed switch states from stored values and attach click and change listeners. The
 * about and send-log entries replace this fragment in the settings container with a child fragment
 * placed on the back stack. Each resume resets the action bar title and applies the development
 * flag to the whole development group.
 */
package com.galsario.remote.rmm.preference;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.galsario.remote.login.LoginClient;
import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.preference.widget.WidgetListPreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceSettingsFragment extends PreferenceFragmentCompat {
    private static final int REQUEST_SETTINGS = 1;
    private static final Logger LOG_REMOTE = LoggerFactory.getLogger("ST-Remote");
    private final Logger logger = LoggerFactory.getLogger("ST-Main");

    private LoginClient loginManager;
    private RmmPreferences preferences;

    /**
     * Walks the preference tree depth first, setting the flag on the node and then on every
     * descendant. For a group holding a category with two switches, that is four setEnabled calls;
     * a plain preference stops after the first.
     */
    private static void setEnabledRecursive(Preference pref, boolean enabled) {
        pref.setEnabled(enabled);
        if (pref instanceof PreferenceGroup) {
            PreferenceGroup prefGroup = (PreferenceGroup) pref;
            int count = prefGroup.getPreferenceCount();
            for (int i = 0; i < count; ++i) {
                setEnabledRecursive(prefGroup.getPreference(i), enabled);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LOG_REMOTE.trace("requestCode:{}, resultCode:{}", requestCode, resultCode);

        // Any result for this request code, whatever its resultCode, finishes the host activity;
        // the null check covers a fragment that is no longer attached.
        if (requestCode == REQUEST_SETTINGS) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first, because PreferenceFragmentCompat builds the screen during super.onCreate
        // through onCreatePreferences, and getPreferenceScreen below depends on it.
        super.onCreate(savedInstanceState);

        preferences = ((RmmApp) getActivity().getApplicationContext()).getPreferenceManager();
        loginManager = ((RmmApp) getActivity().getApplication()).getLoginManager();

        PreferenceGroup screen = getPreferenceScreen();
        // The about, send-log and switch lookups are dereferenced without checks, so their keys
        // must exist in the settings resource or onCreate throws.
        Preference aboutPreference = screen.findPreference(getString(AppResources.StringRes.pref_key_about));
        aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Back brings this fragment back; returning true marks the click as handled.
                getParentFragmentManager().beginTransaction()
                        .replace(AppResources.IdRes.settings_container, new FragmentAbout())
                        .addToBackStack(null)
                        .commit();
                return true;
            }
        });

        Preference sendLogPreference = screen.findPreference(getString(AppResources.StringRes.pref_key_send_log));

        sendLogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getParentFragmentManager().beginTransaction()
                        .replace(AppResources.IdRes.settings_container, new SendLogFragment())
                        .addToBackStack(null)
                        .commit();
                return true;
            }
        });

        SwitchPreferenceCompat networkCheckSwitch = getPreferenceScreen().findPreference(getString(AppResources.StringRes.pref_key_network_check));
        networkCheckSwitch.setChecked(preferences.isNetworkCheckEnabled());
        // Returning true accepts every change, so the library stores it under the same key that
        // isNetworkCheckEnabled reads from the default preferences.
        networkCheckSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });

        SwitchPreferenceCompat devBackendSwitch = getPreferenceScreen().findPreference(getString(AppResources.StringRes.pref_key_dev_backend));

        devBackendSwitch.setChecked(preferences.isDevBackendEnabled());
        devBackendSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                logger.trace("KEY_ENABLE_DEV_BACKEND newValue:" + newValue);
                Boolean isDevBackend = (Boolean) newValue;

                // The listener runs before the new value is stored: the login client gets the flag
                // and is cleared, then the activity finishes, and returning true still lets the
                // switch persist the value.
                loginManager.setDevelopmentEnabled(isDevBackend);
                loginManager.clear();
                getActivity().finish();
                return true;
            }
        });

        SwitchPreferenceCompat autoUpdateSwitch = screen
                .findPreference(getString(AppResources.StringRes.pref_key_auto_update));

        // Only the checked state is seeded; with no listener, toggles are stored directly under
        // the key that isAutoUpdateEnabled reads.
        autoUpdateSwitch.setChecked(preferences.isAutoUpdateEnabled());

        // The entry must be a WidgetListPreference or the cast throws; a missing key gives null,
        // which the check below tolerates.
        final ListPreference loadingView = (WidgetListPreference) getPreferenceScreen().
                findPreference(getString(AppResources.StringRes.pref_key_default_selection));

        if(loadingView != null){
            loadingView.setValue(preferences.getDefaultSelection());
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(AppResources.ThemeRes.settings_preferences, rootKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getListView() != null) {
            getListView().setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires an AppCompatActivity host. This runs on every resume, including after Back pops
        // the about or send-log fragment, so the title is set again each time.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(AppResources.StringRes.title_configuration);
        }
        Preference devPreference = getPreferenceScreen().findPreference(getString(AppResources.StringRes.pref_key_development));
        // The flag is read again on each resume, so a change made elsewhere shows on return; the
        // development key must exist, since a null here throws inside setEnabledRecursive.
        setEnabledRecursive(devPreference, preferences.isDevelopmentEnabled());
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
