/*
 * Opens FracActivity directly and types with its in-app KeyboardView by dispatching touches at key
 * centres, then reads the field text and the worksheet results from MathViewModel. Each test
 * starts with the field holding "1/2+1 2/3" and the caret at its end. Before any assertion, the
 * test waits through AppStart.settle for every render an edit causes. Restart tests destroy the
 * controller and call start again, which reopens the screen over the same preferences.
 */
package us.evveno.android.frac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.AppState;
import app.core.SettingsUtil;
import app.mathview.Caret;
import app.mathview.MathViewModel;
import us.evveno.android.frac.edu.R;
import us.evveno.android.kbd.KeyboardView;
import us.evveno.android.view.KeyboardSwitchView;

/** The in-app keyboard on the calculator screen: keys typed as the user taps them. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private ActivityController<FracActivity> controller;
    private FracActivity activity;
    private EditText field;
    private KeyboardView keyboard;

    @Before
    public void start() {
        AppState.ready = true; // what the launcher leaves behind
        // Opened through AppStart so that close can destroy it; the calculator needs no intent
        // here.
        controller = AppStart.open(FracActivity.class, null);
        activity = controller.get();
        field = activity.findViewById(R.id.exprText);
        keyboard = activity.findViewById(R.id.keyboard_main);
        // With no action, this waits until the first render has finished.
        AppStart.settle(activity, null);
    }

    /** An open calculator would be recreated by a later test's change of theme or language. */
    @After
    public void close() {
        AppStart.closeAll();
    }

    /**
     * Searches only the keys of the keyboard and layer now shown, comparing label text as a
     * CharSequence. A null result means the label is absent, which the tests use to tell layers
     * apart.
     */
    private Keyboard.Key key(String label) {
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (label.contentEquals(key.label)) {
                return key;
            }
        }
        return null;
    }

    private void tap(String... labels) {
        for (String label : labels) {
            Keyboard.Key key = key(label);
            assertNotNull(label, key);
            String text = field.getText().toString();
            long t = SystemClock.uptimeMillis();
            // Touches the key's centre; for example, a key at x 40 with width 80 is hit at x 80.
            int x = key.x + key.width / 2, y = key.y + key.height / 2;
            keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            // Only an edit starts a render, and the empty action makes settle wait for a finished
            // status different from the one seen now.
            if (!text.equals(field.getText().toString())) {
                AppStart.settle(activity, () -> { }); // the edit's render, still unseen by the main thread
            }
        }
        // Afterwards, queued and background work gets about a second, 40 rounds of 25 ms, to
        // finish.
        AppStart.settle();
    }

    private List lines() {
        // Each element is one worksheet line, a Caret whose node prints as that line's result.
        return (List) new ViewModelProvider(activity).get(MathViewModel.class).getResult().getValue();
    }

    private String result(int line) {
        return ((Caret) lines().get(line)).getNode().toText(false);
    }

    private int sheetState() {
        return BottomSheetBehavior.from(activity.findViewById(R.id.bottomSheet)).getState();
    }

    @Test
    public void focusingTheFieldShowsTheInAppKeyboardInsteadOfTheSystemOne() {
        // Back collapses the sheet first, so the expansion below can only come from touching the
        // field.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppStart.settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        field.clearFocus();
        field.requestFocus();
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AppStart.settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState());
        // The field never asks for the system keyboard, and none is visible.
        assertFalse(field.getShowSoftInputOnFocus());
        assertFalse(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        ((KeyboardSwitchView) activity.findViewById(R.id.keyboardSwitchView)).getChildAt(0).performClick();
        AppStart.settle();
        // Clicking the first keyboard tab hid the in-app keyboard again.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
    }

    @Test
    public void keysTypeIntoTheLineAndItsResultFollows() {
        // Typing appends to "1/2+1 2/3"; "−" enters "-" and "a/b" enters "/". The field keeps ×
        // and ÷, while the printed result uses "*". Value: 1/2+5/3 is 13/6, (2/3+1)×4÷8 is 5/6,
        // and 13/6−5/6 is 4/3, shown as 1 1/3.
        tap("−", "(", "2", "a/b", "3", "+", "1", ")", "×", "4", "÷", "8");
        assertEquals("1/2+1 2/3-(2/3+1)×4÷8", field.getText().toString());
        assertEquals("1/2+1 2/3-(2/3+1)*4÷8=1 1/3", result(0));
        // The sin key opens its own parenthesis, and sin(0) adds nothing, so the value stays 1
        // 1/3.
        tap("+", "sin", "0", ")");
        assertEquals("1/2+1 2/3-(2/3+1)*4÷8+sin(0)=1 1/3", result(0));
    }

    @Test
    public void cursorKeysMoveTheCaretAndDeleteRemovesTheCharacterBeforeIt() {
        // Starting from the end, index 9, three steps left put the caret at 6, just before "2/3".
        tap("◀", "◀", "◀");
        assertEquals(6, field.getSelectionStart());
        // Right then left returns to 6, and delete removes the space before it. That leaves caret
        // 5 and 1/2+12/3, which is 1/2+4, shown as 4 1/2.
        tap("▶", "◀", "⌫");
        assertEquals("1/2+12/3", field.getText().toString());
        assertEquals(5, field.getSelectionStart());
        assertEquals("1/2+12/3=4 1/2", result(0));
        // Six steps left stop at 0, where delete removes nothing; nine steps right stop at the
        // end, index 8.
        tap("◀", "◀", "◀", "◀", "◀", "◀", "⌫", "▶", "▶", "▶", "▶", "▶", "▶", "▶", "▶", "▶");
        assertEquals("1/2+12/3", field.getText().toString());
        assertEquals(8, field.getSelectionEnd());
    }

    @Test
    public void enterAddsALine() {
        tap("⏎");
        tap("5");
        // There are two lines; getExpressionText joins them with a newline, and the first keeps
        // 13/6, shown as 2 1/6.
        assertEquals(2, lines().size());
        assertEquals("1/2+1 2/3\n5", activity.getExpressionText());
        assertEquals("1/2+1 2/3=2 1/6", result(0));
        assertEquals("5", result(1));
    }

    @Test
    public void switchKeyChangesKeyboardAndItsLayers() {
        assertNull(key("asin"));
        // "2nd" swaps sin for asin and stays on; fn shows the number layer, and a second fn
        // returns from it before abc opens the second tab.
        tap("2nd");
        assertNotNull(key("asin"));
        assertNull(key("sin"));
        assertTrue(key("2nd").on);
        tap("fn");
        assertNull(key("asin"));
        assertNotNull(key("7"));
        tap("fn", "abc");
        KeyboardSwitchView tabs = activity.findViewById(R.id.keyboardSwitchView);
        assertTrue(tabs.getChildAt(1).isSelected());
        tap("⇧");
        // Shift makes the next letter upper case, and αβγ switches to the Greek letters for ω.
        tap("Q", "αβγ", "ω");
        assertEquals("1/2+1 2/3Qω", field.getText().toString());
        tabs.getChildAt(0).performClick();
        assertTrue(tabs.getChildAt(0).isSelected());
        // Back on the first tab, the 2nd layer is still on.
        assertNotNull(key("asin"));
    }

    @Test
    public void chosenKeyboardIsRestoredWhenTheAppStartsAgain() {
        tap("abc", "⇧");
        // After the restart, the abc keyboard comes back with shift still on.
        controller.pause().stop().destroy();
        start();
        assertNotNull(key("Q"));
        assertTrue(((KeyboardSwitchView) activity.findViewById(R.id.keyboardSwitchView)).getChildAt(1).isSelected());
    }

    @Test
    public void hideFunctionKeysSettingHidesTheFunctionRowsUntilAStateIsSaved() {
        controller.pause().stop().destroy();
        // Removing keyboardState leaves no saved state, so the hideFunctionKeys setting decides
        // the first layer.
        SettingsUtil.getPreferences(activity).edit().putBoolean("hideFunctionKeys", true).remove("keyboardState").commit();
        start();
        assertNull(key("sin"));
        // The function rows are hidden and fn is on; tapping fn brings sin back.
        assertTrue(key("fn").on);
        tap("fn");
        assertNotNull(key("sin"));
    }
}
