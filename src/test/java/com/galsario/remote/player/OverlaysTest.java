/*
 * Robolectric tests that add each session overlay to a plain FragmentActivity's content frame, or
 * attach the recording timer to a container, and then read the inflated views to check texts,
 * visibility, layout order and click wiring. Each test builds its own activity through
 * startActivity. Fragments are committed with commitNow, so their views exist before the
 * assertions run. The timer test moves the main looper's clock forward instead of sleeping.
 */
package com.galsario.remote.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsario.remote.player.fragment.FreezeFragment;
import com.galsario.remote.player.fragment.WaitRemoteUserAccessDialog;
import com.galsario.remote.rmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The session overlays open over the activity's content as the session view adds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OverlaysTest {

    /**
     * setup runs the activity through create, start and resume first, so the AppCompat theme set
     * afterwards applies only to views inflated later, such as the overlays the tests add.
     */
    private FragmentActivity startActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        return activity;
    }

    @Test
    public void waitForRemoteUserScreenShowsItsTexts() {
        FragmentActivity activity = startActivity();
        // The title is given as a plain string and the body and message as string resources; the
        // assertions below expect the title shown as "Waiting for PC-1" and the resources resolved
        // to "Ping" and "FPS".
        WaitRemoteUserAccessDialog dialog = new WaitRemoteUserAccessDialog.WaitRemoteUserAccessArgs()
                .withTitle("PC-1")
                .withBody(R.string.performance_ping)
                .withMessage(R.string.performance_fps)
                .withTextColor(android.R.color.black)
                .withImage(android.R.drawable.ic_dialog_info)
                .build();
        // A one-element array lets the lambda record the click, because a lambda can only capture
        // effectively final locals.
        boolean[] clicked = {false};
        dialog.setButtonListener(v -> clicked[0] = true);
        // commitNow adds the fragment synchronously, so requireView below finds a created view
        // instead of throwing.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, dialog, WaitRemoteUserAccessDialog.FRAGMENT_TAG).commitNow();

        View root = dialog.requireView();
        assertEquals("Waiting for PC-1", ((TextView) root.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Ping", ((TextView) root.findViewById(R.id.bodyText)).getText().toString());
        assertEquals("FPS", ((TextView) root.findViewById(R.id.messageText)).getText().toString());
        // clicked becomes true only if the dialog wired the listener set above to its action
        // button.
        root.findViewById(R.id.actionButton).performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void freezeCardShowsSpinnerWithoutImage() {
        FragmentActivity activity = startActivity();
        // Built with a title and no image, the card is expected to show the spinner and hide both
        // the icon and the action button.
        Fragment card = new FreezeFragment.FreezeFragmentBuilder()
                .withTitle(R.string.connection_type_relay)
                .build();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, card, FreezeFragment.FRAGMENT_TAG).commitNow();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FreezeFragment.FRAGMENT_TAG));
        View root = card.requireView();
        assertEquals("Relay", ((TextView) root.findViewById(R.id.nameText)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.iconImage).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.actionButton).getVisibility());
        // Running the queued main-looper work lets layout happen; the position check below needs
        // real bounds, and getBottom() > 0 guards against comparing zero-sized views.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TextView name = root.findViewById(R.id.nameText);
        // The spinner's top must be at or below the name's bottom, so the title is laid out above
        // the spinner.
        assertTrue(name.getBottom() > 0 && root.findViewById(R.id.progressBar).getTop() >= name.getBottom());
        // 0xFFFFFFFF is opaque white in ARGB.
        assertEquals(0xFFFFFFFF, name.getCurrentTextColor());
    }

    @Test
    public void recordingTimerCountsSeconds() {
        FragmentActivity activity = startActivity();
        // A fresh FrameLayout becomes the content view, so the timer's view is its only child and
        // the child count can be checked after hide.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        RecordingTimerUpdater timer = new RecordingTimerUpdater();
        // show gets a null and a 0 as its last two arguments; the label is then expected to count
        // up from zero.
        timer.show(activity, container, null, 0);
        // idleFor moves the looper clock 3.5 s ahead and runs the callbacks due in that time; 3
        // whole seconds have passed, so the label should read 00:00:03 as hours:minutes:seconds.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        TextView label = container.findViewById(R.id.recordingTime);
        assertEquals("00:00:03", label.getText().toString());
        // hide must remove the timer's view from the container, which leaves zero children.
        timer.hide();
        assertEquals(0, container.getChildCount());
    }
}
