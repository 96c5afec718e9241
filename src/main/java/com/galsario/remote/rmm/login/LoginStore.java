/*
 * Implements LookupManager by persisting lookup results as Gson JSON in two RmmPreferences slots:
 * one for the lookup server and one for the region FQDN data. Each save converts the incoming bean
 * into a LoginServerInfo or LoginLookupData through a nested converter, serializes it and
 * overwrites its slot. Each load reverses those steps. The String key arguments are not used, so
 * only the most recently saved server and FQDN are kept. Null input short-circuits at both ends: a
 * null bean writes nothing, and an empty slot loads as null.
 */
package com.galsario.remote.rmm.login;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupBean;
import com.galsario.remote.lookup.LookupManager;
import com.galsario.remote.lookup.LookupServer;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.preference.RmmPreferences;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginStore implements LookupManager {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");

    private final RmmPreferences preferences;
    private final Gson gson;

    /**
     * Takes the RmmPreferences from the application object, so the context's application must be
     * an RmmApp or the cast throws.
     */
    public LoginStore(Context context) {
        RmmApp rmmApp = (RmmApp) context.getApplicationContext();
        preferences = rmmApp.getPreferenceManager();
        gson = new Gson();
    }

    @Override
    public void saveLookupServer(LookupServer lookupServer) {
        logger.trace("lookupServer:{}", lookupServer);
        // The converter returns null for a null server, and in that case the stored server JSON is
        // left untouched.
        LoginServerInfo loginServerInfo = LookupServerConverter.toLoginServerInfo(lookupServer);
        if (loginServerInfo == null) return;

        String json = gson.toJson(loginServerInfo);
        preferences.setLookupServer(json);
    }

    @Override
    public void saveLookupBean(LookupBean lookupBean) {
        // Only the recommended FQDN is persisted, and the rest of the bean is dropped. saveFqdn
        // then overwrites the region info slot.
        if (lookupBean == null) return;

        saveFqdn(lookupBean.getRecommendedFqdnBean());
    }

    @Override
    public void saveFqdn(FqdnBean fqdnBean) {
        // Same null rule as saveLookupServer: a null bean leaves the previous region info in
        // place.
        LoginLookupData loginLookupData = FqdnConverter.toLoginData(fqdnBean);
        if (loginLookupData == null) return;

        String json = gson.toJson(loginLookupData);
        preferences.setRegionInfo(json);
    }

    @Override
    public FqdnBean loadFqdn(String key) {
        // The key is ignored because there is a single region info slot.
        String json = preferences.getRegionInfo();
        // Gson returns null for a null JSON string, and the converter passes that null through, so
        // nothing saved gives a null result. Gson sets the final fields reflectively, so the
        // constructor does not run on load.
        LoginLookupData loginLookupData = gson.fromJson(json, LoginLookupData.class);

        return FqdnConverter.toFqdnBean(loginLookupData);
    }

    @Override
    public LookupBean loadLookupBean(String key) {
        return null;
    }

    @Override
    public void saveFqdnList(String key, List<FqdnBean> fqdnList) {

    }

    @Override
    public List<FqdnBean> loadFqdnList(String key) {
        return null;
    }

    @Override
    public LookupServer loadLookupServer(String key) {
        // Mirrors loadFqdn for the lookup server slot, and the key is likewise unused.
        String json = preferences.getLookupServer();
        LoginServerInfo loginServerInfo = gson.fromJson(json, LoginServerInfo.class);
        return LookupServerConverter.toLookupServer(loginServerInfo);
    }

    static private class LookupServerConverter {
        /**
         * Copies the four server fields one to one, with infraGen carried as an int.
         */
        public static LoginServerInfo toLoginServerInfo(@Nullable LookupServer lookupServer) {
            if (lookupServer == null) return null;

            return new LoginServerInfo(lookupServer.getAccount(),
                    lookupServer.getVersion(),
                    lookupServer.getInfraGen(),
                    lookupServer.getServer());
        }

        public static LookupServer toLookupServer(@Nullable LoginServerInfo loginServerInfo) {
            if (loginServerInfo == null) return null;

            return new LookupServer.LookupServerBuilder()
                    .setAccount(loginServerInfo.account)
                    .setVersion(loginServerInfo.version)
                    .setInfraGen(loginServerInfo.infraGen)
                    .setServer(loginServerInfo.server)
                    .build();
        }
    }

    static private class FqdnConverter {
        /**
         * Rebuilds the bean from the stored record. Account and version go to the builder
         * constructor, and the region and every endpoint value go through setters, with the
         * endpoints read from apiEndpoints.
         */
        public static FqdnBean toFqdnBean(@Nullable LoginLookupData loginLookupData) {
            if (loginLookupData == null) return null;

            return new FqdnBean.FqdnBeanBuilder(loginLookupData.account, loginLookupData.version)
                    .setRegionCode(loginLookupData.regionCode)
                    .setRegionName(loginLookupData.regionName)
                    .setApi(loginLookupData.apiEndpoints.getApi())
                    .setApiRelay(loginLookupData.apiEndpoints.getApiRelay())
                    .setApiPremium(loginLookupData.apiEndpoints.getApiPremium())
                    .setApiWebSocket(loginLookupData.apiEndpoints.getApiWebSocket())

                    .setWeb(loginLookupData.apiEndpoints.getWeb())
                    .setWebSos(loginLookupData.apiEndpoints.getWebSos())

                    .setTrackingApi(loginLookupData.apiEndpoints.getTrackingApi())
                    .setTrackingCas(loginLookupData.apiEndpoints.getTrackingCas())
                    .build();
        }

        /**
         * Inverse of toFqdnBean: account and version are read as bean fields, while region and
         * endpoint values come from getters. The two converters map the same set of fields, so a
         * field added to one must also be added to the other.
         */
        public static LoginLookupData toLoginData(@Nullable FqdnBean fqdnBean) {
            if (fqdnBean == null) return null;

            LoginLookupData.ApiEndpoints apiEndpoints = new LoginLookupData.ApiEndpoints()
                    .setApi(fqdnBean.getApi())
                    .setApiRelay(fqdnBean.getApiRelay())
                    .setApiPremium(fqdnBean.getApiPremium())
                    .setApiWebSocket(fqdnBean.getApiWebSocket())

                    .setWeb(fqdnBean.getWeb())
                    .setWebSos(fqdnBean.getWebSos())

                    .setTrackingApi(fqdnBean.getTrackingApi())
                    .setTrackingCas(fqdnBean.getTrackingCas());

            return new LoginLookupData(fqdnBean.account,
                    fqdnBean.version,
                    fqdnBean.getRegionCode(),
                    fqdnBean.getRegionName(),
                    apiEndpoints);
        }
    }
}
