/*
 * Turns connection outcomes into UI calls on a SessionDialogView: each callback receives a
 * ConnectResult and uses its session id, message, server bean or option. Several handlers act only
 * when the view is a SessionDialogPresenter, so other view types see no reaction for those
 * outcomes. Many error handlers show a toast from the result message and a matching string
 * resource, then call onSessionResumed. Success, cancel and some errors dismiss the connection
 * progress before doing anything else. A number of callbacks are empty, and those outcomes leave
 * the UI untouched.
 */
package fragment.view;

import androidx.annotation.NonNull;

import app.session.dialog.SessionDialogPresenter;
import app.session.dialog.SessionDialogView;

import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectorView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorViewListener implements ConnectorView {

    public final Logger logger = LoggerFactory.getLogger("ST-Connector");
    /**
     * Target of every callback, fixed at construction; its runtime type decides whether the
     * guarded handlers do anything.
     */
    private final SessionDialogView presenter;

    public ConnectorViewListener(SessionDialogView presenter) {
        this.presenter = presenter;
    }

    /**
     * Prompts for a password in mode 1 only when the view is a SessionDialogPresenter and reports
     * the server as unsupported for check 0. A supported server, or any other view type, leaves
     * the UI unchanged.
     */
    @Override
    public void onSuspendingKind1(@NonNull ConnectResult result) {
        if (presenter instanceof SessionDialogPresenter
                && !presenter.isServerSupported(result.serverBean, 0)) {
            presenter.showInputPasswordDialog(result.sessionId, 1);
        }

    }

    /**
     * Same pattern as codes 100 and 102 and kind 14: a toast from the message and the general
     * error string, then onSessionResumed.
     */
    @Override
    public void onErrorCode2(@NonNull ConnectResult result) {
        presenter.showToast(result.message, AppResources.StringRes.connectErrorGeneral);
        presenter.onSessionResumed();
    }

    /**
     * result.option may be null here, in which case the codec name is null too. The first and
     * third arguments are always null.
     */
    @Override
    public void onRunning(@NonNull ConnectResult result) {
        SessionConfig option = result.option;
        String codecName = (option != null) ? option.codecName : null;
        presenter.showProgressDialog(null, codecName, null);
    }

    @Override
    public void onErrorCode201(@NonNull ConnectResult result) {
        presenter.showToast(result.message, AppResources.StringRes.connectError201);
        presenter.onSessionResumed();
    }

    /**
     * No reaction to this outcome. Codes 7, 103, 203, 204, 205 and 206, and suspending kinds 8 to
     * 12 and 15, are likewise empty.
     */
    @Override
    public void onErrorCode105(@NonNull ConnectResult result) {

    }

    @Override
    public void onSuspendingKind10(@NonNull ConnectResult result) {

    }

    @Override
    public void onErrorCode205(@NonNull ConnectResult result) {

    }

    /**
     * The server check here uses 1, where kind 1 uses 0. The dialog mode comes from
     * result.option.dynamicRes: true gives 3 and false gives -1.
     */
    @Override
    public void onSuspendingKind2(@NonNull ConnectResult result) {
        if (presenter instanceof SessionDialogPresenter
                && !presenter.isServerSupported(result.serverBean, 1)) {
            presenter.showOscDialog(result.sessionId, result.serverBean, result.option.dynamicRes ? 3 : -1);
        }
    }

    @Override
    public void onErrorCode203(@NonNull ConnectResult result) {

    }

    /**
     * Kinds 7 and 6 open the same dialog with fixed modes 5 and 4 respectively, without any
     * server-support check.
     */
    @Override
    public void onSuspendingKind7(@NonNull ConnectResult result) {
        if (presenter instanceof SessionDialogPresenter)
            presenter.showOscDialog(result.sessionId, result.serverBean, 5);
    }

    /**
     * Unlike codes 201 and 401, the toast and the resume happen only for a SessionDialogPresenter;
     * other views receive nothing.
     */
    @Override
    public void onErrorCode5(@NonNull ConnectResult result) {
        if (presenter instanceof SessionDialogPresenter) {
            presenter.showToast(result.message, AppResources.StringRes.connectError5);
            presenter.onSessionResumed();
        }

    }

    /**
     * Opens the Psc dialog rather than the Osc one, in mode 1, for presenters only.
     */
    @Override
    public void onSuspendingKind4(@NonNull ConnectResult result) {
        if (presenter instanceof SessionDialogPresenter)
            presenter.showPscDialog(result.sessionId, result.serverBean, 1);
    }

    /**
     * Dismisses progress first, then reports the message as a logout error; no resume call
     * follows.
     */
    @Override
    public void onErrorCode104(@NonNull ConnectResult result) {
        presenter.dismissConnectionProgress();
        presenter.showLogoutError(result.message);
    }

    /**
     * The order is: dismiss progress, announce the ready session by id, then call onSessionPaused.
     * onCancelled also ends with the pause call, after onSessionClosed.
     */
    @Override
    public void onSuccess(@NonNull ConnectResult result) {
        presenter.dismissConnectionProgress();
        presenter.onSessionReady(result.sessionId);
        presenter.onSessionPaused();
    }

    @Override
    public void onErrorCode102(@NonNull ConnectResult result) {
        presenter.showToast(result.message, AppResources.StringRes.connectErrorGeneral);
        presenter.onSessionResumed();
    }

    @Override
    public void onErrorCode7(@NonNull ConnectResult result) {

    }

    @Override
    public void onSuspendingKind6(@NonNull ConnectResult result) {
        if (presenter instanceof SessionDialogPresenter)
            presenter.showOscDialog(result.sessionId, result.serverBean, 4);
    }

    @Override
    public void onSuspendingKind8(@NonNull ConnectResult result) {

    }

    @Override
    public void onSuspendingKind5(@NonNull ConnectResult result) {
        if (presenter instanceof SessionDialogPresenter)
            presenter.showInputPasswordDialog(result.sessionId, 2);
    }

    /**
     * Shows the unavailable dialog without dismissing progress, unlike codes 104, 106 and 300.
     */
    @Override
    public void onErrorCode200(@NonNull ConnectResult result) {
        presenter.showUnavailableDialog(result.sessionId, result.message);
    }

    @Override
    public void onSuspendingKind12(@NonNull ConnectResult result) {

    }

    @Override
    public void onErrorCode401(@NonNull ConnectResult result) {
        presenter.showToast(result.message, AppResources.StringRes.connectError401);
        presenter.onSessionResumed();
    }

    @Override
    public void onErrorCode103(@NonNull ConnectResult result) {

    }

    @Override
    public void onErrorCode106(@NonNull ConnectResult result) {
        presenter.dismissConnectionProgress();
        presenter.showConnectionFailed(result.sessionId, result.message);
    }

    @Override
    public void onErrorCode300(@NonNull ConnectResult result) {
        presenter.dismissConnectionProgress();
        presenter.showProxyAuthorizationDialog(result.sessionId);
    }

    /**
     * Reports an invalid session code for presenters only; nothing is dismissed or resumed.
     */
    @Override
    public void onErrorCode101(@NonNull ConnectResult result) {
        if (presenter instanceof SessionDialogPresenter)
            presenter.showInvalidSessionCodeError(result.sessionId, result.message);
    }

    @Override
    public void onSuspendingKind15(@NonNull ConnectResult result) {

    }

    @Override
    public void onCancelled(@NonNull ConnectResult result) {
        presenter.dismissConnectionProgress();
        presenter.onSessionClosed();
        presenter.onSessionPaused();
    }

    @Override
    public void onErrorCode206(@NonNull ConnectResult result) {

    }

    /**
     * Shows the error with the session id and message, and leaves the progress as it is.
     */
    @Override
    public void onErrorCode3(@NonNull ConnectResult result) {
        presenter.showConnectionError(result.sessionId, result.message);
    }

    @Override
    public void onErrorCode100(@NonNull ConnectResult result) {
        presenter.showToast(result.message, AppResources.StringRes.connectErrorGeneral);
        presenter.onSessionResumed();
    }

    /**
     * dynamicRes true gives mode 2 and false gives mode 1; unlike kind 2, there is no server
     * check.
     */
    @Override
    public void onSuspendingKind3(@NonNull ConnectResult result) {
        if (presenter instanceof SessionDialogPresenter)
            presenter.showOscDialog(result.sessionId, result.serverBean, result.option.dynamicRes ? 2 : 1);
    }

    /**
     * Same presenter-only toast-and-resume pattern as code 5, with its own string.
     */
    @Override
    public void onErrorCode4(@NonNull ConnectResult result) {
        if (presenter instanceof SessionDialogPresenter) {
            presenter.showToast(result.message, AppResources.StringRes.connectError4);
            presenter.onSessionResumed();
        }
    }

    @Override
    public void onSuspendingKind11(@NonNull ConnectResult result) {

    }

    @Override
    public void onErrorCode204(@NonNull ConnectResult result) {

    }

    @Override
    public void onSuspendingKind9(@NonNull ConnectResult result) {

    }

    /**
     * Handled like a general connection error: a toast with the general string, then resume.
     */
    @Override
    public void onSuspendingKind14(@NonNull ConnectResult result) {
        presenter.showToast(result.message, AppResources.StringRes.connectErrorGeneral);
        presenter.onSessionResumed();
    }
}
