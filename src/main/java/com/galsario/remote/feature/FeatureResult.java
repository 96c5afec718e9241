/*
 * Wraps an ApiResult for the features request. from reads the answer through FeatureJsonParser
 * into a new FeatureSet, or, on failure, keeps only the error code with no set.
 */
package com.galsario.remote.feature;

import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.remote.ApiResult;
import com.galsario.remote.bean.feature.FeatureSet;

/**
 * A features request's outcome: code 0 with the parsed set, else the request's error code.
 */
final class FeatureResult {
    final int code;
    final FeatureSet data;

    private FeatureResult(int code, FeatureSet data) {
        this.code = code;
        this.data = data;
    }

    static FeatureResult from(ApiResult<?> result) {
        // Both a failed status and a successful result whose data is not a features answer count
        // as failure.
        if (result.status != ApiResult.Status.SUCCESS || !(result.data instanceof FulongFeaturesJson)) {
            // The result's errorCode is kept, or -1 when it has none.
            return new FeatureResult(result.errorCode != null ? result.errorCode : -1, null);
        }
        FulongFeaturesJson json = (FulongFeaturesJson) result.data;
        // A fresh set is filled here, so no earlier features, bits or limits carry over.
        FeatureSet set = new FeatureSet();
        set.putAll(FeatureJsonParser.parseFeatures(json));
        set.setFlags(FeatureJsonParser.parseFlags(json));
        set.setLimits(FeatureJsonParser.parseLimits(json));
        return new FeatureResult(0, set);
    }
}
