/*
 * Receives the service's lifecycle events: session open, close, pause, resume, start and stop by
 * sid; built sessions; service status and readiness; connection availability; and attachment of
 * the Service.
 */
package com.galsario.remote.service;

import android.app.Service;

import com.galsario.remote.session.builder.BaseSession;

public interface ClientServiceCallback {
	void onSessionOpened(long sid);
	void onSessionClosed(long sid);
	void onSessionPaused(long sid);
	void onNoSession();
	void onSessionResumed(long sid);
	void onSessionStarted(long sid);
	void onSessionStopped(long sid);
	void onSessionBuilt(BaseSession session);
	void onServiceReady();
	void onStatusChanged(ClientService.ServiceStatus status);
	void onConnectionChanged(boolean available);
	void onServiceAttached(Service service);
	void onSessionEvent(long sid);
	/** The service is going away. */
	void release();
}
