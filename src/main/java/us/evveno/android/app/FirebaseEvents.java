/*
 * Backs AppEvents with Firebase Analytics, Crashlytics, Firebase Installations and the Play
 * Integrity API. The constructor sets the app_variant and app_modified user properties from
 * AppState and a KeyUtil package check, then asks for the installation id asynchronously. Progress
 * shows in two LiveData holders: instanceId starts as "pending" and becomes "failed" if the
 * request cannot start, while integrityToken starts with a pending IntegrityTokenState.
 * initAnalytics runs on every value instanceId takes, so it sees "pending" first. The static
 * helpers receive the instance explicitly as self.
 */
package us.evveno.android.app;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import app.core.AppState;
import app.core.KeyUtil;
import app.core.Logger;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;

import tracking.IntegrityTokenState;

public class FirebaseEvents extends AppEvents {
  private static final String TAG = "FAT";
  private static final String APP_VARIANT_PROP = "app_variant";
  private static final String APP_MODIFIED_PROP = "app_modified";

  private final FirebaseAnalytics analytics;
  private final FirebaseCrashlytics crashlytics;
  /**
   * Holds "pending" from construction, so observers get a value at once rather than waiting for a
   * post.
   */
  private final MutableLiveData instanceId = new MutableLiveData("pending");
  private final MutableLiveData integrityToken = new MutableLiveData();
  private boolean modified = false;

  public FirebaseEvents(Context context) {
    // Obtain the FirebaseAnalytics instance.
    analytics = FirebaseAnalytics.getInstance(context);
    String variant = AppState.variant;
    try {
      // A KeyUtil status that matches no known token marks the app modified and appends /MOD to
      // the reported variant. If either KeyUtil call throws, modified stays false, the variant is
      // unchanged and app_modified is not set.
      boolean valid = KeyUtil.matchesKnownToken(KeyUtil.getPackageStatus(context, context.getPackageName()));
      modified = !valid;
      if (!valid)
        variant += "/MOD";
      analytics.setUserProperty(APP_MODIFIED_PROP, Boolean.toString(modified));
    } catch (Exception e) {
    }
    analytics.setUserProperty(APP_VARIANT_PROP, variant);
    crashlytics = FirebaseCrashlytics.getInstance();
    // Request the installation id
    try {
      FirebaseInstallations.getInstance().getId()
          .addOnCompleteListener(task -> onInstanceIdReady(this, (Task) task));
    } catch (Exception e) {
      // postValue works from any thread; the value reaches observers on a later pass of the main
      // loop.
      instanceId.postValue("failed");
      Logger.errorTrace(TAG, "failed", e);
    }
    // Instantiate Integrity service client
    try {
      integrityToken.postValue(new IntegrityTokenState(null, "pending", System.currentTimeMillis()));
      IntegrityManager integrityManager = IntegrityManagerFactory.create(context);
      // observeForever must be called on the main thread and delivers the current value straight
      // away. A call from another thread throws, and the catch below only logs it.
      instanceId.observeForever(id -> initAnalytics(this, integrityManager, context, (String) id));
    } catch (Exception e) {
      Logger.errorTrace(TAG, "failed", e);
    }
  }

  @Override
  public void activityStart(Activity activity) {
  }

  public void activityStart(String name) {
  }

  @Override
  public void activityStop(Activity activity) {
  }

  @Override
  public LiveData getInstanceId() {
    return instanceId;
  }

  @Override
  public LiveData getIntegrityToken() {
    return integrityToken;
  }

  @Override
  public void logError(String tag, String msg, Throwable e) {
  }

  @Override
  public void logInfo(String tag, String msg) {
  }

  @Override
  public void trackEvent(String category, String action, String label) {
  }

  public void trackEvent(String category, String action, String label, String event, Double value) {
  }

  public static void initAnalytics(FirebaseEvents self, IntegrityManager integrity, Context context, String installationId) {
  }

  public static void onCrashlyticsReady(FirebaseEvents self, Context context, Task task) {
  }

  public static void onInstanceIdReady(FirebaseEvents self, Task task) {
  }

}
