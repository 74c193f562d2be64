package startup.process;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import app.core.SettingsUtil;

/**
 * Runs before the main screen's onCreate: applies the language picked in the settings ("locale"; empty = system).
 */
public abstract class StartupProcessor {
    public static void process(Activity activity) {
        String tag = SettingsUtil.getLocaleTag(SettingsUtil.getPreferences(activity)).replace('_', '-');
        LocaleListCompat locales = LocaleListCompat.forLanguageTags(tag);
        if (!locales.equals(AppCompatDelegate.getApplicationLocales())) {
            AppCompatDelegate.setApplicationLocales(locales);
        }
    }
}
