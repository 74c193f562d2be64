// Stand-in for Firebase Remote Config: there is no config service here, so a fetch fails and every key
// reads as its default value.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    public String getString(String key) {
        return "";
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        info.lastFetchStatus = FirebaseRemoteConfigInfo.LAST_FETCH_STATUS_FAILURE;
        return Tasks.forException(new IOException("no remote config service"));
    }

    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }
}
