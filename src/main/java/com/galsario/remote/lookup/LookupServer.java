/*
 * Records which lookup server answered for an account and under which lookup version and
 * infrastructure generation; it is built only through LookupServerBuilder and has no setters.
 */
package com.galsario.remote.lookup;

/**
 * The lookup server that answered for an account, with the infrastructure generation it reported.
 */
public class LookupServer {
    /**
     * LookupManager.findServer returns a stored server only when this equals the account asked
     * about.
     */
    private final String account;
    private final String version;
    private final int infraGen;
    private final String server;

    private LookupServer(LookupServerBuilder builder) {
        account = builder.account;
        version = builder.version;
        infraGen = builder.infraGen;
        server = builder.server;
    }

    public String getAccount() {
        return account;
    }

    public String getVersion() {
        return version;
    }

    public int getInfraGen() {
        return infraGen;
    }

    /**
     * LookupService sends later local lookups for this account to this address.
     */
    public String getServer() {
        return server;
    }

    @Override
    public String toString() {
        return "LookupServer{account=" + account + ", infraGen=" + infraGen + ", server=" + server + '}';
    }

    /**
     * Every setting is optional: unset strings stay null and an unset generation is 0.
     */
    public static class LookupServerBuilder {
        private String account;
        private String version;
        private int infraGen;
        private String server;

        public LookupServerBuilder setAccount(String account) {
            this.account = account;
            return this;
        }

        public LookupServerBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        public LookupServerBuilder setInfraGen(int infraGen) {
            this.infraGen = infraGen;
            return this;
        }

        public LookupServerBuilder setServer(String server) {
            this.server = server;
            return this;
        }

        public LookupServer build() {
            return new LookupServer(this);
        }
    }
}
