/*
 * Contract for saving a SessionCredential and reading it back by host.
 */
package com.galsario.remote.rmm.session;

public interface CredentialStore {
    void save(SessionCredential cred);
    SessionCredential read(String host);
}
