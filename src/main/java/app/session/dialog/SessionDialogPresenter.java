/*
 * Turns session events into dialogs and toasts on the support FragmentManager reached through
 * host.getFragment(), so callers pass only ids, messages and modes. Each show method returns
 * quietly when host.getFragment() is null. Most then look their dialog up by a fixed tag and
 * either update the one found or create, wire and show a new one, so these methods never add a
 * second dialog under the same tag. Dialogs get the shared SessionListener through setters, and
 * restoreDialogs sets it again on dialogs the FragmentManager recreated from saved state. Error
 * entry points close the connection progress dialog before showing their failure dialog.
 */
package app.session.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.rmm.dialog.ActionDialogFragment;
import com.galsario.remote.rmm.dialog.InputOscDialog;
import com.galsario.remote.rmm.dialog.InputPscDialog;
import com.galsario.remote.rmm.dialog.PasswordDialog;
import com.galsario.remote.rmm.dialog.ProgressDialogFragment;
import com.galsario.remote.rmm.dialog.ProxyAuthorizationDialog;
import com.galsario.remote.rmm.session.SessionListener;

import fragment.view.HasFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper util for Session to show error dialogs
 */
public class SessionDialogPresenter implements SessionDialogView {
    /**
     * Logger shared by all methods; most of them trace entry with an empty message.
     */
    public final Logger log = LoggerFactory.getLogger("ST-View");
    /**
     * Tags name dialogs in the FragmentManager, and restoreDialogs finds them by the same strings,
     * so the show and restore paths must agree on each tag.
     */
    public static final String failedDialogWithLogoutTag = "FailedDialogWithLogoutTag";

    /**
     * Kept apart from failedDialogTag so an invalid-code dialog and a generic failure dialog can
     * be shown at the same time.
     */
    public static final String invalidSessionCodeDialogTag = "INVALID_SESSION_CODE_DIALOG_TAG";

    public static final String failedDialogTag = "DIALOG_FAILED_TAG";

    /**
     * Source of the FragmentManager, string resources and Toast context. getFragment() may return
     * null, which the show methods check before any UI work.
     */
    @NonNull
    private final HasFragment host;
    /**
     * Handed to every dialog created or restored here so that actions in those dialogs reach the
     * session. The proxy dialog is given session.getErrorDialog() instead.
     */
    private final SessionListener session;

    public SessionDialogPresenter(@NonNull HasFragment host, SessionListener session) {
        this.host = host;
        this.session = session;
    }

    @Override
    public void onSessionClosed() {

    }

    @Override
    public void onSessionPaused() {

    }

    @Override
    public void onSessionResumed() {

    }

    @Override
    public void onSessionReady(long clientSessionId) {

    }

    @Override
    public void showProgressDialog(String title, String message, String ok) {
        if (host.getFragment() == null) {
            return;
        }
        FragmentManager fm = host.getFragment().getSupportFragmentManager();
        // If a progress dialog is already present, only its message is replaced. Its title and
        // button text stay as first shown.
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG");
        if (fragment != null) {
            ((ProgressDialogFragment)fragment).setMessage(message!=null?message:host.getFragment().getString(AppResources.StringRes.progressMessage));
        } else {
            // Null arguments fall back: the title to an empty string, and the message and button
            // text to string resources.
            fragment = (DialogFragment) ProgressDialogFragment.newInstance(new ProgressDialogFragment.ProgressDialogData.ProgressDialogDataBuilder()
                    .setTitle(title != null ? title : "")
                    .setMessage(message != null ? message : host.getFragment().getString(AppResources.StringRes.progressMessage))
                    .setButtonText(ok != null ? ok : host.getFragment().getString(app.resource.AppResources.StringRes.progressButtonText))
                    .build());
            // With cancelable off, the back key and outside touches do not close it, so
            // dismissConnectionProgress is the way this class closes it.
            fragment.setCancelable(false);
            ((ProgressDialogFragment)fragment).setSessionListener(session);
            // show can throw, for example once the host has saved its state. The exception is only
            // logged and no dialog appears.
            try {
                fragment.show(fm, "DIALOG_CONNECTION_PROGRESS_TAG");
                // Commits the show at once so that an immediate second call finds the dialog by
                // tag instead of adding a duplicate.
                fm.executePendingTransactions();
            } catch (Exception e) {
                log.error("showProgressDialog exception:\n", e);
            }
        }
    }

    @Override
    public void dismissConnectionProgress() {
        log.trace("");
        // Does nothing when no progress dialog exists.
        dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");
    }

    @Override
    public void showToast(String message, @StringRes int resId) {
        log.trace("");
        if (host.getFragment() == null) {
            return;
        }

        // The resource is used only when message is null or empty and resId is non-zero. If the
        // lookup throws, the toast shows the original message. With message "" and resId 0, the
        // toast text is "".
        if (TextUtils.isEmpty(message)) {
            if (resId != 0) {
                try {
                    message = host.getFragment().getString(resId);
                } catch (Exception e) {
                    log.error("get string error : \n", e);
                }
            }
        }
        Toast.makeText(host.getFragment(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showOscDialog(long clientSessionId, @NonNull ServerBean serverBean, int modelType) {
        if (host.getFragment() == null) {
            return;
        }
        FragmentManager fm = host.getFragment().getSupportFragmentManager();
        DialogFragment oscDialog = (DialogFragment) fm.findFragmentByTag("InputOscDialog");
        // An OSC dialog already present is left untouched, so a repeated request does not replace
        // its arguments or any input in progress.
        if (oscDialog != null) {
            // already handling osc
        } else {
            // Session id, mode and server travel in the dialog arguments, and cancelable is set
            // there too. The listener is set by setter afterwards.
            DialogFragment fragment = InputOscDialog.newInstance(
                    new InputOscDialog.OscDialogArgs()
                            .setHideCheckbox(true)
                            .setCancelable(false)
                            .setSessionId(clientSessionId)
                            .setMode(modelType)
                            .setServer(serverBean)
            );
            ((InputOscDialog) fragment).setSession(session);
            try {
                fragment.show(fm, "InputOscDialog");
                fm.executePendingTransactions();
            } catch (Exception e) {
                log.error("showOscDialog exception:\n", e);
            }
        }
    }

    @Override
    public boolean isServerSupported(@NonNull ServerBean serverBean, int modelType) {
        return false;
    }

    @Override
    public void showInputPasswordDialog(long clientSessionId, int modelType) {
        log.trace("");
        if (host.getFragment() == null) {
            return;
        }
        FragmentManager fm = host.getFragment().getSupportFragmentManager();
        DialogFragment pwdFragment = (DialogFragment) fm.findFragmentByTag("InputPasswordDialog");
        // An existing password dialog is kept as is, and no fields are updated.
        if (pwdFragment != null) {
            // already handling pwd
        } else {
            // Unlike the OSC and PSC dialogs, no server is passed, only mode and session id.
            DialogFragment fragment = (DialogFragment) PasswordDialog.newInstance(new PasswordDialog.PasswordDialogArgs.PasswordDialogArgsBuilder()
                            .setMode(modelType)
                            .setSessionId(clientSessionId)
                            .setHideCheckbox(true)
                            .build()
            );
            fragment.setCancelable(false);
            ((PasswordDialog) fragment).setSession(session);
            try {
                fragment.show(fm, "InputPasswordDialog");
                fm.executePendingTransactions();
            } catch (Exception e) {
                log.error("showInputPwdDialog exception:\n", e);
            }
        }
    }

    @Override
    public void showPscDialog(long clientSessionId, @NonNull ServerBean serverBean, int modelType) {
        log.trace("");
        if (host.getFragment() == null) {
            return;
        }
        FragmentManager fm = host.getFragment().getSupportFragmentManager();
        DialogFragment pscFragment = (DialogFragment) fm.findFragmentByTag("InputPscDialog");
        if (pscFragment != null) {
            // already handling psc
        } else {
            // clientSessionId is passed as the device id of the PSC dialog.
            DialogFragment fragment = (DialogFragment) InputPscDialog.newInstance(new InputPscDialog.InputPscArgs.InputPscArgsBuilder()
                    .setDeviceId(clientSessionId)
                    .setMode(modelType)
                    .setServer(serverBean)
                    .build());
            fragment.setCancelable(false);
            ((InputPscDialog) fragment).setSession(session);
            try {
                fragment.show(fm, "InputPscDialog");
                fm.executePendingTransactions();
            } catch (Exception e) {
                log.error("showPscDialog exception:\n", e);
            }
        }
    }

    @Override
    public void showProxyAuthorizationDialog(long sessionId) {
        log.trace("");
        if (host.getFragment() == null) {
            return;
        }
        // The FragmentManager lookup also sits inside the try, so a failure there is logged just
        // like a failing show.
        try {
            FragmentManager fm = host.getFragment().getSupportFragmentManager();
            DialogFragment proxyDialog = (DialogFragment)fm.findFragmentByTag("SessionProxyAuthorizationDialogFragment");
            if (proxyDialog != null) {
                // already handling password authorization
            } else {
                // This dialog reports to session.getErrorDialog() rather than to session.
                // restoreDialogs sets the same listener.
                DialogFragment fragment = (DialogFragment) ProxyAuthorizationDialog.newInstance(
                        new ProxyAuthorizationDialog.ProxyAuthArgs.ProxyAuthArgsBuilder()
                        .setId(sessionId)
                        .build()
                );
                ((ProxyAuthorizationDialog)fragment).setListener(session.getErrorDialog());
                fragment.show(fm, "SessionProxyAuthorizationDialogFragment");
                fm.executePendingTransactions();
            }
        } catch (Exception e) {
            log.error("Show ProxyDialog exception:\n", e);
        }
    }

    @Override
    public void showUnavailableDialog(long clientSessionId, String message) {
        log.trace("");
        if (host.getFragment() == null) {
            return;
        }
        String title = host.getFragment().getString(app.resource.AppResources.StringRes.unavailableTitle);
        // This default is a format resource filled with a fixed address, and it is used only when
        // message is null or empty.
        String defMsg =  String.format(host.getFragment().getResources().getString(app.resource.AppResources.StringRes.unavailableMessageFormat),"http://www.vendor.example");
        if (TextUtils.isEmpty(message)) {
            message = defMsg;
        }
        // The progress dialog is closed first so a failed attempt does not leave it open next to
        // the error.
        dismissConnectionProgress();
        // Shares failedDialogTag with the connection errors, so a later error rewrites this
        // dialog's title and message instead of stacking.
        showFailedDialog(clientSessionId, title, message);
    }

    @Override
    public void showInvalidSessionCodeError(long clientSessionId, String message) {
        log.trace("");
        if (host.getFragment() == null) {
            return;
        }
        String title = host.getFragment().getString(AppResources.StringRes.invalidSessionCodeTitle);
        if (TextUtils.isEmpty(message)) {
            message = host.getFragment().getString(AppResources.StringRes.invalidSessionCodeMessage);
        }
        dismissConnectionProgress();
        // Goes to its own tag, so it does not overwrite a generic failure dialog.
        showInvalidSessionCodeDialog(clientSessionId, title, message);
    }

    @Override
    public void showConnectionError(long clientSessionId, String message) {
        log.trace("");
        if (host.getFragment() == null) {
            return;
        }
        String title = host.getFragment().getString(AppResources.StringRes.connectionErrorTitle);
        if (TextUtils.isEmpty(message)) {
            message = host.getFragment().getString(AppResources.StringRes.connectionErrorMessage);
        }
        dismissConnectionProgress();
        showFailedDialog(clientSessionId, title, message);
    }

    @Override
    public void showConnectionFailed(long clientSessionId, String message) {
        log.trace("");
        if (host.getFragment() == null) {
            return;
        }
        // Unlike the other error entry points, message gets no default and is passed on exactly as
        // given.
        String title = host.getFragment().getString(AppResources.StringRes.connectionFailedTitle);
        dismissConnectionProgress();
        showFailedDialog(clientSessionId, title, message);
    }

    @Override
    public void showLogoutError(String message) {
        log.trace("");
        if (host.getFragment() == null) {
            return;
        }
        String title = host.getFragment().getString(AppResources.StringRes.logoutErrorTitle);
        String defMsg = host.getFragment().getString(AppResources.StringRes.logoutErrorMessage);
        if (TextUtils.isEmpty(message)) {
            message = defMsg;
        }
        // Logout errors leave the progress dialog alone and use action type 110 rather than the
        // 105 of the other failure dialogs.
        showFailedDialogWithLogout(title, message);
    }

    @Override
    public void restoreDialogs(Bundle savedInstanceState) {
        log.trace("");
        // A null bundle means nothing was saved, so no recreated dialogs exist to wire.
        if (savedInstanceState == null) {
            return;
        }
        // Each tag used by the show methods is checked in turn. Each fragment found gets its
        // listener again, because a recreated instance lacks what was set through setters on the
        // old one.
        FragmentManager fm = host.getFragment().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("SessionProxyAuthorizationDialogFragment");
        if (fragment != null) {
            ((ProxyAuthorizationDialog)fragment).setListener(session.getErrorDialog());
        }
        // Action types must match those used at creation: 110 for the logout dialog, and 105 for
        // the failed and invalid-code dialogs.
        fragment = fm.findFragmentByTag(failedDialogWithLogoutTag);
        if (fragment != null) {
            ((ActionDialogFragment)fragment).setSessionListener(session);
            ((ActionDialogFragment)fragment).setActionType(110);
        }
        fragment = fm.findFragmentByTag(failedDialogTag);
        if (fragment != null) {
            ((ActionDialogFragment)fragment).setSessionListener(session);
            ((ActionDialogFragment)fragment).setActionType(105);
        }
        fragment = fm.findFragmentByTag("InputOscDialog");
        if (fragment != null) {
            ((InputOscDialog) fragment).setSession(session);
        }
        fragment = fm.findFragmentByTag(invalidSessionCodeDialogTag);
        if (fragment != null) {
            ((ActionDialogFragment)fragment).setSessionListener(session);
            ((ActionDialogFragment)fragment).setActionType(105);
        }
        fragment = fm.findFragmentByTag("InputPscDialog");
        if (fragment != null) {
            ((InputPscDialog) fragment).setSession(session);
        }
        fragment = fm.findFragmentByTag("InputPasswordDialog");
        if (fragment != null) {
            ((PasswordDialog) fragment).setSession(session);
        }
        // The progress dialog only needs its listener. Its text is not touched here.
        fragment = fm.findFragmentByTag("DIALOG_CONNECTION_PROGRESS_TAG");
        if (fragment != null) {
            ((ProgressDialogFragment)fragment).setSessionListener(session);
        }
    }

    /**
     * Helper method to show a generic failure dialog
     */
    @Override
    public void showFailedDialog(long clientSessionId, String title, String message) {
        log.trace("");
        if (host.getFragment() == null) {
            return;
        }
        FragmentManager fm = host.getFragment().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(failedDialogTag);
        // An existing failure dialog is updated in place. Only title and message change, while the
        // invalid-code and logout variants also set the listener and action type again.
        if (dialog != null) {
            ((ActionDialogFragment)dialog).setTitle(title);
            ((ActionDialogFragment)dialog).updateMessage(message);
        } else {
            dialog = (DialogFragment) ActionDialogFragment.newInstance(
                    new ActionDialogFragment.ActionDialogData.ActionDialogDataBuilder()
                            .setTitle(title)
                            .setMessage(message)
                            .setActionType(105)
                            .build()
            );
            // Not cancelable, so back and outside touches leave the error visible.
            dialog.setCancelable(false);
            ((ActionDialogFragment)dialog).setSessionListener(session);
            try {
                dialog.show(fm, failedDialogTag);
                // Commits at once so the next error finds this dialog by tag and updates it.
                fm.executePendingTransactions();
            } catch (Exception e) {
                log.error("showFailedDialog exception:\n", e);
            }
        }
    }

    public void showInvalidSessionCodeDialog(long clientSessionId, String title, String message) {
        if (host.getFragment() == null) {
            return;
        }
        FragmentManager fm = host.getFragment().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(invalidSessionCodeDialogTag);
        // Reuse also sets the listener and action type 105 again, so the dialog is fully wired
        // even if it was found before restoreDialogs ran.
        if (dialog != null) {
            ((ActionDialogFragment)dialog).setTitle(title);
            ((ActionDialogFragment)dialog).updateMessage(message);
            ((ActionDialogFragment)dialog).setSessionListener(session);
            ((ActionDialogFragment)dialog).setActionType(105);
        } else {
            dialog = (DialogFragment) ActionDialogFragment.newInstance(
                    new ActionDialogFragment.ActionDialogData.ActionDialogDataBuilder()
                            .setTitle(title)
                            .setMessage(message)
                            .setActionType(105)
                            .build()
            );
            dialog.setCancelable(false);
            ((ActionDialogFragment)dialog).setSessionListener(session);
            try {
                dialog.show(fm, invalidSessionCodeDialogTag);
                fm.executePendingTransactions();
            } catch (Exception e) {
                log.error("showInvalidSessionCodeDialog exception:\n", e);
            }
        }
    }

    /**
     * Helper method to dismiss a dialog fragment
     */
    @Override
    public void dismissDialog(String tag) {
        // host.getFragment() is used without a null check. A null host, a wrong fragment type or a
        // failing dismiss ends in the catch and is only logged.
        try {
            FragmentManager fm = host.getFragment().getSupportFragmentManager();
            DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);
            if (fragment != null) {
                // dismiss() commits asynchronously, so findFragmentByTag may still return this
                // dialog right after the call.
                fragment.dismiss();
            }
        } catch (Exception e) {
            log.error("dismissDialog exception:\n", e);
        }
    }

    /**
     * Helper method to show a logout failure dialog
     */
    private void showFailedDialogWithLogout(String title, String message) {
        log.trace("");
        if (host.getFragment() == null) {
            return;
        }
        FragmentManager fm = host.getFragment().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(failedDialogWithLogoutTag);
        // A dialog already present gets the new title, message, listener and action type 110, and
        // no second dialog is added.
        if (dialog != null) {
            ((ActionDialogFragment)dialog).setTitle(title);
            ((ActionDialogFragment)dialog).updateMessage(message);
            ((ActionDialogFragment)dialog).setSessionListener(session);
            ((ActionDialogFragment)dialog).setActionType(110);
        } else {
            dialog = (DialogFragment) ActionDialogFragment.newInstance(
                    new ActionDialogFragment.ActionDialogData.ActionDialogDataBuilder()
                            .setTitle(title)
                            .setMessage(message)
                            .setActionType(110)
                            .build()
            );
            // Not cancelable, so closing goes through the dialog's own action.
            dialog.setCancelable(false);
            ((ActionDialogFragment)dialog).setSessionListener(session);
            try {
                dialog.show(fm, failedDialogWithLogoutTag);
                fm.executePendingTransactions();
            } catch (Exception e) {
                log.error("showFailedDialogWithLogout exception:\n", e);
            }
        }
    }
}
