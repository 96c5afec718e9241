package com.galsario.remote.feature;

import androidx.lifecycle.LiveData;

import com.galsario.remote.bean.feature.Feature;

import java.util.List;

/**
 * Keeps each user's feature list between runs.
 */
public interface FeatureCache {
    LiveData<List<Feature>> read(String userId);

    void write(String userId, List<Feature> features);
}
