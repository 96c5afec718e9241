/*
 * No-op SessionListener: every session callback, including status, error, stream, network-level,
 * duration and support changes, has an empty body. asBinder returns one Binder per instance. It
 * can be registered wherever a SessionListener is required, or subclassed to override selected
 * callbacks.
 */
package com.galsario.remote.service;

import android.os.Binder;
import android.os.IBinder;

import com.galsario.remote.bean.CommandJsonBean;
import com.galsario.remote.bean.SessionMessages;
import com.galsario.remote.session.builder.BaseSession;

public class EmptySessionListener implements ClientService.SessionListener {

	/**
	 * Created once per instance, so repeated asBinder calls return the same object.
	 */
	private final Binder binder = new Binder();

	@Override
	public void onSupportChanged(BaseSession session, boolean isSupported) {

	}

	@Override
	public void onSessionInfo(BaseSession session, CommandJsonBean info) {

	}

	@Override
	public void onStreamsChanged(long sessionId, int[] streamIds, boolean[] isFullScreens) {

	}

	@Override
	public void onSessionUpdate(long sessionId) {

	}

	@Override
	public void onConfigMessage(BaseSession session, SessionMessages.ConfigMessage info) {

	}

	@Override
	public void onSessionDuration(long sessionId, long duration) {

	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	@Override
	public void onSessionChanged(BaseSession session) {

	}

	@Override
	public void onTransferSupportChanged(BaseSession session, boolean isSupported) {

	}

	@Override
	public void onNetworkLevel(BaseSession session, int netLevel) {

	}

	@Override
	public void onSessionError(long sessionId, int errorCode) {

	}

	@Override
	public void onFileSupportChanged(BaseSession session, boolean isSupported) {

	}

	@Override
	public void onSessionStatus(long sessionId, BaseSession.SessionStatus status, BaseSession session) {

	}

	@Override
	public void onShowProgress(BaseSession session, boolean showProgress) {

	}
}
