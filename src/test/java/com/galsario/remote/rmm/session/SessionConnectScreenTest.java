package com.galsario.remote.rmm.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.player.fragment.FreezeFragment;
import com.galsario.remote.rmm.MainActivity;
import com.galsario.remote.rmm.R;
import com.galsario.remote.rmm.RmmApp;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The connect screens: a launch link naming "Office PC" of stubs/cloud-data.json (token
 * "pc-office-1") signs in at the cloud stand-in, then SessionSingleActivity connects through the
 * client service and the native stand-in and shows the session screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionConnectScreenTest extends SessionTestBase {
    private static final String CODE = "RMM-7Q2K-4821";
    private static final String TOKEN = "pc-office-1";
    /** The computer's session password: its service token in the data file. */
    private static final String PASSWORD = "st-7d3f0c1e";
    private static final String SESSION_ID = "k3v9x2m7q1ab";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until done; unlike the base's, the clock stands still. */
    static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 30_000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Opens the link in MainActivity, which signs in and hands the link to the session screen. */
    private SessionSingleActivity open(String password) throws InterruptedException {
        return open(CODE, TOKEN, password);
    }

    private SessionSingleActivity open(String code, String token, String password) throws InterruptedException {
        final String link = "galsario-rmm://launch?code=" + code + "&token=" + token + "&origin=console"
                + "&password=" + password + "&sessionid=" + SESSION_ID
                + "&callback=" + Uri.encode(cloud.getBaseUrl() + "callback");
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(app, MainActivity.class)).setup();
        runUntil("sign-in", () -> shadowOf(app).peekNextStartedActivity() != null);
        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SessionSingleActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(((RmmApp) app).getLoginClient().isLoggedIn());
        return Robolectric.buildActivity(SessionSingleActivity.class, started).setup().get();
    }

    private static DialogFragment shown(FragmentManager fm, String tag) {
        final DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    private void assertSessionScreenAndStartReport(SessionSingleActivity activity) throws InterruptedException {
        final FragmentManager fm = activity.getSupportFragmentManager();
        runUntil("the session screen", () -> fm.findFragmentByTag("SessionFragment") != null);
        assertNull("the connect screen made way", fm.findFragmentByTag("SessionConnectFragment"));
        assertNull("the progress dialog is gone", shown(fm, "DIALOG_CONNECTION_PROGRESS_TAG"));
        runUntil("the start report", () -> cloud.getCallbacks().stream()
                .anyMatch(c -> "start".equals(c.get("action").getAsString())));
        final JsonObject start = cloud.getCallbacks().stream()
                .filter(c -> "start".equals(c.get("action").getAsString())).findFirst().get();
        assertEquals(TOKEN, start.get("token").getAsString());
        assertEquals(SESSION_ID, start.get("sessionid").getAsString());
    }

    @Test
    public void linkNamingAComputerConnectsAndShowsTheSessionScreen() throws Exception {
        final SessionSingleActivity activity = open(PASSWORD);
        assertSessionScreenAndStartReport(activity);
    }

    /**
     * Office PC forces authentication (its force_auth in the data file): the native stand-in's
     * refusal of a wrong session password (ack 1) pauses the connect with
     * ConnectResult.REASON_NOT_ALLOWED, which asks for the password; the answer reaches the
     * stand-in as the server bean's ticket (SHA-1 of the typed password) when the connect resumes.
     */
    @Test
    public void wrongPasswordAsksForItAndTheRightOneConnects() throws Exception {
        final SessionSingleActivity activity = open("not-the-password");
        final FragmentManager fm = activity.getSupportFragmentManager();
        runUntil("the password dialog", () -> shown(fm, "InputPasswordDialog") != null);
        assertNull(fm.findFragmentByTag("SessionFragment"));

        final AlertDialog dialog = (AlertDialog) shown(fm, "InputPasswordDialog").getDialog();
        ((EditText) dialog.findViewById(R.id.row_input)).setText(PASSWORD);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertSessionScreenAndStartReport(activity);
    }

    private static void runUntilShown(FragmentManager fm, String tag) throws InterruptedException {
        runUntil(tag, () -> shown(fm, tag) != null);
    }

    private static void type(FragmentManager fm, String tag, int[] ids, String... texts) {
        final Dialog dialog = shown(fm, tag).getDialog();
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(texts[i]);
        }
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            dialog.findViewById(R.id.secondary_button).performClick();
        }
        idle();
    }

    /**
     * Reception PC (stubs/cloud-data.json) wants its OS user and password (ack 12, ack 18 for a
     * wrong password: the OS-credentials dialog), then its security code (ack 13: the code
     * dialog); each wrong answer brings its dialog back, the right ones connect.
     */
    @Test
    public void osCredentialsThenSecurityCodeAreAskedUntilRight() throws Exception {
        final FragmentManager fm = open("RMM-7Q2K-4821", "pc-reception-3", "st-5c81d2e4").getSupportFragmentManager();
        final int[] code = {R.id.text_input};
        final int[] credentials = {R.id.password_input, R.id.email_input};
        runUntilShown(fm, "InputOscDialog");
        type(fm, "InputOscDialog", credentials, "reception", "wrong");
        runUntilShown(fm, "InputOscDialog");
        type(fm, "InputOscDialog", credentials, "reception", "Front-Desk-7");
        runUntilShown(fm, "InputPscDialog");
        type(fm, "InputPscDialog", code, "111111");
        runUntilShown(fm, "InputPscDialog");
        type(fm, "InputPscDialog", code, "482913");
        runUntil("the session screen", () -> fm.findFragmentByTag("SessionFragment") != null);
        assertNull(shown(fm, "InputPscDialog"));
    }

    /** An origin outside the whitelist: the connect screen refuses the launch and closes. */
    @Test
    public void linkFromAnOriginNotAllowedClosesTheScreen() throws Exception {
        final String link = "galsario-rmm://launch?code=" + CODE + "&token=" + TOKEN + "&origin=elsewhere"
                + "&password=" + PASSWORD;
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(app, MainActivity.class)).setup();
        runUntil("sign-in", () -> shadowOf(app).peekNextStartedActivity() != null);
        final SessionSingleActivity activity = Robolectric.buildActivity(SessionSingleActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Warehouse PC is offline (ack 2): the connect-error screen. */
    @Test
    public void offlineComputerShowsTheConnectionError() throws Exception {
        assertFailedDialog("RMM-3FJD-9057", R.string.connectionErrorTitle);
    }

    /** Warehouse PC takes only code RMM-3FJD-9057's account: the cloud refuses the token (40301). */
    @Test
    public void computerTheCloudRefusesShowsTheConnectionFailed() throws Exception {
        assertFailedDialog(CODE, R.string.connectionFailedTitle);
    }

    private void assertFailedDialog(String code, int title) throws InterruptedException {
        final FragmentManager fm = open(code, "pc-warehouse-5", "st-9f3c6e1a").getSupportFragmentManager();
        runUntilShown(fm, "DIALOG_FAILED_TAG");
        final Dialog dialog = shown(fm, "DIALOG_FAILED_TAG").getDialog();
        assertEquals(app.getString(title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertNull(fm.findFragmentByTag("SessionFragment"));
    }

    /**
     * Kiosk PC's service token limits the session to 20 seconds (session_control): its notice
     * shows as the control tip, and the screen freezes when the time is up.
     */
    @Test
    public void timeLimitShowsItsTipAndFreezesWhenUp() throws Exception {
        final FragmentManager fm = open(CODE, "pc-kiosk-4", "st-e2a7b5c9").getSupportFragmentManager();
        runUntilShown(fm, "SessionControlTipDialog");
        assertEquals("This session ends after 20 seconds.", ((TextView) shown(fm, "SessionControlTipDialog")
                .getDialog().findViewById(R.id.tip_label)).getText().toString());
        assertNull(fm.findFragmentByTag(FreezeFragment.FRAGMENT_TAG));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNotNull(fm.findFragmentByTag(FreezeFragment.FRAGMENT_TAG));
    }
}
