/*
 * Runs once per process before any activity. onCreate records the preference file name, display
 * style, variant and package info in AppState, then loads the key. It initializes the AppEvents
 * and AppConfig components through androidx.startup and sets up the device license and ads. It
 * sets AppState.ready last. getTracker and the instance methods use the events object, so they
 * depend on onCreate having run.
 */
package us.evveno.android;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.startup.AppInitializer;

import app.core.AppState;
import app.core.KeyUtil;
import app.core.LicenseState;
import app.core.Logger;
import app.core.SettingsUtil;
import us.evveno.android.ads.AdUtils;
import us.evveno.android.app.AppConfig;
import us.evveno.android.app.AppEvents;

/**
 * Sets up what every screen relies on before the first activity starts.
 */
public class CommonApplication extends Application {
    private static CommonApplication instance;
    private static final AppStore appStore = new AppStore();
    private AppEvents events;

    public static CommonApplication getInstance() {
        return instance;
    }

    public static AppEvents getTracker() {
        return instance.events;
    }

    public static AppStore getAppStore() {
        return appStore;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SettingsUtil.setPrefsName("frac");
        AppState.displayStyle = "frac";
        // The variant is the package name's last dot-separated segment, so a.b.c gives c.
        AppState.variant = getPackageName().substring(getPackageName().lastIndexOf('.') + 1);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            AppState.version = info.versionCode;
            AppState.versionName = info.versionName;
            AppState.installTimeMillis = info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("CommonApplication", "no package info", e);
        }
        KeyUtil.loadKeyFromResources(this);
        AppInitializer initializer = AppInitializer.getInstance(this);
        // The returned component is the events object behind getTracker, trackEvent and logError.
        events = (AppEvents) initializer.initializeComponent((Class) AppEvents.Initializer.class);
        initializer.initializeComponent((Class) AppConfig.Initializer.class);
        LicenseState.initDevice(SettingsUtil.getPreferences(this), this);
        AdUtils.init(this);
        // Set last, so code checking it knows that every step above has run.
        AppState.ready = true;
    }

    public LiveData getInstanceId() {
        return events.getInstanceId();
    }

    public void trackEvent(String category, String action, String label) {
        events.trackEvent(category, action, label);
    }

    public void logError(String tag, String msg, Throwable e) {
        events.logError(tag, msg, e);
    }

    /** Opens an app's page in the store app, or on the store's web site when no store app is there. */
    public static class AppStore {
        public void openAppDetailsPage(Context context, String packageName, String referrer) {
            // The referrer is URI-encoded, but the package name goes in as it is. The same query
            // serves the app link and the web fallback.
            String query = "details?id=" + packageName + "&referrer=" + Uri.encode(referrer);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
            // NEW_TASK lets a non-activity context start the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When nothing handles the market scheme, the same intent is pointed at the
                // store's web page instead.
                context.startActivity(intent.setData(Uri.parse("https://play.google.com/store/apps/" + query)));
            }
        }
    }
}
