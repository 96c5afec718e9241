/*
 * Robolectric tests of the Send log screen. setUp starts a CloudStub server, saves its base URL as
 * the lookup URL preference, writes a one-line app.log into the app's data directory, opens the
 * settings and clicks Send log so that SendLogFragment fills the container. The tests press the
 * fragment's buttons and use await to poll while background work reaches the screen. A successful
 * upload records one archive holding the log, shows its log id, keeps the id for the account and
 * copies it to the clipboard. A direct SendLogViewModel call shows the reason being sent, the
 * title opens the newest log through FileProvider, and with the server stopped the failure text
 * and a mail chooser appear. tearDown stops the server.
 */
package com.galsario.remote.rmm.preference;

import static com.galsario.remote.rmm.preference.SettingsScreens.app;
import static com.galsario.remote.rmm.preference.SettingsScreens.await;
import static com.galsario.remote.rmm.preference.SettingsScreens.click;
import static com.galsario.remote.rmm.preference.SettingsScreens.open;
import static com.galsario.remote.rmm.preference.SettingsScreens.pref;
import static com.galsario.remote.rmm.preference.SettingsScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.fulong.api.LogUploadApi;
import com.galsario.remote.AccountItem;
import com.galsario.remote.rmm.LaunchTestSupport;
import com.galsario.remote.rmm.R;
import com.galsario.remote.rmm.preference.sendlog.SendLogArgument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.cloud.CloudStub;
import stubs.cloud.LogUploads;
import viewmodel.SendLogViewModel;

/**
 * Send log: uploads the app's log folder to the cloud stand-in (found through the lookup) and
 * shows the log id the stand-in computed; on failure the e-mail route.
 */
@RunWith(RobolectricTestRunner.class)
public class SendLogFragmentTest {
    /**
     * The text is compared byte for byte after unzipping, trailing newline included.
     */
    private static final String LOG_TEXT = "12:00:00 ST-Main started\n";

    /**
     * The server is started in setUp and stopped in tearDown; failedUploadOffersTheMailRoute stops
     * it early to make the request fail.
     */
    private CloudStub cloud;
    private PreferenceViewActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders it shares in a static cache; each test has its own data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        cloud = new CloudStub();
        // The preference is filled from getBaseUrl after start rather than from a fixed address,
        // so it matches wherever the server listens.
        cloud.start(0);
        // commit writes synchronously, so the lookup URL is stored before the screen opens and
        // reads it.
        app().getPreferenceManager().getPreferences().edit().putString("SP_KEY_LOOKUP_URL", cloud.getBaseUrl()).commit();
        // The log is written before the activity opens, so the log folder has a file to zip and
        // the title has a newest log to open.
        try (FileOutputStream out = new FileOutputStream(new File(app().getDataDirectory(), "app.log"))) {
            out.write(LOG_TEXT.getBytes(StandardCharsets.UTF_8));
        }
        activity = open();
        click(pref((PreferenceSettingsFragment) shown(activity), R.string.pref_key_send_log));
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * The view is looked up in whatever fragment currently fills the container, so it follows the
     * screen after navigation.
     */
    private View view(int id) {
        return shown(activity).requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void uploadShowsTheLogIdTheCloudComputed() throws Exception {
        assertTrue(shown(activity) instanceof SendLogFragment);

        view(R.id.ok_button).performClick();
        // The upload finishes on another thread. await polls up to 300 times at 100 ms intervals,
        // idling the looper each time. If it times out it returns silently, and the assertions
        // below fail.
        await(() -> !text(R.id.detail_text).isEmpty());

        assertEquals(1, cloud.getLogUploads().getUploads().size());
        LogUploads.Upload upload = cloud.getLogUploads().getUploads().get(0);
        assertEquals("anonymous@mail.example", upload.username);
        assertEquals(LOG_TEXT, unzip(upload.archive, "app.log"));
        // logIdOf derives the id from the archive bytes, so the id shown must match the content
        // that was actually uploaded.
        assertEquals(LogUploads.logIdOf(upload.archive), upload.logId);
        assertEquals(upload.logId, text(R.id.detail_text));
        assertEquals(View.VISIBLE, view(R.id.footer_layout).getVisibility());

        // kept for the account, so the screen shows it when opened again
        AccountItem anonymous = new AccountItem.Builder().setEmail("anonymous@mail.example").build();
        // UserPrefs is looked up for an account with the same e-mail; the default "" makes a
        // missing id fail the comparison.
        assertEquals(upload.logId, new UserPrefs(app(), anonymous).getPrefs().getString("SP_KEY_UPLOAD_LOG_ID", ""));

        // The cancel button copies the shown log id to the clipboard.
        view(R.id.cancel_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(upload.logId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void afterASignInWithTheLinksCodeTheUploadShowsTheLogId() throws Exception {
        LaunchTestSupport.open("galsario-rmm://launch?code=" + LaunchTestSupport.ACCEPTED + "&token=pc-office-1&origin=console");
        LaunchTestSupport.runUntil(() -> app().getLoginClient().isLoggedIn());
        // A new screen is opened because the one from setUp was built before the sign-in.
        activity = open();
        click(pref((PreferenceSettingsFragment) shown(activity), R.string.pref_key_send_log));

        view(R.id.ok_button).performClick();
        await(() -> !text(R.id.detail_text).isEmpty());
        assertEquals(1, cloud.getLogUploads().getUploads().size());
        assertEquals(cloud.getLogUploads().getUploads().get(0).logId, text(R.id.detail_text));
    }

    @Test
    public void anUploadIsTaggedWithTheReasonItsArgumentCarries() throws Exception {
        // Calling sendLog directly, with a built argument, lets the test choose the upload reason
        // without going through the button.
        new ViewModelProvider(activity).get(SendLogViewModel.class).sendLog(
                new SendLogArgument.Builder(LogUploadApi.UploadReason.UPLOAD_RESON_BACKEND).setLookupVersion("3.7.2.0")
                        .setLogFolder(app().getDataDirectory()).setUsername("anonymous@mail.example")
                        .setPassword("MVeciveddeviceVM").build());
        // The wait is on the server's record, because the check is on what the server received.
        await(() -> cloud.getLogUploads().getUploads().size() == 1);
        // The server records the reason as the constant's name in lower case.
        assertEquals("upload_reson_backend", cloud.getLogUploads().getUploads().get(0).reason);
    }

    @Test
    public void titleOpensTheNewestLogFile() {
        view(R.id.progress_title).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("content://" + app().getPackageName() + ".provider/files/logs/app.log"), intent.getData());
        // Without the read-grant flag the viewing app could not open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedUploadOffersTheMailRoute() throws Exception {
        // With the server stopped, the upload request fails.
        cloud.stop();
        view(R.id.ok_button).performClick();
        await(() -> view(R.id.count_text).getVisibility() == View.VISIBLE);
        assertEquals("The upload failed (error glu).", text(R.id.count_text));

        view(R.id.retry_button).performClick();
        // peek leaves the intent queued, so getNextStartedActivity can still take it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(attachment);
        assertEquals("content://" + app().getPackageName() + ".provider/files/mail/logs.zip", attachment.toString());
    }

    /**
     * Entries are scanned in order, and the first one with a matching name is returned decoded as
     * UTF-8; readAllBytes stops at the end of the current entry.
     */
    private static String unzip(byte[] archive, String name) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().equals(name)) {
                    return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        // A missing entry yields null, so the caller's assertEquals fails rather than throwing.
        return null;
    }
}
