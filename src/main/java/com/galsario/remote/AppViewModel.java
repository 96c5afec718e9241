package com.galsario.remote;

import androidx.lifecycle.e0_2;

/**
 * Declares no members of its own; all behaviour comes from the superclass.
 */
public class AppViewModel extends e0_2 {
}
