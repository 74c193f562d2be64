/*
 * Observer that forwards each value it receives, cast to String, to LicenseState as the instance
 * id, along with the preferences given at construction.
 */
package app.core;

import android.content.SharedPreferences;

import androidx.lifecycle.Observer;

public final class InstanceIdListener implements Observer {
    public final SharedPreferences prefs;

    public InstanceIdListener(SharedPreferences sharedPreferences) {
        prefs = sharedPreferences;
    }

    @Override
    public final void onChanged(Object obj) {
        LicenseState.setInstanceId(prefs, (String) obj);
    }
}
