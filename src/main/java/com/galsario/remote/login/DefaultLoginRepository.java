/*
 * Runs each sign-in on one daemon worker thread: it picks the API address, sets it on the cloud
 * account, runs SignInTask's chained requests and hands a LoginResult to the caller's callback.
 * Calls from any thread meet on the instance lock, which guards attempt, task and the last
 * argument and callback. Every login and cancel raises attempt. Each run carries the value it
 * started with, and signIn and deliver compare it, so a superseded run stops before its task
 * starts or has its result dropped. refresh, verify and loginWithToken replay the last login.
 */
package com.galsario.remote.login;

import android.text.TextUtils;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongRequest;
import com.galsario.fulong.api.src.FeaturesRequest;
import com.galsario.fulong.api.src.PolicySrcRequest;
import com.galsario.fulong.api.src.VerifyRequest;
import com.galsario.fulong.executor.FulongExecutor.ResultCode;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.response.FulongResponse;
import com.galsario.fulong.task.ErrorInfo;
import com.galsario.fulong.task.FulongTask;
import com.galsario.remote.ClientProvider;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupClient;
import com.galsario.remote.lookup.LookupConfig;
import com.galsario.remote.lookup.LookupInfo;
import com.galsario.remote.lookup.LookupQuery;
import com.galsario.remote.lookup.LookupRequest;
import com.galsario.remote.lookup.LookupResults;
import com.galsario.remote.lookup.LookupService;
import com.galsario.remote.service.PolicyManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Signs in on a worker thread: finds the region's API address with a "signin" lookup (unless the
 * option or the argument already names it), then signs in with the password, and fetches the
 * features and the policy. One login runs at a time; a newer login or a cancel drops the older
 * one's result.
 */
public class DefaultLoginRepository implements LoginRepository {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Login");

    private final ClientProvider clientProvider;
    private final LookupClient lookupClient;
    /**
     * A single thread, so a new login waits behind an older run still doing its lookup; a daemon,
     * so it does not keep the JVM from exiting.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Login");
        thread.setDaemon(true);
        return thread;
    });

    private LoginArgument lastArgument;
    private Callback lastCallback;
    /**
     * Generation number; only a run whose captured value still equals it may deliver.
     */
    private int attempt;
    /**
     * The running task, if any, so cancel can stop it; cleared on delivery.
     */
    private SignInTask task;

    public DefaultLoginRepository(ClientProvider clientProvider, LookupClient lookupClient) {
        this.clientProvider = clientProvider;
        this.lookupClient = lookupClient;
    }

    @Override
    public synchronized void login(LoginArgument argument, Callback callback) {
        // Raises attempt before the capture, e.g. 3 becomes 4 and this run carries 4, so a run
        // still carrying 3 is dropped.
        cancel();
        lastArgument = argument;
        lastCallback = callback;
        final int current = attempt;
        worker.execute(() -> signIn(argument, callback, current));
    }

    @Override
    public synchronized void loginWithToken(String token, boolean hint) {
        if (lastArgument != null) {
            // Nothing happens before a first login. The token becomes the auth code on a copy of
            // the last argument, and the same callback hears the result.
            login(new LoginArgument.Builder().copyFrom(lastArgument).setAuthCode(token).build(), lastCallback);
        }
    }

    @Override
    public synchronized void cancel() {
        attempt++;
        if (task != null) {
            // A run still in its lookup has no task yet; the attempt check stops it instead.
            task.cancel();
            task = null;
        }
    }

    @Override
    public void cancelLogin() {
        cancel();
    }

    @Override
    public synchronized void refresh() {
        if (lastArgument != null) {
            // Reuses the same argument object, which may already hold the fqdn from an earlier
            // lookup, so that lookup can be skipped.
            login(lastArgument, lastCallback);
        }
    }

    @Override
    public void verify() {
        refresh();
    }

    private void signIn(LoginArgument argument, Callback callback, int current) {
        FulongAccount account = clientProvider.get();
        if (account == null) {
            // -1 is passed as the result code, with error 0, when there is no cloud client.
            deliver(callback, current, LoginResult.fromFulongTask(-1, new ErrorInfo(0, "no cloud client"), null, argument));
            return;
        }
        // Address order: the option's server URL, then the api of a known fqdn, then a lookup.
        String server = argument.getOption().getServerUrl();
        FqdnBean fqdn = argument.getFqdn();
        if (TextUtils.isEmpty(server) && fqdn != null) {
            server = fqdn.getApi();
        }
        if (TextUtils.isEmpty(server)) {
            LookupResults.Result found = lookup(argument, fqdn);
            LOG.trace("lookup:{}", found);
            if (found.code != LookupResults.OK) {
                // On failure the lookup's data is taken as a LookupInfo for the result.
                deliver(callback, current, LoginResult.fromLookup(found.code, (LookupInfo) found.data, argument));
                return;
            }
            fqdn = (FqdnBean) found.data;
            // Written into the caller's argument, which outlives this run.
            argument.setFqdn(fqdn);
            server = fqdn.getApi();
        }
        account.setBaseUrl(server);

        SignInTask signIn = new SignInTask(account, argument);
        // Checked under the lock: a cancel during the lookup stops the run before any request, and
        // a cancel after this point finds the task to stop.
        synchronized (this) {
            if (current != attempt) {
                return;
            }
            task = signIn;
        }
        signIn.execute((finished, result, done) -> {
            // On success the data kept by the three steps goes into the result; otherwise it
            // carries the failing code, the error and the certificates.
            LoginResult loginResult = result == ResultCode.HTTP_RESULT_SUCC
                    ? LoginResult.fromVerify(account, argument, signIn.verify, signIn.policy, null, signIn.features)
                    : LoginResult.fromFulongTask(result, finished.getErrorInfo(), finished.getCertificates(), argument);
            deliver(callback, current, loginResult);
        });
    }

    private LookupResults.Result lookup(LoginArgument argument, FqdnBean fqdn) {
        String userName = argument.getAccount().userName;
        // The region comes from the user name and is used both in the config and in the query.
        int region = lookupClient.lookupRegion(userName);
        LookupConfig.Builder settings = lookupClient.settingsBuilder();
        settings.setRegion(region);
        LookupRequest request = new LookupRequest(lookupClient.getManager(), new LookupConfig(settings).build());
        LookupQuery query = new LookupQuery.Builder().username(userName).region(region).action("signin")
                .lookupVersion(argument.getOption().getLookupVersion())
                .regionCode(fqdn != null ? fqdn.getRegionCode() : null).appId(settings.appId).build();
        return LookupService.getInstance().lookup(request, query);
    }

    private void deliver(Callback callback, int current, LoginResult result) {
        // A stale run's result is only logged. The callback is called after the lock is released.
        synchronized (this) {
            if (current != attempt) {
                LOG.trace("dropped:{}", result);
                return;
            }
            task = null;
        }
        LOG.trace("result:{}", result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Step 1 signs in and keeps the session token, step 2 fetches the features, step 3 sends this
     * client's policy and keeps the one the cloud answers; a failed step ends the task.
     */
    private static class SignInTask extends FulongTask {
        private static final int STEP_VERIFY = 1;
        private static final int STEP_FEATURES = 2;
        private static final int STEP_POLICY = 3;

        private final LoginArgument argument;
        private FulongVerifyJson verify;
        private FulongFeaturesJson features;
        private FulongPolicySRCJson policy;

        SignInTask(FulongAccount account, LoginArgument argument) {
            super(account);
            this.argument = argument;
        }

        @Override
        protected boolean handleResult(int step, FulongRequest request, int requestCode, FulongResponse response) {
            // A step counts as done only when both the HTTP call and the cloud's response code
            // report success.
            boolean ok = requestCode == ResultCode.HTTP_RESULT_SUCC && response.getCode() == FulongResponse.CODE_SUCCESS;
            switch (step) {
                // Step 0 starts the chain; the argument's password wins over the account's stored
                // one.
                case 0:
                    String password = argument.getPassword() != null ? argument.getPassword() : argument.getAccount().password;
                    startRequest(STEP_VERIFY, new VerifyRequest(getAccount(), argument.getAccount().userName,
                            password, argument.getAuthCode()));
                    break;
                case STEP_VERIFY:
                    // A failed step starts no request, so the fields of later steps stay null.
                    if (ok) {
                        verify = (FulongVerifyJson) response.getBody();
                        // The access token is put on the account's session before the features
                        // request is started.
                        getAccount().getSession().setAccessToken(verify.getUser().getJWTTokens().getAccessToken());
                        startRequest(STEP_FEATURES, new FeaturesRequest(getAccount()));
                    }
                    break;
                case STEP_FEATURES:
                    if (ok) {
                        features = (FulongFeaturesJson) response.getBody();
                        FulongPolicySRCJson mine = PolicyManager.getInstance().buildPolicyJson(getAccount().getDevUuid(), null);
                        startRequest(STEP_POLICY, new PolicySrcRequest.Builder(getAccount(), mine).build());
                    }
                    break;
                case STEP_POLICY:
                    if (ok) {
                        policy = (FulongPolicySRCJson) response.getBody();
                    }
                    break;
            }
            return super.handleResult(step, request, requestCode, response);
        }
    }
}
