/*
 * Single-method supplier that hands the current FulongAccount to whoever holds the provider.
 */
package com.galsario.remote;

import com.galsario.fulong.FulongAccount;

public interface ClientProvider {
    public FulongAccount get();
}
