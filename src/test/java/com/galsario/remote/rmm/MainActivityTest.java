/*
 * Checks how MainActivity reacts to launch links. Links without a code, or with an unlisted code,
 * show the content view whose button finishes the activity, and no request reaches the cloud. An
 * accepted code hides that content and sends a verify request carrying the code. Each test gets a
 * fresh cloud on a free port whose address is stored before the activity opens, and tearDown stops
 * it and resets the proxy settings.
 */
package com.galsario.remote.rmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final CloudStub cloud;

    public MainActivityTest() throws Exception {
        cloud = new CloudStub();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; pointAppAt then takes the actual address from
        // the cloud.
        cloud.start(0);
        LaunchTestSupport.pointAppAt(cloud);
    }

    @After
    public void tearDown() {
        cloud.stop();
        LaunchTestSupport.resetNetworkSettings();
    }

    @Test
    public void refusedLinksShowTheMessageWhoseButtonQuits() {
        String[] links = {
                "galsario-rmm://launch?token=pc-office-1",
                "galsario-rmm://launch?code=NOT-ON-THE-LIST&token=pc-office-1",
        };
        // Each link gets its own activity, and the link is the assertion message, so a failure
        // names the link that broke.
        for (String link : links) {
            MainActivity activity = LaunchTestSupport.open(link);
            assertEquals(link, View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
            activity.findViewById(R.id.button).performClick();
            // Runs the work queued by the click before checking that the activity is finishing.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(link, activity.isFinishing());
        }
        // Neither link may cause any request to the cloud.
        assertTrue(cloud.getReceived().isEmpty());
    }

    @Test
    public void allowedLinkStartsSignIn() throws Exception {
        MainActivity activity = LaunchTestSupport.open(
                "galsario-rmm://launch?code=" + LaunchTestSupport.ACCEPTED + "&token=pc-office-1");
        assertEquals(View.GONE, activity.findViewById(R.id.content).getVisibility());
        // Waits until a request to a path ending in user/verify carries the accepted code in its
        // body.
        LaunchTestSupport.runUntil(() -> cloud.getReceived().stream().anyMatch(
                r -> r.path.endsWith("user/verify") && r.body.contains(LaunchTestSupport.ACCEPTED)));
        // the sign-in ends here, not in the next test (its answer would open a screen there)
        LaunchTestSupport.runUntil(() -> LaunchTestSupport.nextStarted() != null);
    }
}
