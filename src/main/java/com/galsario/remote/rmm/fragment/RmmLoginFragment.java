/*
 * Starts a login from the URI in the launching Intent and turns the outcome into dialogs or
 * handler messages. onCreate obtains the activity-scoped LoginViewModel, the app's settings, trust
 * store and the activity's handler, then observes the view model's result. onCreateView checks the
 * URI, optionally registers its callback, token and session id, and calls startLogin once. The
 * hadHandledLogin flag, saved with the instance state, stops this from running again when the
 * fragment is recreated. onChanged maps each result status to a progress dialog, a success message
 * carrying launchInfo, or an error dialog. The progress, failure and certificate dialogs are found
 * by tag, so a second copy of each is not shown.
 */
package com.galsario.remote.rmm.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding2.LinearButtonBinding;

import com.galsario.remote.AccountItem;
import com.galsario.remote.Resource;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.login.LoginArgument;
import com.galsario.remote.login.LoginOption;
import com.galsario.remote.login.LoginResult;
import com.galsario.remote.login.LoginViewModel;
import com.galsario.remote.login.LoginViewModelFactory;
import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.rmm.MainActivity;
import com.galsario.remote.rmm.MainHandler;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.RmmUri;
import com.galsario.remote.rmm.RmmWhitelist;
import com.galsario.remote.rmm.TrustKeyStore;
import com.galsario.remote.rmm.dialog.MessageResultDialogFragment;
import com.galsario.remote.rmm.dialog.ProgressDialogFragment2;
import com.galsario.remote.rmm.dialog.ProxyAuthDialog;
import com.galsario.remote.rmm.dialog.SslCertAlertDialog;
import com.galsario.remote.rmm.preference.RmmPreferences;
import com.galsario.remote.rmm.session.callback.SessionCommandDispatcher;
import com.galsario.remote.utils.HexUtils;

import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the observer of the login result LiveData, so onChanged runs on the main thread while
 * this fragment is at least started.
 */
public class RmmLoginFragment extends Fragment implements Observer<Resource<LoginResult>> {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    /**
     * Comes from MainActivity in onCreate; messages 1, 3 and 4 are sent to it from dialogs, the
     * button and a successful login.
     */
    private MainHandler messageHandler;

    private TrustKeyStore sessionStore;
    private RmmPreferences settings;
    /**
     * Stays null until onCreateView accepts a valid, whitelisted URI; while null, startLogin
     * returns without logging in and the success message carries null.
     */
    private RmmUri launchInfo;

    private LoginViewModel loginViewModel;

    private LinearButtonBinding binding;

    /**
     * Kept across recreation through the instance state, so the login started in onCreateView runs
     * only once per launch.
     */
    private boolean hadHandledLogin;

    private interface CertAcceptCallback {
        void accept();
    }

    /**
     * Any exception, such as one thrown when the fragment is not attached to a FragmentManager, is
     * ignored, so dismissing is best effort.
     */
    private void dismissDialog(String tag) {
        try {
            FragmentManager fm = getParentFragmentManager();
            DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
            if (f != null) {
                f.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    private void startLogin() {
        if (launchInfo == null) {
            LOG.trace("Invalid URI, skip!");
            return;
        }

        LoginArgument parameter = buildLoginParams(launchInfo);

        loginViewModel.startLogin(parameter);
    }

    /**
     * The password sent is the code from the launch URI, and the FQDN is the default region code
     * from settings.
     */
    private LoginArgument buildLoginParams(RmmUri launchInfo) {
        final AccountItem account = ((RmmApp) getContext().getApplicationContext()).getAccountItem();

        final LoginOption option = new LoginOption.Builder()
                .setGlobalLookup(true)
                .setLookupVersion("3.7.2.0")
                .build();

        return new LoginArgument.Builder()
                .setAccount(account)
                .setFqdn(settings.getDefaultRegionCode())
                .setPassword(launchInfo.getCode())
                .setOption(option)
                .build();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("");

        final RmmApp application = (RmmApp) getActivity().getApplication();

        // Scoped to the activity, so the same view model and its pending result survive recreation
        // of this fragment.
        loginViewModel = new ViewModelProvider(getActivity(),
                new LoginViewModelFactory(
                        application.getLoginHandler(),
                        application.getLoginConfig(),
                        application.getLoginExecutor())
        ).get(LoginViewModel.class);


        settings = application.getPreferences();
        sessionStore = application.getAppComponent();
        messageHandler = ((MainActivity) getActivity()).getHandler();
        // messageHandler is assigned just above, which restoreDialogs needs to build fresh
        // messages.
        if (savedInstanceState != null) {
            hadHandledLogin = savedInstanceState.getBoolean("mHadHandleLogin");
            restoreDialogs(savedInstanceState);
        }

        loginViewModel.result.observe(this, this);

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears all menu items, including those other fragments or the activity added.
        menu.clear();
    }


    private void handleLoginError(Resource<LoginResult> source) {
        // Without a usable network (airplane mode, Wi-Fi and mobile data off),
        // report the missing network instead of the login error.
        if (!HexUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            showFailedDialog(getString(AppResources.StringRes.login_failed_title), getString(AppResources.StringRes.no_network_message));
            return;
        }

        // A non-empty message from the result takes priority over the result code and is shown
        // with an empty title.
        if (!TextUtils.isEmpty(source.message)) {
            showFailedDialog("", source.message);
        } else {
            LoginResult loginResult = source.data;
            // With neither a message nor data, no dialog is shown.
            if (loginResult == null) {
                return;
            }
            switch (loginResult.result) {
                case 2:
                    showProxyAlertDialog();
                    break;
                case 3:
                case LoginResult.RESULT_LOOKUP_DEFAULT:
                    showFailedDialog(getString(AppResources.StringRes.login_failed_title), getString(AppResources.StringRes.login_failed_message));
                    break;
                case 4:
                    showFailedDialog(getString(AppResources.StringRes.warning_title), getString(AppResources.StringRes.warning_message_code_4));
                    break;
                case 5:
                    showSslCertDialog(loginResult.getCertificates());
                    break;
                case 6:
                    showFailedDialog(getString(AppResources.StringRes.warning_title), getString(AppResources.StringRes.warning_message_code_6));
                    break;
                default:
                    // The error code is appended to the text; for example, an error code of 17
                    // makes the message end with " (17)".
                    showFailedDialog(getString(AppResources.StringRes.login_failed_title), getString(AppResources.StringRes.login_error_message) + " (" + loginResult.getErrorCode() + ")");
                    break;
            }
        }
    }

    private void onCertificateAccepted(X509Certificate[] serverCerts) {
        // Only the first certificate is stored; showSslCertDialog ensures the array is non-empty.
        // The alias is "login" followed by the current time in milliseconds, for example
        // "login1700000000000".
        sessionStore.addTrustCertificate("login" + System.currentTimeMillis(), serverCerts[0]);
        // Verification is turned on in settings and in the lookup manager, and the store is saved,
        // before the login is retried with the same launchInfo.
        settings.setHostNameVerifyEnabled(true);
        sessionStore.save();
        LookupManager.getInstance().setVerifyEnabled(true);

        startLogin();
    }

    /**
     * The reject button does nothing here, so no certificate is stored and the login is not
     * retried.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {

    }

    private static void onCertPositiveClick(CertAcceptCallback callback, DialogInterface dialog, int which) {
        callback.accept();
    }

    private static void dismissOnClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Clears the URI held by the application; showFailedDialog calls this before it checks for an
     * existing dialog, so it runs on every failure.
     */
    private void clearActivityCallback() {
        if (getActivity() != null) {
            ((RmmApp) getActivity().getApplication()).setRmmUri(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        binding = LinearButtonBinding.inflate(inflater, container, false);

        final Intent intent = getActivity().getIntent();
        final Uri uri = intent.getData();

        RmmUri rmmUri = new RmmUri(uri);

        // If the URI fails either check, the content view is shown, launchInfo stays null and no
        // login starts.
        if (!RmmUri.isValid(rmmUri) || !RmmWhitelist.contains(rmmUri.getCode())) {
            binding.content.setVisibility(View.VISIBLE);
            LOG.warn("Invalid URI, terminate APP directly");
        } else {
            this.launchInfo = rmmUri;

            if (!this.hadHandledLogin) {
                // A callback is registered only when both a callback and a token are present; a
                // random session id is created first if the URI has none, so registration always
                // gets one.
                if (!TextUtils.isEmpty(rmmUri.getCallback()) && !TextUtils.isEmpty(rmmUri.getToken())) {
                    if (TextUtils.isEmpty(rmmUri.getSessionId())) {
                        String sessionId = new SessionCommandDispatcher.SessionIdGenerator(12).generate();
                        rmmUri.setSessionId(sessionId);
                        LOG.info("Generator new random session id:{}", sessionId);
                    }

                    RmmApp application = (RmmApp) getActivity().getApplication();
                    application.getCallbackManager().register(
                            rmmUri.getCallback(),
                            rmmUri.getToken(),
                            rmmUri.getSessionId()
                    );
                }

                startLogin();
                // Set right after startLogin, so a view rebuilt after recreation does not start a
                // second login.
                this.hadHandledLogin = true;
            }
        }

        binding.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same message 4 that the failure dialog is given as its result.
                messageHandler.obtainMessage(4).sendToTarget();
            }
        });

        return binding.getRoot();
    }

    /**
     * After recreation the FragmentManager restores the failure and proxy dialogs by tag, and this
     * gives them new messages from the current handler.
     */
    private void restoreDialogs(Bundle savedInstanceState) {
        LOG.trace("");
        if (savedInstanceState == null) {
            return;
        }
        FragmentManager fm = getParentFragmentManager();
        // for result failed dialog.
        MessageResultDialogFragment mrdf = (MessageResultDialogFragment) fm.findFragmentByTag("DIALOG_FAILED_TAG");
        if (mrdf != null) {
            mrdf.setResultMessage(messageHandler.obtainMessage(4));
        }

        ProxyAuthDialog proxyAuthDialog = (ProxyAuthDialog) fm.findFragmentByTag("DIALOG_PROXY_ALERT_TAG");
        if (proxyAuthDialog != null) {
            proxyAuthDialog.setResultMessage(messageHandler.obtainMessage(1));
        }
    }

    public void hideProgress() {
        LOG.trace("");
        dismissDialog("DIALOG_PROGRESS_TAG");
    }

    @Override
    public void onChanged(Resource<LoginResult> source) {
        // A null result is ignored and no dialog changes.
        if (source == null) {
            return;
        }
        switch (source.status) {
            case ERROR:
                hideProgress();
                handleLoginError(source);
                break;
            case CANCEL:
                hideProgress();
                break;
            case LOADING:
                // A null message is passed, so the progress dialog gets no text argument.
                showProgressDialog(null);
                break;
            case SUCCESS:
                hideProgress();
                // The launch URI is attached under the key "RmmUri", the simple name of its class.
                Message message = messageHandler.obtainMessage(3);
                Bundle data = new Bundle();
                data.putParcelable(RmmUri.class.getSimpleName(), this.launchInfo);
                message.setData(data);
                message.sendToTarget();
                break;
        }
    }

    @UiThread
    public void showFailedDialog(final String title, final String message) {
        LOG.trace("");

        clearActivityCallback();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        try {
            FragmentManager fm = getParentFragmentManager();
            // If a failure dialog with this tag already exists, the new title and message are
            // dropped.
            DialogFragment f = (DialogFragment) fm.findFragmentByTag("DIALOG_FAILED_TAG");
            // only one dialog can exist at the same time.
            if (f != null) {
                return;
            }
            MessageResultDialogFragment mrdf = new MessageResultDialogFragment();

            mrdf.setArguments(args);
            mrdf.setResultMessage(messageHandler.obtainMessage(4));
            mrdf.show(fm, "DIALOG_FAILED_TAG");
        } catch (Exception ex) {
            LOG.warn("Exception:\n", ex);
        }
    }

    @UiThread
    public void showProgressDialog(String message) {
        LOG.trace("");

        Bundle progressDialogBundle = new Bundle();
        progressDialogBundle.putString("message", message);
        try {
            // DialogFragment.show() will take care of adding the fragment in a transaction.
            FragmentManager fm = getParentFragmentManager();
            DialogFragment f = (DialogFragment) fm.findFragmentByTag("DIALOG_PROGRESS_TAG");
            // only one dialog can exist at the same time.
            if (f != null) {
                return;
            }

            ProgressDialogFragment2 pdf = new ProgressDialogFragment2();
            // Cannot be cancelled by the user, so it goes away only through hideProgress on ERROR,
            // CANCEL or SUCCESS.
            pdf.setCancelable(false);
            pdf.setArguments(progressDialogBundle);
            pdf.show(fm, "DIALOG_PROGRESS_TAG");
        } catch (Exception ex) {
            LOG.warn("Exception:\n", ex);
        }
    }

    @UiThread
    public void showProxyAlertDialog() {
        LOG.trace("");
        ProxyAuthDialog proxyDialog = new ProxyAuthDialog();
        // The proxy dialog reports its outcome through message 1, the same message restoreDialogs
        // reattaches.
        proxyDialog.setResultMessage(messageHandler.obtainMessage(1));
        try {
            FragmentManager fm = getParentFragmentManager();
            proxyDialog.show(fm, "DIALOG_PROXY_ALERT_TAG");
        } catch (Exception ex) {
            LOG.warn("Exception:\n", ex);
        }
    }

    @UiThread
    public void showSslCertDialog(final X509Certificate[] certificates) {
        // With no certificates nothing is shown, which also ensures that onCertificateAccepted can
        // read the first element.
        if (certificates == null || certificates.length == 0) {
            return;
        }

        // Captures this call's certificates, so accepting trusts exactly the chain that was shown.
        final CertAcceptCallback acceptCallback = () -> onCertificateAccepted(certificates);

        try {
            FragmentManager fm = getParentFragmentManager();

            DialogFragment f = (DialogFragment) fm.findFragmentByTag("DIALOG_SSL_CERT_TAG");
            // only one dialog can exist at the same time.
            if (f != null) {
                return;
            }

            SslCertAlertDialog.SslCertDialogArgs args = new SslCertAlertDialog.SslCertDialogArgs()
                    .setCancelable(false)
                    .setTitleRes(AppResources.StringRes.warning_title)
                    .setCertificates(certificates);

            SslCertAlertDialog sslCertAlertDialog;
            // When auto update is enabled, the certificate is shown with accept and reject
            // buttons. Otherwise it stays hidden and the only OK button just dismisses the dialog,
            // so no certificate is trusted and the login is not retried.
            if (settings.isAutoUpdateEnabled()) {
                sslCertAlertDialog = args
                        .setCertificateHidden(false)
                        .setNegativeTextRes(AppResources.StringRes.cert_reject_button)
                        .setPositiveTextRes(AppResources.StringRes.cert_accept_button)
                        .show();
                sslCertAlertDialog.setNegativeListener((dialog, which) ->
                        ignoreDialogClick(dialog, which));
                sslCertAlertDialog.setPositiveListener((dialog, which) ->
                        onCertPositiveClick(acceptCallback, dialog, which));
            } else {
                sslCertAlertDialog = args
                        .setCertificateHidden(true)
                        .setPositiveTextRes(app.resource.AppResources.StringRes.button_ok)
                        .setTitleRes(AppResources.StringRes.cert_untrusted_title)
                        .setMessageRes(AppResources.StringRes.cert_untrusted_message)
                        .show();

                sslCertAlertDialog.setPositiveListener((dialog, which) -> dismissOnClick(dialog, which));
            }

            // The dialog built above is added to the FragmentManager here under the tag used by
            // the duplicate check.
            sslCertAlertDialog.show(fm, "DIALOG_SSL_CERT_TAG");

            // Runs the add at once, so a call right after this one finds the tag and does not show
            // a second dialog.
            fm.executePendingTransactions();
        } catch (Exception ex) {
            LOG.error("showSSLCertDialog exception:\n", ex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Read back in onCreate under the same key "mHadHandleLogin".
            savedInstanceState.putBoolean("mHadHandleLogin", this.hadHandledLogin);
        }
    }
}
