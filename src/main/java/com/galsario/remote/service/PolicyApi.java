/*
 * Declares the policy service contract: reading and merging the current policy, scheduling
 * periodic refreshes on an Android Handler, stopping them, and answering save-permission, proxy
 * and feature queries from the loaded policy.
 */
package com.galsario.remote.service;

import android.os.Handler;

import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.remote.ClientProvider;
import com.galsario.remote.service.policy.PolicyBean;
import com.galsario.remote.service.policy.PolicyResult;

import java.util.concurrent.FutureTask;

public interface PolicyApi {
    PolicyBean getPolicy();

    void updatePolicy(FulongPolicySRCJson json);

    void stop();

    void setRefreshInterval(long interval);

    boolean isSaveCredentialAllowed();

    boolean isSaveSecurityCodeAllowed();

    void setListener(PolicyManager.PolicyListener listener);

    void setHandler(Handler handler);

    /**
     * In PolicyManager the future completes with the first refresh result, and null is returned
     * when no Handler has been set.
     */
    FutureTask<PolicyResult<PolicyBean>> schedulePolicyRefresh(long delayTime,
                                                               ClientProvider clientProvider, VersionHolder versionHolder);

    boolean isProxyEnabled();

    boolean isFeatureAllowed(int featureCode);

    FulongPolicySRCJson buildPolicyJson(String devUid, String notification);
}
