/*
 * Tests the session screen while in use. Each test starts from one session opened by the @Before
 * method with a session id and a callback URL. Helpers build MotionEvents (touch, twoFingers,
 * pinch, drag, tap, tapOnScreen) and send them to the player or the window. The results are read
 * as pointer and key entries of JNILib2's sent log: pointer() builds the expected entry, and at()
 * decodes the position back into a remote pixel. frameRows screenshots the window to measure where
 * the remote frame is drawn, which the zoom, pan and edge tests compare against. Other tests cover
 * toolbar popups, the clipboard in both directions, recording into a media-store provider declared
 * here, and the stop report sent to the cloud's callback list on disconnect.
 */
package com.galsario.remote.rmm.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsario.remote.JNILib2;
import com.galsario.remote.player.SessionInputLayout;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.widgetview.mouse.LeftMouseButton;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarView;
import com.galsario.remote.video.output.FrameView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import res.R;

/**
 * The session screen in use, joined as the app joins it: a launch link for "Office PC" of
 * stubs/cloud-data.json signs in at the cloud stand-in and connects through the client service to
 * the native-core stand-in (JNILib2), which logs what it is sent and plays the remote computer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class SessionInUseTest extends SessionTestBase {
    private static final String TOKEN = "pc-office-1";
    /**
     * Sent in the launch link. The disconnect test expects it back as the sessionid of the stop
     * report.
     */
    private static final String SESSION_ID = "k3v9x2m7q1ab";

    @Before
    public void openOfficePc() throws Exception {
        // The callback URL is encoded because it sits inside the launch link's own query. It
        // points at the cloud's base URL, so reports sent to it show up in cloud.getCallbacks().
        open(TOKEN, "st-7d3f0c1e", "&sessionid=" + SESSION_ID + "&callback=" + Uri.encode(cloud.getBaseUrl() + "callback"), true);
    }

    private static void touch(View view, int action, float x, float y, long down, long at) {
        // Single-pointer event. Its downTime is down and its eventTime is down plus at, so one
        // down value ties a gesture's events together. recycle returns the event to the pool once
        // it has been dispatched.
        final MotionEvent event = MotionEvent.obtain(down, down + at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private String pointer(int code, int x, int y) {
        // The log packs the remote pixel as x in the high 16 bits and y in the low 16 bits. For
        // example, (480, 270) gives 480 * 65536 + 270 = 31457550. Code 5 is the press and code 6
        // is the release in the taps below.
        return sid + " pointer PointerEvent{code=" + code + ", data=0, position=" + ((x << 16) | y) + "}";
    }

    @Test
    public void tapDragKeyAndTypedTextReachTheNativeCore() throws Exception {
        final View player = player();
        JNILib2.clearSentLog();

        // a tap: left press and release where the finger was, at the remote pixel under it (the
        // 1920x1080 remote screen fills the 1280x720 view)
        long down = SystemClock.uptimeMillis();
        // The remote screen is 1.5 times the view in each direction, so view point (320, 180) is
        // remote pixel (480, 270).
        touch(player, MotionEvent.ACTION_DOWN, 320, 180, down, 0);
        touch(player, MotionEvent.ACTION_UP, 320, 180, down, 40);
        run(700);
        assertEquals("[" + pointer(5, 480, 270) + ", " + pointer(6, 480, 270) + "]", sent("pointer").toString());

        // a drag (tap, then hold and move): press, moves with the button held, release at the end
        JNILib2.clearSentLog();
        down = SystemClock.uptimeMillis();
        // The drag points scale the same way: (100, 100) maps to (150, 150), (200, 150) to (300,
        // 225), and (300, 200) to (450, 300). Code 10 is a move with the button held.
        touch(player, MotionEvent.ACTION_DOWN, 100, 100, down, 0);
        touch(player, MotionEvent.ACTION_UP, 100, 100, down, 40);
        touch(player, MotionEvent.ACTION_DOWN, 100, 100, down, 120);
        touch(player, MotionEvent.ACTION_MOVE, 200, 150, down, 160);
        touch(player, MotionEvent.ACTION_MOVE, 300, 200, down, 200);
        touch(player, MotionEvent.ACTION_UP, 300, 200, down, 240);
        run(700);
        final List<String> drag = sent("pointer");
        assertEquals(pointer(5, 150, 150), drag.get(0));
        // The middle move is only checked to be somewhere in the log, not at a fixed index. The
        // second-to-last entry must be the final move and the last must be the release.
        assertTrue(drag.toString(), drag.contains(pointer(10, 300, 225)));
        assertEquals(pointer(10, 450, 300), drag.get(drag.size() - 2));
        assertEquals(pointer(6, 450, 300), drag.get(drag.size() - 1));

        // a key press on the hardware keyboard: key down and up of A
        JNILib2.clearSentLog();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        run(300);
        final List<String> keys = sent("key");
        assertEquals(keys.toString(), 2, keys.size());
        // keyCode 29 is Android's KEYCODE_A. In these entries, action 1 goes with the down event
        // and action 2 with the up event.
        assertTrue(keys.get(0), keys.get(0).contains("action=1, down=true, keyCode=29"));
        assertTrue(keys.get(1), keys.get(1).contains("action=2, down=false, keyCode=29"));

        // text typed on the system keyboard: one character packet each
        JNILib2.clearSentLog();
        // Committing "hi!" should send three key packets, one per character, with the code points
        // 104, 105 and 33.
        player.onCreateInputConnection(new EditorInfo()).commitText("hi!", 1);
        run(300);
        final List<String> typed = sent("key");
        assertEquals(typed.toString(), 3, typed.size());
        assertTrue(typed.get(0), typed.get(0).contains("action=64") && typed.get(0).contains("unicodeChar=104"));
        assertTrue(typed.get(1), typed.get(1).contains("unicodeChar=105"));
        assertTrue(typed.get(2), typed.get(2).contains("unicodeChar=33"));
    }

    private void tap(View view, float x, float y) throws InterruptedException {
        // The log is cleared first, so after tap returns, sent("pointer") holds only this tap's
        // entries.
        JNILib2.clearSentLog();
        final long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down, 0);
        touch(view, MotionEvent.ACTION_UP, x, y, down, 40);
        run(700);
    }

    /** The remote pixel a pointer entry of the stand-in's log went to. */
    private static Point at(String entry) {
        // The regex keeps the digits after "position=", then splits them back into the high and
        // low 16 bits. This is the reverse of pointer().
        final int position = Integer.parseInt(entry.replaceAll(".*position=(\\d+)}", "$1"));
        return new Point(position >> 16, position & 0xFFFF);
    }

    private static void twoFingers(View view, int action, float x, float y, float half, long down, long at) {
        final MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        final MotionEvent.PointerCoords[] points = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            // Both fingers share y. They sit half px to the left and to the right of x, so they
            // are 2 * half apart.
            points[i].x = x + (i == 0 ? -half : half);
            points[i].y = y;
        }
        // Dispatched with two pointers, ids 0 and 1, and meta state, button state, device, edge
        // flags, source and flags all set to 0.
        final MotionEvent event = MotionEvent.obtain(down, down + at, action, 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers around (x, y) spread from 100 to 200 px apart. */
    private static void pinch(View view, float x, float y) throws InterruptedException {
        final long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x - 50, y, down, 0);
        // Pointer index 1 goes down 10 ms after the first finger, making the fingers 100 px apart.
        // The moves then spread them to 120, 140, 160, 180 and 200 px.
        twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 50, down, 10);
        for (int i = 1; i <= 5; i++) {
            twoFingers(view, MotionEvent.ACTION_MOVE, x, y, 50 + 10 * i, down, 10 + 20 * i);
        }
        twoFingers(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 100, down, 120);
        // The first finger lifts at x minus 100, which is where it ended after the spread.
        touch(view, MotionEvent.ACTION_UP, x - 100, y, down, 130);
        run(700);
    }

    /** The first and last row of the drawn remote screen (mid-grey) in the player's middle column. */
    private int[] frameRows(View player) {
        final View decor = activity.getWindow().getDecorView();
        // Walks out from the player's middle while the pixel stays mid-grey, so the middle must
        // lie on the drawn frame. The rows returned are relative to the player's top, in the same
        // coordinates the taps use.
        final Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        final int[] origin = new int[2];
        player.getLocationInWindow(origin);
        final int x = origin[0] + player.getWidth() / 2;
        final int[] rows = {origin[1] + player.getHeight() / 2, origin[1] + player.getHeight() / 2};
        while (shot.getPixel(x, rows[0] - 1) == Color.rgb(0x80, 0x80, 0x80)) {
            rows[0]--;
        }
        while (shot.getPixel(x, rows[1] + 1) == Color.rgb(0x80, 0x80, 0x80)) {
            rows[1]++;
        }
        return new int[] {rows[0] - origin[1], rows[1] - origin[1]};
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void aTapReachesTheRemotePixelUnderItAlsoAfterAPinchZoom() throws Exception {
        final View player = player();
        // Waits for three stopVideo entries in the sent log before measuring the frame, as every
        // frame-dependent test here does.
        runUntil("frames", () -> sent("stopVideo").size() >= 3);
        final int cx = player.getWidth() / 2;
        final int cy = player.getHeight() / 2;
        tap(player, cx, cy);
        // The middle of the view maps to the middle of the 1920x1080 remote screen.
        assertEquals("[" + pointer(5, 960, 540) + ", " + pointer(6, 960, 540) + "]", sent("pointer").toString());

        // the 16:9 frame spans the width of the upright view with its aspect kept
        final int[] frame = frameRows(player);
        // The upright view is 720 px wide at xhdpi, so the frame should be 720 * 9 / 16 = 405 rows
        // tall, within 2.
        assertEquals(player.getWidth() * 9 / 16.0, frame[1] - frame[0] + 1, 2);
        // Taps the frame's top-left and bottom-right corners. Each must reach within 3 px of the
        // matching remote corner.
        tap(player, 0, frame[0]);
        final Point corner = at(sent("pointer").get(0));
        assertTrue(corner.toString(), corner.x <= 3 && corner.y <= 3);
        tap(player, player.getWidth() - 1, frame[1]);
        final Point far = at(sent("pointer").get(0));
        assertTrue(far.toString(), far.x >= 1916 && far.y >= 1076);

        pinch(player, cx, cy);
        final int[] zoomed = frameRows(player);
        // After the pinch, the frame must be more than twice as tall as before.
        assertTrue(zoomed[0] + ".." + zoomed[1], zoomed[1] - zoomed[0] > 2 * (frame[1] - frame[0]));
        tap(player, cx, cy - 100);
        final Point under = at(sent("pointer").get(0));
        assertEquals(960, under.x, 3);
        // The expected row is the tap's share of the zoomed frame's height, scaled to 1080. For
        // example, a frame from row 100 to 1179 (1080 rows) with a tap at 640 expects remote y
        // 540.
        assertEquals(1080.0 * (cy - 100 - zoomed[0]) / (zoomed[1] - zoomed[0] + 1), under.y, 3);
    }

    /** The Touch popup of the toolbar. */
    private View touchPopup() throws InterruptedException {
        // The trackpad button opens the popup holding the touch modes and the widget rows.
        activity.findViewById(R.id.trackpad_button).performClick();
        run(300);
        return activity.findViewById(R.id.toolbar_popup);
    }

    /** A view of row (0 touch, 1 trackpad) of the Touch popup's touch modes. */
    private View touchModeRow(int row, int id) throws InterruptedException {
        final ViewGroup rows = touchPopup().findViewById(R.id.touch_mode_list);
        return rows.getChildAt(row).findViewById(id);
    }

    /**
     * Searches in pre-order and returns the first view of the type, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void drag(View view, float x, float y, float toX, float toY) throws InterruptedException {
        final long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down, 0);
        for (int i = 1; i <= 4; i++) {
            // Four moves, at each quarter of the way and 20 ms apart, then the release at 100 ms
            // on the end point.
            touch(view, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y + (toY - y) * i / 4, down, 20 * i);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY, down, 100);
        run(700);
    }

    @Test
    public void trackpadModeMovesTheRemotePointerAndItsButtonsClick() throws Exception {
        final SessionInputLayout player = player();
        // Choosing row 1 switches to trackpad mode. The left mouse button only exists in that
        // mode, as the check after returning to touch mode shows.
        touchModeRow(1, R.id.mode_text).performClick();
        run(300);
        final LeftMouseButton left = find(player, LeftMouseButton.class);
        assertNotNull("mouse buttons", left);
        assertEquals(View.VISIBLE, left.getVisibility());

        // the finger moves 150, 75 px: the pointer leaves the middle of the view (remote 960, 540)
        JNILib2.clearSentLog();
        drag(player, 500, 300, 650, 375);
        final List<String> moves = sent("pointer");
        // In trackpad mode the first entry is a move (code 10), not a press.
        assertTrue(moves.toString(), moves.get(0).contains("code=10"));
        final Point pointer = at(moves.get(moves.size() - 1));
        // The upper bounds are 1.5 times the finger's move: 150 gives 225 and 75 gives about 113.
        // The lower bounds allow a smaller gain.
        assertTrue(pointer.toString(), pointer.x > 960 + 100 && pointer.x <= 960 + 225 && pointer.y > 540 + 50 && pointer.y <= 540 + 113);
        tap(left.getImageView(), 5, 5);
        final List<String> click = sent("pointer");
        // Tapping the left button clicks at the pointer's current spot, not at where the finger
        // touched.
        assertEquals(pointer(5, pointer.x, pointer.y), click.get(0));
        assertEquals(pointer(6, pointer.x, pointer.y), click.get(click.size() - 1));

        touchModeRow(0, R.id.mode_text).performClick();
        run(300);
        // Back in touch mode the mouse button is gone, and a tap maps to the pixel under it again.
        assertNull(find(player, LeftMouseButton.class));
        tap(player, 320, 180);
        assertEquals("[" + pointer(5, 480, 270) + ", " + pointer(6, 480, 270) + "]", sent("pointer").toString());
    }

    @Test
    public void scrollBarAndArrowKeysShowFromTheTouchPopupAndResetLayoutPutsThemBack() throws Exception {
        final SessionInputLayout player = player();
        touchPopup().findViewById(R.id.scrollbar_item).performClick();
        run(300);
        final ScrollbarView scrollbar = find(player, ScrollbarView.class);
        assertTrue(scrollbar.isShown());
        JNILib2.clearSentLog();
        // Drags the scrollbar up 60 px. Every pointer entry it sends must be a wheel event with
        // code 11.
        drag(scrollbar, 20, 100, 20, 40);
        assertFalse(sent("pointer").isEmpty());
        for (String wheel : sent("pointer")) {
            assertTrue(wheel, wheel.contains("code=11"));
        }

        touchPopup().findViewById(R.id.right_click_item).performClick();
        run(300);
        final TextView up = (TextView) find(player, GridLayout.class).getChildAt(0);
        // The first child of the arrow-key grid is the up arrow, U+25B2. keyCode 19 below is
        // Android's KEYCODE_DPAD_UP.
        assertEquals("\u25B2", up.getText().toString());
        assertTrue(up.isShown());
        JNILib2.clearSentLog();
        up.performClick();
        run(300);
        assertEquals(2, sent("key").size());
        assertTrue(sent("key").get(0), sent("key").get(0).contains("down=true, keyCode=19"));
        assertTrue(sent("key").get(1), sent("key").get(1).contains("down=false, keyCode=19"));

        // positions an earlier session saved (top, left) go, and the widgets are at their defaults again
        final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes the values at once, so they are in place before the reset row is clicked.
        prefs.edit().putInt("SCROLLBAR_WIDGET_LANDSCAPE_X", 10).putInt("SCROLLBAR_WIDGET_LANDSCAPE_Y", 20)
                .putInt("KEYBOARD_WIDGET_LANDSCAPE_X", 30).putInt("KEYBOARD_WIDGET_LANDSCAPE_Y", 40).commit();
        touchPopup().findViewById(R.id.reset_zoom_item).performClick();
        run(300);
        // Only two of the four saved keys are checked to be removed.
        assertFalse(prefs.contains("SCROLLBAR_WIDGET_LANDSCAPE_X") || prefs.contains("KEYBOARD_WIDGET_LANDSCAPE_Y"));
        final View bar = (View) scrollbar.getParent();
        // After the reset, the scrollbar's container is aligned right and the arrow keys'
        // container is aligned to the bottom.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) bar.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        final View keys = (View) up.getParent();
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) keys.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void lockZoomStopsPinchZoomAndLockPanStopsPanning() throws Exception {
        final SessionInputLayout player = player();
        runUntil("frames", () -> sent("stopVideo").size() >= 3);
        // The settings button of the touch row opens options. The first option locks zoom and the
        // second locks panning.
        touchModeRow(0, R.id.settings_button).performClick();
        run(300);
        final View lockZoom = activity.findViewById(R.id.first_option);
        lockZoom.performClick();
        run(300);
        pinch(player, 640, 360);
        tap(player, 640, 260);
        // With zoom locked, the pinch changes nothing, so (640, 260) still maps at 1.5 times to
        // (960, 390).
        assertEquals(pointer(5, 960, 390), sent("pointer").get(0));

        lockZoom.performClick();
        run(300);
        pinch(player, 640, 360);
        tap(player, 640, 260);
        final String zoomed = sent("pointer").get(0);
        // With zoom unlocked, the same pinch moves the pixel under that tap.
        assertFalse(zoomed, zoomed.equals(pointer(5, 960, 390)));

        activity.findViewById(R.id.second_option).performClick();
        run(300);
        drag(player, 640, 500, 640, 200);
        tap(player, 640, 260);
        // With panning locked, the 300 px drag leaves the same pixel under the tap as before it.
        assertEquals(zoomed, sent("pointer").get(0));
    }

    @Test
    public void framesOfTheRemoteScreenShowInTheSessionView() throws Exception {
        final ViewGroup sessionView = activity.findViewById(R.id.session_view_container);
        assertNotNull(sessionView);
        runUntil("frames", () -> sent("stopVideo").size() >= 3);
        FrameView frames = null;
        // If several children are FrameViews, the last one is kept.
        for (int i = 0; i < sessionView.getChildCount(); i++) {
            if (sessionView.getChildAt(i) instanceof FrameView) {
                frames = (FrameView) sessionView.getChildAt(i);
            }
        }
        assertNotNull("the video output's view is in the session view", frames);
        assertEquals(sessionView.getWidth(), frames.getWidth());

        final View decor = activity.getWindow().getDecorView();
        final Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // Writes the screenshot to target/session.png so it can be looked at. The parent folders
        // are made first.
        final File out = new File("target/session.png");
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // the stand-in's remote screen is plain mid-grey
        final int middle = shot.getPixel(decor.getWidth() / 2, decor.getHeight() / 2);
        assertEquals(Color.rgb(0x80, 0x80, 0x80), middle);
    }

    @Test
    public void textCopiedOnEitherSideArrivesOnTheOther() throws Exception {
        final ClipboardManager device = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        JNILib2.clearSentLog();
        // A clip set on the device must reach the sent log as a clipboard entry.
        device.setPrimaryClip(ClipData.newPlainText("note", "copied on the phone"));
        runUntil("the clip at the remote side", () -> !sent("clipboard").isEmpty());
        assertTrue(sent("clipboard").get(0), sent("clipboard").get(0).contains("copied on the phone"));

        assertTrue(JNILib2.remoteCopy(sid, "copied on the computer"));
        // The opposite direction: remoteCopy must end up as the text of the device's primary clip.
        runUntil("the clip on the phone", () -> "copied on the computer".equals(
                String.valueOf(device.getPrimaryClip().getItemAt(0).getText())));
    }

    @Test
    public void performanceStatusOpensFromTheMonitorPopup() throws Exception {
        activity.findViewById(R.id.monitor_button).performClick();
        run(200);
        final View popup = activity.findViewById(R.id.toolbar_popup);
        assertNotNull("monitor popup", popup);
        // The next_monitor row of the monitor popup opens the performance status fragment, found
        // by its tag.
        popup.findViewById(R.id.next_monitor).performClick();
        run(200);
        final Fragment status = activity.getSupportFragmentManager().findFragmentByTag("PerformanceStatusFragment");
        assertNotNull("performance status", status);
        assertTrue(status.isVisible());
        assertEquals(View.VISIBLE, status.getView().getVisibility());
    }

    @Test
    public void theWaitOverlayShowsWhileTheRemoteUserIsAskedForAccess() throws Exception {
        final String tag = "WaitRemoteUserAccessDialog";
        // Access status 4 shows the wait overlay, and status 5 removes it.
        assertTrue(JNILib2.remoteAccessStatus(sid, 4));
        runUntil("the wait overlay", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        assertTrue(JNILib2.remoteAccessStatus(sid, 5));
        runUntil("the overlay to close", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    /** The device's media store: keeps what is inserted, and its files in target/media. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The position of each insert in this list is its id, so ids start at 0.
         */
        final List<ContentValues> inserted = new ArrayList<>();
        final File dir = new File("target/media").getAbsoluteFile();

        @Override
        public boolean onCreate() {
            // Returns true whether the folder was just made or already existed.
            return dir.mkdirs() || dir.isDirectory();
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size() - 1);
        }

        File file(Uri uri) {
            // Maps a URI's id back to its insert and names the file by that insert's display name.
            // An id that was never inserted throws IndexOutOfBoundsException.
            return new File(dir, inserted.get((int) ContentUris.parseId(uri)).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // query and getType return null and update changes nothing. Only insert, openFile and
            // delete do real work.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void recordingFromTheControlPopupShowsTheTimerAndSavesTheFile() throws Exception {
        // Registered under the MediaStore authority, so the app's media-store inserts and file
        // opens during recording come here.
        final MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.control_button).performClick();
        run(200);
        activity.findViewById(R.id.toolbar_popup).findViewById(R.id.view_only).performClick();
        runUntil("the recording timer", () -> activity.findViewById(R.id.recordingTime) != null);
        run(200);
        // Clicking the timer ends the recording. The test then waits for the timer view to be
        // removed.
        activity.findViewById(R.id.recordingTime).performClick();
        runUntil("the timer to go", () -> activity.findViewById(R.id.recordingTime) == null);
        assertEquals(1, media.inserted.size());
        final String name = media.inserted.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // The name holds an 8-digit date, a 6-digit time, the computer's name with an underscore
        // for the space, and "00".
        assertTrue(name, name.matches("Remote_Recording_\\d{8}_\\d{6}_Office_PC_00\\.mp4"));
        assertEquals("Movies", media.inserted.get(0).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        final File saved = new File(media.dir, name);
        assertTrue("frames in the file", saved.length() > 0);
        // Deletes the file so the next run finds the folder empty of it.
        saved.delete();
    }

    @Test
    public void aDisconnectFromTheRemoteSideEndsTheScreenAndTheStopIsReported() throws Exception {
        assertFalse(activity.isFinishing());
        assertTrue(JNILib2.remoteDisconnect(sid, 1));
        runUntil("the screen to end", () -> activity.isFinishing());
        // The activity is taken through pause, stop and destroy before the test waits for the stop
        // report.
        controller.pause().stop().destroy();
        runUntil("the stop report", () -> cloud.getCallbacks().stream()
                .anyMatch(c -> "stop".equals(c.get("action").getAsString())));
        // The first callback with action "stop" must carry the token and session id from the
        // launch link.
        final JsonObject stop = cloud.getCallbacks().stream()
                .filter(c -> "stop".equals(c.get("action").getAsString())).findFirst().get();
        assertEquals(TOKEN, stop.get("token").getAsString());
        assertEquals(SESSION_ID, stop.get("sessionid").getAsString());
    }

    /** The credential popup's sound row turns the remote sound off or on again. */
    private void tapSound() throws InterruptedException {
        activity.findViewById(R.id.credential_button).performClick();
        run(200);
        activity.findViewById(R.id.toolbar_popup).findViewById(R.id.audio_item).performClick();
        run(200);
    }

    @Test
    public void soundOnAgainKeepsTheSessionGoingAndHoldsTheAudioFocus() throws Exception {
        final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        JNILib2.clearSentLog();
        tapSound();
        // Each tap toggles the sound. The first tap logs one trace entry. After the second,
        // exactly one pause entry has been sent since the clear at the start.
        assertEquals(1, sent("trace").size());
        tapSound();
        assertEquals(1, sent("pause").size());
        assertEquals(BaseSession.SessionStatus.STATUS_SESSION_RESUME, service.getSessionById(sid).status);
        // Turning sound on again leaves the session in the resumed state and asks for audio focus.
        assertNotNull("focus asked for", shadowOf(audio).getLastAudioFocusRequest());
        JNILib2.clearSentLog();
        runUntil("frames after the sound came back", () -> sent("stopVideo").size() >= 3);
        tapSound();
        // Turning the sound off again gives the focus back.
        assertNotNull("focus given back", shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    /** A finger's tap at the middle of the view, through the window: the topmost view there takes it. */
    private void tapOnScreen(View target) throws InterruptedException {
        // Works in window coordinates, and the events go to the activity rather than to the view.
        // Hit testing therefore decides which view gets the tap.
        final int[] at = new int[2];
        target.getLocationInWindow(at);
        final float x = at[0] + target.getWidth() / 2f;
        final float y = at[1] + target.getHeight() / 2f;
        final long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            final MotionEvent event = MotionEvent.obtain(down, down + (action == MotionEvent.ACTION_UP ? 40 : 0), action, x, y, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        run(700);
    }

    @Test
    public void theCollapsedToolbarsIconOpensThePanelAndTheAnnotationButtonTheKeyboard() throws Exception {
        final View panel = activity.findViewById(R.id.toolbar_panel);
        assertFalse(panel.isShown());
        // Tapping the collapsed menu group opens the toolbar panel.
        tapOnScreen(activity.findViewById(R.id.menu_group));
        assertTrue(panel.isShown());
        // a tap on the remote screen, away from the toolbar, collapses it again
        tapOnScreen(player());
        assertFalse(panel.isShown());

        tapOnScreen(activity.findViewById(R.id.menu_group));
        final InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // The annotation button brings up the soft keyboard.
        tapOnScreen(activity.findViewById(R.id.annotation_button));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void withArrowKeysOnAndInTrackpadModeEachToolbarButtonOpensItsPopup() throws Exception {
        touchPopup().findViewById(R.id.right_click_item).performClick();
        run(300);
        touchModeRow(1, R.id.mode_text).performClick();
        run(300);
        tapOnScreen(activity.findViewById(R.id.menu_group));
        final ViewGroup buttons = activity.findViewById(R.id.button_container);
        for (int id : new int[] {R.id.credential_button, R.id.control_button, R.id.monitor_button, R.id.trackpad_button, R.id.special_keys_button}) {
            JNILib2.clearSentLog();
            final View button = buttons.findViewById(id);
            tapOnScreen(button);
            assertNotNull(((TextView) button).getText().toString(), activity.findViewById(R.id.toolbar_popup));
            // "[][]" is two empty lists joined: opening a popup must send no pointer or key
            // entries.
            assertEquals("[][]", sent("pointer") + "" + sent("key"));
            // Each button is tapped a second time before the next button is tried.
            tapOnScreen(button);
        }

        // where the toolbar isn't, the widgets take the taps
        final TextView up = (TextView) find(player(), GridLayout.class).getChildAt(0);
        JNILib2.clearSentLog();
        // These taps land on the widgets outside the toolbar, which then send an up-arrow key and
        // a left press.
        tapOnScreen(up);
        assertTrue(sent("key").toString(), sent("key").get(0).contains("down=true, keyCode=19"));
        tapOnScreen(find(player(), LeftMouseButton.class).getImageView());
        assertTrue(sent("pointer").toString(), sent("pointer").get(0).contains("code=5"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void aOneFingerPanKeepsTheRemotePixelUnderTheFinger() throws Exception {
        final View player = player();
        runUntil("frames", () -> sent("stopVideo").size() >= 3);
        // The portrait view is 720x1280 px, so the pinch is centred on the view.
        pinch(player, 360, 640);
        tap(player, 400, 600);
        final Point before = at(sent("pointer").get(0));
        // the finger moves by (-100, -45) and rests before it lifts, so nothing flings
        final long down = SystemClock.uptimeMillis();
        touch(player, MotionEvent.ACTION_DOWN, 400, 600, down, 0);
        for (int i = 1; i <= 4; i++) {
            // Four moves of (-25, -11.25) make up the total move of (-100, -45).
            touch(player, MotionEvent.ACTION_MOVE, 400 - 25 * i, 600 - 11.25f * i, down, 20 * i);
        }
        touch(player, MotionEvent.ACTION_MOVE, 300, 555, down, 300);
        touch(player, MotionEvent.ACTION_UP, 300, 555, down, 400);
        run(700);
        tap(player, 300, 555);
        final Point after = at(sent("pointer").get(0));
        // The pixel under the finger's end point must be the one it started on, within 2.
        assertEquals(before.x, after.x, 2);
        assertEquals(before.y, after.y, 2);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void positionsBesideTheFrameReachTheNearestEdgeOfTheRemoteScreen() throws Exception {
        final View player = player();
        runUntil("frames", () -> sent("stopVideo").size() >= 3);
        final int[] frame = frameRows(player);
        // A tap 100 px below the frame reaches the remote bottom row, 1079. A tap halfway between
        // the view top and the frame reaches row 0.
        tap(player, 360, frame[1] + 100);
        assertEquals("[" + pointer(5, 960, 1079) + ", " + pointer(6, 960, 1079) + "]", sent("pointer").toString());
        tap(player, 360, frame[0] / 2);
        assertEquals(pointer(5, 960, 0), sent("pointer").get(0));

        touchModeRow(1, R.id.mode_text).performClick();
        run(300);
        JNILib2.clearSentLog();
        // An 800 px upward trackpad drag must never go past row 1079, and must end at row 0.
        drag(player, 360, 1000, 360, 200);
        for (String move : sent("pointer")) {
            assertTrue(move, at(move).y <= 1079);
        }
        assertEquals(0, at(sent("pointer").get(sent("pointer").size() - 1)).y);
        // the pointer waited at the frame's top edge, so a move down moves it on the remote screen at once
        JNILib2.clearSentLog();
        // A 100 px downward drag must move the pointer more than 100 rows.
        drag(player, 360, 600, 360, 700);
        final Point moved = at(sent("pointer").get(sent("pointer").size() - 1));
        assertTrue(moved.toString(), moved.y > 100);
    }
}
