/*
 * No-op ServiceStatusListener: onStatusUpdate ignores its StreamerStatus, and asBinder returns the
 * Binder created with the instance.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.IBinder;

public class EmptyClientCallback implements ClientService.ServiceStatusListener {

	private final Binder binder = new Binder();

	@Override
	public IBinder asBinder() {
		return binder;
	}

	@Override
	public void onStatusUpdate(StreamerStatus state) {

	}
}
