/*
 * Immutable snapshot of the service's state plus deprecated session count, port, timeout and
 * message. It is built only through Builder; toBuilder copies every field so that one value can be
 * changed and a new snapshot built. The query methods derive activity from sessionCount and the
 * started or stopped condition from state.
 */
package com.galsario.remote.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamerStatus {

	private static final Logger log = LoggerFactory.getLogger("ST-Streamer");

	public final ClientService.ServiceStatus state;

	@Deprecated
	public final int          sessionCount;
	@Deprecated
	public final int          port;
	@Deprecated
	public final int          timeout;
	@Deprecated
	public final String       message;

	public Builder toBuilder() {
		return new Builder(this);
	}

	public boolean isActive() {
		// Any non-zero count counts as active, including a negative one.
		return sessionCount != 0;
	}

	public boolean isStarted() {
		return state == ClientService.ServiceStatus.STATUS_SERVER_STARTED;
	}

	public boolean isStopped() {
		// STATUS_SERVER_UNDEFINED counts as stopped, so a snapshot from a fresh Builder reports
		// isStopped true.
		return state == ClientService.ServiceStatus.STATUS_SERVER_STOP
			   || state == ClientService.ServiceStatus.STATUS_SERVER_UNDEFINED
			   || state == ClientService.ServiceStatus.STATUS_SERVER_QUIT;
	}

	private StreamerStatus(Builder b) {
		this.state        = b.state;
		this.sessionCount = b.sessionCount;
		this.port         = b.port;
		this.timeout      = b.timeout;
		this.message      = b.message;
	}

	public static class Builder {

		private ClientService.ServiceStatus state        = ClientService.ServiceStatus.STATUS_SERVER_UNDEFINED;
		private int sessionCount = 0;
		private int port;
		private int timeout;
		private String message;

		private Builder(StreamerStatus old) {
			// A null source leaves the defaults: an undefined state and a session count of 0.
			if (old == null) return;
			this.message = old.message;
			this.state = old.state;
			this.sessionCount = old.sessionCount;
			this.port = old.port;
			this.timeout = old.timeout;
		}

		public Builder() {

		}

		public StreamerStatus build() {
			return new StreamerStatus(this);
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setCounts(int sessionCount, int port, int timeout) {
			this.sessionCount = sessionCount;
			this.port = port;
			this.timeout = timeout;
			return this;
		}

		public Builder setState(ClientService.ServiceStatus newState) {
			// Logs only on an actual change; setting the same state again is a silent no-op.
			if ( this.state != newState ) {
				this.state = newState;
				log.trace("service state:{}", this.state);
			}
			return this;
		}
	}
}
