/*
 * Fetches the support channels of one team's service desk and decodes the reply as
 * FulongChannelListJson. No method or content type is overridden, so both come from the
 * FulongApiRequest defaults.
 */
package com.galsario.fulong.api.src;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.FulongApiRequest;
import com.galsario.fulong.json.FulongChannelListJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SupportChannelListRequest extends FulongApiRequest {
    public SupportChannelListRequest(FulongAccount account, String teamCode) {
        super(account);
        setPath(String.format(Locale.getDefault(), "/teams/%s/service_desk/support_channels", teamCode));
    }

    @Override
    public int apiId() {
        return 87;
    }

    @Override
    public String apiName() {
        return "support_channel_list";
    }

    @Override
    public Type responseType() {
        return FulongChannelListJson.class;
    }
}
