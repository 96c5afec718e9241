/*
 * Declares an empty final class that has no members at all.
 */
package com.galsario.fulong.api.src;

public final class EmptyServiceHolderK {}
