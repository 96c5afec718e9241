/*
 * Holds the settings for one policy refresh request, set through the Builder and fixed once it is
 * built. Only the initial delay is exposed, through the WorkRequest interface; if it was never
 * set, it is 0.
 */
package com.galsario.remote.work;

import com.galsario.remote.service.CloudController;
import com.galsario.remote.utils.work.WorkRequest;

/**
 * A policy refresh to run as background work (PolicySrcWorker) through the cloud worker, after a
 * delay in ms.
 */
public class PolicyWorkConfig implements WorkRequest {
    private final CloudController cloudService;
    private final long initialDelay;

    /**
     * Copies the builder's values, so builder calls made after build do not change a config
     * already built.
     */
    private PolicyWorkConfig(Builder builder) {
        cloudService = builder.cloudService;
        initialDelay = builder.initialDelay;
    }

    @Override
    public long getInitialDelay() {
        return initialDelay;
    }

    public static class Builder {
        private CloudController cloudService;
        private long initialDelay;

        public Builder setCloudService(CloudController cloudService) {
            this.cloudService = cloudService;
            return this;
        }

        public Builder setInitialDelay(long initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public PolicyWorkConfig build() {
            return new PolicyWorkConfig(this);
        }
    }
}
