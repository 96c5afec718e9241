/*
 * Runs one blocking HTTP lookup per call and returns failed answers and caught IO, security and
 * runtime exceptions as a LookupResults.Result. lookup picks the service address (the account's
 * remembered lookup server for local lookups, else the config's URL), sends the query, maps HTTP
 * statuses and exceptions to result codes, and on success picks the asked-for or recommended
 * region from the parsed LookupBean. The found region is rebuilt with the query's account and
 * version and, when the request has a manager, stored with the answering server, which the next
 * local lookup for that account goes to.
 */
package com.galsario.remote.lookup;

import com.galsario.fulong.executor.FulongExecutor;
import com.galsario.fulong.security.CertificateStore;
import com.galsario.remote.tracking.RemoteTracker;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the lookup service which cloud addresses serve an account's region: GET
 * {service}lookup?account=&action=&version=&region_code=&app_id= answers a LookupBean. The
 * connection goes through the proxy RemoteTracker holds and trusts what CertificateStore trusts.
 */
public final class LookupService {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Lookup");
    private static final LookupService INSTANCE = new LookupService();

    private final Gson gson = new Gson();

    private LookupService() {
    }

    public static LookupService getInstance() {
        return INSTANCE;
    }

    /**
     * Turns the check of the server's host name off (or on) for the cloud connections.
     */
    public void setVerifyEnabled(boolean enabled) {
        CertificateStore.getInstance().setHostnameVerifyEnabled(enabled);
    }

    public LookupResults.Result lookup(LookupRequest request, LookupQuery query) {
        String service = request.config.url;
        LookupServer known = request.manager != null ? request.manager.findServer(query.username) : null;
        // Example: with REGION_LOCAL and a stored server for this username, the request goes to
        // that server; with REGION_GLOBAL, or with no matching stored server, it goes to the
        // config URL.
        if (request.config.region == Lookup.REGION_LOCAL && known != null && known.getServer() != null) {
            service = known.getServer();
        }
        HttpURLConnection connection = null;
        try {
            // A missing trailing slash is added, so services given with or without one build the
            // same URL; null query values become empty parameters.
            String url = (service.endsWith("/") ? service : service + "/") + "lookup"
                    + "?account=" + encode(query.username) + "&action=" + encode(query.action)
                    + "&version=" + encode(query.lookupVersion) + "&region_code=" + encode(query.regionCode)
                    + "&app_id=" + encode(query.appId);
            connection = FulongExecutor.open(new URL(url), RemoteTracker.getInstance().getProxy());
            int status = connection.getResponseCode();
            String text = FulongExecutor.readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            LOG.trace("lookup {} -> {}", url, status);
            // Statuses are checked before any parsing: 407 gives PROXY_AUTH_REQUIRED, 401 and 403
            // give REFUSED and any other non-200 gives FAILED, each carrying the status and body.
            if (status == HttpURLConnection.HTTP_PROXY_AUTH) {
                return failure(LookupResults.PROXY_AUTH_REQUIRED, status, text);
            }
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                return failure(LookupResults.REFUSED, status, text);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                return failure(LookupResults.FAILED, status, text);
            }
            LookupBean bean = gson.fromJson(text, LookupBean.class);
            String regionCode = query.regionCode;
            // A query region code picks that region; a null one falls back to the region the
            // answer recommends.
            FqdnBean found = bean == null ? null
                    : regionCode != null ? bean.getFqdnBean(regionCode) : bean.getRecommendedFqdnBean();
            if (found == null) {
                return failure(LookupResults.FAILED, status, "no addresses for region " + regionCode);
            }
            FqdnBean fqdn = new FqdnBean.FqdnBeanBuilder(query.username, query.lookupVersion).copyOf(found).build();
            // Without a manager nothing is stored, but the result is still OK.
            if (request.manager != null) {
                request.manager.saveLookupServer(new LookupServer.LookupServerBuilder().setAccount(query.username)
                        .setVersion(query.lookupVersion).setInfraGen(bean.getInfraGen()).setServer(bean.getServer()).build());
                request.manager.saveFqdn(fqdn);
            }
            return new LookupResults.Result(LookupResults.OK, fqdn);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            LOG.warn("lookup failed: {}", e.toString());
            // Malformed JSON is a RuntimeException caught here, and is reported as FAILED rather
            // than as a network error.
            if (e instanceof JsonParseException) {
                return failure(LookupResults.FAILED, 0, e.getMessage());
            }
            int result = FulongExecutor.resultOf(e);
            int code = result == FulongExecutor.ResultCode.UNTRUSTED_CERTIFICATE ? LookupResults.UNTRUSTED_CERTIFICATE
                    : result == FulongExecutor.ResultCode.PROXY_AUTH_REQUIRED ? LookupResults.PROXY_AUTH_REQUIRED
                    : LookupResults.NETWORK_ERROR;
            // Status 0 marks that no HTTP answer was read; the certificate chain comes from the
            // exception when trust failed.
            return new LookupResults.Result(code,
                    new LookupInfo(0, e.getMessage(), CertificateStore.UntrustedCertificateException.chainOf(e)));
        } finally {
            // Runs on every return path, the early failure returns included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static LookupResults.Result failure(int code, int status, String message) {
        return new LookupResults.Result(code, new LookupInfo(status, message, null));
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
