/*
 * Stores the message version read by fetches and set from results.
 */
package com.galsario.remote.service;

public interface VersionHolder {

    void setVersion(String version);

    String getVersion();
}
