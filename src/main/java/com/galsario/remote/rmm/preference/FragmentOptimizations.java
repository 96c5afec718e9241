/*
 * Sets up the optimizations preference screen. After inflation it formats HTML titles and
 * summaries, enables the video item only when the device reports video support, and seeds the
 * compatible-mode switch and two interval lists from RmmPreferences. Switching compatible mode on
 * opens a non-cancelable warning dialog in the parent fragment manager. The switch flips on at
 * once because the change listener accepts the change, and the dialog's buttons then set it off or
 * leave it on. Turning the switch off needs no confirmation.
 */
package com.galsario.remote.rmm.preference;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.dialog.AlertDialogFragment;
import com.galsario.remote.rmm.preference.widget.WidgetListPreference;
import com.galsario.video.VideoCapability;

import common.CommonResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentOptimizations extends PreferenceFragmentCompat {
    public static final String FRAGMENT_TAG = "FragmentOptimizations";

    /**
     * Tag under which the warning dialog is added, so it can be looked up again in the parent
     * fragment manager.
     */
    private static final String WARNING_TAG = "COMPATIBLE_WARNING_TAG";

    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Remote");

    private boolean onCompatibleToggled(final Preference preference, final Object newValue) {
        // Only a change to on asks for confirmation. Returning true in both cases lets the switch
        // take the new value immediately.
        if (((Boolean) newValue).booleanValue()) {
            showCompatibleWarningDialog();
        }
        return true;
    }

    private void onCompatibleDeclined(final DialogInterface dialog, final int id) {
        // setChecked does not call the change listener, so unchecking here does not reopen the
        // warning.
        final SwitchPreference compatibleMode = this.getPreferenceScreen()
                .findPreference(getString(AppResources.StringRes.g1));
        if (compatibleMode != null) {
            compatibleMode.setChecked(false);
        }
    }

    private void onCompatibleAccepted(final DialogInterface dialog, final int id) {
        // Re-asserts the on state the listener already accepted. setChecked again bypasses the
        // listener, so no second dialog appears.
        final SwitchPreference compatibleMode = this.getPreferenceScreen()
                .findPreference(getString(AppResources.StringRes.g1));
        if (compatibleMode != null) {
            compatibleMode.setChecked(true);
        }
    }

    private static void setEnabledRecursive(final Preference p, final boolean enabled) {
        p.setVisible(enabled);

        if (p instanceof PreferenceGroup) {
            final PreferenceGroup pg = (PreferenceGroup) p;
            for (int i = 0, c = pg.getPreferenceCount(); i < c; ++i) {
                setEnabledRecursive(pg.getPreference(i), enabled);
            }
        }
    }

    private void showCompatibleWarningDialog() {
        LOGGER.trace("");

        final FragmentManager fragmentManager = this.getParentFragmentManager();

        final DialogFragment newFragment = (DialogFragment) fragmentManager
                .findFragmentByTag(WARNING_TAG);
        if (newFragment != null) {
            LOGGER.trace("already shown showCompatibleWarningDialog dialog");
        }
        // Not cancelable, so back or an outside tap cannot dismiss it; the user has to choose one
        // of the two buttons.
        new AlertDialogFragment.AlertBuilder()
                .setCancelable(false)
                .setTitle(getString(AppResources.StringRes.v2))
                .setMessage(getString(AppResources.StringRes.compatible_mode_warning_message))
                .setNegativeButton(getString(CommonResources.StringIds.z),
                        (dialog, id) -> onCompatibleDeclined(dialog, id))
                .setPositiveButton(getString(CommonResources.StringIds.F0),
                        (dialog, id) -> onCompatibleAccepted(dialog, id))
                .build().show(fragmentManager, WARNING_TAG);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // PreferenceFragmentCompat's onCreate runs onCreatePreferences, so the lookups below see
        // the inflated screen.
        super.onCreate(savedInstanceState);
        LOGGER.trace("");

        final RmmApp app = (RmmApp) getActivity().getApplication();
        final RmmPreferences preferenceManager = app.getPreferenceManager();

        final Preference aboutCapacitySwitch =
                getPreferenceScreen().findPreference(getString(AppResources.StringRes.U0));
        if (aboutCapacitySwitch != null) {
            // Html.fromHtml lets these string resources carry markup that the preference renders
            // as styled text.
            aboutCapacitySwitch
                    .setTitle(Html.fromHtml(getString(AppResources.StringRes.T1)));
        }
        final Preference aboutCapacitySummary =
                getPreferenceScreen().findPreference(getString(AppResources.StringRes.V0));
        if (aboutCapacitySummary != null) {
            // The summary resource is a format string whose argument is a second string resource,
            // filled in before the HTML is parsed.
            aboutCapacitySummary
                    .setSummary(Html.fromHtml(getString(AppResources.StringRes.V1,
                            getString(AppResources.StringRes.U1))));
        }

        final SwitchPreference videoOpt =
                getPreferenceScreen()
                        .findPreference(getString(AppResources.StringRes.i1));
        final boolean videoSupport = VideoCapability.isSupported();
        // Unsupported devices get a disabled switch whose title has an extra string resource
        // appended after a space. Supported devices get the plain title.
        videoOpt.setEnabled(videoSupport);
        final String videoTitle = getString(AppResources.StringRes.e2);
        if (!videoSupport) {
            videoOpt.setTitle(videoTitle + " " + getString(AppResources.StringRes.f2));
        } else {
            videoOpt.setTitle(videoTitle);
        }

        final SwitchPreference compatibleMode =
                getPreferenceScreen()
                        .findPreference(getString(AppResources.StringRes.g1));
        if (compatibleMode != null) {
            // The initial checked state follows preferenceManager.isPinLockEnabled(). setChecked
            // does not run the change listener, so no dialog appears here.
            compatibleMode.setChecked(preferenceManager.isPinLockEnabled());
            compatibleMode
                    .setOnPreferenceChangeListener((preference, newValue) -> onCompatibleToggled(preference, newValue));
        }


        final WidgetListPreference selectedInterval =
                getPreferenceScreen()
                        .findPreference(getString(AppResources.StringRes.j1));
        if (selectedInterval != null) {
            // The selected value is restored from preferences each time the fragment is created.
            selectedInterval.setValue(preferenceManager.getSelectedInterval());
        }

        final WidgetListPreference refreshInterval =
                getPreferenceScreen()
                        .findPreference(getString(AppResources.StringRes.h1));
        if (refreshInterval != null) {
            refreshInterval.setValue(preferenceManager.getRefreshInterval());
            // Entries and their stored values both come from resources here, replacing whatever
            // the XML declared.
            refreshInterval.setEntries(AppResources.LayoutRes.e);
            refreshInterval.setEntryValues(CommonResources.BoolIds.b);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(AppResources.ThemeRes.c, rootKey);
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter so the list view drops its reference to it before the view is
        // destroyed.
        if (getListView() != null) getListView().setAdapter(null);

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        LOGGER.trace("");
        // Set on each start so the title is restored whenever this screen comes back into view.
        final ActionBar appBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (appBar != null) {
            appBar.setTitle(AppResources.StringRes.S1);
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
