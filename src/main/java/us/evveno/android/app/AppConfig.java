/*
 * Supplies remote configuration values. androidx.startup calls Initializer.create, which picks the
 * implementation class from a string resource. When that fails it falls back to this base, whose
 * getters return fixed defaults and a LiveData that never receives a value.
 */
package us.evveno.android.app;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Collections;
import java.util.List;

import us.evveno.android.frac.edu.R;

public class AppConfig {
  private static final MutableLiveData emptyData = new MutableLiveData();

  // Creates the config class named in resources, or the no-op base when it cannot be loaded.
  public static class Initializer implements androidx.startup.Initializer {

    @Override
    public AppConfig create(Context context) {
      String cls = context.getResources().getString(R.string.app_config_class);
      if ("firebase".equals(cls)) {
        cls = "us.evveno.android.app.FirebaseConfig";
      }
      try {
        // Reflection needs a public no-argument constructor; a missing class or failed
        // construction lands in the catch and yields the base.
        AppConfig obj = (AppConfig) context.getClassLoader().loadClass(cls).newInstance();
        return obj;
      } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
        e.printStackTrace();
      }
      return new AppConfig();
    }

    @Override
    public List dependencies() {
      // With no dependencies, startup need not run any other initializer before this one.
      return Collections.emptyList();
    }
  }

  public int getFetchStatus() {
    return 0;
  }

  public long getFetchTimeMillis() {
    return 0;
  }

  public LiveData getLiveConfig() {
    return emptyData;
  }

  public String getString(String key) {
    return "";
  }
}
