/*
 * Exercises the remote keyboard stack under Robolectric with a KeyRecorder in place of the session
 * input handler. KeyboardPreferences are written, then read back through a new instance on the
 * same SharedPreferences file. KeyboardModelImpl is bound to the keys of the toolbar keyboard and
 * fed a latched modifier and a normal key. SoftKeyboardView's input connection is driven directly.
 * KeyboardPresenter is initialised on an activity anchor and must add and remove the keyboard
 * views there while telling the toolbar listener.
 */
package com.galsario.remote.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.ViewInfo;
import com.galsario.remote.keyboard.mvp.model.impl.KeyboardModelImpl;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPreferences;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPresenter;
import com.galsario.remote.keyboard.mvp.view.impl.SoftKeyboardView;
import com.galsario.remote.session.SessionToolbar;
import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.key.KeyInputEvent;
import com.galsario.remote.session.input.mouse.MouseInputEvent;
import com.galsario.remote.session.input.mtouch.MtouchInputEvent;
import com.galsario.remote.session.input.stylus.StylusInputEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import keyboardpresenter.IKeyboardPresenter;
import keyboardpresenter.KeyboardViewCallback;
import keyboardres.R;

/**
 * Keyboard settings persist, keyboard keys reach the remote side, and the presenter shows and
 * hides the on-screen keyboards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyboardTest {

    /** Records the key events sent to the remote side. */
    public static class KeyRecorder implements InputEventHandler {
        /**
         * Only key events are kept; every other handler method is a no-op, so the tests see just
         * the key down and up sequence.
         */
        public final List<KeyInputEvent> keys = new ArrayList<>();

        @Override
        public void onKeyEvent(KeyInputEvent keyInputEvent) {
            keys.add(keyInputEvent);
        }

        @Override
        public void onMultiTouchEvent(MtouchInputEvent event) {
        }

        @Override
        public void onStylusEvent(StylusInputEvent event) {
        }

        @Override
        public void sendText(CharSequence text) {
        }

        @Override
        public void sendTextImmediately(CharSequence chars) {
        }

        @Override
        public void setViewInfo(ViewInfo viewInfo) {
        }

        @Override
        public void onMouseEvent(MouseInputEvent event) {
        }

        @Override
        public boolean tracksKeyModifiers() {
            // Reports that key modifiers are not tracked by this handler.
            return false;
        }

        @Override
        public void setViewInfoProvider(ViewInfoProvider viewInfoProvider) {
        }

        @Override
        public void sendPointer(int x, int y, int unitCode) {
        }
    }

    /**
     * All tests share one named preferences file in the test application.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("keyboard-test", Context.MODE_PRIVATE);
    }

    @Test
    public void preferencesAreSavedAndReadBack() {
        // A fresh preferences file reads keyboard mode 1 until a mode is set.
        KeyboardPreferences preferences = new KeyboardPreferences(prefs());
        assertEquals(1, preferences.getKeyboardMode());
        preferences.saveOrientationValue(700, 2);
        preferences.setKeyboardMode(2);
        preferences.setAutoPopupEnabled(true);

        // A second instance over the same file proves the values were persisted rather than only
        // held in memory.
        KeyboardPreferences reread = new KeyboardPreferences(prefs());
        assertEquals(700, reread.getOrientationValue(2));
        // Orientation 1 was never saved and reads 0, so values are stored per orientation.
        assertEquals(0, reread.getOrientationValue(1));
        assertEquals(2, reread.getKeyboardMode());
        assertTrue(reread.isAutoPopupEnabled());
        // The map-key flag was never set and reads false.
        assertFalse(reread.isMapKeyEnabled());
    }

    @Test
    public void latchedModifierWrapsTheNextKey() {
        KeyRecorder input = new KeyRecorder();
        KeyboardModelImpl model = new KeyboardModelImpl(input);
        Keyboard toolbar = new Keyboard(RuntimeEnvironment.getApplication(), R.xml.keyboard_toolbar, 0, 1080, 100);
        // Binding the keys lets the model find the key objects whose latch state it reads and
        // clears.
        model.bindKeys(toolbar.getKeys());
        Keyboard.Key ctrl = toolbar.getKeys().get(0);
        // The test relies on the first key of the toolbar layout being left Ctrl.
        assertEquals(KeyEvent.KEYCODE_CTRL_LEFT, ctrl.codes[0]);
        boolean[] refreshed = {false};
        KeyboardViewCallback callback = new KeyboardViewCallback() {
            @Override
            public void refreshKeys() {
                refreshed[0] = true;
            }

            @Override
            public void switchToCustomized() {
            }

            @Override
            public void switchToSystem() {
            }

            @Override
            public void showSettings() {
            }
        };
        // the keyboard view latches a sticky key before it reports the release
        model.onKeyPress(ctrl.codes[0], callback);
        // Sets the latch the keyboard view would set, so the release that follows leaves Ctrl held
        // instead of sending its key up.
        ctrl.on = true;
        model.onKeyRelease(ctrl.codes[0], callback);
        model.onKeyPress(KeyEvent.KEYCODE_C, callback);
        model.onKeyRelease(KeyEvent.KEYCODE_C, callback);

        // Action 0 is KeyEvent.ACTION_DOWN and 1 is ACTION_UP: Ctrl goes down, C goes down and up,
        // and only then does Ctrl come up, so the remote side sees Ctrl+C.
        int[][] expected = {{0, KeyEvent.KEYCODE_CTRL_LEFT}, {0, KeyEvent.KEYCODE_C}, {1, KeyEvent.KEYCODE_C},
                {1, KeyEvent.KEYCODE_CTRL_LEFT}};
        assertEquals(expected.length, input.keys.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], input.keys.get(i).action);
            assertEquals(expected[i][1], input.keys.get(i).keyCode);
        }
        // Once the wrapped key is sent, the latch is cleared and refreshKeys is called so the view
        // can redraw the key.
        assertFalse(ctrl.on);
        assertTrue(refreshed[0]);
    }

    @Test
    public void deletingTheCharacterAfterTheCursorSendsForwardDelete() {
        KeyRecorder input = new KeyRecorder();
        // The recorder is both the view's handler and the handler given to the connection, so
        // every key the connection sends ends up in input.keys.
        InputConnection connection = new SoftKeyboardView(input).createInputConnection(
                new View(RuntimeEnvironment.getApplication()), new EditorInfo(), input);

        // Zero characters before the cursor and one after it.
        connection.deleteSurroundingText(0, 1);

        // Deleting after the cursor has to arrive as a forward-delete key, down then up.
        int[][] expected = {{0, KeyEvent.KEYCODE_FORWARD_DEL}, {1, KeyEvent.KEYCODE_FORWARD_DEL}};
        assertEquals(expected.length, input.keys.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], input.keys.get(i).action);
            assertEquals(expected[i][1], input.keys.get(i).keyCode);
        }
    }

    @Test
    public void presenterShowsAndHidesTheOnScreenKeyboards() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The AppCompat theme is applied before any keyboard view is inflated into this activity.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        FrameLayout anchor = new FrameLayout(activity);
        // The anchor is the activity's content, and the presenter adds its keyboard views to it as
        // children.
        activity.setContentView(anchor);
        List<String> toolbarCalls = new ArrayList<>();
        SessionToolbar.KeyboardListener toolbar = new SessionToolbar.KeyboardListener() {
            @Override
            public void onKeyboardsChanged(ViewGroup anchorView) {
                toolbarCalls.add("changed");
            }

            @Override
            public void onKeyboardsHidden(ViewGroup anchorView) {
                toolbarCalls.add("hidden");
            }
        };
        KeyRecorder input = new KeyRecorder();
        KeyboardPresenter presenter = new KeyboardPresenter();
        // The same recorder is passed as the view handler and as the input handler, and the null
        // argument stays null in this test.
        presenter.init(activity, anchor, 2, new SoftKeyboardView(input), toolbar, new Handler(Looper.getMainLooper()),
                new KeyboardPreferences(prefs()), null, input, new KeyboardOptions(1));

        presenter.showCustomizedAndToolbar();
        assertTrue(presenter.isKeyboardShown(IKeyboardPresenter.ContainerType.CUSTOMIZED_TOOLBAR));
        // Showing the customized keyboard with the toolbar adds two children to the anchor, and
        // the toolbar listener last hears "changed".
        assertEquals(2, anchor.getChildCount());
        assertEquals("changed", toolbarCalls.get(toolbarCalls.size() - 1));

        // Hiding all keyboards has to remove both views from the anchor and leave "hidden" as the
        // listener's last call.
        presenter.hideAllKeyboards();
        assertFalse(presenter.isKeyboardShown(IKeyboardPresenter.ContainerType.TOOLBAR));
        assertFalse(presenter.isKeyboardShown(IKeyboardPresenter.ContainerType.CUSTOMIZED));
        assertEquals(0, anchor.getChildCount());
        assertEquals("hidden", toolbarCalls.get(toolbarCalls.size() - 1));
    }
}
