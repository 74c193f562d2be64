// Stand-in for Firebase Remote Config's fetch information: no fetch has ever completed.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    static final int LAST_FETCH_STATUS_FAILURE = 1;
    int lastFetchStatus;

    public long getFetchTimeMillis() {
        return -1;
    }

    public int getLastFetchStatus() {
        return lastFetchStatus;
    }
}
