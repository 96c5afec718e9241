/*
 * Drives the sign-in started by a launch link from MainActivity to each of its outcomes. Every
 * test starts its own cloud and stores its address before opening the activity. An accepted code
 * must start the session screen with the link's token and finish MainActivity. A refused code, a
 * missing network, a required proxy or an untrusted certificate each show a tagged dialog, and the
 * tests press its buttons to follow the flow. runUntil waits for background answers, and tearDown
 * stops the cloud and resets the proxy singletons so no state leaks into the next test.
 */
package com.galsario.remote.rmm;

import static com.galsario.remote.rmm.LaunchTestSupport.dialog;
import static com.galsario.remote.rmm.LaunchTestSupport.nextStarted;
import static com.galsario.remote.rmm.LaunchTestSupport.open;
import static com.galsario.remote.rmm.LaunchTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.net.URI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.cloud.CloudStub;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final CloudStub cloud;

    public SignInTest() throws Exception {
        cloud = new CloudStub();
    }

    @After
    public void tearDown() {
        cloud.stop();
        LaunchTestSupport.resetNetworkSettings();
    }

    /**
     * Builds a launch link with the given code, a fixed token and a console origin;
     * assertSessionScreenStarted expects that token back.
     */
    private static String link(String code) {
        return "galsario-rmm://launch?code=" + code + "&token=pc-office-1&origin=console";
    }

    /**
     * Reads the queued started intent without removing it. It must name the session activity and
     * carry an RmmUri extra whose token matches the link, and the launching activity must be
     * finishing.
     */
    private static void assertSessionScreenStarted(MainActivity activity) {
        Intent started = nextStarted();
        assertEquals("com.galsario.remote.rmm.session.SessionSingleActivity", started.getComponent().getClassName());
        RmmUri uri = started.getParcelableExtra("RmmUri");
        assertEquals("pc-office-1", uri.getToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptedCodeSignsInAndOpensTheSessionScreen() throws Exception {
        cloud.start(0);
        LaunchTestSupport.pointAppAt(cloud);
        MainActivity activity = open(link(LaunchTestSupport.ACCEPTED));
        // nextStarted stays null until the app starts its next activity after sign-in.
        runUntil(() -> nextStarted() != null);
        assertSessionScreenStarted(activity);
        // The app must also have opened the screen with its login client reporting a signed-in
        // state.
        assertTrue(((RmmApp) activity.getApplication()).getLoginClient().isLoggedIn());
    }

    @Test
    public void refusedCodeShowsTheFailureDialogWhoseOkQuits() throws Exception {
        cloud.start(0);
        LaunchTestSupport.pointAppAt(cloud);
        MainActivity activity = open(link(LaunchTestSupport.REFUSED));
        // Waits until the failure dialog is actually showing, not just added.
        runUntil(() -> dialog(activity, "DIALOG_FAILED_TAG") != null);
        AlertDialog failed = (AlertDialog) dialog(activity, "DIALOG_FAILED_TAG").getDialog();
        assertEquals(activity.getString(R.string.login_failed_message),
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        // The negative button must end the app; afterwards no activity may have been started.
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runUntil(activity::isFinishing);
        assertEquals(null, nextStarted());
    }

    @Test
    public void failureDialogOkStillQuitsAfterRotation() throws Exception {
        cloud.start(0);
        LaunchTestSupport.pointAppAt(cloud);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link(LaunchTestSupport.REFUSED)))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The activity is built through a controller rather than open, so it can be recreated as
        // on a rotation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        runUntil(() -> dialog(controller.get(), "DIALOG_FAILED_TAG") != null);
        // recreate destroys and rebuilds the activity. The dialog fragment is expected back on the
        // new instance, and its button must still finish that new activity.
        controller.recreate();
        MainActivity activity = controller.get();
        runUntil(() -> dialog(activity, "DIALOG_FAILED_TAG") != null);
        AlertDialog failed = (AlertDialog) dialog(activity, "DIALOG_FAILED_TAG").getDialog();
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runUntil(activity::isFinishing);
    }

    @Test
    public void withoutNetworkTheFailureTellsSo() throws Exception {
        cloud.start(0);
        LaunchTestSupport.pointAppAt(cloud);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the dialog must show the no-network message even though the
        // link carries the refused code.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = open(link(LaunchTestSupport.REFUSED));
        runUntil(() -> dialog(activity, "DIALOG_FAILED_TAG") != null);
        AlertDialog failed = (AlertDialog) dialog(activity, "DIALOG_FAILED_TAG").getDialog();
        assertEquals(activity.getString(R.string.no_network_message),
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void proxyRequiredOpensTheProxyDialogAndSignsInAgain() throws Exception {
        // start returns the cloud's base URL, which supplies the proxy host and port below.
        String base = cloud.start(0);
        // The cloud now demands a proxy, so sign-in stops at the proxy dialog.
        cloud.setProxyRequired(true);
        LaunchTestSupport.pointAppAt(cloud);
        MainActivity activity = open(link(LaunchTestSupport.ACCEPTED));
        runUntil(() -> dialog(activity, "DIALOG_PROXY_ALERT_TAG") != null);
        AlertDialog proxy = (AlertDialog) dialog(activity, "DIALOG_PROXY_ALERT_TAG").getDialog();
        // Points the proxy at the cloud's own host and port, so the retried sign-in reaches the
        // same server and at least one request is recorded as sent through the proxy.
        URI uri = URI.create(base);
        ((EditText) proxy.findViewById(R.id.proxy_host)).setText(uri.getHost());
        ((EditText) proxy.findViewById(R.id.proxy_port)).setText(String.valueOf(uri.getPort()));
        proxy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> nextStarted() != null);
        assertSessionScreenStarted(activity);
        assertTrue(cloud.getReceived().stream().anyMatch(r -> r.viaProxy));
    }

    @Test
    public void untrustedCertificateOpensTheCertificateDialogAndAcceptSignsIn() throws Exception {
        // Serves HTTPS with a certificate the app does not yet trust, which brings up the
        // certificate dialog.
        cloud.startHttps(0);
        LaunchTestSupport.pointAppAt(cloud);
        // The auto-update preference is switched on here; the next test leaves it unset and
        // expects the untrusted-certificate message instead.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_auto_update), true).commit();
        MainActivity activity = open(link(LaunchTestSupport.ACCEPTED));
        runUntil(() -> dialog(activity, "DIALOG_SSL_CERT_TAG") != null);
        AlertDialog cert = (AlertDialog) dialog(activity, "DIALOG_SSL_CERT_TAG").getDialog();
        // Accepting must store the cloud's certificate in the app's key store, and host name
        // verification must stay enabled.
        cert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> nextStarted() != null);
        assertSessionScreenStarted(activity);
        RmmApp app = (RmmApp) activity.getApplication();
        assertNotNull(app.getAppComponent().getKeyStore().getCertificateAlias(cloud.getCertificate()));
        assertTrue(app.getPreferences().isHostNameVerifyEnabled());
    }

    @Test
    public void untrustedCertificateWithoutAutoUpdateSaysTheConnectionWasStopped() throws Exception {
        cloud.startHttps(0);
        LaunchTestSupport.pointAppAt(cloud);
        // Uses the same untrusted HTTPS cloud with the auto-update preference left at its default,
        // and checks only the dialog's message text.
        MainActivity activity = open(link(LaunchTestSupport.ACCEPTED));
        runUntil(() -> dialog(activity, "DIALOG_SSL_CERT_TAG") != null);
        AlertDialog cert = (AlertDialog) dialog(activity, "DIALOG_SSL_CERT_TAG").getDialog();
        assertEquals(activity.getString(R.string.cert_untrusted_message),
                ((TextView) cert.findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void launchWithCallbackPostsTheLaunchReport() throws Exception {
        String base = cloud.start(0);
        LaunchTestSupport.pointAppAt(cloud);
        // The callback parameter points at the cloud's own callback path, so the launch report
        // arrives there carrying the sessionid given in the link.
        open(link(LaunchTestSupport.ACCEPTED) + "&callback=" + base + "callback&sessionid=s1");
        runUntil(() -> !cloud.getCallbacks().isEmpty());
        assertEquals("launch", cloud.getCallbacks().get(0).get("action").getAsString());
        assertEquals("s1", cloud.getCallbacks().get(0).get("sessionid").getAsString());
        // the sign-in goes on; it ends here, not in the next test (its answer would open a screen there)
        runUntil(() -> nextStarted() != null);
    }
}
