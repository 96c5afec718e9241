package com.galsario.remote.lookup;

import java.util.List;

/**
 * Keeps what lookups found: the lookup server of an account and the region addresses.
 */
public interface LookupManager {
    /**
     * The lookup service, for settings that concern every lookup.
     */
    static LookupService getInstance() {
        return LookupService.getInstance();
    }

    void saveLookupServer(LookupServer lookupServer);

    void saveLookupBean(LookupBean lookupBean);

    void saveFqdn(FqdnBean fqdnBean);

    FqdnBean loadFqdn(String key);

    LookupBean loadLookupBean(String key);

    void saveFqdnList(String key, List<FqdnBean> fqdnList);

    List<FqdnBean> loadFqdnList(String key);

    LookupServer loadLookupServer(String key);

    /**
     * The stored lookup server when it belongs to this account, else null.
     */
    default LookupServer findServer(String account) {
        LookupServer server = loadLookupServer(account);
        return server != null && account != null && account.equals(server.getAccount()) ? server : null;
    }
}
