package com.galsario.remote.session.builder;

/**
 * Supplies one string value.
 */
public interface StringProvider {
    String get();
}
