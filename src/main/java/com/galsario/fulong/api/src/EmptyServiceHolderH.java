/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsario.fulong.api.src;

public final class EmptyServiceHolderH {}
