/*
 * Static helper that tells whether a deployment type string means on-prem.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;

public final class DeploymentUtils {

    /**
     * A null input gives false, and case is ignored, so "ON-PREM" also counts.
     */
    public static boolean isOnPrem(@Nullable String deploymentType) {
        if (deploymentType == null) return false;
        return DeploymentType.ON_PREM.equalsIgnoreCase(deploymentType);
    }
}
