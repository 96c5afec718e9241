package com.galsario.remote.iap.common;

/**
 * STAND-IN for the in-app purchase (billing) client, which can't be had here: the billing
 * service is an outside store. Nothing in the app calls it; AppComponent.getPurchaseClient()
 * returns null, which means no purchase (unpaid).
 */
public interface PurchaseClient {
}
