package settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.util.Locale;

import app.core.SettingsUtil;
import us.evveno.android.frac.edu.R;

public abstract class PreferenceHelper {

    /** The entry shown for a value, or the value itself when the list has none. */
    public static CharSequence formatSummary(ListPreference pref, String value) {
        int index = pref.findIndexOfValue(value);
        return index >= 0 ? pref.getEntries()[index] : value;
    }

    /** Names each locale of the list in its own language; the empty value is the system's. */
    public static void populateLocales(ListPreference pref) {
        CharSequence[] values = pref.getEntryValues();
        CharSequence[] entries = new CharSequence[values.length];
        for (int i = 0; i < values.length; i++) {
            Locale locale = new Locale(values[i].toString());
            entries[i] = values[i].length() == 0 ? pref.getContext().getString(R.string.locale_system)
                    : locale.getDisplayName(locale);
        }
        pref.setEntries(entries);
    }

    /** Shows the new value as the summary: through the format string when there is one, else as the list entry. */
    public static class HistorySizeProvider implements Preference.OnPreferenceChangeListener {
        private final Context context;
        private final int summaryResId;

        public HistorySizeProvider(Context context, int summaryResId) {
            this.context = context;
            this.summaryResId = summaryResId;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            preference.setSummary(summaryResId != 0 ? context.getString(summaryResId, newValue)
                    : formatSummary((ListPreference) preference, newValue.toString()));
            return true;
        }
    }

    public static class WorkspaceCountProvider extends HistorySizeProvider {
        public WorkspaceCountProvider(Context context, int summaryResId) {
            super(context, summaryResId);
        }
    }

    /** Stores the chosen language and gives it to the app's screens. */
    public static class LocaleProvider implements Preference.OnPreferenceChangeListener {
        private final Activity activity;

        public LocaleProvider(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            SharedPreferences prefs = SettingsUtil.getPreferences(activity);
            prefs.edit().putString("locale", newValue.toString()).commit();
            String tag = SettingsUtil.getLocaleTag(prefs).replace('_', '-');
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag));
            return true;
        }
    }

    /** light, dark, or the system's choice. */
    public static class ThemeProvider implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String theme = newValue.toString();
            AppCompatDelegate.setDefaultNightMode("light".equals(theme) ? AppCompatDelegate.MODE_NIGHT_NO
                    : "dark".equals(theme) ? AppCompatDelegate.MODE_NIGHT_YES
                    : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            return true;
        }
    }
}
