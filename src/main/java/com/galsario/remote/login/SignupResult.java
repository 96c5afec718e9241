/*
 * Converts lookup codes and signup API error codes into one signup result code, copying the error
 * code, message and certificates from the source when they are present. The tables match
 * LoginResult's lookup and task mappings, except for a few codes the signup path handles
 * differently.
 */
package com.galsario.remote.login;

import com.galsario.fulong.task.ErrorInfo;
import com.galsario.remote.ApiResult;
import com.galsario.remote.BaseResult;
import com.galsario.remote.lookup.LookupInfo;

public class SignupResult extends BaseResult {

    /**
     * Produced when the lookup code is -1, in the same place where LoginResult uses
     * RESULT_LOOKUP_DEFAULT.
     */
    public static final int RESULT_PENDING = 100;

    public SignupResult(int result) {
        super(result);
    }

    /**
     * Same table as LoginResult.fromLookup, but -1 becomes RESULT_PENDING (100) and no request is
     * kept. For example, 8 becomes 3, and an unlisted 0 becomes -100.
     */
    public static SignupResult fromLookup(int lookupResult, LookupInfo lookupInfo) {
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
                result = RESULT_PENDING;
                break;
            default:
                result = -100;
        }
        SignupResult signupResult = new SignupResult(result);
        if (lookupInfo != null) {
            signupResult.setMessage(lookupInfo.getMessage());
            signupResult.setCode(lookupInfo.getCode());
            signupResult.setCertificates(lookupInfo.certificates);
        }
        return signupResult;
    }


    public static SignupResult fromSignup(ApiResult apiResult) {
        // apiResult is dereferenced at once, so it must not be null.
        int errorCode = apiResult.errorCode;
        ErrorInfo error = apiResult.error;
        int result;
        // This table differs from LoginResult.fromFulongTask. Code 9 becomes 1 here rather than 8,
        // and codes 3, 4 and 35–37 have no case, so they fall to -100.
        switch (errorCode) {
            case 15:
                result = 7;
                break;
            case 6:
                result = 2;
                break;
            case 0:
            case 8:
            case 9:
                result = 1;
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
            default:
                result = -100;
        }

        SignupResult instance = new SignupResult(result);
        // Certificates are copied whatever the code is. Code and message are copied only when an
        // error is present.
        instance.setCertificates(apiResult.certificates);
        if (error != null) {
            instance.setCode(error.getCode());
            instance.setMessage(error.getMessage());
        }
        return instance;
    }

    @Override
    public String toString() {
        // Prints only the result code, not the message or the error code.
        return "SignupResult{" +
                "result=" + result +
                '}';
    }
}
