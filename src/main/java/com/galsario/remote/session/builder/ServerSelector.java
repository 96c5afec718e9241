package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;

import java.util.List;

/**
 * Picks the candidate a connect goes to.
 */
public interface ServerSelector {
    @NonNull
    ServerBean select(@Nullable List<ServerBean> candidates);
}
