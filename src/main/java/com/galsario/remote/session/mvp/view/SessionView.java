/*
 * Lists the calls the session presenter makes on the screen: adding and removing session views,
 * toggling system UI, opening the quit, confirm, retry, picker and access dialogs, and showing
 * toasts and messages. It also reports session, network, mute, keyboard, layout and other state
 * changes. Most dialog methods take the click listener that will handle the user's answer, so the
 * presenter decides what each button does. SessionViewCallback hands such listeners to the view
 * when it asks.
 */
package com.galsario.remote.session.mvp.view;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.SessionEof;

/**
 * The session screen as the session presenter drives it; SessionFragment implements it.
 */
public interface SessionView {

    /**
     * Listeners the view takes from the presenter, also when it re-links dialogs that survived a
     * re-creation (applyViewState).
     */
    interface SessionViewCallback {
        View.OnClickListener getFreezeListener();

        DialogInterface.OnClickListener getQuitListener();

        DialogInterface.OnClickListener createDismissListener();

        DialogInterface.OnClickListener createCancelListener();

        DialogInterface.OnClickListener createConfirmListener();
    }

    void applyViewState(SessionViewCallback callback);

    void onSessionAdded(long sessionId, String message);

    /**
     * sessionEof is marked non-null, so implementations read it without a check; the session id
     * and message come in the same call.
     */
    void onSessionLost(long sessionId, String message, @NonNull SessionEof sessionEof);

    void onSessionClosed(long sessionId);

    void onServerChanged(ServerBean newServer, long newSessionId);

    void addSessionView(View view);

    void removeSessionViewSafe(View view);

    void setSessionMargin(int gravity, int margin);

    void hideSystemUi(View view);

    void showSystemUi(View view);

    /**
     * The listener passed here handles the dialog's buttons; dismissQuitDialog closes the dialog
     * from the presenter's side.
     */
    void showQuitDialog(DialogInterface.OnClickListener listener);

    void dismissQuitDialog();

    void showConfirmDialog(DialogInterface.OnClickListener listener);

    void showRetryDialog(DialogInterface.OnClickListener listener);

    void showControlTip(String message);

    void showToast(String message);

    void showMessage(String title, String content);

    void showAlert(int titleId, int messageId);

    void showPermissionDenied(int requestCode);

    void showFrozenNotice(String token, View.OnClickListener buttonListener);

    void showRemoteUserAccess(View.OnClickListener buttonListener, int acquireType);

    /**
     * Takes the same listener and acquire type as showRemoteUserAccess, plus the user being waited
     * on; dismissWaitUserAccessDialog closes it.
     */
    void showWaitRemoteUserAccess(View.OnClickListener buttonListener, int acquireType, String user);

    void dismissWaitUserAccessDialog();

    void showOscDialog(BundleParams option);

    /**
     * type is a boxed Integer, so unlike the int parameters elsewhere here it can be passed null.
     */
    void setOscType(Integer type);

    void showPerformanceStatus(int displayMode, BaseSession session);

    void showMonitorPicker(DialogInterface.OnClickListener listener);

    void showChatPicker(DialogInterface.OnClickListener listener);

    void showSharePicker(DialogInterface.OnClickListener listener);

    void showSessionOptions(DialogInterface.OnClickListener listener);

    void showShareDialog(int type, int mode);

    void showChat();

    void onFlagChanged(boolean fullscreen);

    void onNetworkStateChanged(int networkState);

    void onMessage(String message);

    void onTouchLockChanged(boolean isTouchLocked);

    void onMuteChanged(boolean mutedState);

    void onKeyboardChanged(boolean newState);

    void onLayoutChanged(boolean orientation);

    void onFullscreenChanged(boolean fullscreen);

    void onStatusChanged(int status);

    void onConfirmChanged(boolean confirmStatus, DialogInterface.OnClickListener listener);

    void onDialogClosed(DialogInterface.OnClickListener listener);

    void onBandwidthChanged(boolean discount, long bandwidthUp, long bandwidthDown);

    void onFrameStateChanged(boolean needFrame, int resolution);

    void onCancelableChanged(DialogInterface.OnClickListener listener);

    void onRefresh();
}
