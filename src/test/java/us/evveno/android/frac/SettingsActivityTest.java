/*
 * Opens the settings screen from the calculator's menu and checks the effects of changing
 * preferences. Changed preferences reach the DisplaySettings the calculator builds and change how
 * lines are worked out. The worksheet draws differently after a restart, options stay locked while
 * unlicensed, and the colour, language and theme settings behave as expected. Before each test,
 * openSettings loads the empty licence state, starts the calculator, opens SettingsActivity
 * through the menu and keeps its preference fragment. Helpers open preference dialogs, pick list
 * entries, press OK and search a view tree by type. typed works a line out with a parser and
 * evaluator built from the stored settings, so values are checked without the worksheet.
 */
package us.evveno.android.frac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.config.DisplaySettings;
import app.eval.EvalState;
import app.mathview.Caret;
import app.mathview.MathViewModel;
import calc.Node;
import math.engine.ExpressionEvaluator;
import math.layout.NumberAtom;
import math.layout.RowBox2;
import math.layout.SupBox;
import parser.ExpressionParser;
import app.core.AppState;
import app.core.LicenseState;
import app.core.SettingsUtil;
import us.evveno.android.frac.edu.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = SettingsUtil.getPreferences(app);
    private FracActivity calculator;
    private SettingsActivity activity;
    private PreferenceFragmentCompat fragment;

    @Before
    public void openSettings() {
        LicenseState.loadLicense(prefs); // nothing stored: not licensed
        calculator = AppStart.startApp();
        activity = AppStart.openFromMenu(calculator, SettingsActivity.class, R.id.menuSettings);
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @After
    public void closeTheApp() {
        AppStart.closeAll();
    }

    private AlertDialog open(String key) {
        fragment.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Preference dialogs are shown as a DialogFragment under the fixed tag that
        // androidx.preference uses, and getDialog gives the AlertDialog inside it.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        return (AlertDialog) dialog.getDialog();
    }

    private void pick(String key, int position) {
        ListView list = open(key).getListView();
        // The position doubles as the row id; a list preference stores the entry value at that
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search: it returns the view itself if it has the type, otherwise the first match
     * among its children in order, and null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private DisplaySettings calculatorSettings() {
        // Rebuilds DisplaySettings from the stored preferences on every call, so a value written a
        // moment earlier is seen at once.
        return SettingsUtil.buildSettings(SettingsUtil.getSettings(app, 0));
    }

    /** A line typed into the calculator, worked out with the settings as the calculator reads them. */
    private String typed(String line) {
        DisplaySettings s = calculatorSettings();
        // A fresh EvalState on each call keeps values from one typed line out of the next. finish
        // then renders the line and its result as "line=result".
        EvalState state = new EvalState();
        ExpressionParser parser = new ExpressionParser(state, s);
        ExpressionEvaluator evaluator = new ExpressionEvaluator(s);
        Node value = evaluator.evaluateTree(evaluator.parseString(line, parser), parser, state);
        return parser.finish(value).toText(false);
    }

    @Test
    public void settingsChangedOnTheScreenReachTheCalculator() {
        assertEquals(DisplaySettings.AngleUnit.RADIANS, calculatorSettings().getAngleUnit());
        // Entry 1 of the angle list is stored as "degrees", and the built settings then report
        // DEGREES.
        pick("trigMode", 1);
        assertEquals("degrees", prefs.getString("trigMode", null));
        assertEquals(DisplaySettings.AngleUnit.DEGREES, calculatorSettings().getAngleUnit());

        // sin of 30 degrees is one half; the pattern accepts either an exact "=1/2" or an
        // approximate "≈0.5".
        assertTrue(typed("sin(30)").matches("sin\\(30\\)(=1/2|≈0\\.5)")); // degrees: exact or not, one half

        assertEquals("5/3=1 2/3", typed("5/3"));
        // Clicking a checkbox preference toggles its stored value; here it turns 5/3 from "1 2/3"
        // into a plain fraction.
        fragment.findPreference("showSteps").performClick(); // mixed numbers off
        assertEquals("5/3=5/3", typed("5/3"));
        pick("numberFormat", 1);
        assertEquals(DisplaySettings.NumberFormat.DECIMAL, calculatorSettings().getNumberFormat());
        assertEquals("1/3=0.3333333333", typed("1/3")); // ten digits: the precision without a licence

        fragment.findPreference("roundingEnabled").performClick();
        AlertDialog digits = open("roundingPrecision");
        // The NumberPicker inside the dialog is set directly; OK stores its value as the string
        // "4", which the calculator reads as 4 display digits.
        find(digits.getWindow().getDecorView(), NumberPicker.class).setValue(4);
        ok(digits);
        assertEquals("4", prefs.getString("roundingPrecision", null));
        assertEquals(4, calculatorSettings().getDisplayDigits());
    }

    private static Caret line(FracActivity calculator, int line) {
        return (Caret) ((List) new ViewModelProvider(calculator).get(MathViewModel.class).getResult().getValue()).get(line);
    }

    /** The power of ten that the worksheet draws a line's result "m × 10^e" with. */
    private static String powerOfTen(FracActivity calculator, int line) {
        // Follows fixed child positions: child 2 of the line's first row is the result row, whose
        // child 2 is the power box. The box's superscript holds the exponent text.
        RowBox2 shown = (RowBox2) line(calculator, line).getBox().getChildren().get(0);
        RowBox2 result = (RowBox2) shown.getChildren().get(2);
        return ((NumberAtom) ((SupBox) result.getChildren().get(2)).getSuperscript()).getText();
    }

    @Test
    public void numbersOnlyAndPowerModeChangeTheWorksheet() {
        for (String typed : new String[] {"x+x", "1.5*10^30"}) {
            AppStart.settle(calculator, () -> calculator.findViewById(R.id.fabAdd).performClick());
            AppStart.type(calculator, typed);
        }
        assertEquals("x+x=2*x", line(calculator, 1).getNode().toText(false));
        assertEquals("+30", powerOfTen(calculator, 2)); // power mode on: the power's sign shown

        fragment.findPreference("noAlgebra").performClick(); // numbers only
        fragment.findPreference("powerMode").performClick(); // power mode off
        // The calculator is restarted so that it reads the changed preferences fresh when it
        // builds the worksheet again.
        AppStart.closeAll();
        FracActivity again = AppStart.startApp();
        assertNotNull(line(again, 1).getError()); // x is unknown: an error, not algebra
        // With power mode off, the exponent is drawn without its "+" sign.
        assertEquals("30", powerOfTen(again, 2));
    }

    @Test
    public void keyboardInPortraitOffLeavesTheCalculatorsKeyboardFolded() {
        // One click turns the option off; a calculator started afterwards opens with its keyboard
        // sheet collapsed.
        fragment.findPreference("portraitKeyboard").performClick();
        assertFalse(prefs.getBoolean("portraitKeyboard", true));
        FracActivity calculator = AppStart.startApp();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(calculator.findViewById(R.id.bottomSheet)).getState());
    }

    @Test
    public void precisionAndWorkspacesStayLockedUnlicensed() {
        // Locked preferences are disabled, show the values in force without a licence (10 and 1),
        // and carry the "[PRO]" marker in their titles.
        Preference precision = fragment.findPreference("historySize");
        Preference workspaces = fragment.findPreference("workspaceCount");
        assertFalse(precision.isEnabled());
        assertEquals("10", precision.getSummary().toString());
        assertEquals("Precision [PRO]", precision.getTitle().toString());
        assertFalse(workspaces.isEnabled());
        assertEquals("1", workspaces.getSummary().toString());
        assertEquals("Number of workspaces [PRO]", workspaces.getTitle().toString());

        // a stored precision is not used without a licence
        prefs.edit().putString("historySize", "30").commit();
        assertEquals(10, calculatorSettings().getPrecision());
        prefs.edit().putString("numberFormat", "decimal").putBoolean("showSteps", false).commit();
        // With the stored 30 ignored, decimal output of 1/3 still stops at ten digits.
        assertEquals("1/3=0.3333333333", typed("1/3"));

        // the screen built again does not add the marker twice
        activity.recreate();
        // recreate builds a new fragment, so the old reference is replaced before it is used
        // again.
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertEquals("Precision [PRO]", fragment.findPreference("historySize").getTitle().toString());
    }

    @Test
    public void colourDialogStoresTheColourAndTheDefaultAsNothing() {
        AlertDialog dialog = open("themeCalcTextColor");
        EditText text = dialog.findViewById(R.id.colorText);
        // With nothing stored, the dialog starts at "#000000".
        assertEquals("#000000", text.getText().toString());
        text.setText("#3366cc");
        ok(dialog);
        // The stored colour is upper-cased.
        assertEquals("#3366CC", prefs.getString("themeCalcTextColor", null));

        dialog = open("themeCalcTextColor");
        ((EditText) dialog.findViewById(R.id.colorText)).setText("not a colour");
        ok(dialog);
        // Text that is not a colour leaves the previously stored value as it is.
        assertEquals("#3366CC", prefs.getString("themeCalcTextColor", null));

        dialog = open("themeCalcTextColor");
        ((EditText) dialog.findViewById(R.id.colorText)).setText("#000000");
        ok(dialog);
        // Entering the default colour removes the key, so nothing is stored.
        assertNull(prefs.getString("themeCalcTextColor", null));
    }

    @Test
    public void versionLanguageAndTheme() {
        // The version summary ends with the app's version name in brackets.
        assertTrue(fragment.findPreference("versionName").getSummary().toString().endsWith(" (" + AppState.versionName + ")"));
        androidx.preference.ListPreference locale = fragment.findPreference("locale");
        // only the languages the app has strings for: English
        assertEquals(Arrays.asList(app.getString(R.string.locale_system), "English"), Arrays.asList(locale.getEntries()));
        pick("locale", 1);
        // Choosing English sets the application locale to "en". The locale, like the night mode
        // below, is process-wide state, so each is reset afterwards for later tests.
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());

        pick("theme", 2);
        // Entry 2 of the theme list selects the always-dark night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
