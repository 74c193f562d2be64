/*
 * Backs AppConfig with Firebase Remote Config, taking the shared instance at construction and
 * starting a fetch that activates the fetched values on success. The getters read the last fetch
 * status, fetch time and string values straight from that instance.
 */
package us.evveno.android.app;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.core.AppState;
import app.core.Logger;

import java.util.concurrent.TimeUnit;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;

public class FirebaseConfig extends AppConfig {
  private static final String TAG = "FAC";
  /**
   * In seconds, as fetch(long) expects: 4 * 60 * 60 = 14400, so a cached result younger than four
   * hours is reused.
   */
  private static final long CONFIG_CACHE_EXPIRATION = 4 * 60 * 60;

  @Override
  public int getFetchStatus() {
    return config.getInfo().getLastFetchStatus();
  }

  @Override
  public long getFetchTimeMillis() {
    return config.getInfo().getFetchTimeMillis();
  }

  @Override
  public String getString(String key) {
    return config.getString(key);
  }

  @Override
  public LiveData getLiveConfig() {
    return liveData;
  }

  private final MutableLiveData liveData = new MutableLiveData();
  private final FirebaseRemoteConfig config;

  public FirebaseConfig() {
    this.config = FirebaseRemoteConfig.getInstance();
    FirebaseRemoteConfigInfo info = this.config.getInfo();
    if (info.getFetchTimeMillis() > 0) {
      postUpdate();
    } else if (AppState.installTimeMillis > 0) {
      // No fetch has completed yet; report once the stored time is more than 60 days old
      long diffDays = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - AppState.installTimeMillis);
      // toDays truncates, so 61 days after install gives 61 and reports, while 60 days and 23
      // hours gives 60 and does not.
      if (diffDays > 60) {
        AppState.staleConfigListener.onStaleConfig(Integer.toString(AppState.appId));
      }
    }
    Logger.debug(TAG, "Fetch start: " + info.getLastFetchStatus());
    // onSuccessTask runs activate only after a successful fetch; onFetchComplete runs once that
    // chain ends, whether it succeeded or failed.
    this.config.fetch(CONFIG_CACHE_EXPIRATION)
        .onSuccessTask(v -> fetchResult(this, v))
        .addOnCompleteListener(task -> onFetchComplete(this, task));
  }

  private void postUpdate() {
  }

  public static Task fetchResult(FirebaseConfig self, Void task) {
    return self.config.activate();
  }

  public static void onFetchComplete(FirebaseConfig self, Task task) {
  }
}
