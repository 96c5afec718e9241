package com.galsario.fulong;

/**
 * The name most callers use for a FulongContext; tasks hand it to requests that take the context.
 */
public class FulongAccount extends FulongContext {
    FulongAccount(Builder builder) {
        super(builder);
    }
}
