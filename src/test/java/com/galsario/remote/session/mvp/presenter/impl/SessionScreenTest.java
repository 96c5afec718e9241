/*
 * Hosts SessionFragment in a FragmentActivity bound to a one-session client service whose desktop
 * session is built over JNILib2, then taps toolbar buttons, popup rows and list rows with
 * performClick. Effects are read in three places: entries in JNILib2's sent log for this session
 * id, the toolbar settings stored in default shared preferences, and the service's call list
 * together with the activity's finishing state. Status changes are posted to the main looper, so
 * each step is followed by idle() before anything is checked. The sent log is cleared in setUp and
 * the JNILib2 instance released in tearDown.
 */
package com.galsario.remote.session.mvp.presenter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.SessionInputLayout;
import com.galsario.remote.rmm.session.SessionFragment;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.TrackingContext;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.toolbar.ToolbarPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import res.R;

/**
 * The session screen after connect: SessionFragment with its presenter over a desktop session
 * whose native core is the stand-in. The toolbar's items, tapped as a user taps them, reach the
 * presenter's handlers; the effects show in the stand-in's log, the saved settings and the
 * activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionScreenTest {
    private static final long SID = 4711L;

    /**
     * The client service with its session map reduced to one ready session. Status changes are
     * reported to the listener from the main looper, as the real service reports them from its
     * handler; sends go to the session, and from there to the native stand-in.
     */
    static class OneSessionService extends ClientService {
        final Handler main = new Handler(Looper.getMainLooper());
        /**
         * Records start, resume, pause and stop in call order; tests look for them with contains.
         */
        final List<String> calls = new ArrayList<>();
        BaseSession session;
        SessionListener listener;

        /**
         * Sets the status at once but delivers it later: the listener captured here gets the
         * callback when the main looper runs, even if it is unregistered in between, and nothing
         * is delivered if none is registered at call time.
         */
        private void report(BaseSession.SessionStatus status) {
            session.status = status;
            final SessionListener l = listener;
            if (l != null) {
                main.post(() -> l.onSessionStatus(session.sessionId, status, session));
            }
        }

        @Override
        public void registerSessionListener(SessionListener l) {
            listener = l;
            // A new listener is told the current status straight away, once the looper is idled.
            report(session.status);
        }

        @Override
        public void unregisterSessionListener(SessionListener l) {
            // Only the current listener is cleared; unregistering a different one leaves it in
            // place.
            if (listener == l) {
                listener = null;
            }
        }

        @Override
        public void registerClient(ServiceStatusListener l) {
        }

        @Override
        public void unregisterClient(ServiceStatusListener l) {
        }

        @Override
        public BaseSession getSessionById(long id) {
            // Null for any other id, and before setUp assigns the session.
            return session != null && session.sessionId == id ? session : null;
        }

        @Override
        public void startSession(long id) {
            calls.add("start");
            report(BaseSession.SessionStatus.STATUS_SESSION_START);
        }

        @Override
        public void resumeSession(long id) {
            calls.add("resume");
            // Resuming an already resumed session reports nothing, so repeated resumes give one
            // status change.
            if (session.status != BaseSession.SessionStatus.STATUS_SESSION_RESUME) {
                report(BaseSession.SessionStatus.STATUS_SESSION_RESUME);
            }
        }

        @Override
        public void pauseSession(long id) {
            calls.add("pause");
        }

        @Override
        public void stopSession(long id) {
            calls.add("stop");
            // The session's own stop goes out before the STOP status is reported; the exit test
            // expects exactly one stop entry from it in the sent log.
            session.sendStop();
            report(BaseSession.SessionStatus.STATUS_SESSION_STOP);
        }

        @Override
        public void sendCommand(long id, SessionCmdBean cmd) {
            // Forwarded to the session unchanged; the command tests read the outcome from the sent
            // log.
            session.sendCommand(cmd);
        }

        @Override
        public void performSessionAction(long id, BundleParams params) {
            session.sendRemoteCommand(params);
        }
    }

    private Application app;
    private OneSessionService service;
    private JNILib2 jni;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared before JNILib2 is created because the log is static and would otherwise hold
        // entries from earlier tests.
        JNILib2.clearSentLog();
        service = new OneSessionService();
        jni = new JNILib2(Looper.getMainLooper(), app, service, null);
        jni.prepare();

        final ServerBean server = new ServerBean();
        server.setMacName("Office PC");
        // A relay-type streamer: SessionToolbarView leaves the toolbar out for direct server types.
        server.setMacServerType(3);
        server.setCategory(9);
        final ServerInfoBean info = new ServerInfoBean();

        final SessionDesktop.SessionDesktopBuilder builder = new SessionDesktop.SessionDesktopBuilder();
        builder.setSessionId(SID);
        builder.setDeviceId("office-pc");
        builder.setJniClient(jni);
        builder.setServerBean(server);
        builder.setServerInfoBean(info);
        // Starts at STATUS_SESSION_INITILIZED, so the RESUME checked later comes from the
        // fragment's resume call.
        builder.setStatus(BaseSession.SessionStatus.STATUS_SESSION_INITILIZED);
        builder.setTrackingContext(new TrackingContext());
        service.session = builder.build();

        // Makes a bindService call for the ClientService component hand back this service's
        // LocalBinder, so the fragment gets this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClientService.class),
                service.new LocalBinder());

        final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The AppCompat theme is set before setup so views inflated while the activity is created
        // see it.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SessionFragment.newInstance(new SessionFragment.SessionArgs.SessionArgsBuilder()
                        .setSessionId(SID)
                        .setServerBean(server)
                        .setServerInfo(info)
                        .setBuilderOption(SessionConfig.Builder.copyOf(null).build())
                        .setSessionOption(new SessionState.SessionStateBuilder().build())
                        .build()), SessionFragment.SESSION_FRAGMENT_TAG)
                .commitNow();
        // Runs the status reports posted while the fragment registered and resumed, so every test
        // starts with the session resumed.
        idle();
    }

    @After
    public void tearDown() {
        jni.release();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> sent(String what) {
        final List<String> found = new ArrayList<>();
        for (String entry : JNILib2.getSentLog()) {
            // A prefix match on the session id and the given text, e.g. "4711 stop"; "command"
            // therefore matches every command, while longer texts must match the log format
            // character for character.
            if (entry.startsWith(SID + " " + what)) {
                found.add(entry);
            }
        }
        return found;
    }

    private View popupRow(int id) {
        final View popup = activity.findViewById(R.id.toolbar_popup);
        assertNotNull("popup shown", popup);
        final View row = popup.findViewById(id);
        assertNotNull("row in popup", row);
        return row;
    }

    private void tapListRow(int listId, int position) {
        // Idles first so the popup's list has laid out; findViewHolderForAdapterPosition returns
        // null for a row that is not laid out.
        idle();
        final RecyclerView list = (RecyclerView) popupRow(listId);
        final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        holder.itemView.performClick();
        idle();
    }

    private ToolbarPreferences savedSettings() {
        // Reads the same default shared preferences the toolbar writes, with three getters pinned
        // to fixed answers; the other getters read stored values.
        return new ToolbarPreferences(PreferenceManager.getDefaultSharedPreferences(app)) {
            @Override
            public boolean isDisplayModeSet() {
                return false;
            }

            @Override
            public int getConnectionType() {
                return 3;
            }

            @Override
            public boolean isKeyboardEnabled() {
                return false;
            }
        };
    }

    @Test
    public void sessionScreenShowsTheRemoteDesktopAreaAndTheToolbar() {
        final ViewGroup container = activity.findViewById(R.id.session_container);
        assertNotNull(container);
        SessionInputLayout player = null;
        // The loop keeps the last SessionInputLayout child if there are several.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof SessionInputLayout) {
                player = (SessionInputLayout) container.getChildAt(i);
            }
        }
        assertNotNull("remote desktop area", player);
        // A width above zero shows the view was laid out, not merely added.
        assertTrue(player.getWidth() > 0);
        // The player fills the container in both directions.
        assertEquals(container.getWidth(), player.getWidth());
        assertEquals(container.getHeight(), player.getHeight());
        // the session was resumed, so its view is up
        assertEquals(BaseSession.SessionStatus.STATUS_SESSION_RESUME, service.session.status);
        assertTrue(service.calls.contains("resume"));
        assertNotNull("session view", activity.findViewById(R.id.session_view_container));
        // the toolbar sits over the remote desktop, with its buttons
        final View toolbar = player.findViewById(R.id.toolbar_anchor);
        assertNotNull("toolbar", toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        for (int id : new int[]{R.id.credential_button, R.id.monitor_button, R.id.trackpad_button,
                R.id.control_button, R.id.touch_mode_button, R.id.exit_button}) {
            assertEquals(View.VISIBLE, toolbar.findViewById(id).getVisibility());
        }
    }

    @Test
    public void exitDisconnectsAndEndsTheActivity() {
        activity.findViewById(R.id.exit_button).performClick();
        idle();
        // Looked up by tag; until its positive button is pressed the activity must keep running.
        final DialogFragment quit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SessionQuitTag");
        assertNotNull("asks before disconnecting", quit);
        assertFalse(activity.isFinishing());
        ((AlertDialog) quit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(service.calls.contains("stop"));
        // Exactly one stop entry: the service's stopSession sends it once.
        assertEquals(1, sent("stop").size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qualityAndFrameRateReachTheSession() {
        // The host settles the frame rate the screen asked for at connect.
        ((SessionDesktop) service.session).getSettingsController().updateFpsLimits(30, null, null);
        idle();
        JNILib2.clearSentLog();

        // monitor popup, its video quality row, then "High quality"
        activity.findViewById(R.id.monitor_button).performClick();
        idle();
        popupRow(R.id.status).performClick();
        // Position 2 of the quality list; the setting stored is 2, read with 0 as default.
        tapListRow(R.id.list_quality, 2);
        assertEquals(2, savedSettings().getVideoQuality(0));
        // Exactly one matching command entry follows the single tap.
        assertEquals(1, sent("command  pluginId:0 msgType:23 wparam:11").size());

        // monitor popup, its frame rate row, then 15 fps
        activity.findViewById(R.id.monitor_button).performClick();
        idle();
        popupRow(R.id.capture).performClick();
        idle();
        final RecyclerView fps = (RecyclerView) popupRow(R.id.fps_list);
        // The click goes to the check view inside row 3, not to the row itself; the stored rate
        // becomes 15, read with 30 as default.
        fps.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.fps_check).performClick();
        idle();
        assertEquals(15, savedSettings().getFrameRate(30));
        assertEquals(1, sent("command  pluginId:0 msgType:2 wparam:15").size());
    }

    @Test
    public void touchModeButtonSwitchesBetweenGestureAndTrackpad() {
        final SessionEventHandler.TouchMode before = savedSettings().getTouchMode();
        activity.findViewById(R.id.touch_mode_button).performClick();
        idle();
        final SessionEventHandler.TouchMode after = savedSettings().getTouchMode();
        // Whichever mode was stored, the tap must store the other: trackpad becomes gesture,
        // anything else becomes trackpad.
        assertEquals(before == SessionEventHandler.TouchMode.TRACKPAD_MODE
                ? SessionEventHandler.TouchMode.GESTURE_MODE : SessionEventHandler.TouchMode.TRACKPAD_MODE, after);
    }

    @Test
    public void microphoneToggleTurnsTheRedirectionOnAndOff() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final View toggle = activity.findViewById(R.id.toggle_button);
        toggle.performClick();
        idle();
        List<String> commands = sent("command");
        // Only the latest command is checked, and the failure message shows it; the list must be
        // non-empty or get throws.
        assertTrue(commands.get(commands.size() - 1), commands.get(commands.size() - 1).contains("msgType:32 wparam:1"));
        toggle.performClick();
        idle();
        commands = sent("command");
        assertTrue(commands.get(commands.size() - 1), commands.get(commands.size() - 1).contains("msgType:32 wparam:0"));
    }

    @Test
    public void controlPopupAudioRowTurnsTheMicrophoneOn() {
        // the control popup's audio row asks for the microphone
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.control_button).performClick();
        idle();
        popupRow(R.id.request_audio).performClick();
        idle();
        final List<String> commands = sent("command");
        // Only checks that some command went out, not which one.
        assertFalse(commands.isEmpty());
    }
}
