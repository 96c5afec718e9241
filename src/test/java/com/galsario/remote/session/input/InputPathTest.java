/*
 * Feeds synthetic touches through a gesture detector wired to the touch-mode listener and a
 * recording input handler, and key events straight into that handler, then checks the packets the
 * handler would send. The view and surface are both 1000x500 at the origin, so positions come out
 * equal to touch coordinates. Timed gestures are settled by advancing the main looper past the
 * double-tap timeout before packets are read. The handler's InputState is shared with the test, so
 * switching it mid-test changes how later keys are encoded.
 */
package com.galsario.remote.session.input;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.galsario.remote.ViewInfo;
import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.player.RemoteViewport;
import com.galsario.remote.session.gesture.TouchModeGestureListener;
import com.galsario.remote.session.input.key.KeyEventHelper;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.input.stylus.SessionStylusBean;
import com.galsario.utils.gesture.TouchGestureDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import viewport.DefaultScreenPolicy;

/**
 * Touches on the gesture detector with the touch-mode gestures, and key events, through the
 * input handler's encoders (InputState) down to the packets for the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InputPathTest {

    /** The packets an input handler gives its session. */
    private static class RecordingHandler extends BaseInputHandler {
        /**
         * One list for every kind of packet, kept in arrival order; pointer and touch packets both
         * land here as PointerEvent, so assertPointer cannot tell them apart.
         */
        final List<Object> packets = new ArrayList<>();

        RecordingHandler(InputState state) {
            super(state);
        }

        @Override
        protected void onKeyPacket(@NonNull SessionKeyPacket packet) {
            packets.add(packet);
        }

        @Override
        protected void onPointerPacket(@NonNull PointerEvent event) {
            packets.add(event);
        }

        @Override
        protected void onStylusPacket(@NonNull SessionStylusBean bean) {
            packets.add(bean);
        }

        @Override
        protected void onTouchPacket(@NonNull PointerEvent event) {
            packets.add(event);
        }

        @Override
        public void sendText(CharSequence text) {
        }

        @Override
        public void sendTextImmediately(CharSequence chars) {
        }

        @Override
        public void sendPointer(int x, int y, int unitCode) {
        }
    }

    private final InputState inputState = new InputState();
    private RecordingHandler handler;
    private TouchGestureDetector detector;
    private long downTime;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        handler = new RecordingHandler(inputState);
        // A player view of 1000x500 at the window's origin, showing the remote screen unzoomed.
        ViewInfo viewInfo = new ViewInfo().setSurfaceWidth(1000).setSurfaceHeight(500);
        viewInfo.getWindowRect().set(0, 0, 1000, 500);
        handler.setViewInfo(viewInfo);
        // Every point resolves to the same view info, so no touch can fall outside a view; display
        // changes are ignored.
        handler.setViewInfoProvider(new InputEventHandler.ViewInfoProvider() {
            @Override
            public ViewInfo findViewInfo(int x, int y) {
                return viewInfo;
            }

            @Override
            public void onActiveDisplay(int displayId) {
            }
        });
        detector = new TouchGestureDetector(context);
        new TouchModeGestureListener(context, 0, true, new RemoteViewport(new DefaultScreenPolicy()), handler).attach(detector);
        // Taken once; every event, including a second down later in the same test, uses it as its
        // down time.
        downTime = SystemClock.uptimeMillis();
    }

    private void touch(int action, float x, float y, long at) {
        // Event time is downTime plus the offset, so the at values are milliseconds after the
        // first down; the last argument is a zero meta state.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, x, y, 0);
        detector.onTouch(null, event);
        // Recycled as soon as the detector returns, so the event is only valid within that call.
        event.recycle();
    }

    private static int pos(int x, int y) {
        // Packs x into the high 16 bits and y into the low 16, the layout the expected positions
        // use: pos(120, 80) is 120*65536 + 80 = 7864400. Only values from 0 to 65535 pack without
        // overlap.
        return (x << 16) | y;
    }

    private void assertPointer(int index, int code, int position) {
        PointerEvent event = (PointerEvent) handler.packets.get(index);
        assertEquals("code of " + event, code, event.code);
        assertEquals("position of " + event, position, event.position);
    }

    @Test
    public void tapBecomesLeftPressAndRelease() {
        touch(MotionEvent.ACTION_DOWN, 120, 80, 0);
        touch(MotionEvent.ACTION_UP, 120, 80, 40);
        // The release waits for the double-tap timeout (500 ms in touch mode).
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Exactly two packets: a tap must yield one press and one release and nothing else.
        assertEquals(handler.packets.toString(), 2, handler.packets.size());
        assertPointer(0, 5, pos(120, 80));
        assertPointer(1, 6, pos(120, 80));
    }

    @Test
    public void doubleTapDragPressesMovesAndReleases() {
        touch(MotionEvent.ACTION_DOWN, 100, 100, 0);
        touch(MotionEvent.ACTION_UP, 100, 100, 40);
        // The second down comes 80 ms after the first up, well inside the timeout, which makes
        // this a double tap followed by a drag.
        touch(MotionEvent.ACTION_DOWN, 100, 100, 120);
        touch(MotionEvent.ACTION_MOVE, 200, 150, 160);
        touch(MotionEvent.ACTION_MOVE, 300, 200, 200);
        touch(MotionEvent.ACTION_UP, 300, 200, 240);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Press from the first tap, moves while the button is held, release at the end.
        assertPointer(0, 5, pos(100, 100));
        assertPointer(1, 10, pos(100, 100));
        // Only the first two and last two packets are checked, so the number of intermediate moves
        // may vary; the last two sit at the final point, pos(300, 200) = 19661000.
        assertPointer(handler.packets.size() - 2, 10, pos(300, 200));
        assertPointer(handler.packets.size() - 1, 6, pos(300, 200));
    }

    @Test
    public void keyPressBecomesKeyPackets() {
        handler.onKeyEvent(KeyEventHelper.toKeyInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        handler.onKeyEvent(KeyEventHelper.toKeyInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        inputState.setUnicodeInput(true);
        handler.onKeyEvent(KeyEventHelper.toKeyInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        // Indexes 0 to 2 assume each key event produced exactly one packet.
        SessionKeyPacket down = (SessionKeyPacket) handler.packets.get(0);
        SessionKeyPacket up = (SessionKeyPacket) handler.packets.get(1);
        SessionKeyPacket withChar = (SessionKeyPacket) handler.packets.get(2);
        assertEquals(1, down.action);
        assertEquals(KeyEvent.KEYCODE_A, down.keyCode);
        assertEquals(2, up.action);
        assertEquals(KeyEvent.KEYCODE_A, up.keyCode);
        // With unicode input switched on, the same key down yields a different action value and
        // carries the character, lower-case a since no meta state is set.
        assertEquals(65, withChar.action);
        assertEquals(true, withChar.down);
        assertEquals('a', withChar.unicodeChar);
    }
}
