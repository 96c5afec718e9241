/*
 * Drives an open session screen through events raised from the remote side with JNILib2 calls, and
 * through rows of its toolbar popups. Each test then checks what is shown, the session's tracker,
 * the note kept in SessionDataStore, or the entries in JNILib2's sent log. Every test first opens
 * a session with the inherited open(...), and later calls use sid for that session. run and
 * runUntil let the app work between steps. findText searches the view tree for a visible text.
 */
package com.galsario.remote.rmm.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.JNILib2;
import com.galsario.remote.session.SessionDataStore;
import com.galsario.remote.utils.WatermarkDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import res.R;

/**
 * What the session screen does on the remote side's events and on its own toolbar rows, joined as
 * the app joins it (the cloud stand-in and the native-core stand-in JNILib2 play the other side).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class SessionHostEventsTest extends SessionTestBase {
    /**
     * Opens the computer most tests here use. The watermark test calls open with a different token
     * instead.
     */
    private void openOfficePc() throws InterruptedException {
        open("pc-office-1", "st-7d3f0c1e", "", false);
    }

    private boolean shows(String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth-first and stops at the first hit. isShown is false when the view or any
     * ancestor is not visible, so a hidden banner counts as absent. This is what lets a test wait
     * for !shows(banner). contentEquals needs the whole text to match exactly.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theHostsAutoLoginRequestShowsThePromptAndLogInAnswersIt() throws Exception {
        openOfficePc();
        // The call returns whether the event was delivered, so a failed delivery fails the test
        // here instead of at the wait below.
        assertTrue(JNILib2.remoteAutoLogin(sid, 1));
        runUntil("the login prompt", () -> activity.findViewById(R.id.login_button) != null);
        // The log is cleared only after the prompt is up, so the entry checked below can only come
        // from the login click.
        JNILib2.clearSentLog();
        activity.findViewById(R.id.login_button).performClick();
        run(300);
        assertNull(activity.findViewById(R.id.login_button));
        // The whole sent log is the assertion message, so a failure prints every entry that was
        // sent.
        assertTrue(JNILib2.getSentLog().toString(), JNILib2.getSentLog().stream()
                .anyMatch(e -> e.contains(" command ") && e.contains("msgType:29 wparam:1 lparam:2")));
    }

    @Test
    public void aSlowNetworkShowsTheBanner() throws Exception {
        openOfficePc();
        final String banner = app.getString(R.string.network_slow_banner);
        // A latency of 2500 from the remote side should bring up the banner. The recovery test
        // later sends 100 to clear it.
        assertTrue(JNILib2.remoteLatency(sid, 2500));
        runUntil("the slow-network banner", () -> shows(banner));
    }

    @Test
    public void theSlowNetworkBannerClearsWhenTheNetworkRecoversAfterTheScreenWasAway() throws Exception {
        openOfficePc();
        final String banner = app.getString(R.string.network_slow_banner);
        assertTrue(JNILib2.remoteLatency(sid, 2500));
        runUntil("the slow-network banner", () -> shows(banner));
        // The activity goes through stop and restart, so the recovery event below arrives after
        // the screen has been away and come back.
        controller.pause().stop();
        run(300);
        controller.restart().resume();
        run(300);
        assertTrue(JNILib2.remoteLatency(sid, 100));
        runUntil("the banner to clear", () -> !shows(banner));
    }

    @Test
    public void theSessionsLogIdIsKeptAsItsNote() throws Exception {
        openOfficePc();
        // the log id given at connect may come before the session is ready, and is then dropped
        SessionDataStore.INSTANCE.clearNote(sid);
        // Sends a log id other than sid itself, after the note was cleared, so a non-null note can
        // only come from this event.
        assertTrue(JNILib2.remoteLogId(sid, sid + 1));
        runUntil("the note", () -> SessionDataStore.INSTANCE.getNote(sid) != null);
    }

    @Test
    public void aComputerWithAWatermarkShowsItOverTheRemoteScreen() throws Exception {
        open("mac-lab-2", "st-0b9e4a72", "", false);
        // Only the player's first child is checked for the watermark background.
        assertTrue(player().getChildAt(0).getBackground() instanceof WatermarkDrawable);
    }

    @Test
    public void aVideoQualityChosenFromTheMonitorPopupIsTracked() throws Exception {
        openOfficePc();
        activity.findViewById(R.id.monitor_button).performClick();
        run(200);
        // The status row of the monitor popup opens the quality list. Its first item is then
        // clicked.
        activity.findViewById(R.id.toolbar_popup).findViewById(R.id.status).performClick();
        run(300);
        final RecyclerView list = activity.findViewById(R.id.list_quality);
        list.getChildAt(0).performClick();
        run(300);
        // One quality choice should add exactly one count to the tracker's state at key 13.
        assertEquals(1, service.getSessionById(sid).sessionTracker.getStates().get(13).getCount());
    }

    @Test
    public void recordingIsRefusedWhileTheMicrophoneIsRedirected() throws Exception {
        openOfficePc();
        // Grants the microphone permission, so the mic row can turn redirection on without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.credential_button).performClick();
        run(200);
        activity.findViewById(R.id.toolbar_popup).findViewById(R.id.mic_item).performClick();
        run(300);
        activity.findViewById(R.id.control_button).performClick();
        run(200);
        // view_only in the control popup is the row that starts a recording, as the recording test
        // in SessionInUseTest shows.
        activity.findViewById(R.id.toolbar_popup).findViewById(R.id.view_only).performClick();
        run(500);
        // Recording is refused two ways: no timer view appears, and the latest dialog is showing
        // with the record_hint_1 text.
        assertNull(activity.findViewById(R.id.recordingTime));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), app.getString(R.string.record_hint_1)));
    }
}
