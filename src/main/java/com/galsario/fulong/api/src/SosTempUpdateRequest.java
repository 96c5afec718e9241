/*
 * Sends a PUT to sos_invitation/<id> carrying name, subject and text form fields, and decodes the
 * reply as FulongSOSTempItemJson. The constructor adds all three fields unconditionally, with no
 * null checks.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.json.FulongSOSTempItemJson;

import java.lang.reflect.Type;

public class SosTempUpdateRequest extends FulongApiRequest {
    public SosTempUpdateRequest(FulongAccount account, int sosTempId, String sosTempName, String sosInv, String sosTxt) {
        super(account);
        setPath("sos_invitation/" + sosTempId);
        addField("name", sosTempName);
        // The sosInv argument goes out as the subject field.
        addField("subject", sosInv);
        addField("text", sosTxt);
    }

    @Override
    public int apiId() {
        return 150;
    }

    @Override
    public String apiName() {
        return "update_sos_temp";
    }

    @Override
    public Type responseType() {
        return FulongSOSTempItemJson.class;
    }

    @Override
    public FulongExecutor.Method method() {
        return FulongExecutor.Method.PUT;
    }
}
