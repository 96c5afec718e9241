/*
 * No-op BuilderListener: both builder callbacks ignore their arguments, and asBinder returns a
 * Binder owned by the instance.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.SessionBuilder;

public class EmptyBuilderListener implements SessionBuilder.BuilderListener {

	/**
	 * Created once per instance, so asBinder returns the same Binder on every call.
	 */
	private final Binder binder = new Binder();

	@Override
	public void onBuilderStatus(long sid, SessionBuilder.BuilderStatus status, @NonNull SessionBuilder.BuilderResult result) {

	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	@Override
	public void onBuilderProgress(long cid, int event, long id, ServerBean server, SessionConfig option) {

	}
}
