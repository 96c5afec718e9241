/*
 * Shows one remote session inside a host activity and relays what the session presenter reports to
 * the screen. Launch data travels as one Serializable SessionArgs in the fragment arguments.
 * onAttach builds the presenter, onCreate hands it the arguments, and onCreateView gives it the
 * container to start in. The presenter calls back through SessionViewImpl, which posts session add
 * and loss to a Handler, matches the session id, and builds or tears down a SessionHolder. Dialogs
 * and overlays are kept in the activity's support FragmentManager under string tags, so each kind
 * exists at most once. The lifecycle callbacks forward start, stop, configuration and saved state
 * to the presenter, and a finishing activity reports the stop to the launch's callback address.
 */
package com.galsario.remote.rmm.session;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.player.fragment.FreezeFragment;
import com.galsario.remote.player.fragment.PerformanceStatusFragment;
import com.galsario.remote.player.fragment.WaitRemoteUserAccessDialog;
import com.galsario.remote.rmm.R;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.RmmUri;
import com.galsario.remote.rmm.dialog.AlertDialogFragment;
import com.galsario.remote.rmm.dialog.InputOscDialog;
import com.galsario.remote.rmm.dialog.SessionControlTipDialog;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.mvp.presenter.SessionPresenter;
import com.galsario.remote.session.mvp.presenter.impl.SessionPresenterImpl;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.utils.HexUtils;
import com.galsario.remote.utils.ViewUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment hosting a remote session view together with the session related dialogs.
 */
public class SessionFragment extends Fragment {
    public final static String SESSION_FRAGMENT_TAG = "SessionFragment";

    /**
     * Tag shared by showMessage and showAlert, so a new tip from either one replaces whichever of
     * the two is on screen.
     */
    private final static String TIP_DIALOG_TAG = "tip_dialog";

    public final static String SESSION_ID_INTENT_KEY = "INTENT_KEY_SESSION_ID";

    /**
     * Launch parameters stored as one Serializable under the class's canonical name. They can only
     * be built through SessionArgsBuilder. The server, server info and config are checked;
     * sessionOption and sessionId are not, and sessionId is 0 when never set.
     */
    public static class SessionArgs implements Serializable {

        @NonNull
        private final ServerBean serverBean;
        @NonNull
        private final ServerInfoBean serverInfo;
        @NonNull
        private final SessionConfig builderOption;
        @NonNull
        private final SessionState sessionOption;
        private final long sessionId;

        /**
         * Pairs with toBundle: both use the canonical class name as the key, so one bundle holds
         * at most one SessionArgs and a second toBundle overwrites the first.
         */
        public static SessionArgs fromBundle(@NonNull Bundle bundle) {
            return (SessionArgs) bundle.getSerializable(SessionArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(SessionArgs.class.getCanonicalName(), this);
        }

        /**
         * Copies the builder's fields, then throws IllegalArgumentException for a missing server,
         * server info or config. build() therefore fails at once instead of yielding args the
         * presenter cannot start from.
         */
        private SessionArgs(final SessionArgsBuilder builder) {
            serverBean = builder.serverBean;
            serverInfo = builder.serverInfo;
            builderOption = builder.builderOption;
            sessionOption = builder.sessionOption;
            sessionId = builder.sessionId;

            if (serverBean == null) {
                throw new IllegalArgumentException("ServerBean should not be empty");
            }

            if (serverInfo == null) {
                throw new IllegalArgumentException("ServerInfoBean should not be empty");
            }

            if (builderOption == null) {
                throw new IllegalArgumentException("SessionBuilderOption should not be empty");
            }

        }

        /**
         * Each fluent setter returns the builder, and nothing is checked until build(). A builder
         * can be reused, and each build() makes a new SessionArgs from its current values.
         */
        public static class SessionArgsBuilder {
            private ServerBean serverBean;
            private ServerInfoBean serverInfo;
            private SessionConfig builderOption;
            private SessionState sessionOption;
            private long sessionId;

            public SessionArgs build() {
                return new SessionArgs(this);
            }

            public SessionArgsBuilder setSessionId(final long sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public SessionArgsBuilder setServerInfo(final ServerInfoBean serverInfo) {
                this.serverInfo = serverInfo;
                return this;
            }

            public SessionArgsBuilder setBuilderOption(final SessionConfig builderOption) {
                this.builderOption = builderOption;
                return this;
            }

            public SessionArgsBuilder setServerBean(final ServerBean serverBean) {
                this.serverBean = serverBean;
                return this;
            }

            public SessionArgsBuilder setSessionOption(final SessionState sessionOption) {
                this.sessionOption = sessionOption;
                return this;
            }
        }
    }

    /**
     * Wraps one inflated session_view: the container that receives the remote view, the loading
     * bar and the message text. onSessionAdded creates it for the matching session and inserts it
     * at index 0 of sessionContainer. onSessionLost removes its root and drops it.
     */
    private class SessionHolder {
        public ViewGroup container;
        private View rootView;
        private TextView messageView;
        private ProgressBar loadingBar;

        void setLoading(final boolean isLoading) {
            logger.trace("isLoading:{}", isLoading);
            loadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        void hideLoading() {
            logger.trace("");
            loadingBar.setVisibility(View.GONE);
        }

        void hideLoadingView() {
            logger.trace("");
            loadingBar.setVisibility(View.GONE);
        }

        /**
         * Each call adds another child that fills the container from the top-left. Adding a view
         * that already has a parent makes addView throw IllegalStateException, so the caller must
         * remove the view from any earlier holder first.
         */
        void addSessionView(final View view) {
            logger.trace("");
            final FrameLayout.LayoutParams sessionLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            sessionLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            container.addView(view, sessionLayoutParams);
        }

        void removeSessionView(final View view) {
            logger.trace("");
            container.removeView(view);
        }

        /**
         * Replaces the root's layout params with fresh MATCH_PARENT ones, so only the margin for
         * this gravity survives. For example, TOP with 40 followed by BOTTOM with 20 leaves
         * topMargin 0 and bottomMargin 20. Any gravity other than exactly TOP or BOTTOM, including
         * TOP|LEFT, clears both margins.
         */
        public void setLayoutMargin(final int gravity, final int margin) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            switch (gravity) {
                case Gravity.TOP:
                    lp.topMargin = margin;
                    break;
                case Gravity.BOTTOM:
                    lp.bottomMargin = margin;
                    break;
                default:
                    // do nothing
            }
            rootView.setLayoutParams(lp);
        }

        @UiThread
        void setMessage(final String msg) {
            messageView.setText(msg);
        }

        /**
         * Looks up the children by id and hides the progress bar. It then inserts the root at
         * index 0 of parent. onSessionAdded inflates with attachToRoot false, so this is the
         * root's only add.
         */
        private SessionHolder(final View rootView, final ViewGroup parent) {
            logger.trace("");
            this.rootView = rootView;

            container = rootView.findViewById(R.id.session_view_container);
            loadingBar = rootView.findViewById(R.id.progress);
            loadingBar.setVisibility(View.GONE);

            messageView = rootView.findViewById(R.id.message);

            parent.addView(rootView, 0);
        }

    }

    private final Logger logger = LoggerFactory.getLogger("ST-SessionFragment");

    /**
     * Assigned in onAttach. resumeSession and handleTouch check it for null; the lifecycle
     * callbacks assume attach has already run.
     */
    private SessionPresenter presenter;

    // make sure view related updated are only under handler
    private final Handler handler = new Handler();

    /**
     * Initialization parameters
     */
    ServerBean serverBean;
    /**
     * Copied from SessionArgs in startSessionFromBundle together with serverBean and
     * sessionOption. serverBean is later passed to the OSC input dialog.
     */
    ServerInfoBean serverInfo;
    SessionState sessionOption;

    /**
     * initialized in {@link SessionFragment#startSessionFromBundle(Bundle)}
     */
    private long sessionId;

    /**
     * Cache view related instance
     */
    private RelativeLayout sessionContainer;

    /**
     * Non-null only between a matching onSessionAdded and onSessionLost. addSessionView,
     * removeSessionViewSafe and setSessionMargin check it before use.
     */
    private SessionHolder sessionHolder;

    /**
     * Set through setOscType. While it is non-null, onSessionLost skips the lost-reason toast. A
     * loss with reason 1 or 2 clears it when the presenter still has a session.
     */
    private Integer oscType;

    /**
     * Passing the arguments through setArguments keeps them across recreation; onCreate reads them
     * back via startSessionFromBundle.
     */
    public static Fragment newInstance(@NonNull final SessionArgs args) {
        final Fragment fragment = new SessionFragment();

        final Bundle argBundle = new Bundle();
        args.toBundle(argBundle);

        fragment.setArguments(argBundle);

        return fragment;
    }

    /**
     * The single callback instance given to every presenter built in onAttach, so all
     * presenter-to-UI calls land in SessionViewImpl.
     */
    private final SessionView viewCallback = new SessionViewImpl();

    /**
     * Implements the presenter's view contract. Dialogs and overlays are looked up by tag in the
     * activity's support FragmentManager, and most show methods return early when the fragment is
     * detached. Some show requests replace what is on screen, while others keep the first one.
     */
    private class SessionViewImpl implements SessionView {
        public static final String QUIT_DIALOG_TAG = "SessionQuitTag";

        private static final boolean DEFAULT_ENABLED = true;

        private static final String NETWORK_WEAK_WARN_TAG = "NetworkWeakWarnFragmentTag";

        private static final String RETRY_DIALOG_TAG = "SessionRetryTag";

        /**
         * Set by showOscDialog and read by sosListener when the dialog reports input.
         */
        private BundleParams pendingOption;

        /**
         * dismiss() commits its removal asynchronously, so isAdded can still be true afterwards,
         * and the explicit remove transaction follows. Any exception, including a
         * NullPointerException from getActivity on a detached fragment, is logged and swallowed.
         */
        private void dismissDialogByTag(final String tag) {
            logger.trace("tag:{}", tag);
            final FragmentManager fm;

            try {
                fm = getActivity().getSupportFragmentManager();
                final DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
                if (dialog != null) {
                    dialog.dismiss();

                    // Remove this fragment from FragmentManager
                    if (dialog.isAdded()) {
                        fm.beginTransaction().remove(dialog).commit();
                    }
                }
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }

        /**
         * Shows the dialog only when no fragment holds the tag yet, so repeated requests keep the
         * first dialog and its listeners. Exceptions from show, such as committing after state was
         * saved, are logged.
         */
        private void showDialog(final DialogFragment dialog, final String tag) {
            logger.trace("tag:{}", tag);
            if (null == getActivity()) {
                logger.warn("Fragment:{} not attached to a context.", SessionFragment.this);
                return;
            }

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            final DialogFragment d = (DialogFragment) fragmentManager.findFragmentByTag(tag);

            if (d != null) {
                logger.trace("tag:{} already in stack", tag);
                return;
            }

            try {
                dialog.show(fragmentManager, tag);
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }

        /**
         * Runs executePendingTransactions after the commit so the tag is free at once.
         * showControlTip, showMessage and showAlert rely on this before they show a replacement
         * under the same tag.
         */
        private void removeFragmentByTag(final String tag) {
            logger.trace("tag:{}", tag);
            try {
                final FragmentManager fm = getActivity().getSupportFragmentManager();
                final Fragment fragment = fm.findFragmentByTag(tag);

                final FragmentTransaction tx = fm.beginTransaction();

                if (fragment != null) {
                    logger.trace("remove");
                    tx.remove(fragment).commit();
                    fm.executePendingTransactions();
                }
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }

        @Override
        @UiThread
        public void removeSessionViewSafe(final View view) {
            // Throwing and catching here only logs a stack trace that shows who called before a
            // holder existed; the view is not removed in that case.
            if (sessionHolder != null) {
                sessionHolder.removeSessionView(view);
            } else {
                try {
                    throw new Exception("Need construct SessionHolder before the removeSessionView");
                } catch (Exception e) {
                    logger.warn("Exception:\n", e);
                }
            }
        }

        @Override
        public void applyViewState(final SessionViewCallback callback) {
            // Gives a FreezeFragment or quit dialog that is already in the FragmentManager the
            // callback's listeners, so an overlay that outlived an earlier presenter calls the
            // current one. When neither fragment is present, nothing changes.
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment fragment;

            if ((fragment = fragmentManager.findFragmentByTag("FreezeFragment")) != null) {
                ((FreezeFragment) fragment).setButtonListener(callback.getFreezeListener());
            }

            if ((fragment = fragmentManager.findFragmentByTag(QUIT_DIALOG_TAG)) != null) {
                ((AlertDialogFragment) fragment).setPositiveListener(callback.getQuitListener());
            }
        }

        @Override
        public void onSessionAdded(final long sessionId, final String message) {
            // Posted to the handler, which the no-argument Handler constructor bound to the Looper
            // of the thread that built the fragment. The view work therefore runs there, whatever
            // thread the presenter calls from.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        logger.warn("handleMessage error activity == null");
                        return;
                    }

                    logger.trace("onSessionAdd ADD sessionId:{}, deviceId:{}, mSessionId{}",
                            sessionId,
                            message,
                            SessionFragment.this.sessionId);

                    // Events for another session id are dropped. A repeated event for this id
                    // keeps the existing holder and only updates its message.
                    if (SessionFragment.this.sessionId != sessionId) {
                        return;
                    }

                    if (sessionHolder == null) {
                        // Inflated with attachToRoot false, so layout params come from
                        // sessionContainer while the SessionHolder constructor does the single
                        // add.
                        final View rootView = getLayoutInflater().inflate(R.layout.session_view, sessionContainer, false);
                        sessionHolder = new SessionHolder(rootView, sessionContainer);
                        sessionHolder.hideLoading();
                    } else {
                        logger.trace("already start session:{}", SessionFragment.this.sessionId);
                    }

                    sessionHolder.setMessage(message);
                }});
        }

        /**
         * Positive action of the quit dialog. applyViewState can swap it for the presenter's quit
         * listener on a dialog that is already shown.
         */
        private final DialogInterface.OnClickListener quitClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        presenter.quitSession();
                    }
                };

        /**
         * The dialog is not cancelable, so only OK, which quits through the presenter, or Cancel
         * closes it. An existing dialog under QUIT_DIALOG_TAG means no new one is built.
         */
        @Override
        @UiThread
        public void showQuitDialog(final DialogInterface.OnClickListener listener) {
            logger.trace("");
            if (null == getActivity()) {
                logger.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            // Prevent duplicate dialog
            if ((DialogFragment) fragmentManager.findFragmentByTag(QUIT_DIALOG_TAG) != null) {
                return;
            }

            final AlertDialogFragment quitFrag =
                    new AlertDialogFragment.AlertBuilder()
                            .setTitle(getString(common.R.string.disconnect_session_title))
                            .setMessage(getString(common.R.string.disconnect_session))
                            .setPositiveButton(getString(common.R.string.ok), quitClickListener)
                            .setNegativeButton(getString(common.R.string.cancel), null)
                            .setCancelable(false)
                            .build();

            showDialog(quitFrag, QUIT_DIALOG_TAG);
        }

        @Override
        public void dismissQuitDialog() {
            dismissDialogByTag(QUIT_DIALOG_TAG);
        }

        /**
         * Unlike showDialog, a newer tip replaces the one on screen. The old fragment is removed
         * synchronously before the new one is shown under the same tag, so the latest message
         * wins.
         */
        @Override
        public void showControlTip(final String message) {
            logger.trace("");
            if (null == getActivity()) {
                logger.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            final DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag("SessionControlTipDialog");
            // Remove it if toasting already
            if (fragment != null) {
                removeFragmentByTag("SessionControlTipDialog");
            }

            final DialogFragment sessionControlTipDialog = SessionControlTipDialog.newInstance(
                    new SessionControlTipDialog.TipDialogArgs(message));

            try {
                sessionControlTipDialog.show(getActivity().getSupportFragmentManager(), "SessionControlTipDialog");
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }

        /**
         * Shows a long toast on the attached context; calls made while detached are logged and
         * dropped.
         */
        @Override
        public void showToast(String message) {
            if (null == getActivity()) {
                logger.warn("Fragment:{} not attached to a context.", this);
                return;
            }
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }

        /**
         * Picks the toast text. With no network, the network-lost text wins whatever the reason.
         * Otherwise reason 1 or 2 gives server logout, 3 background timeout, 4 idle timeout, 5 or
         * 6 connect failure and 7 no toast. Any other value keeps the general server error. For
         * example, reason 7 with the network down still shows network lost.
         */
        private void showLostReason(@NonNull final SessionEof sessionEof) {

            if (null == getActivity()) {
                logger.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            String message = getString(R.string.general_server_error);

            if (!HexUtils.isNetworkAvailable(getContext())) {
                logger.warn("network is not available, abort session");
                message = getString(R.string.conn_warn_network_lost);
            } else {
                switch (sessionEof.reason) {

                    case 1:
                    case 2:
                        message = getString(R.string.reason_normal_server_logout);
                        break;

                    case 3:
                        logger.debug("Session terminated due to run-in background timeout...");
                        message = getString(R.string.toast_background_timeout);
                        break;

                    case 4:
                        logger.debug("Session terminated due to idle timeout...");
                        message = getString(common.R.string.session_idle_timeout);
                        break;

                    case 5:
                    case 6:
                        message = getString(R.string.reason_connect_fail);
                        break;

                    /// no toast for this reason
                    case 7:
                        message = null;
                        break;

                    default:
                        break;
                }
            }

            logger.trace("session lost reason:{}, message:{}", sessionEof, message);
            // A null message (reason 7) and an empty one both skip the toast.
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        }

        /**
         *  Fills the pending OSC option with the entered session info and passes it on
         */
        private final EmptySessionListener sosListener = new EmptySessionListener() {
            @Override
            public void onSessionInfo(@NonNull final SessionListener.SessionInfo sessionInfo) {
                // Without an earlier showOscDialog there is no option to fill, so the entered info
                // is dropped.
                if (pendingOption == null) {
                    logger.warn("sos privilege require option is null");
                    return;
                }
                //save session info for SOS privilege
                pendingOption.host = sessionInfo.title;
                // The entered title, message and detail become host, user name and session name.
                // The same option object is filled in place and forwarded to the presenter.
                pendingOption.userName = sessionInfo.message;
                pendingOption.sessionName = sessionInfo.detail;

                presenter.onStreamEvent(pendingOption);
            }
        };


        /**
         * Replaces any tip already under TIP_DIALOG_TAG. executePendingTransactions makes the new
         * dialog present at once, so a following showMessage or showAlert finds and replaces it.
         */
        @Override
        public void showMessage(final String title, final String content) {
            if (null == getActivity()) {
                logger.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            if ((DialogFragment) fragmentManager.findFragmentByTag(TIP_DIALOG_TAG) != null) {
                removeFragmentByTag(TIP_DIALOG_TAG);
            }

            final DialogFragment alertFrag = new AlertDialogFragment.AlertBuilder()
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(getString(common.R.string.ok), null)
                    .build();

            try {
                alertFrag.show(fragmentManager, TIP_DIALOG_TAG);
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                logger.error("showTipMsg exception:\n", e);
            }
        }

        /**
         * Uses the same replacement as showMessage, but takes string resources. A titleId of 0
         * means no title. messageId must be a valid string resource, or getString throws
         * Resources.NotFoundException.
         */
        @Override
        public void showAlert(final int titleId, final int messageId) {
            if (null == getActivity()) {
                logger.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            if ((DialogFragment) fragmentManager.findFragmentByTag(TIP_DIALOG_TAG) != null) {
                removeFragmentByTag(TIP_DIALOG_TAG);
            }

            final DialogFragment alertFrag = new AlertDialogFragment.AlertBuilder()
                    .setTitle((titleId == 0) ? null : getString(titleId))
                    .setMessage(getString(messageId))
                    .setPositiveButton(getString(common.R.string.ok), null)
                    .build();

            try {
                alertFrag.show(fragmentManager, TIP_DIALOG_TAG);
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                logger.error("showTipMsg exception:\n", e);
            }
        }

        /**
         * Runs on the handler like onSessionAdded and ignores other session ids. It removes the
         * holder and toasts the reason unless an OSC type is set. For reason 1 or 2 with a live
         * presenter session, it updates the activity's connect parameters and clears oscType.
         * Every other case posts a bundle to the activity. The casts assume a
         * SessionSingleActivity hosts this fragment.
         */
        @Override
        public void onSessionLost(final long sessionId, final String message, @NonNull final SessionEof sessionEof) {
            logger.trace("{}, {}, {}", sessionId, message, sessionEof);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    final FragmentActivity activity = getActivity();

                    if (activity == null) {
                        logger.warn("handleMessage error activity == null");
                        return;
                    }

                    if (SessionFragment.this.sessionId != sessionId) {
                        logger.warn("mismatch Session id:{}, mSessionId:{}", sessionId, SessionFragment.this.sessionId);
                        return;
                    }

                    if (sessionHolder != null) {
                        sessionContainer.removeView(sessionHolder.rootView);
                        sessionHolder.hideLoadingView();
                    }
                    // Cleared in every case, so a later onSessionAdded with the same id builds a
                    // fresh holder.
                    sessionHolder = null;

                    // The bundle carries the SessionEof under "reason" and the message argument
                    // under "uuid".
                    Bundle msgBundle = new Bundle();
                    msgBundle.putSerializable("reason", sessionEof);
                    msgBundle.putString("uuid", message);

                    // The toast check reads oscType before case 1 or 2 may clear it, so clearing
                    // it only affects later losses.
                    if (oscType == null) {
                        showLostReason(sessionEof);
                    }

                    switch (sessionEof.reason) {
                        case 1:
                        case 2:
                            BaseSession session = presenter.getSession();
                            if (session != null) {
                                ((SessionSingleActivity) activity).updateConnectParams(session.getServerInfoCache(), session.sessionTrackingInfo);
                                setOscType(null);
                            } else {
                                ((SessionSingleActivity) activity).postUiMessage(msgBundle);
                            }
                            break;
                        default:
                            ((SessionSingleActivity) activity).postUiMessage(msgBundle);
                            break;

                    }
                }});
        }

        /**
         * Finishes the host activity on its UI thread; runOnUiThread runs the task at once if
         * already on that thread. The resulting onDestroy sees isFinishing and reports the stop.
         */
        @Override
        public void onSessionClosed(final long sessId) {
            logger.trace("sessionId:{}", sessId);

            final FragmentActivity activity = getActivity();
            if (activity == null) {
                logger.warn("Fragment:{} not attached to a context.", this);
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }

        /**
         * Ignored while no holder exists. SessionHolder.setLayoutMargin shows how a second call
         * resets the first margin.
         */
        @Override
        public void setSessionMargin(final int gravity, final int margin) {
            if (sessionHolder != null) {
                sessionHolder.setLayoutMargin(gravity, margin);
            }
        }

        /**
         * Hides the bars on the given view and also on the window's decor view when it is a
         * different view. The decor step is skipped while detached.
         */
        @Override
        public void hideSystemUi(final View view) {
            ViewUtils.hideSystemBars(view);
            if (getActivity() != null) {
                final View decorView = getActivity().getWindow().getDecorView();
                if (decorView != view) {
                    ViewUtils.hideSystemBars(decorView);
                }
            }
        }

        @Override
        @UiThread
        public void showConfirmDialog(final DialogInterface.OnClickListener listener) {
            logger.trace("");
        }

        /**
         * Mirrors hideSystemUi: restores the given view and, when it differs, the window's decor
         * view.
         */
        @Override
        public void showSystemUi(final View view) {
            ViewUtils.restoreDecorView(view);
            if (getActivity() != null) {
                final View decorView = getActivity().getWindow().getDecorView();
                if (decorView != view) {
                    ViewUtils.restoreDecorView(decorView);
                }
            }
        }

        @Override
        public void showRemoteUserAccess(final View.OnClickListener buttonListener, final int acquireType) {
            logger.trace("");
        }

        /**
         * Shows at most one waiting screen, and the user string becomes its title. acquireType 1
         * picks the share-waiting text and animation. acquireType 2 picks the start-session text
         * with black button text. Other values leave every resource id at 0.
         */
        @Override
        public void showWaitRemoteUserAccess(final View.OnClickListener buttonListener, final int acquireType, final String user) {
            logger.trace("");
            if (null == getActivity()) {
                logger.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            final Fragment existedFragment = fragmentManager.findFragmentByTag("WaitRemoteUserAccessDialog");
            if (existedFragment != null) {
                return;
            }

            int message = 0;
            int image = 0;
            int body = 0;
            int textColor = 0;
            switch (acquireType) {
                case 1:
                    message = common.R.string.wait_user_to_share_message;
                    image = common.R.drawable.anim_wait_user_permission;
                    body = common.R.string.bt_input_cancel;
                    textColor = common.R.color.white_btn_text_color;
                    break;
                case 2:
                    message = common.R.string.wait_user_to_start_session_message;
                    image = common.R.drawable.anim_wait_user_permission_ts;
                    body = common.R.string.bt_wait_cancel;
                    textColor = common.R.color.black;
                    break;
                default:

                    break;
            }

            final WaitRemoteUserAccessDialog fragment = new WaitRemoteUserAccessDialog
                    .WaitRemoteUserAccessArgs()
                    .withImage(image)
                    .withTitle(user)
                    .withMessage(message)
                    .withBody(body)
                    .withTextColor(textColor)
                    .build();

            fragment.setButtonListener(buttonListener);
            if (fragment.isAdded()) {
                return;
            }

            // replace removes any fragment already in android.R.id.content, such as the
            // performance or freeze overlays this class puts there.
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            try {
                transaction.replace(android.R.id.content, fragment, "WaitRemoteUserAccessDialog");
                transaction.show(fragment);
                transaction.commit();
                // Running the transaction at once makes the tag findable right away, so a quick
                // repeat call returns early.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }

        /**
         * Removes the screen synchronously through removeFragmentByTag; nothing happens when it is
         * not shown.
         */
        @Override
        public void dismissWaitUserAccessDialog() {
            removeFragmentByTag("WaitRemoteUserAccessDialog");
        }

        @Override
        @UiThread
        public void addSessionView(final View view) {
            // Works only after onSessionAdded has created the holder on the handler. An earlier
            // call logs a stack trace and leaves the view unadded.
            if (sessionHolder != null) {
                sessionHolder.addSessionView(view);
            } else {
                try {
                    throw new Exception("Need construct SessionHolder before the addSessionView");
                } catch (Exception e) {
                    logger.warn("Exception:\n", e);
                }
            }
        }

        @Override
        public void onFlagChanged(final boolean fullscreen) {

        }

        /**
         * Maps option.count to the dialog mode: 1→2, 2→4, 6→5, 7→6, and null or any other count→3.
         * For example, count 6 opens mode 5. The dialog is not cancelable and gets sosListener,
         * which fills the pending option from the input and sends it to the presenter.
         */
        @Override
        public void showOscDialog(final BundleParams option) {
            if (null == getActivity()) {
                logger.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            // Stored before the duplicate check, so when an InputOscDialog is already open, its
            // input fills the newest option.
            this.pendingOption = option;

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            final DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag("InputOscDialog");
            if (dialog != null) {
                return;
            }

            final int oscMode;

            // Map the requested user input to the dialog mode
            final Integer count = option.count;
            if (count != null) {
                switch (count) {
                    case 1:
                        oscMode = 2;
                        break;
                    case 2:
                        oscMode = 4;
                        break;
                    case 6:
                        oscMode = 5;
                        break;
                    case 7:
                        oscMode = 6;
                        break;
                    default:
                        oscMode = 3;
                        break;
                }
            } else {
                oscMode = 3;
            }

            final DialogFragment inputOscDialog = InputOscDialog.newInstance(new InputOscDialog.OscDialogArgs()
                    .setCancelable(false)
                    .setMode(oscMode)
                    .setServer(serverBean));
            ((InputOscDialog) inputOscDialog).setSession(sosListener);
            try {
                inputOscDialog.show(fragmentManager, "InputOscDialog");
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                logger.error("showOscDialog exception:\n", e);
            }

        }

        @Override
        public void onNetworkStateChanged(final int networkState) {

        }

        @Override
        public void onMessage(final String message) {

        }

        @Override
        public void onTouchLockChanged(final boolean isTouchLocked) {
        }

        @Override
        public void onMuteChanged(final boolean mutedState) {
        }

        @Override
        public void onServerChanged(final ServerBean newServer, final long newSessId) {
        }

        @Override
        public void onKeyboardChanged(final boolean newState) {
        }

        @Override
        public void onLayoutChanged(final boolean orientation) {
        }

        @Override
        public void onFullscreenChanged(final boolean fullscreen) {
        }

        @Override
        public void onStatusChanged(final int status) {
        }

        @Override
        public void onConfirmChanged(final boolean confirmStatus, final DialogInterface.OnClickListener listener) {
        }

        @Override
        public void onDialogClosed(final DialogInterface.OnClickListener listener) {        }

        @Override
        public void onBandwidthChanged(final boolean discount, final long bandwidthUp, final long bandwidthDown) {
        }

        @Override
        public void onFrameStateChanged(final boolean needFrame, final int resolution) {
        }

        @Override
        public void onCancelableChanged(final DialogInterface.OnClickListener listener) {
        }

        /**
         * Gates only the lost-reason toast in onSessionLost; passing null turns those toasts back
         * on.
         */
        @Override
        public void setOscType(Integer type) {
            oscType = type;
        }

        @Override
        public void onRefresh() {
        }

        /**
         * Adds one PerformanceStatusFragment over android.R.id.content and attaches the session
         * before the commit. The cast needs a SessionDesktop and throws ClassCastException for any
         * other BaseSession subtype, outside the try.
         */
        @Override
        public void showPerformanceStatus(final int displayMode, final BaseSession baseSession) {
            logger.trace("");
            if (null == getActivity()) {
                logger.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment existedFragment;

            existedFragment = fragmentManager.findFragmentByTag("PerformanceStatusFragment");
            if (existedFragment != null) {
                return;
            }

            final PerformanceStatusFragment fragment =
                    (PerformanceStatusFragment) PerformanceStatusFragment.newInstance(
                            new PerformanceStatusFragment.PerformanceStatusArgs(displayMode));

            fragment.attachSession((SessionDesktop) baseSession, displayMode);

            try {
                fragmentManager.beginTransaction()
                        .replace(android.R.id.content, fragment, "PerformanceStatusFragment")
                        .show(fragment).commit();
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }

        /**
         * Not cancelable, so only its buttons close it. The positive button runs the presenter's
         * listener.
         */
        @Override
        @UiThread
        public void showRetryDialog(final DialogInterface.OnClickListener listener) {
            logger.trace("");
            if (null == getActivity()) {
                logger.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            final AlertDialogFragment retryFrag =
                    new AlertDialogFragment.AlertBuilder()
                            .setTitle(getString(R.string.session_retry_title))
                            .setMessage(getString(R.string.session_retry_message))
                            .setPositiveButton(getString(R.string.session_retry_button), listener)
                            .setNegativeButton(getString(common.R.string.cancel), null)
                            .setCancelable(false)
                            .build();

            // showDialog skips when a retry dialog is already showing, so the first dialog's
            // listener stays in effect.
            showDialog(retryFrag, RETRY_DIALOG_TAG);
        }

        /**
         * Request code 101 asks for storage (recording); the others ask for the microphone.
         */
        @Override
        public void showPermissionDenied(final int requestCode) {
            logger.trace("requestCode:{}", requestCode);
            // Goes through showAlert, so it replaces any tip under TIP_DIALOG_TAG.
            showAlert(R.string.permission_denied_title,
                    requestCode == 101 ? R.string.permission_denied_storage : R.string.permission_denied_microphone);
        }

        /**
         * Added once, over android.R.id.content, under the tag applyViewState re-links.
         */
        @Override
        public void showFrozenNotice(final String token, final View.OnClickListener buttonListener) {
            logger.trace("token:{}", token);
            if (null == getActivity()) {
                logger.warn("Fragment:{} not attached to a context.", this);
                return;
            }

            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag(FreezeFragment.FRAGMENT_TAG) != null) {
                return;
            }

            final FreezeFragment fragment = (FreezeFragment) new FreezeFragment.FreezeFragmentBuilder()
                    .withTitle(R.string.session_frozen_title)
                    .withMessage(R.string.session_frozen_message)
                    .withButton(R.string.session_frozen_button)
                    .build();
            // The listener is set on the instance before the commit; applyViewState can replace it
            // later.
            fragment.setButtonListener(buttonListener);

            try {
                fragmentManager.beginTransaction()
                        .replace(android.R.id.content, fragment, FreezeFragment.FRAGMENT_TAG)
                        .commit();
            } catch (Exception e) {
                logger.warn("Exception:\n", e);
            }
        }

        // This screen has no list pickers, chat or share screens: these requests are only logged.

        @Override
        public void showMonitorPicker(final DialogInterface.OnClickListener listener) {
            logger.trace("");
        }

        @Override
        public void showChatPicker(final DialogInterface.OnClickListener listener) {
            logger.trace("");
        }

        @Override
        public void showSharePicker(final DialogInterface.OnClickListener listener) {
            logger.trace("");
        }

        @Override
        public void showSessionOptions(final DialogInterface.OnClickListener listener) {
            logger.trace("");
        }

        @Override
        public void showShareDialog(final int type, final int mode) {
            logger.trace("type:{}, mode:{}", type, mode);
        }

        @Override
        public void showChat() {
            logger.trace("");
        }
    }

    @Override
    public void onActivityCreated(final @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logger.trace("");
    }

    /**
     * Builds the presenter here, before onCreate, because startSessionFromBundle and every later
     * lifecycle step call it. A re-attach creates a new presenter with the same viewCallback.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        logger.trace("");
        presenter = new SessionPresenterImpl(context, viewCallback);
    }

    /**
     * Arguments are read on every creation, recreation included, so the session id and server come
     * from the original SessionArgs.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("{}", savedInstanceState);

        startSessionFromBundle(getArguments());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, final @Nullable Bundle savedInstanceState) {
        // The session starts as soon as its RelativeLayout container exists. SessionHolder roots
        // are later inserted into this same container.
        final View playerContainer = inflater.inflate(R.layout.fragment_session, container, false);

        sessionContainer = playerContainer.findViewById(R.id.session_container);

        presenter.startSession(getContext(), sessionContainer);

        return playerContainer;
    }

    @Override
    public void onViewCreated(@NonNull final View view, final @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter gets the activity after startSession. Saved presenter state is restored
        // only on recreation, from the bundle written in onSaveInstanceState.
        presenter.attachActivity(getActivity());

        if (savedInstanceState != null) {
            presenter.restoreState(getContext(), savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.trace("");
        // Drops queued onSessionAdded and onSessionLost runnables, so none of them touches the
        // views after destruction.
        handler.removeCallbacksAndMessages(null);
        presenter.onViewDetached(getContext());
        // The screen ends with its session: the launch's callback address hears of the stop, as
        // it heard of the start (SessionConnectFragment).
        final FragmentActivity activity = getActivity();
        if (activity != null && activity.isFinishing()) {
            reportStop(activity);
        }
    }

    /**
     * Reads the RmmUri parcelable stored under its simple class name in the launch intent. The
     * stop is sent only when both callback and token are non-empty, and it uses the URI's session
     * id, not this fragment's field.
     */
    private static void reportStop(@NonNull final FragmentActivity activity) {
        final Bundle extras = activity.getIntent().getExtras();
        final RmmUri launch = extras != null ? extras.getParcelable(RmmUri.class.getSimpleName()) : null;
        if (launch != null && !TextUtils.isEmpty(launch.getCallback()) && !TextUtils.isEmpty(launch.getToken())) {
            ((RmmApp) activity.getApplication()).getSessionCallback().stop(launch.getCallback(), launch.getToken(),
                    launch.getSessionId());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logger.trace("");
        // Pairs with the attachActivity call in onViewCreated.
        presenter.detachActivity(getActivity());
    }

    /**
     * Safe to call before attach. It asks the presenter to reconnect only when it reports no
     * connection, using the id taken from the arguments.
     */
    public void resumeSession() {
        if (presenter == null) {
            return;
        }
        if (!presenter.isConnected()) {
            presenter.onSessionChanged(sessionId);
        }
    }

    /**
     * Forwards touches from the host to the presenter; they are dropped before attach.
     */
    public void handleTouch(MotionEvent event) {
        if (presenter == null) {
            return;
        }
        presenter.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        logger.error("");
        super.onConfigurationChanged(newConfig);

        // Only the orientation is passed on. The platform calls this method only when the activity
        // handles configuration changes itself instead of being recreated.
        presenter.onDisplayChanged(newConfig.orientation);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.trace("");

        if (outState != null) {
            outState.putLong("mSessionId", sessionId);
        }

        // The presenter writes into the same bundle that onViewCreated later passes to
        // restoreState.
        presenter.saveState(getContext(), outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.trace("");
        // Signals a changed context before a ready one; onStop mirrors this order with lost, then
        // released.
        presenter.onContextChanged(getContext());
        presenter.onContextReady(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.trace("");

        presenter.onContextLost(getContext());
        presenter.onContextReleased(getContext());
    }

    /**
     * Start session from Bundle data
     */
    private void startSessionFromBundle(final Bundle data) {
        // With no arguments, the presenter gets no session info and sessionId stays 0.
        if (data == null) {
            return;
        }

        SessionArgs args = SessionArgs.fromBundle(data);
        sessionId = args.sessionId;
        serverBean = args.serverBean;
        serverInfo = args.serverInfo;
        sessionOption = args.sessionOption;

        SessionPresenter.StartArgs startArgs = new SessionPresenter.StartArgs(serverBean,
                serverInfo,
                sessionOption,
                args.builderOption,
                sessionId,
                true, false, false, null);

        // startSession follows later in onCreateView, so the presenter holds these args before it
        // receives the container.
        presenter.updateSessionInfo(startArgs);
    }

}
