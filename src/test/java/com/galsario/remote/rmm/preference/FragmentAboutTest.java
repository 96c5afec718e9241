/*
 * Tests the About settings screen reached from the settings root. It checks the version and region
 * summaries, and the privacy page answered by the web view client from inside the app. It also
 * checks the license page loaded from assets, the website opened as a view intent, and the
 * development switch turned on by repeated taps on the version. Navigation goes through the
 * SettingsScreens helpers, which click preferences and return the fragment now shown.
 */
package com.galsario.remote.rmm.preference;

import static com.galsario.remote.rmm.preference.SettingsScreens.app;
import static com.galsario.remote.rmm.preference.SettingsScreens.click;
import static com.galsario.remote.rmm.preference.SettingsScreens.open;
import static com.galsario.remote.rmm.preference.SettingsScreens.pref;
import static com.galsario.remote.rmm.preference.SettingsScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.preference.Preference;

import com.galsario.remote.rmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * About: the version, the pages it opens in the web view, the website link and the quick-tap
 * development switch.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentAboutTest {

    /**
     * Clicks the About entry on the root settings fragment and returns the fragment shown after
     * it.
     */
    private static FragmentAbout openAbout(PreferenceViewActivity activity) {
        click(pref((PreferenceSettingsFragment) shown(activity), R.string.pref_key_about));
        return (FragmentAbout) shown(activity);
    }

    /**
     * A click on a page preference is expected to show a WebViewFragment; the web view is looked
     * up in its inflated layout.
     */
    private static WebView openPage(PreferenceViewActivity activity, Preference page) {
        click(page);
        WebViewFragment web = (WebViewFragment) shown(activity);
        return web.requireView().findViewById(R.id.web_view);
    }

    /**
     * Copies the stream in 4 KB chunks until read returns no more bytes, then decodes everything
     * as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    @Test
    public void showsTheVersionAndRegion() {
        PreferenceViewActivity activity = open();
        FragmentAbout about = openAbout(activity);

        // getSummary returns a CharSequence, so it is turned into a string before comparing.
        assertEquals("3.7.2.21", pref(about, R.string.about_key_version).getSummary().toString());
        assertEquals("United States", pref(about, R.string.about_key_region).getSummary().toString());
    }

    @Test
    public void privacyPageIsServedFromTheApp() throws IOException {
        PreferenceViewActivity activity = open();
        WebView web = openPage(activity, pref(openAbout(activity), R.string.about_key_privacy));

        // The URL the web view was last told to load is passed back through the client's
        // shouldInterceptRequest, as a real WebView would do for the page's main-frame request.
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // An inline request describing a main-frame GET with no gesture, no redirect and no
        // headers; only the URL comes from the loaded page.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return url;
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
        // A null response would leave the web view to fetch the URL itself; the page must instead
        // come from the app as HTML containing the privacy heading.
        assertNotNull("the app answers " + url, page);
        assertEquals("text/html", page.getMimeType());
        assertTrue(read(page.getData()).contains("<h1>Privacy policy</h1>"));
    }

    @Test
    public void licensePageShipsWithTheApp() throws IOException {
        PreferenceViewActivity activity = open();
        WebView web = openPage(activity, pref(openAbout(activity), R.string.about_key_license));

        String url = shadowOf(web).getLastLoadedUrl();
        // The page is loaded straight from the app's asset folder, so its content is checked by
        // reading the asset rather than through the web view.
        assertEquals("file:///android_asset/licenses.html", url);
        assertTrue(read(app().getAssets().open("licenses.html")).contains("Apache License 2.0"));

        // back returns to About
        activity.onBackPressed();
        // Runs the back-stack pop queued by onBackPressed before checking which fragment is shown.
        SettingsScreens.idle();
        assertTrue(shown(activity) instanceof FragmentAbout);
    }

    @Test
    public void websiteOpensInTheBrowser() {
        PreferenceViewActivity activity = open();
        click(pref(openAbout(activity), R.string.about_key_website));

        // Reads and removes the intent the click started; it must use the view action with the
        // website address as its data.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.vendor.example"), intent.getData());
    }

    @Test
    public void twentyQuickTapsOnTheVersionTurnDevelopmentOn() {
        // The preferences object is asked again after the taps, so the checks see the change the
        // taps made.
        RmmPreferences preferences = app().getPreferenceManager();
        Preference version = pref(openAbout(open()), R.string.about_key_version);

        // Nineteen quick taps must leave development off and the twentieth turns it on, so exactly
        // twenty back-to-back taps are needed.
        for (int i = 0; i < 19; i++) {
            click(version);
        }
        assertFalse(preferences.isDevelopmentEnabled());
        click(version);
        assertTrue(preferences.isDevelopmentEnabled());
    }
}
