/*
 * Builds the About preference screen. After the preference XML is inflated, it fills in the
 * version summary, wires click handlers that open in-app web pages, an external link and a hidden
 * development-mode unlock, and shows the default region's display name. Web pages go through
 * showWebFragment, which replaces the activity's container with a WebViewFragment on the back
 * stack and refuses to open a second one while one is present. The device UI mode type is read in
 * onCreate into a static field and passed as the theme to each web page opened from here.
 */
package com.galsario.remote.rmm.preference;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.utils.UriUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The About screen of the app.
 */
public class FragmentAbout extends PreferenceFragmentCompat {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Remote");

    /**
     * Static, so it is shared by all instances. It is refreshed on every onCreate, before any
     * click handler can read it.
     */
    private static int uiMode = 0;

    private void showWebFragment(@NonNull WebViewFragment.WebViewArgs args) {
        // A web page already present under this tag means a repeated click, and returning here
        // keeps a duplicate off the back stack.
        final Fragment current = getFragmentManager().findFragmentByTag("FragmentPrefsWebView");
        if (current != null) {
            return;
        }

        try {
            final Fragment newFragment = args.createFragment();
            // Replaces the container's content and adds the change to the back stack, so back pops
            // the web page and restores this screen.
            getFragmentManager()
                    .beginTransaction()
                    .replace(AppResources.IdRes.L, newFragment, "FragmentPrefsWebView")
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            // Failures while building or committing the fragment are logged, and the click
            // otherwise does nothing.
            LOGGER.error("showWebFragment ex:\n", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // PreferenceFragmentCompat's onCreate calls onCreatePreferences, so the preference screen
        // looked up below exists only after this call.
        super.onCreate(savedInstanceState);
        LOGGER.trace("");

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // Read once here, so a later mode change is picked up only the next time the fragment is
        // created.
        uiMode = uiModeManager.getCurrentModeType();

        RmmApp schedulerApp = ((RmmApp) getActivity().getApplicationContext());
        final RmmPreferences preferenceManager = schedulerApp.getPreferenceManager();


        try {
            final Preference configApVersion = getPreferenceScreen().findPreference(getString(AppResources.StringRes.u1));
            configApVersion.setSummary("3.7.2.21");

            // Hidden unlock for development mode: a tap counts toward the sequence only if it
            // follows the previous tap within the jump tap timeout. The twentieth quick tap in a
            // row turns the mode on. Taps fifteen to nineteen show a toast with the number left,
            // e.g. tap 17 shows 3.
            configApVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                private long lastTapTime;
                private int tapCount;
                private Toast toast;

                @Override
                public boolean onPreferenceClick(final Preference pref) {
                    final long now = System.currentTimeMillis();
                    // The first tap always lands in the else branch, because lastTapTime starts at
                    // zero and the gap is the whole clock value.
                    if (now - lastTapTime < ViewConfiguration.getJumpTapTimeout()) {
                        tapCount++;

                        // Cancelling the previous toast keeps countdown toasts from queuing behind
                        // one another.
                        if (toast != null) toast.cancel();

                        // Once development mode is on, any quick follow-up tap takes the else
                        // branch and shows the enabled message again.
                        if (tapCount < 20 && !preferenceManager.isDevelopmentEnabled()) {
                            if (tapCount >= 15) {
                                toast = Toast.makeText(FragmentAbout.this.getActivity(),
                                        FragmentAbout.this.getResources().getString(
                                                AppResources.StringRes.g,
                                                20 - tapCount), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else {
                            toast = Toast.makeText(FragmentAbout.this.getActivity(),
                                    FragmentAbout.this.getResources().getString(
                                            AppResources.StringRes.f),
                                    Toast.LENGTH_SHORT);

                            toast.show();
                            preferenceManager.setDevelopmentEnabled(true);
                        }
                    } else {
                        // A slow tap starts a new sequence that counts itself as one.
                        tapCount = 1;
                    }

                    // Stamped after handling, so the timeout is measured between consecutive taps
                    // rather than from the start of the sequence.
                    lastTapTime = System.currentTimeMillis();
                    return true;
                }
            });
        } catch (Exception e) {
            // A failure while setting up the version item, such as the preference being absent, is
            // logged, and the rest of the screen is still set up.
            LOGGER.warn("Exception:\n", e);
        }

        final Preference privacyPolicyPref = getPreferenceScreen().findPreference(getString(AppResources.StringRes.p1));
        if (privacyPolicyPref != null) {
            privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // Builds a URI for a bundled XML resource tagged as UTF-8 HTML, which is then
                    // opened with the default web client.
                    final String licenseFile = (new UriUtils.UriBuilder()
                            .setResource(AppResources.XmlRes.a)
                            .setMimeType("text/html")
                            .setEncoding("UTF-8")
                            .build()).toString();

                    final WebViewFragment.WebViewArgs webViewArgs = new WebViewFragment.WebViewArgs()
                            .setUseDefaultClient(true)
                            .setTitleRes(AppResources.StringRes.a)
                            .setUrl(licenseFile)
                            .setTheme(uiMode);

                    showWebFragment(webViewArgs);
                    return true;
                }
            });
        }

        ((RmmApp) getContext().getApplicationContext()).refreshSettings();

        final Preference licensePref = getPreferenceScreen().findPreference(getString(AppResources.StringRes.t1));
        if (licensePref != null) {
            licensePref.setVisible(true);
            licensePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // Unlike the bundled page, this one loads a URL from a string resource, with
                    // the default client off and system trust disallowed.
                    final String url = getString(AppResources.StringRes.b3);

                    final WebViewFragment.WebViewArgs webViewArgs = new WebViewFragment.WebViewArgs()
                            .setUseDefaultClient(false)
                            .setTitleRes(AppResources.StringRes.e)
                            .setUrl(url)
                            .setAllowSystemTrust(false)
                            .setTheme(uiMode);

                    showWebFragment(webViewArgs);
                    return true;
                }
            });
        }

        final Preference websitePreference =
                getPreferenceScreen().findPreference(getString(AppResources.StringRes.s1));
        websitePreference.setVisible(true);
        websitePreference
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        // Hands the URL from a string resource to whatever app handles
                        // ACTION_VIEW. NO_HISTORY keeps that activity out of the task's history
                        // once the user leaves it.
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources()
                                .getString(AppResources.StringRes.H1)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LOGGER.warn("Exception:\n", e);
                        }

                        return true;
                    }
                });

        final Preference highlightAttributesPreference =
                getPreferenceScreen().findPreference(getString(AppResources.StringRes.q1));
        if (highlightAttributesPreference != null) {
            highlightAttributesPreference.setVisible(true);
            highlightAttributesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // Same web view setup as the previous item, differing only in the URL and
                    // title resources.
                    final String url = getString(AppResources.StringRes.N0);

                    final WebViewFragment.WebViewArgs webViewArgs = new WebViewFragment.WebViewArgs()
                            .setUseDefaultClient(false)
                            .setTitleRes(AppResources.StringRes.c)
                            .setUrl(url)
                            .setAllowSystemTrust(false)
                            .setTheme(uiMode);

                    showWebFragment(webViewArgs);
                    return true;
                }
            });
        }

        // Show region name
        final Preference region = getPreferenceScreen().findPreference(getString(AppResources.StringRes.n1));
        if (region != null) {
            // An empty or missing region code yields a null summary, which leaves the item without
            // one.
            final String regionCodeVal = preferenceManager.getDefaultRegionCode();
            final Resources resources = getResources();
            final String summaryText = RegionNames.localizedRegionName(regionCodeVal, resources);
            region.setSummary(summaryText);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(AppResources.ThemeRes.b, rootKey);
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
        // Set on every start so the title comes back after a web page is popped off the back
        // stack. The cast assumes an AppCompatActivity host.
        final ActionBar appBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (appBar != null) {
            appBar.setTitle(AppResources.StringRes.g2);
        }
    }

    static class RegionNames {
        /**
         * Maps a region code to a display name. Empty or null gives null, and missing resources
         * give the code as is. "us" in any letter case gives the localized string, so "US" becomes
         * that string, and any other code, such as "eu", is returned unchanged.
         */
        public static String localizedRegionName(String regionCode, Resources resources) {
            if (TextUtils.isEmpty(regionCode)) {
                return null;
            }
            if (resources == null) {
                return regionCode;
            }
            // Lowercasing with a fixed locale keeps the match independent of the device language.
            switch (regionCode.toLowerCase(Locale.US)) {
                case "us":
                    return resources.getString(AppResources.StringRes.k2);
            }

            return regionCode;
        }
    }
}
