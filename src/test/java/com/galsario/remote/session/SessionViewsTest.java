/*
 * Builds the session screen's small views on a bare Activity, with the plain Application set in
 * Config instead of the app's own class, and checks visibility, text and child counts after each
 * action. The log-in overlay is given a ChannelController whose setLoginRequested writes into a
 * one-element array, so the tests can see whether a button asked for a login. The scroll panel
 * test lays out a panel whose content is wider than its place, with the arrow and overlay views as
 * its siblings, and reads their visibility after the layout pass.
 */
package com.galsario.remote.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.rmm.R;
import com.galsario.remote.session.channel.ChannelController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The session screen's small views: the log-in overlay, the status banner and the scrolling
 * panel's end arrows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SessionViewsTest {

    private static Activity activity() {
        // A freshly set-up Activity gives the views a themed context; each test builds its own.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loginOverlayAsksTheHostAndCloses() {
        Activity activity = activity();
        RelativeLayout parent = new RelativeLayout(activity);
        // One-element arrays so the anonymous controller and the lambda can write results the test
        // reads.
        boolean[] requested = {false};
        boolean[] clicked = {false};
        // Only setLoginRequested is observed; selectCredential is left empty.
        AccountLoginView overlay = new AccountLoginView(new ChannelController() {
            @Override
            public void setLoginRequested(boolean value) {
                requested[0] = value;
            }

            @Override
            public void selectCredential(String id) {
            }
        }).setLoginListener(v -> clicked[0] = true);

        // Showing adds the overlay as the only child of the parent and fills in the account text.
        overlay.show(activity, "alice@example.com", parent);
        assertEquals(1, parent.getChildCount());
        TextView account = parent.findViewById(R.id.target_account);
        assertEquals("alice@example.com", account.getText().toString());
        assertEquals(View.VISIBLE, account.getVisibility());

        ((Button) parent.findViewById(R.id.login_button)).performClick();
        // Login calls the listener, asks the controller for a login and removes the overlay.
        assertTrue(clicked[0]);
        assertTrue(requested[0]);
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void loginOverlayCancelOnlyCloses() {
        Activity activity = activity();
        RelativeLayout parent = new RelativeLayout(activity);
        boolean[] requested = {false};
        AccountLoginView overlay = new AccountLoginView(new ChannelController() {
            @Override
            public void setLoginRequested(boolean value) {
                requested[0] = value;
            }

            @Override
            public void selectCredential(String id) {
            }
        });
        // With no account name the account line is hidden as GONE rather than showing empty text.
        overlay.show(activity, null, parent);
        assertEquals(View.GONE, parent.findViewById(R.id.target_account).getVisibility());

        ((Button) parent.findViewById(R.id.cancel_button)).performClick();
        // Cancel removes the overlay just as login does.
        assertEquals(0, parent.getChildCount());
        // But it never asks the controller for a login.
        assertTrue(!requested[0]);
    }

    @Test
    public void bannerShowsTextAndHides() {
        Activity activity = activity();
        RelativeLayout root = new RelativeLayout(activity);
        StatusBanner banner = new StatusBanner();
        // attach puts the banner's TextView in the root as its first child, hidden until text is
        // shown.
        banner.attach(activity, root);
        TextView text = (TextView) root.getChildAt(0);
        assertEquals(View.GONE, text.getVisibility());

        banner.showText("Reconnecting");
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Reconnecting", text.getText().toString());

        // hide uses GONE, so the hidden banner takes no space.
        banner.hide();
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void panelWiderThanItsPlaceShowsTheEndArrow() {
        Activity activity = activity();
        FrameLayout parent = new FrameLayout(activity);
        ScrollPanel panel = new ScrollPanel(activity);
        // Five children 100 pixels wide make 500 pixels of content.
        for (int i = 0; i < 5; i++) {
            panel.addView(new View(activity), new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The panel itself gets 300 pixels, so 200 pixels of content lie past its end.
        parent.addView(panel, new FrameLayout.LayoutParams(300, 100));
        // The panel finds these four views by id among its siblings, so the test adds them to the
        // same parent.
        int[] ids = {R.id.scroll_start_arrow, R.id.scroll_end_arrow, R.id.scroll_start_overlay, R.id.scroll_end_overlay};
        for (int id : ids) {
            View v = new View(activity);
            v.setId(id);
            parent.addView(v);
        }

        // The measure and layout pass is what updates the arrows; before it they keep their
        // default visibility.
        parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 300, 100);

        // At scroll position 0 there is nothing before the start, so the start arrow and its
        // overlay are INVISIBLE.
        assertEquals(View.INVISIBLE, parent.findViewById(R.id.scroll_start_arrow).getVisibility());
        assertEquals(View.INVISIBLE, parent.findViewById(R.id.scroll_start_overlay).getVisibility());
        // Content remains past the end, so the end arrow and its overlay are shown.
        assertEquals(View.VISIBLE, parent.findViewById(R.id.scroll_end_arrow).getVisibility());
        assertEquals(View.VISIBLE, parent.findViewById(R.id.scroll_end_overlay).getVisibility());
    }
}
