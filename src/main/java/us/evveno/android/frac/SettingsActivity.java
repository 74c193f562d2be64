package us.evveno.android.frac;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.core.AppState;
import app.core.LicenseState;

import n0.b2_2;
import n0.n1_2;
import n0.u0_2;

import settings.PreferenceHelper;

import listeners.ApplyInsetsListener;

import us.evveno.android.frac.edu.R;
import us.evveno.android.preference.NumberPickerPreference;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Replaces all padding on the view: left, top and right become 0, and only the bottom gets the
     * system inset.
     */
    public static b2_2 applyInsets(View view, b2_2 insets) {
        // Keep the settings content clear of the bottom system inset
        view.setPadding(0, 0, 0, insets.f(b2_2.p_2.e()).d);
        return b2_2.b;
    }

    static void configureVersion(SharedPreferences prefs,
                                 PreferenceManager root) {
        setVersionSummary(prefs, root);
    }

    static void configureLimits(SharedPreferences prefs,
                                PreferenceManager root,
                                Context context) {
        configureLimitPreferences(prefs, root, context);
    }

    static void configureLocalization(SharedPreferences prefs,
                                      PreferenceManager root,
                                      Activity context) {
        configureLocaleAndTheme(prefs, root, context);
    }

    /**
     * The version is appended only when the base summary has no '('. A summary that already
     * contains one is left unchanged.
     */
    private static void setVersionSummary(SharedPreferences prefs,
                                          PreferenceManager root) {
        if (!TextUtils.isEmpty(AppState.versionName)) {
            Preference pref = root.a("versionName");
            if (pref != null) {
                CharSequence summary = pref.D();
                // Append the extra version info only once
                if (summary != null && summary.toString().indexOf('(') == -1) {
                    pref.y0(summary + " (" + AppState.versionName + ")");
                }
            }
        }
    }

    /**
     * With an active license, an unset "historySize" reads as "20" and an unset "workspaceCount"
     * as "3". Without one, the values shown are 10 and "1". " [PRO]" is added only when "PRO" is
     * absent, so repeated calls never stack the marker.
     */
    private static void configureLimitPreferences(SharedPreferences prefs,
                                                  PreferenceManager root,
                                                  Context context) {
        ListPreference hsPref = (ListPreference) root.a("historySize");
        if (hsPref != null) {
            if (LicenseState.isActive()) {
                hsPref.v0(new PreferenceHelper.HistorySizeProvider(context, 0));
                String value = prefs.getString("historySize", "20");
                CharSequence summary = PreferenceHelper.formatSummary(hsPref, value);
                hsPref.y0(summary);
            } else {
                hsPref.o0(false);
                hsPref.y0(Integer.toString(10));
                CharSequence summary = hsPref.F();
                if (summary != null && !summary.toString().contains("PRO")) {
                    summary += " [PRO]";
                    hsPref.B0(summary);
                }
            }
        }
        Preference wcPref = root.a("workspaceCount");
        if (wcPref != null) {
            if (LicenseState.isActive()) {
                wcPref.v0(
                        new PreferenceHelper.WorkspaceCountProvider(context,
                                R.string.workspace_count_summary));
                String value = prefs.getString("workspaceCount", "3");
                CharSequence summary = context.getString(R.string.workspace_count_summary, value);
                wcPref.y0(summary);
            } else {
                wcPref.o0(false);
                wcPref.y0("1");
                CharSequence summary = wcPref.F();
                if (summary != null && !summary.toString().contains("PRO")) {
                    summary += " [PRO]";
                    wcPref.B0(summary);
                }
            }
        }
    }

    /**
     * The locale entries are filled in before the provider is set, so the provider sees the full
     * list.
     */
    private static void configureLocaleAndTheme(SharedPreferences prefs,
                                                PreferenceManager root,
                                                Activity activity) {
        ListPreference locPref = (ListPreference) root.a("locale");
        if (locPref != null) {
            PreferenceHelper.populateLocales(locPref);
            locPref.v0(new PreferenceHelper.LocaleProvider(activity));
        }
        ListPreference thPref = (ListPreference) root.a("theme");
        if (thPref != null) {
            thPref.v0(new PreferenceHelper.ThemeProvider());
        }
    }

    @Override
    public boolean m0() {
        if (Y().T0()) {
            return true;
        }
        return super.m0();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        n1_2.a(getWindow());
        setContentView(R.layout.settings);

        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.v(R.string.settings_name);
            actionBar.s(true);
        }
        View view = findViewById(R.id.settings);
        u0_2.o0(view, new ApplyInsetsListener());
        // The fragment is added only on first creation. On recreation the restored fragment is
        // already there, and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            Y().m().p(R.id.settings, new SettingsFragment()).g();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            final PreferenceManager root = getPreferenceManager();
            root.q("frac");
            setPreferencesFromResource(R.xml.settings, rootKey);

            FragmentActivity context = z1();
            SharedPreferences prefs = root.j();
            configureLocalization(prefs, root, context);
            configureLimits(prefs, root, context);
            configureVersion(prefs, root);
        }

        /**
         * NumberPickerPreference gets its own picker dialog, targeted at this fragment. Every
         * other preference falls through to the default handling.
         */
        @Override
        public void h(Preference preference) {
            NumberPickerPreference.PickerPreferenceDialogFragment fragment = null;

            if (preference instanceof NumberPickerPreference) {
                fragment = NumberPickerPreference.PickerPreferenceDialogFragment.newInstance(preference.s());
            }

            if (fragment != null) {
                fragment.setTargetFragment(this, 0);
                fragment.i2(N(), "androidx.preference.PreferenceFragment.DIALOG");
            } else {
                super.h(preference);
            }
        }
    }
}
