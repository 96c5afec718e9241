package com.galsario.remote.rmm.session;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.galsario.remote.JNILib2;
import com.galsario.remote.player.SessionInputLayout;
import com.galsario.remote.rmm.MainActivity;
import com.galsario.remote.service.ClientService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import res.R;
import stubs.cloud.CloudStub;

/**
 * The session screen joined as the app joins it: a launch link signs in at the cloud stand-in and
 * connects through the client service to the native-core stand-in (JNILib2), which logs what it is
 * sent and plays the remote computer.
 */
abstract class SessionTestBase {
    Application app;
    CloudStub cloud;
    ClientService service;
    ActivityController<SessionSingleActivity> controller;
    SessionSingleActivity activity;
    long sid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = new CloudStub();
        cloud.start(0);
        PreferenceManager.getDefaultSharedPreferences(app)
                .edit().putString("SP_KEY_LOOKUP_URL", cloud.getBaseUrl()).commit();
        service = Robolectric.setupService(ClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                service.new LocalBinder());
        JNILib2.clearSentLog();
    }

    @After
    public void tearDown() {
        service.onDestroy();
        cloud.stop();
        com.galsario.fulong.tracking.FulongTracker.getInstance().setProxy(false, null, null);
        com.galsario.remote.tracking.RemoteTracker.getInstance().setProxy(false, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until done, the clock moving with real time (the stand-in paces its frames by it). */
    static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void run(long ms) throws InterruptedException {
        final long end = System.currentTimeMillis() + ms;
        runUntil("nothing", () -> System.currentTimeMillis() >= end);
    }

    /**
     * Opens a link to the computer in MainActivity, which signs in and hands it to the session screen;
     * waits for the session (resumed at the stand-in) and, with fragment, for the session screen's fragment.
     */
    void open(String token, String password, String more, boolean fragment) throws InterruptedException {
        final String link = "galsario-rmm://launch?code=RMM-7Q2K-4821&token=" + token + "&origin=console"
                + "&password=" + password + more;
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(app, MainActivity.class)).setup();
        runUntil("sign-in", () -> shadowOf(app).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(SessionSingleActivity.class, shadowOf(app).getNextStartedActivity());
        activity = controller.setup().get();
        runUntil("the session screen", () -> (!fragment || activity.getSupportFragmentManager().findFragmentByTag("SessionFragment") != null)
                && !sent("resume").isEmpty());
        sid = Long.parseLong(sent("resume").get(0).split(" ")[0]);
        run(300);
    }

    /** What the native-core stand-in was sent of one kind, e.g. "pointer". */
    static List<String> sent(String what) {
        final List<String> found = new ArrayList<>();
        for (String entry : JNILib2.getSentLog()) {
            final String[] parts = entry.split(" ", 3);
            if (parts.length > 1 && parts[1].equals(what)) {
                found.add(entry);
            }
        }
        return found;
    }

    SessionInputLayout player() {
        final ViewGroup container = activity.findViewById(R.id.session_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof SessionInputLayout) {
                return (SessionInputLayout) container.getChildAt(i);
            }
        }
        throw new AssertionError("no remote desktop area");
    }
}
