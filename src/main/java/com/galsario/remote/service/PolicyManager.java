/*
 * Keeps one process-wide policy and refreshes it from the cloud on a repeating schedule.
 * setHandler must come before schedulePolicyRefresh, which posts a runnable that starts a
 * PolicyTask. Each task callback passes through onTaskComplete, which merges the returned policy
 * via updatePolicy, reports the status to FulongNotifier, completes the pending future and posts
 * the next refresh. updatePolicy tells Observable observers about each changed part, and the
 * argument type (GatewayPolicy, Integer revision or SecurityPolicy) tells them which part changed.
 * PolicyUtils converts between PolicyBean and FulongPolicySRCJson and supplies the defaults used
 * when no policy exists yet.
 */
package com.galsario.remote.service;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.Capability;
import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.task.ErrorInfo;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.src.PolicyTask;
import com.galsario.remote.ClientProvider;
import com.galsario.remote.DeploymentUtils;
import com.galsario.remote.fulong.FulongNotifier;
import com.galsario.remote.service.policy.ConnBubbleBean;
import com.galsario.remote.service.policy.FeatureControlBean;
import com.galsario.remote.service.policy.FeaturePolicy;
import com.galsario.remote.service.policy.GatewayPolicy;
import com.galsario.remote.service.policy.PolicyBean;
import com.galsario.remote.service.policy.PolicyResult;
import com.galsario.remote.service.policy.PolicySrcBean;
import com.galsario.remote.service.policy.ProxyPolicyBean;
import com.galsario.remote.service.policy.SecurityPolicy;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.json.GsonHolder;

import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyManager extends Observable implements PolicyApi {
    private final static Logger LOG = LoggerFactory.getLogger("ST-STR");

    /**
     * 43,200,000 ms is 12 hours between refreshes, passed to Handler.postDelayed unless
     * setRefreshInterval replaces it.
     */
    public static final long DEFAULT_INTERVAL = 43200000L;

    public interface PolicyListener {
        void onPolicyChanged();
    }

    /**
     * Volatile so that the double-checked locking in getInstance does not publish a partly built
     * instance to another thread.
     */
    private static volatile PolicyApi INSTANCE;

    private PolicyListener listener;
    private PolicyTask task;
    private PolicyBean policy;
    private long refreshInterval = DEFAULT_INTERVAL;
    private volatile Handler handler;
    /**
     * Future returned by the latest schedulePolicyRefresh; onTaskComplete sets its result and then
     * runs it.
     */
    private PolicyFuture pendingTask;
    /**
     * Starts one fetch; onTaskComplete posts this same object again, which is what makes the
     * refreshes repeat.
     */
    private Runnable refreshRunnable;

    private PolicyManager() {
    }

    public static PolicyApi getInstance() {
        if (INSTANCE == null) {
            synchronized (PolicyManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PolicyManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Listener for PolicyTask callbacks. A cancel code completes the pending future with an empty
     * success result and returns before the re-post, which ends the cycle. Any other callback
     * informs the listener, and only a finished one merges or reports a result.
     */
    private void onTaskComplete(FulongTask task, int what, boolean finished) {
        PolicyResult<PolicyBean> result;

        final int RESULT_COMMAND_CANCEL = 1;
        final int RESULT_COMMAND_SUCCESS = 2;
        if (RESULT_COMMAND_CANCEL == what) {
            if (pendingTask != null) {
                pendingTask.setResult(PolicyResult.success(null, null, 0));
                pendingTask.run();
            }
            return;
        }

        if (listener != null) {
            listener.onPolicyChanged();
        }

        if (finished) {
            FulongNotifier notifier = FulongNotifier.getInstance();
            if (RESULT_COMMAND_SUCCESS == what) {
                LOG.trace("message:{}", task.getResult().getMessage());

                // On success the task carries the server's policy JSON, which is merged into the
                // stored policy before the result wraps it.
                PolicyTask policyTask = (PolicyTask) task;
                updatePolicy(policyTask.getPolicy());

                result = PolicyResult.ofPolicy(this.policy);
            } else {
                ErrorInfo errorInfo = task.getError();
                // A missing ErrorInfo gives an empty message and always a failure result, because
                // notifyAllowed requires a non-null error.
                final String errMessage = (errorInfo == null) ? "" : errorInfo.getMessage();
                notifier.setErrorMessage(errMessage);
                // Errors that FulongNotifier allows still complete the future through
                // PolicyResult.success, keeping the message and the code in what; other errors use
                // PolicyResult.failure.
                boolean notifyAllowed = errorInfo != null && FulongNotifier.isAllowed(what, errorInfo.getCode());
                if (notifyAllowed) {
                    result = PolicyResult.success(errMessage, null, what);
                } else {
                    result = PolicyResult.failure(errMessage, null, what);
                }
            }

            notifier.setTaskId(task.getTaskId());
            // A command the cloud added to its answer waits in the notifier for its observers,
            // who hear of it with this result.
            if (task.getResult() != null) {
                notifier.setCommand(task.getResult().getCommand(), task.getAccount().getServerUrl());
            }
            notifier.notifyStatus(what);

            if (pendingTask != null) {
                // FutureTask runs its callable at most once, so only the first result delivered
                // after schedulePolicyRefresh reaches get(); later runs do nothing.
                pendingTask.setResult(result);
                pendingTask.run();
            }
        }
        if (handler != null) {
            // Posts the next refresh refreshInterval ms from now for every callback that is not a
            // cancel, whether or not it is finished.
            handler.postDelayed(refreshRunnable, refreshInterval);
        }
    }

    // Result delivered through PolicyFuture.setResult before the future is run
    private PolicyResult<PolicyBean> getPendingResult() throws Exception {
        // Reads pendingTask at the moment the future runs, so the value comes from whichever
        // future the latest schedulePolicyRefresh created.
        return pendingTask.result;
    }

    private void fetchPolicy(FulongAccount account, String notification) {
        // The old task is detached before it is cancelled, so its callbacks no longer reach
        // onTaskComplete.
        if (this.task != null) {
            this.task.setListener(null);
            this.task.cancel();
        }
        // The request body is the current policy with this device's id and notification; this path
        // assumes src.featureControl is set, as createDefaultPolicy does.
        if (this.policy != null) {
            this.policy.devUid = account.getDevUuid();
            this.policy.src.featureControl.notification = notification;
        } else {
            this.policy = PolicyUtils.createDefaultPolicy(account.getDevUuid(), notification);
        }
        FulongPolicySRCJson policySRCJson = PolicyUtils.policyToJson(this.policy);
        this.task = new PolicyTask(account, policySRCJson);
        this.task.setListener((task, what, finished) -> onTaskComplete(task, what, finished));
        this.task.start();
    }

    @Override
    public synchronized PolicyBean getPolicy() {
        return this.policy;
    }

    @Override
    public synchronized void updatePolicy(@Nullable FulongPolicySRCJson json) {
        if (null == json) {
            return;
        }

        // The old gateway, revision and security are captured first because mergePolicy returns
        // the same PolicyBean object it received, after copyFrom, so their values must be read
        // before the merge.
        final PolicyBean oldPolicy = policy;
        String oldApiGateway = null;
        SecurityPolicy oldSecurity = null;

        if (oldPolicy != null && oldPolicy.getGateway() != null) {
            oldApiGateway = oldPolicy.getGateway().apiGateway;
        }
        // -1 stands for no policy or no meta. Example: a first update carrying revision 5 compares
        // -1 with 5, so observers receive 5.
        int oldVersion = ((oldPolicy != null && oldPolicy.getMeta() != null) ? oldPolicy.getMeta().revision : -1);
        try {
            if (policy != null) {
                // we need to clone Security only
                oldSecurity = (SecurityPolicy) policy.getSecurity().clone();
            }
        } catch (CloneNotSupportedException e) {
            LOG.warn("CloneNotSupportedException for SecurityControlBean:\n", e);
        }

        final PolicyBean newPolicy = PolicyUtils.mergePolicy(json, policy);
        GatewayPolicy newGateway = (newPolicy != null) ? newPolicy.getGateway() : null;

        if (newGateway != null && !ObjectUtils.isEqual(oldApiGateway, newGateway.apiGateway)) {
            // Observable sends nothing unless setChanged is called before each notifyObservers.
            setChanged();
            notifyObservers(newGateway);
        }

        int newVersion = (newPolicy != null && newPolicy.getMeta() != null) ? newPolicy.getMeta().revision : -1;
        if (oldVersion != newVersion) {
            setChanged();
            notifyObservers(newVersion);
        }

        // Read from policy, not newPolicy: the two are the same object when a policy existed. When
        // none existed, both old and new security are null, so the first update sends no security
        // notice.
        SecurityPolicy newSecurity = (policy != null) ? policy.getSecurity() : null;

        if (!ObjectUtils.isEqual(oldSecurity, newSecurity)) {
            setChanged();
            notifyObservers(newSecurity);
        }

        policy = newPolicy;
    }

    @Override
    public void stop() {
        // Removes the queued refresh, detaches and cancels the running task, cancels the future
        // (get() then throws CancellationException) and drops all observers; the handler and
        // listener stay set.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        if (task != null) {
            task.setListener(null);
            task.cancel();
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        deleteObservers();
    }

    @Override
    public void setRefreshInterval(long interval) {
        refreshInterval = interval;
    }

    @Override
    public boolean isSaveCredentialAllowed() {
        SecurityPolicy security = (policy != null) ? policy.getSecurity() : null;
        // Allowed unless a loaded policy sets saveCredential to false; a missing policy, security
        // block or value all mean true.
        return (security != null && security.saveCredential != null) ? security.saveCredential : true;
    }

    @Override
    public boolean isSaveSecurityCodeAllowed() {
        SecurityPolicy security = (policy != null) ? policy.getSecurity() : null;
        // Uses the same defaulting to true as isSaveCredentialAllowed.
        return (security != null && security.saveSecurityCode != null) ? security.saveSecurityCode : true;
    }

    @Override
    public void setListener(PolicyListener listener) {
        this.listener = listener;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    @Override
    public FutureTask<PolicyResult<PolicyBean>> schedulePolicyRefresh(long delayTime,
                                                                      @NonNull ClientProvider clientProvider, VersionHolder versionHolder) {
        // Without a handler nothing is posted and null is returned. Each call replaces pendingTask
        // and refreshRunnable.
        if (handler != null) {
            pendingTask = new PolicyFuture(() -> getPendingResult());
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    // The account and version are read when the runnable fires, so each repeat
                    // uses current values; a null versionHolder sends a null notification.
                    fetchPolicy(clientProvider.get(), versionHolder == null ? null : versionHolder.getVersion());
                }
            };
            handler.postDelayed(refreshRunnable, delayTime);
            return pendingTask;
        }
        return null;
    }

    @Override
    public boolean isProxyEnabled() {
        ProxyPolicyBean proxyPolicyBean = (policy != null) ? policy.proxy : null;
        if (proxyPolicyBean == null) {
            return false;
        }
        // When a proxy block is present, the answer depends only on whether DeploymentUtils treats
        // its host as on-premises.
        return DeploymentUtils.isOnPrem(proxyPolicyBean.host);
    }

    @Override
    public boolean isFeatureAllowed(int featureCode) {
        // Features are judged against the proxy's version through Capability. With no proxy block
        // every feature is refused, and with no version Capability's own default decides.
        ProxyPolicyBean proxyPolicyBean = (policy != null) ? policy.proxy : null;
        if (proxyPolicyBean != null) {
            Capability cap = new Capability();
            if (proxyPolicyBean.version != null) {
                cap.setVersion(proxyPolicyBean.version);
            }
            return cap.isSupported(featureCode);
        }
        return false;
    }

    @Override
    public FulongPolicySRCJson buildPolicyJson(String devUid, String notification) {
        // Builds a fresh request with the same defaults as createDefaultPolicy plus readonly
        // false, without touching the stored policy; the local variable policy shadows the field.
        FulongPolicySRCJson policySRCJson = new FulongPolicySRCJson();
        policySRCJson.setReadonly(Boolean.FALSE);

        FulongPolicySRCJson.PolicySRC policy = new FulongPolicySRCJson.PolicySRC();

        FulongPolicySRCJson.PolicySRC.UIControl uiControl = new FulongPolicySRCJson.PolicySRC.UIControl();
        uiControl.setShowOSLogon(true);

        FulongPolicySRCJson.PolicySRC.UIControl.ConnBubble bubble = new FulongPolicySRCJson.PolicySRC.UIControl.ConnBubble();
        bubble.withShowRemoteBubble(true).withShowFileBubble(true).withShowCmptBubble(true);

        FulongPolicySRCJson.PolicySRC.SecurityControl securityControl = new FulongPolicySRCJson.PolicySRC.SecurityControl();
        securityControl.withSaveCredential(true).withSaveSecurityCode(true);

        FulongPolicySRCJson.PolicySRC.WebSocket webSocket = new FulongPolicySRCJson.PolicySRC.WebSocket();
        webSocket.setPingPong(0L);

        uiControl.setConnBubble(bubble);
        policy.withUiControl(uiControl).withSecurityControl(securityControl).withWebSocket(webSocket);
        policy.setFeatureControl(new FulongPolicySRCJson.PolicySRC.FeatureControl().withNotification(notification));

        policySRCJson.withDevUid(devUid).withPolicy(policy);

        return policySRCJson;
    }


    /**
     * Its callable returns pendingTask.result, so setResult must come before run or get() yields
     * null.
     */
    private class PolicyFuture extends FutureTask<PolicyResult<PolicyBean>> {
        private PolicyResult<PolicyBean> result = null;

        public PolicyFuture(Callable<PolicyResult<PolicyBean>> callable) {
            super(callable);
        }

        public PolicyFuture setResult(PolicyResult<PolicyBean> result) {
            this.result = result;
            return this;
        }
    }

    public static class PolicyUtils {

        @NonNull
        public static PolicyBean createDefaultPolicy(@Nullable String devUid, String notification) {
            // The default policy is disabled, shows OS logon and all three bubbles, allows saving
            // credentials and security codes, and sets ping-pong to 0.
            PolicyBean defaultPolicy = new PolicyBean();

            defaultPolicy.enabled = false;

            PolicySrcBean srcBean = new PolicySrcBean();

            FeaturePolicy control = new FeaturePolicy();
            control.showOsLogon = true;

            ConnBubbleBean bubbleBean = new ConnBubbleBean();
            bubbleBean.showRemoteBubble = true;
            bubbleBean.showFileBubble = true;
            bubbleBean.showCmptBubble = true;

            SecurityPolicy security = new SecurityPolicy();
            security.saveCredential = true;
            security.saveSecurityCode = true;

            GatewayPolicy bean = new GatewayPolicy();
            bean.pingPong = 0L;

            FeatureControlBean featureControlBean = new FeatureControlBean();
            featureControlBean.notification = notification;

            control.connBubble = bubbleBean;

            srcBean.featurePolicy = control;
            srcBean.securityPolicy = security;
            srcBean.gatewayPolicy = bean;
            srcBean.featureControl = featureControlBean;

            defaultPolicy.devUid = devUid;
            defaultPolicy.src = srcBean;

            return defaultPolicy;
        }

        public static PolicyBean mergePolicy(@Nullable FulongPolicySRCJson json, @Nullable PolicyBean oldPolicy) {
            // When an old policy exists, it is returned after copyFrom, so holders of that
            // reference see the merge. A new default is made only when none exists, taking devUid
            // from the JSON with a null notification.
            if (null == json) {
                return oldPolicy;
            }

            PolicyBean policyBean = jsonToPolicy(json);
            String devUid = policyBean.devUid;

            if (oldPolicy == null) {
                oldPolicy = createDefaultPolicy(devUid, null);
            }
            oldPolicy.copyFrom(policyBean);

            return oldPolicy;
        }

        @Nullable
        public static PolicyBean jsonToPolicy(@Nullable FulongPolicySRCJson json) {
            if (null == json) {
                return null;
            }
            // Converts by a Gson round trip, so fields map by their JSON names, and fields with no
            // match in the target class are dropped.
            String jsonString = GsonHolder.getGson().toJson(json);
            return GsonHolder.getGson().fromJson(jsonString, PolicyBean.class);
        }

        public static FulongPolicySRCJson policyToJson(@Nullable PolicyBean policyBean) {
            if (null == policyBean) {
                return null;
            }
            String jsonString = GsonHolder.getGson().toJson(policyBean);
            return GsonHolder.getGson().fromJson(jsonString, FulongPolicySRCJson.class);
        }

    }
}
