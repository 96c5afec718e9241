/*
 * Drives a SessionFragment over a desktop session whose control info grants 60 seconds with 58
 * already used, and checks that the freeze notice appears only once the remaining time has run out
 * on the main looper's clock. setUp prepares the JNI client and builds the session with its
 * control info. It then registers the service binder for ClientService binds, adds the fragment
 * and idles so the bind and first setup run. The test advances the paused looper in two steps on
 * either side of the two-second mark.
 */
package com.galsario.remote.session.mvp.presenter.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.player.fragment.FreezeFragment;
import com.galsario.remote.rmm.session.SessionFragment;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.TrackingContext;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.SessionControlInfo;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The session screen over a desktop session whose service token limits its time (session
 * control): the screen freezes when the time is up.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeLimitTest {
    /**
     * One id is given to both the session builder and the fragment arguments, so both refer to the
     * same session.
     */
    private static final long SID = 4712L;

    private Application app;
    private SessionScreenTest.OneSessionService service;
    private JNILib2 jni;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resets JNILib2's static sent log, which otherwise carries over between tests in the same
        // process.
        JNILib2.clearSentLog();
        service = new SessionScreenTest.OneSessionService();
        jni = new JNILib2(Looper.getMainLooper(), app, service, null);
        // prepare runs before the client is handed to the session builder; tearDown releases it.
        jni.prepare();

        final ServerBean server = new ServerBean();
        server.setMacName("Office PC");
        server.setMacServerType(3);
        server.setCategory(9);
        final ServerInfoBean info = new ServerInfoBean();
        final SessionDesktop.SessionDesktopBuilder builder = new SessionDesktop.SessionDesktopBuilder();
        builder.setSessionId(SID);
        builder.setDeviceId("office-pc");
        builder.setJniClient(jni);
        builder.setServerBean(server);
        builder.setServerInfoBean(info);
        builder.setStatus(BaseSession.SessionStatus.STATUS_SESSION_INITILIZED);
        builder.setTrackingContext(new TrackingContext());
        // The session is stored on the service before the binder is registered, so it is already
        // present whenever a bind returns that binder.
        service.session = builder.build();
        // The service token allowed 60 seconds, 58 of them already used.
        final FulongServiceTokenJson.SessionControl control = new FulongServiceTokenJson.SessionControl();
        control.duration = 60;
        control.elapsed = 58;
        control.token = "control-1";
        // Remaining time is 60 - 58 = 2 seconds, which the test checks from both sides: no freeze
        // at 1.5 s, freeze by 2.5 s.
        service.session.setSessionListenerValue(SessionControlInfo.from(control));

        // Robolectric answers any bindService call for ClientService with this binder, so the
        // fragment's bind reaches the service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                service.new LocalBinder());
        final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The AppCompat theme is set before setup so AppCompat-based views created during activity
        // creation find their attributes.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        activity = controller.setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before the looper is
        // idled.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SessionFragment.newInstance(new SessionFragment.SessionArgs.SessionArgsBuilder()
                        .setSessionId(SID)
                        .setServerBean(server)
                        .setServerInfo(info)
                        .setBuilderOption(SessionConfig.Builder.copyOf(null).build())
                        .setSessionOption(new SessionState.SessionStateBuilder().build())
                        .build()), SessionFragment.SESSION_FRAGMENT_TAG)
                .commitNow();
        // Runs tasks already due on the main looper, such as connection callbacks, without moving
        // the clock toward the session limit.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        jni.release();
    }

    @Test
    public void theScreenFreezesWhenTheSessionTimeIsUp() {
        // At 1.5 s, 0.5 s of the 2 s remain, so no freeze fragment may be present yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FreezeFragment.FRAGMENT_TAG));
        // Another second takes the clock to 2.5 s, past the 2 s that remained, so the freeze
        // fragment must now be added and visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        final Fragment freeze = activity.getSupportFragmentManager().findFragmentByTag(FreezeFragment.FRAGMENT_TAG);
        assertNotNull("freeze notice", freeze);
        assertTrue(freeze.isVisible());
    }
}
