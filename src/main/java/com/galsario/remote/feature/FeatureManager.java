/*
 * Keeps the current user's feature set in one LiveData and fills it from three sources: a local
 * FeatureCache (loadFeatures), a network request built by the request factory (requestFeatures),
 * or an already parsed features JSON (updateFeatures). Callers reach the single instance through
 * getInstance and configure it with setStorage, setUserId and setRequestFactory before loading.
 * When storage is set, userId must be set first, or loading and saving throw
 * IllegalStateException. pendingRequest, read and written under the instance monitor, allows only
 * one network request at a time, and stop cancels it.
 */
package com.galsario.remote.feature;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.annotation.AnyThread;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.json.FulongFeaturesJson;
import com.galsario.fulong.task.FulongRequestTask;
import com.galsario.remote.ApiResult;
import com.galsario.remote.TaskHandle;
import com.galsario.remote.bean.feature.Feature;
import com.galsario.remote.bean.feature.FeatureSet;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureManager extends ViewModel {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Feature");
    /**
     * Created lazily by getInstance, and the private constructor leaves getInstance as the only
     * way to obtain an instance.
     */
    private static FeatureManager instance = null;

    /**
     * Synchronized so that two threads calling this for the first time at once still share one
     * instance.
     */
    public static synchronized FeatureManager getInstance() {
        if (instance == null) {
            instance = new FeatureManager();

        }
        return instance;
    }

    private FeatureManager() {

    }

    private String userId;
    private FeatureCache storage;
    private TaskHandle.TaskHandleImpl.Factory requestFactory;

    /**
     * Starts as an empty FeatureSet so getValue is non-null before any load. loadFeatures,
     * updateFeatures and clear change the held set in place, while a successful network response
     * replaces it with a new one.
     */
    private final MutableLiveData<FeatureSet> featureData = new MutableLiveData<>(new FeatureSet());
    /**
     * Non-null from the moment requestFeatures starts a request until onFeaturesResponse runs, and
     * requestFeatures skips while it is set.
     */
    private TaskHandle.TaskHandleImpl<FulongFeaturesJson> pendingRequest;

    /**
     * Subscriber for the request handle. Only a result whose code is 0 is used: its data is posted
     * and its feature list is written to the cache under userId. Any other code leaves the held
     * set as it is.
     */
    private void onFeaturesResponse(ApiResult result) {
        FeatureResult response = FeatureResult.from(result);
        if (response.code == 0) {
            featureData.postValue(response.data);

            if (this.storage != null) {
                if (userId != null) {
                    this.storage.write(userId,response.data.getFeatures());
                } else {
                    throw new IllegalStateException("userId should not be null");
                }
            }
        }

        // Taken under the same monitor as requestFeatures, which may run on another thread, so a
        // new request can start once this clears the field.
        synchronized (this) {
            pendingRequest = null;
        }
    }

    /**
     * Empties the held set in place. No postValue call is made here.
     */
    public FeatureManager clear() {
        // Observers are not notified here. They see the empty set only on their next getValue or
        // on the next post.
        featureData.getValue().clear();
        return this;
    }

    public FeatureSet getFeatures() {
        return featureData.getValue();
    }

    /**
     * observeForever below must run on the main thread, so this method does too.
     */
    @MainThread
    public LiveData<FeatureSet> loadFeatures() {
        if (this.storage != null) {
            if (userId != null) {
                // The cached list arrives through LiveData. The observer removes itself after the
                // first emission, so each call merges at most one cache read.
                LiveData<List<Feature>> liveData = this.storage.read(userId);
                if (liveData != null) {
                    // Captures the set held at call time. Cached features are put by getKey, so a
                    // cached entry replaces one with the same key. A null list reposts the set
                    // unchanged.
                    final FeatureSet features = featureData.getValue();
                    liveData.observeForever(new Observer<List<Feature>>() {
                        @Override
                        public void onChanged(List<Feature> value) {
                            if (value != null) {
                                for (Feature feature : value) {
                                    features.put(feature.getKey(), feature);
                                }
                            }

                            // Removed before posting, so later cache emissions do not merge again
                            // into a set that may have been replaced by then.
                            liveData.removeObserver(this);
                            featureData.postValue(features);
                        }
                    });
                }
            } else {
                throw new IllegalStateException("userId should not be null");
            }
        }
        return featureData;
    }

    public LiveData<FeatureSet> get() {
        return featureData;
    }

    @AnyThread
    synchronized public LiveData<FeatureSet> requestFeatures(@Nullable final FulongAccount account) {
        if (account == null) {
            return featureData;
        }

        if (pendingRequest != null) {
            return featureData;
        }

        if (requestFactory == null) {
            return featureData;
        }

        // Assigned inside the synchronized method, so a concurrent caller sees the request as
        // pending and returns early.
        pendingRequest = requestFactory.create(new FulongRequestTask(account));
        pendingRequest.subscribe(this::onFeaturesResponse);


        return featureData;
    }

    public FeatureManager setRequestFactory(TaskHandle.TaskHandleImpl.Factory factory) {
        this.requestFactory = factory;
        return this;
    }

    /**
     * Merges the parsed features into the held set with putAll, replaces its flags and limits, and
     * posts it. Only the parsed feature list is written to the cache. A null JSON returns
     * featureData untouched.
     */
    public LiveData<FeatureSet> updateFeatures(FulongFeaturesJson featuresJson) {
        LOG.trace("");
        if (featuresJson != null) {
            FeatureSet features = featureData.getValue();
            List<Feature> feats = FeatureJsonParser.parseFeatures(featuresJson);
            features.putAll(feats);
            features.setFlags(FeatureJsonParser.parseFlags(featuresJson));
            features.setLimits(FeatureJsonParser.parseLimits(featuresJson));
            featureData.postValue(features);

            if (storage != null) {
                if (userId != null) {
                    this.storage.write(userId, feats);
                } else {
                    throw new IllegalStateException("userId should not be null");
                }
            }
        }
        return featureData;
    }

    public FeatureManager setStorage(FeatureCache storage) {
        this.storage = storage;
        return this;
    }

    /**
     * Required before loadFeatures, updateFeatures or a network response whenever storage is set.
     */
    public FeatureManager setUserId(@NonNull String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Cancels the in-flight request through its handle if one exists.
     */
    synchronized public void stop() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }
}
