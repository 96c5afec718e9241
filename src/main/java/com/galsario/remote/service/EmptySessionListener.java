package com.galsario.remote.service;

import android.os.Binder;
import android.os.IBinder;

import com.galsario.remote.bean.SessionInfo;
import com.galsario.remote.bean.SessionMessages;
import com.galsario.remote.session.builder.BaseSession;

/**
 * No-op SessionListener: every callback is ignored.
 */
public class EmptySessionListener implements ClientService.SessionListener {

	/**
	 * Created once per instance, so repeated asBinder calls return the same object.
	 */
	private final Binder binder = new Binder();

	@Override
	public void onSessionFlag(BaseSession session, boolean flag) {

	}

	@Override
	public void onSessionInfo(BaseSession session, SessionInfo info) {

	}

	@Override
	public void onSessionArrays(long sessionId, int[] keys, boolean[] flags) {

	}

	@Override
	public void onSessionEnd(long sessionId) {

	}

	@Override
	public void onSessionConfig(BaseSession session, SessionMessages.ConfigChange config) {

	}

	@Override
	public void onSessionTimes(long sessionId, long limits) {

	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	@Override
	public void onSessionReady(BaseSession session) {

	}

	@Override
	public void onSessionToggle(BaseSession session, boolean toggle) {

	}

	@Override
	public void onSessionCode(BaseSession session, int code) {

	}

	@Override
	public void onSessionEvent(long sessionId, int event) {

	}

	@Override
	public void onSessionState(BaseSession session, boolean flag) {

	}

	@Override
	public void onSessionChange(long sessionId, BaseSession.SessionStatus status, BaseSession session) {

	}

	@Override
	public void onSessionStatus(BaseSession session, boolean active) {

	}
}
