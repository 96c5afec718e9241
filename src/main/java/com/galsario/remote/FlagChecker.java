/*
 * Abstraction for asking whether the flag at a bit index is set.
 */
package com.galsario.remote;

public interface FlagChecker {

    boolean isSet(int index);
}
