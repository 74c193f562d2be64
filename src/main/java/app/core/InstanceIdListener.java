package app.core;

import android.content.SharedPreferences;

import androidx.lifecycle.x_2;

public final class InstanceIdListener implements x_2 {
    public final SharedPreferences prefs;

    public InstanceIdListener(SharedPreferences sharedPreferences) {
        prefs = sharedPreferences;
    }

    @Override
    public final void a(Object obj) {
        LicenseState.setInstanceId(prefs, (String) obj);
    }
}
