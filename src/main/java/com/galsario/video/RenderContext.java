package com.galsario.video;

/**
 * Shared state handed to a render sink when it is built. Nothing in the app reads from it yet.
 */
public class RenderContext {
}
