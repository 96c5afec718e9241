/*
 * Carries the outcome of one login step as an integer result code, kept in BaseResult, plus
 * whatever payload that step produced. The constructor is private, so every instance comes from a
 * static factory. Some factories turn raw task error codes or lookup codes into this class's code
 * space. Others, such as the token and account factories, or the feature and verify factories that
 * attach the account API handle and parsed JSON documents, set a fixed code. The view models read
 * the code and treat 0 as success and -1 as cancel, and they store a code-0 result in the session
 * store.
 */
package com.galsario.remote.login;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.fulong.json.FulongPolicySRCJson;
import com.galsario.fulong.json.FulongRestPassword;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.task.ErrorInfo;
import com.galsario.remote.BaseResult;
import com.galsario.remote.lookup.LookupInfo;

import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginResult extends BaseResult {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Login");

    /**
     * These codes start at 100, which keeps them apart from the values 1–8 and -100 that the
     * mapping switches below produce.
     */
    public static final int RESULT_LOOKUP_DEFAULT = 100;
    public static final int RESULT_LOGIN_CREDENTIALS = 101;
    public static final int RESULT_LOGIN_TOKEN = 102;
    public static final int RESULT_PASSWORD_REQUIRED = 103;
    public static final int RESULT_PASSWORD_EXPIRED = 104;
    public static final int RESULT_VERIFY_FAILED = 105;
    public static final int RESULT_VERIFY_LOCKED = 106;
    public static final int RESULT_VERIFY_BLOCKED = 107;

    /**
     * Each payload field stays null unless the factory that fills it was used. For example,
     * withToken leaves everything except token null.
     */
    private FulongVerifyJson verifyJson = null;

    private FulongPolicySRCJson policyJson = null;

    private FulongNotificationJson notificationJson = null;

    private FulongFeaturesJson featuresJson = null;

    private FulongRestPassword restPassword = null;

    /**
     * Set only by fromFeatures and fromVerify, or by fromVerifyWithPassword through fromVerify.
     */
    private FulongAccount api;

    private String token;

    private String account;

    private LoginArgument request;


    /**
     * Private, so a result code always arrives through one of the static factories.
     */
    private LoginResult(int result) {
        super(result);
    }

    /**
     * Code -1 is the value both view models turn into a cancel resource.
     */
    public static LoginResult createEmpty() {
        return new LoginResult(-1);
    }

    /**
     * Only the token is filled; request stays null.
     */
    public static LoginResult withToken(String token) {
        LoginResult result = new LoginResult(RESULT_LOGIN_TOKEN);
        result.token = token;
        return result;
    }

    public static LoginResult withAccount(String account, LoginArgument request) {
        LoginResult result = new LoginResult(RESULT_LOGIN_CREDENTIALS);
        result.account = account;
        result.request = request;
        return result;
    }

    /**
     * Code 1 is also what fromFulongTask produces for error codes 0 and 8.
     */
    public static LoginResult createSuccess() {
        return new LoginResult(1);
    }

    // Maps a Fulong task error code to a login result code
    public static LoginResult fromFulongTask(int errorCode, ErrorInfo error, X509Certificate[] certificates, LoginArgument request) {
        // The codes are compared as plain ints. For example, 35 becomes RESULT_VERIFY_FAILED
        // (105), 0 and 8 both become 1, and an unlisted value such as 99 falls to -100.
        int result;
        switch (errorCode) {
            case 15:
                result = 7;
                break;
            case 6:
                result = 2;
                break;
            case 0:
            case 8:
                result = 1;
                break;
            case 9:
                result = 8;
                break;
            case 7:
                result = 3;
                break;
            case 11:
                result = 4;
                break;
            case 12:
                result = 5;
                break;
            case 13:
                result = 6;
                break;
            case 35:
                result = RESULT_VERIFY_FAILED;
                break;
            case 36:
                result = RESULT_VERIFY_LOCKED;
                break;
            case 37:
                result = RESULT_VERIFY_BLOCKED;
                break;
            case 3:
                result = RESULT_PASSWORD_REQUIRED;
                break;
            case 4:
                result = RESULT_PASSWORD_EXPIRED;
                break;
            default:
                result = -100;
        }

        // Certificates are attached whatever the code is. Code and message are copied only when
        // error is non-null; otherwise they keep BaseResult's defaults.
        LoginResult instance = new LoginResult(result);
        instance.request = request;
        instance.setCertificates(certificates);
        if (error != null) {
            instance.setCode(error.getCode());
            instance.setMessage(error.getMessage());
        }
        return instance;
    }

    public static LoginResult fromFulongTaskWithPassword(int errorCode, ErrorInfo error, X509Certificate[] certificates, LoginArgument request, FulongRestPassword restPassword) {
        // Delegating keeps the code mapping in one place; the only addition is the restPassword
        // payload.
        LoginResult result = fromFulongTask(errorCode, error, certificates, request);
        result.restPassword = restPassword;
        return result;
    }

    // Maps a lookup result code to a login result code
    public static LoginResult fromLookup(int lookupResult, LookupInfo lookupInfo, LoginArgument request) {
        // Both 2 and 7 map to 1, and -1 maps to RESULT_LOOKUP_DEFAULT (100). For example,
        // lookupResult 8 becomes 3, and 0 falls to -100.
        int result;
        switch (lookupResult) {
            case 2:
            case 7:
                result = 1;
                break;
            case 3:
                result = 2;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            case 6:
                result = 6;
                break;
            case 8:
                result = 3;
                break;
            case -1:
                result = RESULT_LOOKUP_DEFAULT;
                break;
            default:
                result = -100;
        }
        LoginResult loginResult = new LoginResult(result);
        loginResult.request = request;

        // With a null lookupInfo, the message, code and certificates are all left unset.
        if (lookupInfo != null) {
            loginResult.setMessage(lookupInfo.getMessage());
            loginResult.setCode(lookupInfo.getCode());
            loginResult.setCertificates(lookupInfo.certificates);
        }
        return loginResult;
    }

    public static LoginResult fromFeatures(FulongAccount api, LoginArgument request, FulongFeaturesJson features, FulongPolicySRCJson policy) {
        // Code 0 is what the view models accept as success, so this result is stored in the
        // session store.
        LoginResult result = new LoginResult(0);
        result.api = api;
        result.request = request;
        result.featuresJson = features;
        result.policyJson = policy;
        return result;
    }

    public static LoginResult fromVerify(FulongAccount api,
                                         LoginArgument request,
                                         FulongVerifyJson verifyJson,
                                         FulongPolicySRCJson policyJson,
                                         FulongNotificationJson notificationJson,
                                         FulongFeaturesJson featuresJson) {
        // Fills every payload field except token, account and restPassword, and uses the same code
        // 0 as fromFeatures.
        LoginResult result = new LoginResult(0);
        result.api = api;
        result.request = request;
        result.verifyJson = verifyJson;
        result.policyJson = policyJson;
        result.notificationJson = notificationJson;
        result.featuresJson = featuresJson;
        return result;
    }

    public static LoginResult fromVerifyWithPassword(FulongAccount api,
                                                     LoginArgument request,
                                                     FulongVerifyJson verifyJson,
                                                     FulongPolicySRCJson policyJson,
                                                     FulongNotificationJson notificationJson,
                                                     FulongFeaturesJson featuresJson,
                                                     FulongRestPassword restPassword) {
        // Delegates to fromVerify so both variants share the same fields and code; only
        // restPassword is added.
        LoginResult result = fromVerify(api, request, verifyJson, policyJson, notificationJson, featuresJson);
        result.restPassword = restPassword;
        return result;
    }

    public FulongFeaturesJson getFeaturesJson() {
        return featuresJson;
    }

    /**
     * Null unless the result came from fromFeatures or a verify factory.
     */
    public FulongAccount getApi() {
        return api;
    }

    public LoginArgument getRequest() {
        return request;
    }

    public FulongNotificationJson getNotificationJson() {
        return notificationJson;
    }

    public FulongPolicySRCJson getPolicyJson() {
        return policyJson;
    }

    /**
     * Null unless a WithPassword factory built this result.
     */
    public FulongRestPassword getRestPassword() {
        return restPassword;
    }

    /**
     * Set only by withToken.
     */
    public String getToken() {
        return token;
    }

    public FulongVerifyJson getVerifyJson() {
        return verifyJson;
    }

    /**
     * Set only by withAccount.
     */
    public String getAccount() {
        return account;
    }
}
