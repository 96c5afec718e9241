/*
 * Shared helpers for the launch tests. pointAppAt stores the cloud address in default shared
 * preferences before an activity is opened, and open starts MainActivity with a view intent for a
 * link. runUntil pumps the main looper until a condition holds, while dialog and nextStarted read
 * what the app shows or starts. resetNetworkSettings clears the proxy state held in two tracker
 * singletons after a test.
 */
package com.galsario.remote.rmm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudStub;

/** Opens MainActivity with a launch link and runs the main looper while the app works. */
public final class LaunchTestSupport {
    /**
     * Launch codes put into links: the tests expect the cloud to accept ACCEPTED and to refuse
     * REFUSED.
     */
    public static final String ACCEPTED = "RMM-7Q2K-4821";
    static final String REFUSED = "RMM-X8PA-1163";

    private LaunchTestSupport() {
    }

    /**
     * commit, unlike apply, writes synchronously, so the address is in place before the activity
     * reads it.
     */
    static void pointAppAt(CloudStub cloud) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("SP_KEY_LOOKUP_URL", cloud.getBaseUrl()).commit();
    }

    /** The network settings live in singletons that outlast one test's app: put them back. */
    static void resetNetworkSettings() {
        com.galsario.fulong.tracking.FulongTracker.getInstance().setProxy(false, null, null);
        com.galsario.remote.tracking.RemoteTracker.getInstance().setProxy(false, null, null);
    }

    /**
     * setClass makes the intent explicit, so it reaches MainActivity without intent resolution;
     * setup runs create, start and resume.
     */
    public static MainActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Each round first runs everything queued on the main looper and then checks done; real time
     * passes between rounds so background network threads can answer. The test fails after 20
     * seconds of wall-clock time.
     */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Returns the fragment only while its dialog is showing; a missing fragment, one with no
     * dialog yet, or a dismissed one all give null, so runUntil can wait on it.
     */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    /**
     * peek leaves the intent queued, so repeated calls keep seeing the same started activity.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
