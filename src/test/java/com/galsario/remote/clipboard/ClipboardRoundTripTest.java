/*
 * Checks two paths under Robolectric. ClipUtils turns a ClipboardData into session clips and back
 * without loss. ClipboardManager2 relays device clipboard changes to listeners registered per
 * session id, leaves out the session that set a clip itself, and stops relaying after release. The
 * main looper is idled after each step because registration and change delivery run through it.
 */
package com.galsario.remote.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.galsario.utils.clipboard.ClipboardData;
import com.galsario.utils.clipboard.ClipboardManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Clipboard content both ways: local copy -> session clips for the remote side -> back, and the
 * device clipboard as the sessions share it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClipboardRoundTripTest {

    @Test
    public void clipsRoundTripThroughClipUtils() {
        Context context = RuntimeEnvironment.getApplication();
        // Accented text and an HTML form make the round trip also prove that non-ASCII characters
        // and markup come back intact.
        ClipboardData local = new ClipboardData.Builder("notes")
                .addItem(ClipboardData.Item.create("héllo wörld", "<b>héllo</b>", null, null))
                .addMimeType("text/plain")
                .addMimeType("text/html")
                .build();

        SessionClipData[] clips = ClipUtils.toSessionClipData(local, context);

        // One item with plain text and HTML yields three clips here, and getTypes ORs their type
        // flags: 1 | 16 | 128 = 145.
        assertEquals(3, clips.length);
        assertEquals(1 | 16 | 128, ClipUtils.getTypes(clips));
        assertEquals("héllo wörld", clips[0].getText());
        // Equality against the original means the label, the mime types and the item contents all
        // have to survive.
        assertEquals(local, ClipUtils.toClipboardData(clips, context, false));
    }

    @Test
    public void deviceClipboardReachesOtherSessionsOnly() {
        Context context = RuntimeEnvironment.getApplication();
        ClipboardManager2 manager = new ClipboardManager2(context);
        List<ClipboardData> toSession1 = new ArrayList<>();
        List<ClipboardData> toSession2 = new ArrayList<>();
        manager.addListener("1", toSession1::add);
        manager.addListener("2", toSession2::add);
        // Idling runs whatever the two registrations posted before the clipboard is changed.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Text copied on the device goes to every session.
        ClipboardManager device = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        device.setPrimaryClip(ClipData.newPlainText("local", "copied here"));
        // Change callbacks are delivered through the main looper, so it is idled before each
        // assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("copied here", toSession1.get(0).items.get(0).text);
        assertEquals("copied here", toSession2.get(0).items.get(0).text);

        // Text that session 1 received from its remote side is on the device clipboard, and only
        // session 2 hears of it.
        ClipboardData remote = new ClipboardData.Builder("")
                .addItem(ClipboardData.Item.create("from remote", null, null, null)).build();
        manager.setClip("1", remote);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ClipData onDevice = device.getPrimaryClip();
        assertNotNull(onDevice);
        assertEquals("from remote", onDevice.getItemAt(0).getText().toString());
        // Session 1 keeps only its entry from the device copy because the clip it set is not
        // echoed back to it, while session 2 now has two entries.
        assertEquals(1, toSession1.size());
        assertEquals(2, toSession2.size());
        assertEquals("from remote", toSession2.get(1).items.get(0).text);

        // After release the manager must ignore device changes, so session 2 stays at two entries.
        manager.release();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        device.setPrimaryClip(ClipData.newPlainText("local", "after release"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toSession2.size() == 2);
    }
}
