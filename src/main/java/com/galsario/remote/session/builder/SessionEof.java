/*
 * Describes how a session ended: a reason, an SRS error, a disconnect code, an optional message
 * and a benchmark. Instances cannot change once built. Two shared instances cover a plain end and
 * an error end, and the builder fills the rest, leaving any unset field at zero or null.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.BenchmarkBean;

import java.io.Serializable;

public class SessionEof implements Serializable {

    public static final int SERVER_ERROR_CODE = 0x00020014;
    public static final int NETWORK_ERROR_CODE = 0x00010002;

    /**
     * Built through the reason-only constructor, so every other field is zero or null.
     */
    public static SessionEof NORMAL_EOF = new SessionEof(0);
    public static SessionEof ERROR_EOF = new SessionEof(7);

    public final int reason;
    public final int srsError;
    public final long disconnectCode;
    public final @Nullable String message;
    public final BenchmarkBean benchmark;

    public static int reasonToCode(int reason) {
        // Example: reason 7 gives 201, 3 gives 202, 4 gives 203, and 5, 6 and 8 through 14 give
        // 200; anything else falls to 400, including the 0 of NORMAL_EOF.
        switch (reason) {
            case 7:
                return 201;
            case 3:
                return 202;
            case 4:
                return 203;
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return 200;
            default:
                return 400;
        }
    }

    /**
     * Compares only the reason, so two ends with different errors or messages still match; null
     * never matches.
     */
    public boolean isSameReason(@Nullable SessionEof other) {
        if (other == null) {
            return false;
        }
        return this.reason == other.reason;
    }

    @Override
    public String toString() {
        // The benchmark is left out of the text.
        return "SessionEOF{"
                + "reason=" + reason
                + ", srs_error=" + srsError
                + ", disconnect_code=" + disconnectCode
                + ", message='" + message + '\''
                + '}';
    }

    public static class Builder {
        private int reason;
        private int srsError;
        private @Nullable String message;
        private long disconnectCode;
        private BenchmarkBean benchmark;

        public SessionEof build() {
            return new SessionEof(this);
        }

        public Builder setDisconnectCode(long disconnectCode) {
            this.disconnectCode = disconnectCode;
            return this;
        }

        public Builder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }

        public Builder setReason(int reason) {
            this.reason = reason;
            return this;
        }

        public Builder setSrsError(int srsError) {
            this.srsError = srsError;
            return this;
        }

        public Builder setBenchmark(BenchmarkBean benchmark) {
            this.benchmark = benchmark;
            return this;
        }
    }

    private SessionEof(int reason) {
        this.reason = reason;
        this.srsError = 0;
        this.message = null;
        this.disconnectCode = 0L;
        this.benchmark = null;
    }

    private SessionEof(Builder builder) {
        this.reason = builder.reason;
        this.srsError = builder.srsError;
        this.message = builder.message;
        this.disconnectCode = builder.disconnectCode;
        this.benchmark = builder.benchmark;
    }
}
