/*
 * Immutable session banner notice built from a service-token session notification through its
 * Builder. fromNotification copies srcPubIp, title and content, takes closeBanner and the
 * trial-team value only when present, and splits an integer mode into two flags. encode packs the
 * four booleans into a bit set and renders it with BitSetUtils.toHex. closeBanner and both mode
 * flags have no getters and are read only there.
 */
package com.galsario.remote;

import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.remote.utils.BitSetUtils;

import java.util.BitSet;

public class SessionNotice {

    private final boolean closeBanner;
    private final boolean trialTeam;
    private final boolean primaryFlag;
    private final boolean secondaryFlag;
    private final String srcPubIp;
    private final String title;
    private final String content;

    /**
     * A null notification gives null instead of a notice.
     */
    public static SessionNotice fromNotification(FulongServiceTokenJson.SessionNotification system) {
        if (system == null) {
            return null;
        }

        SessionNotice.Builder builder = new SessionNotice.Builder()
                .setSrcPubIp(system.srcPubIp)
                .setTitle(system.title)
                .setContent(system.content);
        // Absent values leave the Builder's default of false.
        if (system.closeBanner != null) {
            builder.setCloseBanner(system.closeBanner);
        }
        if (system.isTrialTeam != null) {
            builder.setTrialTeam(system.isTrialTeam);
        }
        if (system.mode != null) {
            // Bit 0x1 sets the primary flag and bit 0x2 the secondary one; other bits are ignored.
            // For example mode 3 sets both, and mode 2 sets only the secondary flag.
            int mode = system.mode;
            if ((mode & 0x1) == 0x1) {
                builder.setPrimaryFlag(true);
            }
            if ((mode & 0x2) == 0x2) {
                builder.setSecondaryFlag(true);
            }
        }

        return builder.build();
    }

    public String getSrcPubIp() {
        return srcPubIp;
    }

    public boolean isTrialTeam() {
        return trialTeam;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String encode() {
        // Bit positions are 0 for trialTeam, 1 for closeBanner, 2 for primaryFlag and 3 for
        // secondaryFlag. For example a trial-team notice with the primary flag has bits 0 and 2
        // set. The size 8 is only an initial capacity.
        BitSet bitSet = new BitSet(8);
        bitSet.set(0, trialTeam);
        bitSet.set(1, closeBanner);
        bitSet.set(2, primaryFlag);
        bitSet.set(3, secondaryFlag);
        return BitSetUtils.toHex(bitSet);

    }

    private SessionNotice(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("Illegal argument");
        }
        closeBanner = builder.closeBanner;
        trialTeam = builder.trialTeam;
        srcPubIp = builder.srcPubIp;
        primaryFlag = builder.primaryFlag;
        secondaryFlag = builder.secondaryFlag;
        title = builder.title;
        content = builder.content;
    }

    public static class Builder {

        /**
         * Unset booleans stay false and unset strings stay null.
         */
        private boolean closeBanner;
        private boolean trialTeam;
        private String srcPubIp;

        private boolean primaryFlag;
        private boolean secondaryFlag;
        private String title;
        private String content;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCloseBanner(boolean closeBanner) {
            this.closeBanner = closeBanner;
            return this;
        }

        public SessionNotice build() {
            return new SessionNotice(this);
        }

        public Builder setSecondaryFlag(boolean secondaryFlag) {
            this.secondaryFlag = secondaryFlag;
            return this;
        }

        public Builder setPrimaryFlag(boolean primaryFlag) {
            this.primaryFlag = primaryFlag;
            return this;
        }

        public Builder setSrcPubIp(String srcPubIp) {
            this.srcPubIp = srcPubIp;
            return this;
        }

        public Builder setTrialTeam(boolean trialTeam) {
            this.trialTeam = trialTeam;
            return this;
        }
    }
}
