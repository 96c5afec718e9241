/*
 * Checks toolbar items and their popups by the Handler message codes they send, using a handler
 * that records messages instead of delivering them. setUp builds a RelativeLayout holding a
 * bottom-aligned anchor view and a button that each item takes as its trigger. It also builds a
 * ToolbarConfig over SharedPreferences-backed settings. Popup tests click the button to open the
 * popup and find rows by id inside the toolbar_popup view; for RecyclerView rows they lay the
 * container out first so view holders exist. The last test checks that the config writes its
 * settings through to preferences that a second settings object reads back.
 */
package com.galsario.remote.session.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.keyboard.KeyboardTest;
import com.galsario.remote.session.channel.ChannelController;
import com.galsario.remote.session.input.key.KeyInputEvent;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import res.R;

/**
 * Toolbar buttons and popup rows send the handler codes the session presenter acts on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToolbarItemsTest {

    /** Keeps every message instead of delivering it; posted runnables run at once. */
    static class RecordingHandler extends Handler {
        /**
         * Copies of every message sent without a callback, kept in send order; last() reads the
         * newest.
         */
        final List<Message> messages = new ArrayList<>();

        RecordingHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Every Handler send and post variant ends in sendMessageAtTime, so overriding it alone
         * catches them all; returning true reports success although nothing is queued.
         */
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            // A posted Runnable arrives as a message with a callback; running it immediately means
            // work an item posts takes effect before the click returns.
            if (msg.getCallback() != null) {
                msg.getCallback().run();
            } else {
                // Message.obtain(msg) stores a copy holding what, obj and the other fields as they
                // were at send time.
                messages.add(Message.obtain(msg));
            }
            return true;
        }

        /**
         * Throws IndexOutOfBoundsException when nothing has been recorded, which fails the calling
         * test.
         */
        Message last() {
            return messages.get(messages.size() - 1);
        }
    }

    /**
     * Backs ToolbarPreferences with the app-private SharedPreferences file toolbar-test and fixes
     * three answers; two instances on the same context share that file, which
     * configKeepsTheToolbarSettings relies on.
     */
    static class MemorySettings extends ToolbarPreferences {
        MemorySettings(Context context) {
            super(context.getSharedPreferences("toolbar-test", Context.MODE_PRIVATE));
        }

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
            return true;
        }
    }

    private FragmentActivity activity;
    private RelativeLayout container;
    private TextView button;
    private RecordingHandler handler;
    private ToolbarConfig config;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before the views are added.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        container = new RelativeLayout(activity);
        View anchor = new View(activity);
        anchor.setId(R.id.toolbar_anchor);
        // the toolbar sits at the bottom, so popups open above it
        RelativeLayout.LayoutParams anchorParams = new RelativeLayout.LayoutParams(400, 40);
        anchorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(anchor, anchorParams);
        button = new TextView(activity);
        container.addView(button);
        activity.setContentView(container);
        // A fresh recorder for each test keeps last() tied to that test's own clicks.
        handler = new RecordingHandler();
        config = new ToolbarConfig.Builder(new MemorySettings(activity)).build();
    }

    /**
     * Idles the main looper first so posted popup work has run, then measures and lays out at a
     * fixed 1080 by 1920 px; RecyclerView binds holders only for rows that have been laid out, so
     * row() depends on this.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1080, 1920);
    }

    /**
     * Fails the test when no popup is open; otherwise the id is looked up only inside the popup,
     * not across the whole container.
     */
    private View popupRow(int id) {
        View popup = container.findViewById(R.id.toolbar_popup);
        assertNotNull("popup shown", popup);
        return popup.findViewById(id);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position with no bound holder, which the
     * assertion turns into a failure naming the row.
     */
    private RecyclerView.ViewHolder row(int listId, int position) {
        layout();
        RecyclerView list = (RecyclerView) popupRow(listId);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder;
    }

    @Test
    public void buttonItemsSendTheirCodes() {
        // ToggleItem takes an ImageView as its trigger, unlike the TextView the other items share.
        ImageView toggle = new ImageView(activity);
        // Each click is checked against the newest recorded message, so every item must send
        // exactly its own code on its click.
        new ResetItem(button, handler, null).onClick(button);
        assertEquals(702, handler.last().what);
        new ExitItem(button, handler, null).onClick(button);
        assertEquals(703, handler.last().what);
        new TouchModeItem(button, handler, null).onClick(button);
        assertEquals(105, handler.last().what);
        new ShowKeyboardItem(button, handler, null).onClick(button);
        assertEquals(108, handler.last().what);
        new ToggleItem(toggle, handler, null).onClick(toggle);
        // ToggleItem alone also carries Boolean.TRUE as obj.
        assertEquals(704, handler.last().what);
        assertEquals(Boolean.TRUE, handler.last().obj);
    }

    @Test
    public void annotationButtonFollowsTheMode() {
        ImageView view = new ImageView(activity);
        AnnotationToolbarItem item = new AnnotationToolbarItem(view, handler, null);
        item.onClick(view);
        assertEquals(102, handler.last().what);
        // After this AnnotationResource value the same click sends 623 instead of 102, so the item
        // acts on the last value it was given.
        item.onValue(new ToolbarResources.AnnotationResource(false, null, 1, 0));
        item.onClick(view);
        assertEquals(623, handler.last().what);
    }

    @Test
    public void controlPopupRowsSendTheirCodes() {
        ControlToolbar item = new ControlToolbar(container, button, handler, null, config,
                new ToolbarModel().getEnableItems(), new ToolbarResources.ValueNotifier<>());
        button.setOnClickListener(item);
        // Opening the popup itself sends 112 before any row is chosen.
        button.performClick();
        assertEquals(112, handler.last().what);
        popupRow(R.id.ctrl_keyboard).performClick();
        assertEquals(203, handler.last().what);
        // Choosing the keyboard row also closes the popup, so the button is clicked again before
        // the next row.
        assertNull(container.findViewById(R.id.toolbar_popup));
        button.performClick();
        popupRow(R.id.request_audio).performClick();
        assertEquals(230, handler.last().what);
    }

    @Test
    public void credentialPopupShowsTheUserAndPicksACredential() {
        List<String> selected = new ArrayList<>();
        // Records each credential id the item selects; login requests are ignored.
        ChannelController channel = new ChannelController() {
            @Override
            public void setLoginRequested(boolean requested) {
            }

            @Override
            public void selectCredential(String id) {
                selected.add(id);
            }
        };
        ToolbarModel model = new ToolbarModel();
        CredentialToolbarItem item = new CredentialToolbarItem(container, button, handler, null, config,
                model.getCredentialItems(), new DefaultToolbarStates.Builder().setMode(2).build(), "PC-1", channel,
                new ToolbarResources.ValueNotifier<>());
        // List order sets the adapter positions: 0 is a, 1 is b.
        item.setCredentials(java.util.Arrays.asList(new ServerBean.Credentials.Item("a", "Admin", true),
                new ServerBean.Credentials.Item("b", "Guest", false)));
        button.setOnClickListener(item);
        button.performClick();
        assertEquals("PC-1", ((TextView) popupRow(R.id.user_name_text)).getText().toString());
        // Position 1 is the second item, so its click must select id b and nothing else.
        row(R.id.credential_list, 1).itemView.performClick();
        assertEquals(Collections.singletonList("b"), selected);
        // the sound row asks the presenter to mute the sound that is playing
        popupRow(R.id.audio_item).performClick();
        assertEquals(619, handler.last().what);
        assertEquals(Boolean.TRUE, handler.last().obj);
        button.performClick();
        popupRow(R.id.mic_item).performClick();
        assertEquals(202, handler.last().what);
        // a hidden state from the model hides its row
        button.performClick();
        // Index 5 of the model's credential items is changed while the popup is already open, and
        // the row turns GONE without reopening, so the popup follows model changes live.
        model.getCredentialItems().set(5, 0);
        assertEquals(View.GONE, popupRow(R.id.view_only_item).getVisibility());
    }

    @Test
    public void frameRateAndQualityRowsSendTheChoice() {
        FpsToolbarItem fps = new FpsToolbarItem(container, button, handler, null, config,
                new ToolbarResources.ValueNotifier<>(), null);
        button.setOnClickListener(fps);
        button.performClick();
        // The check view inside row 2, not the row itself, takes the click; the frame rate sent as
        // obj is 30.
        row(R.id.fps_list, 2).itemView.findViewById(R.id.fps_check).performClick();
        assertEquals(216, handler.last().what);
        assertEquals(30, handler.last().obj);
        button.performClick();

        // The quality panel replaces the frame-rate item as the button's click listener.
        QualityPanel quality = new QualityPanel(container, button, handler, null, config,
                new ToolbarResources.ValueNotifier<>(), null);
        button.setOnClickListener(quality);
        button.performClick();
        // Here the whole row takes the click, unlike the frame-rate check view.
        row(R.id.list_quality, 1).itemView.performClick();
        assertEquals(215, handler.last().what);
        assertEquals(1, handler.last().obj);
    }

    @Test
    public void specialKeysPressAndReleaseTheCombination() {
        // KeyRecorder collects the key events the item sends, in order.
        KeyboardTest.KeyRecorder input = new KeyboardTest.KeyRecorder();
        List<KeyInputEvent> keys = input.keys;
        // The test relies on specialKeyB() handing back the same notifier that was passed to the
        // item here, so the later onValue reaches it.
        StateSources sources = new StateSources();
        SpecialKeysItem item = new SpecialKeysItem(container, button, handler, null, config,
                new ToolbarModel().getSpecialKeys(), input, sources.specialKeyA(), sources.specialKeyB(),
                sources.specialKeyC(), sources.specialKeyD(), sources.specialKeyE(), sources.specialKeyF());
        button.setOnClickListener(item);
        button.performClick();
        popupRow(R.id.key_a).performClick();
        // Row A sends Ctrl, Alt and forward delete.
        int[] codes = {KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_FORWARD_DEL};
        // Six events: three presses in order, then three releases in reverse, so index 5 releases
        // Ctrl, 4 Alt and 3 forward delete; action 0 is KeyEvent.ACTION_DOWN and 1 is ACTION_UP.
        assertEquals(6, keys.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(0, keys.get(i).action);
            assertEquals(codes[i], keys.get(i).keyCode);
            assertEquals(1, keys.get(5 - i).action);
            assertEquals(codes[i], keys.get(5 - i).keyCode);
        }
        // a disabled row can no longer be used
        button.performClick();
        // Disabling B while the popup is open must take effect on the row already shown.
        sources.specialKeyB().onValue(false);
        assertTrue(!popupRow(R.id.key_b).isEnabled());
    }

    @Test
    public void configKeepsTheToolbarSettings() {
        // settings receives the writes; reread is a second object over the same file, so its
        // values prove the writes reached SharedPreferences.
        MemorySettings settings = new MemorySettings(activity);
        ToolbarConfig config = new ToolbarConfig.Builder(settings).setAudioEnabled(true).build();
        // setFlag(false) shows up as isRemoteCursor() false, and setAtTop(false) as
        // isBottomAligned() false on a config rebuilt from reread.
        config.setFlag(false);
        config.setAtTop(false);
        // Touch mode written on the settings after the config was built is read back through the
        // config, so the config reads it from the settings.
        settings.setTouchMode(TouchMode.TRACKPAD_MODE);
        MemorySettings reread = new MemorySettings(activity);
        assertEquals(false, reread.isRemoteCursor());
        assertEquals(false, new ToolbarConfig.Builder(reread).build().isBottomAligned());
        assertEquals(TouchMode.TRACKPAD_MODE, config.getTouchMode());
        assertTrue(config.isAudioEnabled());
        // A position saved through the config's scrollbar store appears in reread's scrollbar
        // widget.
        WidgetPositionStore scrollbar = config.getScrollbarView();
        scrollbar.saveLandscapePosition(new android.graphics.Point(3, 4));
        assertEquals(new android.graphics.Point(3, 4), reread.getScrollbarWidget().getLandscapePosition());
    }
}
