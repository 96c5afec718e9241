/*
 * Adapts LookupManager for callers that only want to hear which lookup server answered:
 * saveLookupServer hands the server to onLookupResult, the other saves are dropped and every load
 * returns null.
 */
package com.galsario.remote.lookup;

import java.util.List;

/**
 * A LookupManager that stores nothing and only hears which lookup server answered.
 */
public abstract class LookupListener implements LookupManager {
    public abstract void onLookupResult(LookupServer server);

    @Override
    public void saveLookupServer(LookupServer lookupServer) {
        onLookupResult(lookupServer);
    }

    @Override
    public void saveLookupBean(LookupBean lookupBean) {
    }

    @Override
    public void saveFqdn(FqdnBean fqdnBean) {
    }

    @Override
    public FqdnBean loadFqdn(String key) {
        return null;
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

    /**
     * Returning null makes findServer give null, so local lookups through this manager always go
     * to the config's URL.
     */
    @Override
    public LookupServer loadLookupServer(String key) {
        return null;
    }
}
