/*
 * Shows a URL in a WebView configured from a WebViewArgs object carried in the fragment arguments;
 * WebViewArgs.createFragment builds the fragment with them, and onCreateView rejects a fragment
 * without them. A chrome client drives the progress bar and, for theme value 4, runs a script when
 * loading completes. Unless the args ask for the default client, a custom client handles TLS
 * errors. It maps the error to a message and, when allowed, checks the chain against the app's own
 * trust store. Otherwise it shows one non-cancelable certificate dialog whose button leaves the
 * page by popping the back stack.
 */
package com.galsario.remote.rmm.preference;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.TrustKeyStore;
import com.galsario.remote.rmm.dialog.SslCertAlertDialog;
import com.galsario.remote.rmm.utils.DefaultWebViewClient;
import app.ui.binding2.WebViewBinding;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This fragment displays a web view.
 */
public class WebViewFragment extends Fragment {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    public static final String FRAGMENT_TAG = "FragmentPrefsWebView";
    private static final String BUNDLE_KEY_DATA = "DATA";

    private WebView webView;
    private WebViewBinding binding;
    private ProgressBar progressBar;

    /**
     * Called for each progress step of every page load, including later navigations, so the script
     * runs each time progress reaches 100. The script step comes before the progress-bar check, so
     * it still runs when the bar is gone.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            WebViewArgs args = getWebArgs();
            if (100 == newProgress && args != null && 0x4 == args.theme) {
                view.loadUrl("javascript:lightFont=true;");
            }
            if (progressBar == null) {
                return;
            }

            if (100 == newProgress) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    };

    /**
     * Rebuilds a java.security certificate from the WebView's SslCertificate by parsing the DER
     * bytes that saveState stores under "x509-certificate". Returns null when those bytes are
     * absent or fail to parse.
     */
    private static Certificate toCertificate(SslCertificate cert) {
        Certificate certificate = null;
        Bundle bundle = SslCertificate.saveState(cert);
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes != null) {
            try {
                CertificateFactory cFact = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                certificate = cFact.generateCertificate(bais);
            } catch (CertificateException ignore) {
            }
        }
        return certificate;
    }

    @FunctionalInterface
    private interface SslCertDecisionCallback {
        void onCertDecision(X509Certificate[] x509Certificates, String domain, String failureMessage);
    }

    private final WebViewClient sslClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            LOG.warn("error:{}", error);
            if (getActivity() == null) return;

            // Declared outside the try blocks so the catch clauses can still pass whatever was
            // gathered before the failure, possibly null.
            X509Certificate[] cert = null;
            String host = null;
            {
                try {
                    // A URL that cannot be parsed leaves host null, and the dialog is still
                    // shown.
                    java.net.URL errorUrl = new URL(error != null ? error.getUrl() : null);
                    host = errorUrl.getHost();
                } catch (MalformedURLException e) {
                    LOG.error("getHostAlias exception:\n", e);
                }
            }

            // Only forwards to showSslCertDialog; every path below that does not call proceed ends
            // here.
            final SslCertDecisionCallback decisionCallback = (x509Certificates, domain, failureMessage) ->
                    showSslCertDialog(x509Certificates, domain, failureMessage);

            String failureMessage = null;
            try {
                // A null from toCertificate becomes the single element of the chain passed on.
                cert = new X509Certificate[]{(X509Certificate) toCertificate(error.getCertificate())};
                // SSL_NOTYETVALID and SSL_DATE_INVALID share one message; any other code,
                // SSL_UNTRUSTED included, gets the untrusted message.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        failureMessage = getString(AppResources.StringRes.ssl_error_date_invalid);
                        break;
                    case SslError.SSL_EXPIRED:
                        failureMessage = getString(AppResources.StringRes.ssl_error_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        failureMessage = getString(AppResources.StringRes.ssl_error_id_mismatch);
                        break;
                    case SslError.SSL_DATE_INVALID:
                        failureMessage = getString(AppResources.StringRes.ssl_error_date_invalid);
                        break;
                    default:
                        failureMessage = getString(AppResources.StringRes.ssl_error_untrusted);
                        break;
                }
                WebViewArgs args = getWebArgs();
                if (args != null && args.allowSystemTrust) {
                    // accept the certificate if the app's own key store trusts it
                    TrustKeyStore trustKeyStore = ((RmmApp) getActivity().getApplication()).getAppComponent();
                    // A fixed auth type is passed to checkServerTrusted whatever the actual
                    // handshake used.
                    String authType = "ECDHE_RSA";
                    TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // The factory trusts the anchors in the key store returned by the app
                    // component; the cast below requires its first trust manager to be an
                    // X509TrustManager.
                    defaultFactory.init(trustKeyStore.getKeyStore());
                    X509TrustManager origTrust = (X509TrustManager) defaultFactory.getTrustManagers()[0];
                    // Throws CertificateException for an untrusted chain, so proceed is reached
                    // only after the check returns; otherwise a catch clause shows the dialog.
                    origTrust.checkServerTrusted(cert, authType);
                    handler.proceed();
                } else {
                    decisionCallback.onCertDecision(cert, host, failureMessage);
                }

            } catch (CertificateException | IllegalArgumentException e) {
                // Untrusted chains, bad arguments and any other failure all lead to the dialog,
                // using the message chosen so far, which is null if the failure came before the
                // switch.
                LOG.error("onReceivedSslError :\n", e);
                decisionCallback.onCertDecision(cert, host, failureMessage);
            } catch (Exception e) {
                LOG.error("onReceivedSslError :\n", e);
                decisionCallback.onCertDecision(cert, host, failureMessage);
            }
        }

    };

    /**
     * Uses the activity's fragment manager, so the top activity-level back-stack entry is popped;
     * a detached fragment skips this.
     */
    private void popBackStack() {
        LOG.trace("");
        if (getActivity() == null) return;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    /**
     * Returns null when the fragment has no arguments; otherwise returns the WebViewArgs stored by
     * createFragment.
     */
    private WebViewArgs getWebArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return (WebViewArgs) bundle.getSerializable(BUNDLE_KEY_DATA);
        }
        return null;
    }

    private void onSslDialogCancel(DialogInterface dialog, int id) {
        dialog.dismiss();
        popBackStack();
    }

    private void showSslCertDialog(X509Certificate[] x509Certificates, String domain, String failureMessage) {
        if (getActivity() == null) return;
        try {
            SslCertAlertDialog alertDialog;
            FragmentManager fm = getParentFragmentManager();
            // An SSL dialog already registered under the tag suppresses a new one, so repeated
            // errors during a load show only one dialog.
            DialogFragment oldDialog = (DialogFragment) fm.findFragmentByTag("DIALOG_SSL_CERT_TAG");
            if (oldDialog != null) {
                return;
            }

            // Builds a non-cancelable dialog with a single positive button and hidden certificate
            // details; the chain's final call yields the dialog instance shown below.
            alertDialog = new SslCertAlertDialog.SslCertDialogArgs()
                    .setCancelable(false)
                    .setTitleRes(AppResources.StringRes.ssl_cert_dialog_title)
                    .setMessage(failureMessage)
                    .setCertificates(x509Certificates)
                    .setPositiveTextRes(app.resource.AppResources.StringRes.button_ok)
                    .setCertificateHidden(true)
                    .show();
            // The button dismisses the dialog and leaves this page by popping the back stack.
            alertDialog.setPositiveListener((dialog, id) -> onSslDialogCancel(dialog, id));

            alertDialog.show(getParentFragmentManager(), "DIALOG_SSL_CERT_TAG");
            // Running the pending transaction at once registers the dialog under its tag, so an
            // error arriving right after finds it in the check above.
            getParentFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            LOG.error("showSSLCertDialog exception:\n", e);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = WebViewBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // SW render
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebViewArgs args = getWebArgs();
        if (args == null) {
            // Thrown when the arguments lack WebViewArgs, for instance when the fragment was not
            // built through createFragment.
            throw new IllegalArgumentException("FragmentPrefsWebView create with illegal argument");
        }

        binding.progressBar.setVisibility(View.GONE);
        // Fully transparent, so the container's background shows until the page draws.
        binding.webView.setBackgroundColor(0x00000000);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The baseline client; sslClient replaces it below unless the args ask for the default
        // client.
        binding.webView.setWebViewClient(new DefaultWebViewClient());
        if (0x4 == args.theme) {
            binding.webView.getSettings().setJavaScriptEnabled(true);
        }
        if (!args.useDefaultClient) {
            binding.webView.setWebViewClient(sslClient);
        }
        binding.webView.setWebChromeClient(chromeClient);

        binding.webView.loadUrl(args.url);
        binding.progressBar.setVisibility(View.VISIBLE);
        // loadUrl returns at once, and later progress arrives through the chrome client, which
        // hides the bar at 100.
        binding.progressBar.setProgress(1);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // A title string takes precedence over a resource id; a titleRes of 0 means none,
            // which leaves the current title unchanged.
            if (args.title != null) {
                actionBar.setTitle(args.title);
            } else if (args.titleRes != 0) {
                actionBar.setTitle(args.titleRes);
            }
        }
        // Kept in fields for the chrome client and for onDestroyView.
        webView = binding.webView;
        progressBar = binding.progressBar;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops loading and detaches both clients so late callbacks no longer reach this fragment
        // once its view is gone.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView = null;
        }
    }

    /**
     * Serializable so it can travel in the argument Bundle; each setter returns this for chaining,
     * and createFragment stores the instance under the "DATA" key.
     */
    public static class WebViewArgs implements Serializable {
        public String url;
        public String title;
        @StringRes
        public int titleRes;
        /**
         * In the shown code, only the value 4 changes behaviour: it triggers the post-load script
         * and enables JavaScript a second time.
         */
        public int theme = 0;
        public boolean useDefaultClient;
        /**
         * Consulted only when the custom SSL client is installed, that is, when useDefaultClient
         * is false.
         */
        public boolean allowSystemTrust;

        public WebViewFragment createFragment() {
            WebViewFragment fragment = new WebViewFragment();
            Bundle args = new Bundle();

            args.putSerializable(BUNDLE_KEY_DATA, this);
            fragment.setArguments(args);
            return fragment;
        }

        public WebViewArgs setAllowSystemTrust(boolean allowSystemTrust) {
            this.allowSystemTrust = allowSystemTrust;
            return this;
        }

        public WebViewArgs setUseDefaultClient(boolean useDefaultClient) {
            this.useDefaultClient = useDefaultClient;
            return this;
        }

        public WebViewArgs setTitle(String title) {
            this.title = title;
            return this;
        }

        public WebViewArgs setTitleRes(@StringRes int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public WebViewArgs setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public WebViewArgs setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
