/*
 * Declares an empty final class with no members.
 */
package com.galsario.remote.session.toolbar;

public final class ToolbarPlaceholderE {
}
