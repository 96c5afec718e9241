/*
 * Contract between session code and the UI that presents it. It covers lifecycle callbacks,
 * connection progress, toasts, the OSC, PSC, password and proxy input dialogs, error dialogs and
 * reattaching dialogs after recreation.
 */
package app.session.dialog;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.galsario.remote.bean.ServerBean;

public interface SessionDialogView {
    void onSessionClosed();

    void onSessionPaused();

    void onSessionResumed();

    void onSessionReady(long clientSessionId);

    void showProgressDialog(String title, String message, String ok);

    void dismissConnectionProgress();

    /**
     * message comes first, and resId is used only when message is empty and resId is non-zero.
     */
    void showToast(String message, @StringRes int resId);

    void showOscDialog(long clientSessionId, @NonNull ServerBean serverBean, int modelType);

    boolean isServerSupported(@NonNull ServerBean serverBean, int modelType);

    void showInputPasswordDialog(long clientSessionId, int modelType);

    void showPscDialog(long clientSessionId, @NonNull ServerBean serverBean, int modelType);

    void showProxyAuthorizationDialog(long sessionId);

    void showUnavailableDialog(long clientSessionId, String message);

    void showInvalidSessionCodeError(long clientSessionId, String message);

    void showConnectionError(long clientSessionId, String message);

    void showConnectionFailed(long clientSessionId, String message);

    void showLogoutError(String message);

    /**
     * A null bundle means nothing to restore. Otherwise dialogs already present are given their
     * listeners again.
     */
    void restoreDialogs(Bundle savedInstanceState);

    /**
     * Helper method to show a generic failure dialog
     */
    void showFailedDialog(long clientSessionId, String title, String msg);

    /**
     * Helper method to dismiss a dialog fragment
     */
    void dismissDialog(String tag);
}
