/*
 * Hosts the settings screen. It installs a toolbar with an up arrow, adds the general settings
 * fragment once, and routes back presses to a listener that a fragment can install. While in the
 * foreground it listens for login changes and reapplies the app's proxy on the UI thread when one
 * arrives. User interaction and leaving the app are reported to the application's navigation
 * callbacks.
 */
package com.galsario.remote.rmm.preference;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.galsario.remote.NavigationCallbacks;
import com.galsario.remote.login.LoginClient;
import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.rmm.RmmApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceViewActivity extends AppCompatActivity {
    private final String defaultFragmentTag = "FRAGMENT_GENERAL";
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    public interface BackPressListener {
        void onBack();
    }

    /**
     * Holds at most one listener. When one is set it fully replaces the default back behavior, so
     * its owner must set null to restore that behavior.
     */
    private BackPressListener backPressListener;

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * Held in a field so that onPause removes the same instance onResume added; a fresh lambda
     * would not match it.
     */
    private final LoginClient.Listener loginListener = (account, isMock) -> PreferenceViewActivity.this.onLoginChanged(account, isMock);

    public PreferenceViewActivity() {
    }

    @Override
    public void onBackPressed() {
        if (backPressListener != null) {
            backPressListener.onBack();
        } else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.trace("");

        setContentView(AppResources.MenuRes.b);

        final Toolbar actionBar = this.findViewById(AppResources.IdRes.n0);
        setSupportActionBar(actionBar);

        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
        }

        final Fragment f = getSupportFragmentManager().findFragmentByTag(defaultFragmentTag);
        // After recreation the fragment manager restores the tagged fragment itself, so adding one
        // only when none exists avoids a second copy.
        if (f == null) {
            // Create new fragment and transaction
            final Fragment newFragment = new PreferenceSettingsFragment();

            // Replace whatever is in the fragment_container view with this fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(AppResources.IdRes.L, newFragment, defaultFragmentTag)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so an installed back listener also handles the
                // toolbar arrow.
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.trace("");

        RmmApp app = (RmmApp) getApplicationContext();

        // Paired with onResume, so login changes are only delivered while the activity is in the
        // foreground.
        app.getLoginManager().removeListener(loginListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.trace("");

        RmmApp app = (RmmApp) getApplicationContext();
        app.getLoginManager().addListener(loginListener);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs on every touch, key or trackball event. The callbacks are optional and are skipped
        // when the app has none.
        NavigationCallbacks nc = ((RmmApp) getApplication()).getNavigationCallbacks();
        if (nc != null) {
            nc.onDismiss();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        logger.trace("");

        NavigationCallbacks navigationCallbacks = ((RmmApp) getApplication()).getNavigationCallbacks();
        if (navigationCallbacks != null) {
            // Sent when the user leaves by choice, such as pressing home, and passes this activity
            // to the callbacks.
            navigationCallbacks.onActivityReady(this);
        }
    }

    private void reloadApp() {
        RmmApp app = (RmmApp) getApplicationContext();
        app.applyProxy(this, false);
    }

    private void onLoginChanged(String newAccount, boolean isMock) {
        // The proxy reload is posted to the UI thread whatever thread delivers the change. Both
        // arguments are ignored.
        runOnUiThread(() -> reloadApp());
    }
}
