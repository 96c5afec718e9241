/*
 * String constants naming the two deployment kinds, which DeploymentUtils.isOnPrem compares
 * without regard to case.
 */
package com.galsario.remote;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DeploymentType {

    String CLOUD = "cloud";
    String ON_PREM = "on-prem";

    @Retention(RetentionPolicy.SOURCE)
    @interface DeploymentTypeDef {
    }
}
