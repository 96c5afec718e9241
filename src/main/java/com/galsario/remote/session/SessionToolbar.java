package com.galsario.remote.session;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.galsario.remote.permission.PermissionManager.PermissionResult;

import java.util.Observer;

/**
 * The floating toolbar of the session screen. It observes the session beans (server status and
 * updates, monitors, settings, session info) handed to it as an Observer.
 */
public interface SessionToolbar extends Observer {

    /**
     * Keeps the toolbar above a bottom panel; each token holds its own margin and the toolbar is
     * lifted by their sum.
     */
    void setBottomMargin(int token, int margin);

    void saveState(Bundle outState);

    void restoreState(Bundle savedInstanceState);

    int getHeight();

    void setToggleActivated(boolean activated);

    void onPermissionChanged(@Nullable PermissionResult result);

    void setCompact(boolean compact);

    void onPause();

    void onResume();

    void setOverlayListener(OverlayListener listener);

    /**
     * Collapses the toolbar unless a popup is open. Returns true when the expanded panel was
     * handled.
     */
    boolean updateVisibility();

    void toggle();

    /**
     * Wraps a key listener so the MENU key toggles the toolbar.
     */
    View.OnKeyListener wrapKeyListener(View.OnKeyListener listener);

    interface OverlayListener {
        /**
         * overlay is true when the toolbar covers the remote screen rather than sitting at its
         * top edge.
         */
        void onOverlayChanged(SessionToolbar toolbar, boolean overlay);
    }

    /**
     * Told when the on-screen keyboards change, with the view they are anchored to.
     */
    interface KeyboardListener {
        void onKeyboardsChanged(ViewGroup anchorView);

        void onKeyboardsHidden(ViewGroup anchorView);
    }
}
