package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;

import java.util.List;

/**
 * Takes the first candidate (the cloud's order: LAN, relay, QUIC, public). With a mode set, the
 * first candidate of that work type wins (mode 2 = relay), falling back to the first one.
 */
public class DefaultServerSelector implements ServerSelector {
    private int mode = 0;

    public void setMode(int mode) {
        this.mode = mode;
    }

    @NonNull
    @Override
    public ServerBean select(@Nullable List<ServerBean> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            throw new IllegalArgumentException("no candidate to select");
        }
        if (mode != 0) {
            for (ServerBean candidate : candidates) {
                if (candidate.getMacWorkType() == mode) {
                    return candidate;
                }
            }
        }
        return candidates.get(0);
    }
}
