/*
 * Builds the recording settings once and returns the same object after that. A security policy,
 * external or internal, supplies the size limit and folder when present. Without a policy, the
 * enabled flag and size come from user preferences. The folder is placed under the public DCIM
 * directory.
 */
package com.galsario.remote.video.recorder;

import android.os.Environment;
import android.text.TextUtils;

import com.galsario.remote.preference.UserPreferences;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.SecurityPolicy;

import java.io.File;

public class RecordingConfigFactory implements RecordingConfig.Factory {

    private RecordingConfig cachedPlayer;
    private final boolean external;
    private final UserPreferences userPrefs;

    /**
     * @param userPrefs    user preference wrapper
     * @throws IllegalArgumentException userPrefs should not be null
     */
    public RecordingConfigFactory(boolean useExternal, UserPreferences userPrefs) throws IllegalArgumentException {
        external = useExternal;
        this.userPrefs = userPrefs;
        if (userPrefs == null)
            throw new IllegalArgumentException("IllegalArgument, userPrefs should not null");
    }


    @Override
    public RecordingConfig createPlayer() {

        // Later changes to policy or preferences are not seen once this cache is filled.
        if (cachedPlayer != null) {
            return cachedPlayer;
        }

        SecurityPolicy.RecordingPolicy rr = external ? PolicyManager.getInstance().getPolicy().getExternalRecordingPolicy() : PolicyManager.getInstance().getPolicy().getRecordingPolicy();

        // A policy with an empty but non-null storage path writes a fixed default folder name into
        // the matching preference.
        if (rr != null && rr.storagePath != null && rr.storagePath.length() == 0) {
            userPrefs.set(external ? 2 : 1, "Galsario");
        }
        // The path is read from the user preferences, with the key chosen by the external flag.
        String path = (String) (external ? userPrefs.get(2, "") :
                userPrefs.get(1, ""));

        boolean useSetting = false;
        int maxMB = 0;
        // get from user setting
        boolean enabled = true;
        // Without a policy, useSetting stays false. With one, enabled stays true, the size is the
        // policy's or 0, and the folder is the policy's when it is non-empty.
        if (rr == null) {
            enabled = (Boolean) (external ? userPrefs.get(6, false) : userPrefs.get(5, false));
            maxMB = (Integer) (external ? userPrefs.get(4, 0) : userPrefs.get(3, 0));
        } else {
            // get from policy
            if (rr.maxSizeMb != null) {
                maxMB = rr.maxSizeMb;
            }

            if (!TextUtils.isEmpty(rr.storagePath)) {
                path = rr.storagePath;
            }
            useSetting = true;
        }

        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // For a folder "Rec" this is the DCIM directory's absolute path plus "/Rec", and the
        // relative form is "DCIM/Rec".
        String fullPath = sdCard.getAbsolutePath() + "/" + path;
        String relativePath = Environment.DIRECTORY_DCIM + "/" + path;


        // maxMB*1024 is int math, then *1024L widens to long; for example 500 gives 524288000
        // bytes.
        return (cachedPlayer = new RecordingConfig.Builder()
                .setEnabled(enabled)
                .setMaxBytes(maxMB * 1024 * 1024L)
                .setPath(fullPath)
                .setRelativePath(relativePath)
                .setUseSetting(useSetting)
                .build());
    }
}
