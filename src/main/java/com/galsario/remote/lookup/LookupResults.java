package com.galsario.remote.lookup;

/**
 * Result codes of a lookup and the result itself.
 */
public final class LookupResults {
    public static final int OK = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int PROXY_AUTH_REQUIRED = 3;
    public static final int UNTRUSTED_CERTIFICATE = 5;
    public static final int FAILED = 7;
    public static final int REFUSED = 8;

    private LookupResults() {
    }

    /**
     * code OK with the region's FqdnBean as data, else a failure code with a LookupInfo.
     */
    public static class Result {
        public final int code;
        public final Object data;

        public Result(int code, Object data) {
            this.code = code;
            this.data = data;
        }

        @Override
        public String toString() {
            return "Result{code=" + code + ", data=" + data + '}';
        }
    }
}
