/*
 * Declares an empty final class with no members or behaviour.
 */
package com.galsario.fulong.api.src;

public final class ApiSrcPlaceholderD {
}
