/*
 * Routes logging, analytics and identity tokens. Initializer.create loads the class named by a
 * string resource and passes the Context to its one-argument constructor. On any reflection
 * failure it returns this base, which only writes to Logcat and leaves the activity and event
 * hooks empty.
 */
package us.evveno.android.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

import us.evveno.android.frac.edu.R;

public class AppEvents {

  // Creates the events class named in resources, or the logging-only base when it cannot be loaded.
  public static class Initializer implements androidx.startup.Initializer {

    @Override
    public AppEvents create(Context context) {
      String cls = context.getResources().getString(R.string.app_events_class);
      if ("firebase".equals(cls)) {
        cls = "us.evveno.android.app.FirebaseEvents";
      }
      try {
        // The chosen class must declare a public constructor taking Context; an exception thrown
        // inside it arrives as InvocationTargetException and also falls back to the base.
        AppEvents obj = (AppEvents) context.getClassLoader().loadClass(cls)
            .getConstructor(Context.class).newInstance(context);
        return obj;
      } catch (IllegalAccessException | InstantiationException | ClassNotFoundException |
          NoSuchMethodException | InvocationTargetException e) {
        e.printStackTrace();
      }
      return new AppEvents();
    }

    @Override
    public List dependencies() {
      return Collections.emptyList();
    }
  }

  public void activityStart(Activity activity) {
  }

  public void activityStop(Activity activity) {
  }

  public LiveData getInstanceId() {
    // Returns a new holder with no value on each call, so observers of the base never receive an
    // id or token.
    return new MutableLiveData();
  }

  public LiveData getIntegrityToken() {
    return new MutableLiveData();
  }

  public void logError(String tag, String msg, Throwable e) {
    // Picks the Log.e overload by whether a throwable was passed.
    if (e == null)
      Log.e(tag, msg);
    else
      Log.e(tag, msg, e);
  }

  public void logInfo(String tag, String msg) {
    Log.i(tag, msg);
  }

  public void trackEvent(String category, String action, String label) {
  }
}
