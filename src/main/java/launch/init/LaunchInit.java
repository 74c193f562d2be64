package launch.init;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;

import app.core.SettingsUtil;

/**
 * Runs before the main screen's onCreate: applies the theme picked in the settings (light, dark, or the system's).
 */
public abstract class LaunchInit {
    public static void init(Activity activity) {
        String theme = SettingsUtil.getPreferences(activity).getString("theme", "system");
        AppCompatDelegate.setDefaultNightMode("light".equals(theme) ? AppCompatDelegate.MODE_NIGHT_NO
                : "dark".equals(theme) ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
