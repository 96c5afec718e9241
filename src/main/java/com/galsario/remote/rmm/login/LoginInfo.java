/*
 * Marker interface with no members, implemented by the stored login records.
 */
package com.galsario.remote.rmm.login;

public interface LoginInfo {
}
