/*
 * Empty ViewModel subclass that adds no state or behavior to the AndroidX base.
 */
package com.galsario.remote;

import androidx.lifecycle.ViewModel;

public class AppViewModel extends ViewModel {
}
