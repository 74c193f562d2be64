/*
 * Exercises the calculator's main screen on a 400×800 dp screen with native graphics. The tests
 * cover the sample start-up line, typing, adding and deleting lines, separate workspaces, history
 * kept across restarts, loading and saving text, sharing a PNG and text, the error dialog, taps on
 * the worksheet, the keyboard bottom sheet, the licence-dependent history limit and the start
 * activity's routing. Helpers read the worksheet from MathViewModel's result list of Carets, drive
 * toolbar submenus by position, and turn layout boxes into touch points using MathView's private
 * zoom and padding. Steps go through AppStart.settle or idle so posted work has run before checks,
 * and closeAll tears everything down after each test.
 */
package us.evveno.android.frac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.evveno.android.frac.AppStart.idle;
import static us.evveno.android.frac.AppStart.settle;
import static us.evveno.android.frac.AppStart.startApp;
import static us.evveno.android.frac.AppStart.type;
import static us.evveno.android.util.ShareContentProviderTest.readShared;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.core.SettingsUtil;
import app.mathview.Caret;
import app.mathview.LineLayout;
import app.mathview.MathBlockLayout;
import app.mathview.MathViewModel;
import math.layout.BoxNode;
import ui.ErrorDialogFragment;
import us.evveno.android.frac.edu.R;
import us.evveno.android.license.LicenseCheckActivity;
import us.evveno.android.math.MathView;
import us.evveno.android.util.ShareContentProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class MainScreenTest {
    /**
     * The application context is where Robolectric records started activities, and it also holds
     * the package manager the share test adds a target to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeTheApp() {
        AppStart.closeAll();
    }

    /** The lines the worksheet shows, each with its result. */
    private static String shown(FracActivity calculator, int line) {
        // The view model's result holds one Caret per worksheet line. A line's node text is the
        // line followed by "=" and its value, such as "2/3+1/6=5/6".
        List items = (List) new ViewModelProvider(calculator).get(MathViewModel.class).getResult().getValue();
        return ((Caret) items.get(line)).getNode().toText(false);
    }

    private static int lineCount(FracActivity calculator) {
        return ((List) new ViewModelProvider(calculator).get(MathViewModel.class).getResult().getValue()).size();
    }

    private static Menu menu(FracActivity calculator) {
        // Runs 100 ms of queued main-thread work in fake time, so the toolbar menu has been built
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) calculator.findViewById(R.id.app_toolbar)).getMenu();
    }

    /** Clicks an entry of the Load or Save submenu. */
    private static void clickSubmenu(FracActivity calculator, int menuId, int index) {
        // Entries are chosen by position: index 1 of the Load submenu is the text-document picker,
        // and index 1 of Save leads to the share targets.
        Menu sub = menu(calculator).findItem(menuId).getSubMenu();
        ((MenuBuilder) sub).performItemAction(sub.getItem(index), 0);
        idle();
    }

    /** Picks a document in the picker that "Load as text" opens. */
    private void pick(FracActivity calculator, Uri document) {
        clickSubmenu(calculator, R.id.menuLoad, 1);
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("text/plain", picker.getType());
        // Stands in for the user's choice by handing the picker intent back with RESULT_OK and the
        // document's Uri as data.
        shadowOf(calculator).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        idle();
    }

    private static Uri document(String text) throws Exception {
        File doc = File.createTempFile("doc", ".txt");
        // getBytes uses the platform default charset; the tests only write plain ASCII.
        Files.write(doc.toPath(), text.getBytes());
        return Uri.fromFile(doc);
    }

    private void loadAsText(FracActivity calculator, String text) throws Exception {
        Uri doc = document(text);
        // Wrapping the pick in settle lets the load's follow-up work finish before the test reads
        // the worksheet.
        settle(calculator, () -> pick(calculator, doc));
    }

    @Test
    public void theAppStartsOnTheCalculatorWithTheSampleLineAndItsResult() {
        FracActivity calculator = startApp();
        assertEquals("Fractions", ((Toolbar) calculator.findViewById(R.id.app_toolbar)).getTitle().toString());
        assertEquals(1, lineCount(calculator));
        // The sample worksheet has one line: 1/2+5/3 = 3/6+10/6 = 13/6, shown as the mixed number
        // 2 1/6. The input field holds only the line's text, without the result.
        assertEquals("1/2+1 2/3=2 1/6", shown(calculator, 0));
        assertEquals("1/2+1 2/3", ((EditText) calculator.findViewById(R.id.exprText)).getText().toString());
    }

    @Test
    public void aTypedLineShowsItsValue() {
        FracActivity calculator = startApp();
        type(calculator, "+1/3");
        // Typing appends to the current line: 13/6+2/6 = 15/6 = 2 1/2.
        assertEquals("1/2+1 2/3+1/3=2 1/2", shown(calculator, 0));
    }

    @Test
    public void theAddButtonAddsALine() {
        FracActivity calculator = startApp();
        settle(calculator, () -> calculator.findViewById(R.id.fabAdd).performClick());
        assertEquals(2, lineCount(calculator));
        assertEquals("", ((EditText) calculator.findViewById(R.id.exprText)).getText().toString());
        type(calculator, "2/3+1/6");
        assertEquals("2/3+1/6=5/6", shown(calculator, 1));
        // getExpressionText joins every line's text with "\n" and leaves out the results.
        assertEquals("1/2+1 2/3\n2/3+1/6", calculator.getExpressionText());
    }

    @Test
    public void eachWorkspaceKeepsItsOwnHistory() {
        FracActivity calculator = startApp();
        assertEquals(View.GONE, calculator.findViewById(R.id.workspaceSwitchView).getVisibility()); // not licensed
        type(calculator, "*3");
        settle(calculator, () -> calculator.onWorkspaceSelected(2));
        assertEquals("//workspace 2", calculator.getExpressionText());
        settle(calculator, () -> calculator.findViewById(R.id.fabAdd).performClick());
        type(calculator, "6*7");
        assertEquals("6*7=42", shown(calculator, 1));

        settle(calculator, () -> calculator.onWorkspaceSelected(1));
        assertEquals("1/2+1 2/3*3", calculator.getExpressionText());
        // Multiplication binds first: 1 2/3*3 = 5, then 1/2+5 = 5 1/2.
        assertEquals("1/2+1 2/3*3=5 1/2", shown(calculator, 0));
        settle(calculator, () -> calculator.onWorkspaceSelected(2));
        assertEquals("//workspace 2\n6*7", calculator.getExpressionText());
        // Each workspace is stored in its own file: "history" for the first and "history2" for the
        // second.
        assertTrue(app.getFileStreamPath("history").exists() && app.getFileStreamPath("history2").exists());
    }

    @Test
    public void theHistorySurvivesTheAppBeingClosedAndStartedAgain() {
        ActivityController<FracActivity> first = AppStart.launch();
        type(first.get(), "*3");
        // Closing every activity and starting again forces the worksheet to be read back from
        // storage rather than from memory.
        AppStart.closeAll();
        FracActivity calculator = startApp();
        assertEquals("1/2+1 2/3*3", calculator.getExpressionText());
        assertEquals("1/2+1 2/3*3=5 1/2", shown(calculator, 0));
    }

    @Test
    public void loadAsTextReadsAPickedTextDocument() throws Exception {
        FracActivity calculator = startApp();
        loadAsText(calculator, "1/4+1/4\n3*1/3");
        assertEquals("1/4+1/4\n3*1/3", calculator.getExpressionText());
        // Each line of the document becomes one worksheet line; the second is 3*1/3 = 1.
        assertEquals("3*1/3=1", shown(calculator, 1));
    }

    @Test
    public void saveAsTextHandsTheWorksheetToTheShareIntent() {
        // Registers an activity that accepts ACTION_SEND with text/plain in the default category,
        // so Save as text has a target to offer.
        ComponentName target = new ComponentName("org.example.notes", "org.example.notes.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType declares a checked exception, which is rethrown as an AssertionError so
            // the test fails if it is ever thrown.
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);

        FracActivity calculator = startApp();
        type(calculator, "-1/6");
        clickSubmenu(calculator, R.id.menuSave, 1);
        // The share submenu is built from the activities that match; item 0 is expected to be the
        // one registered above, and the component check confirms it.
        Menu targets = menu(calculator).findItem(R.id.menuSave).getSubMenu().getItem(1).getSubMenu();
        ((MenuBuilder) targets).performItemAction(targets.getItem(0), 0);
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(target, shared.getComponent());
        // The shared text is the worksheet's lines without results, and the subject gives the
        // "Fractions.txt" file name.
        assertEquals("1/2+1 2/3-1/6", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Fractions.txt", shared.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theShareMenuServesAPngOfTheScreenAndTheText() throws Exception {
        FracActivity calculator = startApp();
        shadowOf(calculator).clickMenuItem(R.id.menuShare);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real ACTION_SEND intent sits inside the chooser as EXTRA_INTENT; the image is
        // streamed through a content Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri screen = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor c = app.getContentResolver().query(screen, null, null, null, null)) {
            c.moveToFirst();
            // The provider's query answers with a DISPLAY_NAME column that names the image
            // "Fractions.png".
            assertEquals("Fractions.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        byte[] bytes = readShared(screen);
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        MathView mathView = calculator.findViewById(R.id.mathView);
        // The decoded image has MathView's draw width and height, so it covers the worksheet's
        // whole drawing size.
        assertEquals(mathView.getDrawWidth(), png.getWidth());
        assertEquals(mathView.getDrawHeight(), png.getHeight());

        // The same provider serves the worksheet text under the name "Text" as text/plain.
        Uri text = ShareContentProvider.getUri("Text");
        assertEquals("text/plain", app.getContentResolver().getType(text));
        assertEquals("1/2+1 2/3", new String(readShared(text)));
    }

    /**
     * Reads a private MathView field by name; the tests use it for the layout document, zoom and
     * padding, which turn layout units into view pixels.
     */
    private static Object field(MathView view, String name) throws ReflectiveOperationException {
        Field f = MathView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    @Test
    public void theErrorButtonOpensTheErrorDialogForALineInError() throws Exception {
        FracActivity calculator = startApp();
        // A trailing "+" with no right operand puts the line in error.
        type(calculator, "+");
        // the error mark right of the line
        MathView mathView = calculator.findViewById(R.id.mathView);
        MathBlockLayout doc = (MathBlockLayout) field(mathView, "document");
        LineLayout line = doc.getItem(0);
        float zoom = (Float) field(mathView, "zoom");
        int padding = (Integer) field(mathView, "padding");
        // Layout units become view pixels as unit*zoom+padding; for example, zoom 2 and padding 8
        // map a layout x of 100 to 208. The point sits 5 units to the right of the line's end, and
        // below its top, with y shifted by the view's vertical offset.
        float x = (line.getAbsoluteX() + line.getBounds().width() + doc.getPadding().right + 5) * zoom + padding;
        float y = (line.getAbsoluteY() + doc.getPadding().top + 5 + mathView.getOffsetY()) * zoom + padding;
        // Lets 500 ms of pending main-thread work run in fake time before the touch is sent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long t = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP 10 ms apart at the same point, sharing the same down time, make a
        // single tap.
        mathView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mathView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();

        ErrorDialogFragment dialog = null;
        // The last ErrorDialogFragment in the fragment list is kept, if any.
        for (Fragment f : calculator.getSupportFragmentManager().getFragments()) {
            if (f instanceof ErrorDialogFragment) dialog = (ErrorDialogFragment) f;
        }
        assertNotNull(dialog);
        // The dialog carries the text of the line in error as its "expression" argument.
        assertEquals("1/2+1 2/3+", dialog.requireArguments().getString("expression"));
        // the calculator takes the dialog's confirm: it clears the worksheet
        Button clear = ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Clear", clear.getText().toString());
        settle(calculator, clear::performClick);
        assertEquals("", calculator.getExpressionText());
    }

    /** Taps the worksheet's box of the line's text from start to end, at a share of its width. */
    private static void tap(FracActivity calculator, int line, int start, int end, float share) throws Exception {
        MathView mathView = calculator.findViewById(R.id.mathView);
        BoxNode box = null;
        for (Object o : ((MathBlockLayout) field(mathView, "document")).getItem(line).caret.getNodes()) {
            if (((BoxNode) o).getStartIndex() == start && ((BoxNode) o).getEndIndex() == end) box = (BoxNode) o;
        }
        float zoom = (Float) field(mathView, "zoom");
        int padding = (Integer) field(mathView, "padding");
        float x = (box.getAbsoluteX() + box.getBounds().left + share * box.getBounds().width()) * zoom + padding;
        float y = (box.getAbsoluteY() + box.getBounds().centerY() + mathView.getOffsetY()) * zoom + padding;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long t = android.os.SystemClock.uptimeMillis();
        mathView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mathView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void aTapInsideALinePutsTheCaretWhereTapped() throws Exception {
        FracActivity calculator = startApp();
        settle(calculator, () -> calculator.findViewById(R.id.fabAdd).performClick());
        type(calculator, "12+34");
        EditText field = calculator.findViewById(R.id.exprText);
        // In "12+34", the range 0..5 is the whole row, so shares of 0.2, 0.4 and 0.85 land near
        // characters 1, 2 and 4; the last is checked on the selection end.
        tap(calculator, 1, 0, 5, 0.2f);
        assertEquals(1, field.getSelectionStart());
        tap(calculator, 1, 0, 5, 0.4f);
        assertEquals(2, field.getSelectionStart());
        tap(calculator, 1, 0, 5, 0.85f);
        assertEquals(4, field.getSelectionEnd());
        settle(calculator, () -> calculator.findViewById(R.id.fabAdd).performClick());
        // Reading "3 1/4" by index: 0 is the whole number, 2 the numerator and 4 the denominator.
        // So a tap at 0.9 of 0..1 gives caret 1, at 0.9 of 2..3 gives caret 3, and at 0.1 of 4..5
        // gives caret 4.
        type(calculator, "3 1/4"); // a mixed number's whole, numerator and denominator each take the caret
        tap(calculator, 2, 0, 1, 0.9f);
        assertEquals(1, field.getSelectionStart());
        tap(calculator, 2, 2, 3, 0.9f);
        assertEquals(3, field.getSelectionStart());
        tap(calculator, 2, 4, 5, 0.1f);
        assertEquals(4, field.getSelectionStart());
    }

    @Test
    public void aTapOnALineBringsTheHiddenKeyboardBack() throws Exception {
        FracActivity calculator = startApp();
        settle(calculator, () -> calculator.findViewById(R.id.fabAdd).performClick());
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(calculator.findViewById(R.id.bottomSheet));
        // Back first folds the expanded keyboard sheet down to collapsed.
        calculator.getOnBackPressedDispatcher().onBackPressed();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // Tapping the first line makes it the current line in the field and opens the sheet again.
        tap(calculator, 0, 0, 3, 0.5f); // the first line's 1/2
        assertEquals("1/2+1 2/3", ((EditText) calculator.findViewById(R.id.exprText)).getText().toString());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        // hidden by its tab in the switch row, a tap on the current line brings it back too
        ((ViewGroup) calculator.findViewById(R.id.keyboardSwitchView)).getChildAt(0).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        tap(calculator, 0, 4, 9, 0.5f); // its 1 2/3
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
    }

    @Test
    public void theDeleteButtonDeletesTheLastLineAndALongPressClearsTheWorksheet() {
        FracActivity calculator = startApp();
        settle(calculator, () -> calculator.findViewById(R.id.fabAdd).performClick());
        type(calculator, "2*3");
        View delete = calculator.findViewById(R.id.buttonDelete);
        // Delete removes the last line, and the field falls back to the line before it.
        settle(calculator, delete::performClick);
        assertEquals("1/2+1 2/3", calculator.getExpressionText());
        assertEquals("1/2+1 2/3", ((EditText) calculator.findViewById(R.id.exprText)).getText().toString());
        // A long press clears the whole worksheet but leaves one empty line.
        settle(calculator, delete::performLongClick);
        assertEquals("", calculator.getExpressionText());
        assertEquals(1, lineCount(calculator));
    }

    @Test
    public void theHistoryLimitFollowsTheLicence() throws Exception {
        StringBuilder lines = new StringBuilder("0");
        // Builds 150 lines, "0" to "149".
        for (int i = 1; i < 150; i++) lines.append('\n').append(i);
        SettingsUtil.saveNoAdsState(SettingsUtil.getPreferences(app), "visible"); // a licence check said "not licensed"
        ActivityController<FracActivity> unlicensed = AppStart.launch();
        assertEquals(View.GONE, unlicensed.get().findViewById(R.id.workspaceSwitchView).getVisibility());
        loadAsText(unlicensed.get(), lines.toString());
        // Unlicensed, only the last 100 lines are kept: 150 − 100 = 50, so the worksheet starts at
        // "50".
        assertEquals(100, lineCount(unlicensed.get()));
        assertTrue(unlicensed.get().getExpressionText().startsWith("50\n51\n"));
        AppStart.closeAll();
    }

    @Test
    public void theStartStoresTheOfflineStateOnlyOnceAndOpensTheCalculatorAndTheLicenceCheck() {
        // setup runs the activity through its start-up lifecycle. With nothing stored,
        // StartActivity stores "offline", starts the licence check at step 1 and then the
        // calculator with CLEAR_TOP, and finishes itself.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        assertEquals("offline", SettingsUtil.getPreferences(app).getString("noAdsState", null));
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(LicenseCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(1, check.getIntExtra("us.evveno.android.license.extra.STEP", 0));
        Intent calculator = shadowOf(app).getNextStartedActivity();
        assertEquals(FracActivity.class.getName(), calculator.getComponent().getClassName());
        // Only the CLEAR_TOP bit is compared, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, calculator.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With a state already stored, a second start leaves it as it is and opens only the
        // calculator; the final null shows that no licence check followed.
        SettingsUtil.saveNoAdsState(SettingsUtil.getPreferences(app), "visible");
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals("visible", SettingsUtil.getPreferences(app).getString("noAdsState", null));
        assertEquals(FracActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingAndEmptyDocumentsLeaveTheWorksheetAsItIs() throws Exception {
        FracActivity calculator = startApp();
        // An empty document and a file that does not exist both leave the sample line in place;
        // pick still checks the picker intent each time.
        pick(calculator, document(""));
        assertEquals("1/2+1 2/3", calculator.getExpressionText());
        pick(calculator, Uri.fromFile(new File("/no/such/doc.txt")));
        assertEquals("1/2+1 2/3", calculator.getExpressionText());
    }

    @Test
    public void backFoldsTheKeyboardAwayBeforeItLeaves() {
        FracActivity calculator = startApp();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(calculator.findViewById(R.id.bottomSheet));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        calculator.getOnBackPressedDispatcher().onBackPressed();
        // One second of fake time lets the sheet finish moving before its state is checked; only
        // the second back press finishes the activity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertFalse(calculator.isFinishing());
        calculator.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(calculator.isFinishing());
    }
}
