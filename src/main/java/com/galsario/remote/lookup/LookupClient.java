package com.galsario.remote.lookup;

/**
 * Gives the settings and the store a lookup for the signed-in app runs with.
 */
public interface LookupClient {
    /**
     * Lookup.REGION_GLOBAL or Lookup.REGION_LOCAL: which lookup service to ask for this account.
     */
    int lookupRegion(String username);

    /**
     * A config builder filled with the service's address and the app id.
     */
    LookupConfig.Builder settingsBuilder();

    LookupManager getManager();

    void setLookupManager(LookupManager lookupManager);

    Lookup.LookupSettings getLookupSettings();

    void setLookupSettings(Lookup.LookupSettings lookupSettings);

    void setGlobalLookup(boolean set);
}
