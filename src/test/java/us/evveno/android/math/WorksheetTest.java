/*
 * Drives the calculator worksheet in FracActivity the way a user would: typing on the in-app
 * keyboard, tapping, dragging, pinching and loading text files, then checking MathHistory, the
 * expression field, the MathView layout and the drawn pixels. start builds the activity, reads
 * private fields by reflection, and waits for the first render. Every action that triggers a
 * render goes through settle, which waits until MathViewModel publishes a new finished LoaderInfo.
 * Touch positions are worked out from layout nodes in document coordinates and mapped to view
 * pixels through the view's zoom, padding and vertical offset. GraphicsMode NATIVE makes draw()
 * paint real pixels, so colour checks work.
 */
package us.evveno.android.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.core.LoaderInfo;
import app.mathview.Caret;
import app.mathview.LineLayout;
import app.mathview.MathBlockLayout;
import app.mathview.MathViewModel;
import math.layout.BoxNode;
import model.MathHistory;
import us.evveno.android.frac.FracActivity;
import us.evveno.android.frac.WorkspaceActivity;
import us.evveno.android.frac.edu.R;
import us.evveno.android.kbd.KeyboardManager;
import ui.ErrorDialogFragment;

/**
 * The worksheet on the calculator screen: FracActivity's expression field, in-app keyboard, MathView,
 * MathViewModel, MathHistory and MathController, each job done as a user does it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorksheetTest {
    /**
     * Filled in by start; history and keyboard are private in the activity classes and are read by
     * reflection.
     */
    private ActivityController<FracActivity> screen;
    private FracActivity activity;
    private EditText exprText;
    private MathView mathView;
    private MathViewModel viewModel;
    private MathHistory history;
    private MathController controller;
    private KeyboardManager keyboard;

    @Before
    public void setUp() {
        // Each test begins on a fresh screen whose first line is the sample "1/2+1 2/3".
        start();
    }

    private void start() {
        screen = Robolectric.buildActivity(FracActivity.class).setup();
        activity = screen.get();
        exprText = activity.findViewById(R.id.exprText);
        mathView = activity.findViewById(R.id.mathView);
        viewModel = new ViewModelProvider(activity).get(MathViewModel.class);
        history = (MathHistory) field(FracActivity.class, activity, "history");
        controller = (MathController) activity.getMathInput();
        keyboard = (KeyboardManager) field(WorkspaceActivity.class, activity, "keyboard");
        // The first render counts as finished once the error LiveData holds a LoaderInfo with
        // running false; this waits at most 1000 rounds, then idles once more.
        for (int i = 0; i < 1000 && !(viewModel.getError().getValue() instanceof LoaderInfo
                && !((LoaderInfo) viewModel.getError().getValue()).running); i++) {
            idle();
        }
        idle();
    }

    private static void idle() {
        // Idles the main looper and then sleeps 10 ms so background render work can advance; an
        // interrupt is rethrown unchecked so callers need no throws clause.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the action, then waits until the newest render has been shown. */
    private void settle(Runnable action) {
        // Completion is recognised as a finished LoaderInfo that is a different object from the
        // one seen before the action, so an earlier finished render cannot end the wait.
        Object before = viewModel.getError().getValue();
        action.run();
        for (int i = 0; i < 1000; i++) {
            idle();
            Object status = viewModel.getError().getValue();
            if (status instanceof LoaderInfo && status != before && !((LoaderInfo) status).running) {
                // the task clears running after it has posted its last result
                idle();
                return;
            }
        }
        // About 1000 rounds of at least 10 ms each pass with no new finished render.
        fail("no render");
    }

    /** The add button. */
    private void add() {
        settle(() -> activity.findViewById(R.id.fabAdd).performClick());
    }

    /** Types on the in-app keyboard. */
    private void type(String text) {
        settle(() -> keyboard.onText(text));
    }

    /** Loads the lines as a picked text file. */
    private void lines(String... lines) {
        try {
            // Lines are joined with "\n" into a temporary file and handed over as a file Uri, the
            // same path a picked document takes.
            File file = File.createTempFile("lines", ".txt");
            Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
            settle(() -> FracActivity.onUriPicked(activity, Uri.fromFile(file)));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getDeclaredField looks only at the given class and not its superclasses, which is why
     * keyboard is read through WorkspaceActivity and history through FracActivity.
     */
    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Object field(String name) {
        return field(MathView.class, mathView, name);
    }

    private MathBlockLayout document() {
        return (MathBlockLayout) field("document");
    }

    private float zoom() {
        return (Float) field("zoom");
    }

    /**
     * Document to view pixels: e.g. docX 10 with zoom 2 and padding 8 gives 28.
     */
    private float screenX(float docX) {
        return docX * zoom() + (Integer) field("padding");
    }

    private float screenY(float docY) {
        // The vertical offset is added before zooming, so scrolling by offsetY shifts a line by
        // offsetY times zoom on screen.
        return (docY + mathView.getOffsetY()) * zoom() + (Integer) field("padding");
    }

    /**
     * share picks a point across the node's width: 0 is its left edge, 0.5 its middle, 0.8 near
     * its right edge.
     */
    private float centreX(BoxNode n, float share) {
        return screenX(n.getAbsoluteX() + n.getBounds().left + share * n.getBounds().width());
    }

    private float centreY(BoxNode n) {
        return screenY(n.getAbsoluteY() + n.getBounds().centerY());
    }

    /** One pointer's gesture: down at the first point, moves through the others, up at the last. */
    private void gesture(float... xy) {
        // Advances the clock 500 ms first so this gesture starts well apart in time from the one
        // before; the coordinates come in x,y pairs and at least one pair is needed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long down = SystemClock.uptimeMillis(), time = down;
        mathView.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Each pair after the first becomes a move 10 ms after the previous event; the last pair
        // is also where the pointer goes up.
        for (int i = 2; i < xy.length; i += 2) {
            time += 10;
            mathView.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        time += 10;
        mathView.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap draw() {
        // The bitmap has the view's current size, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(mathView.getWidth(), mathView.getHeight(), Bitmap.Config.ARGB_8888);
        mathView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The node of a line whose span is [start, end). */
    private BoxNode node(int line, int start, int end) {
        // Scans the line's nodes for one whose span matches exactly, e.g. 0..3 is "1/2" and 4..9
        // is "1 2/3" in the sample line.
        for (Object o : document().getItem(line).caret.getNodes()) {
            BoxNode n = (BoxNode) o;
            if (n.getStartIndex() == start && n.getEndIndex() == end) {
                return n;
            }
        }
        throw new AssertionError("no node " + start + ".." + end);
    }

    @Test
    public void typingChangesTheCurrentLineAndItsResultIsDrawn() {
        // the caret at the end of the sample line hangs below the line's baseline, after the mixed number
        draw();
        LineLayout first = document().getItem(0);
        BoxNode half = node(0, 0, 3), mixed = node(0, 4, 9);
        // The caret's y, relative to the line, lies below the top of "1/2", and its x is at the
        // right edge of the mixed number.
        assertTrue(first.getCaretY() > half.getAbsoluteY() - first.getAbsoluteY());
        assertEquals(mixed.getAbsoluteX() + mixed.getBounds().right, first.getAbsoluteX() + first.getCaretX(), 0.01f);
        // Typing appends at the caret; 1/2 + 5/3 + 1/3 = 1/2 + 2 = 2 1/2, which the node text
        // shows after "=".
        type("+1/3");
        Caret caret = history.getCaret();
        assertEquals("1/2+1 2/3+1/3", caret.getText());
        assertEquals("1/2+1 2/3+1/3=2 1/2", caret.getNode().toText(false));
        LineLayout line = document().getItem(0);
        assertTrue(line.caret == caret && line.isFocused());
        assertTrue(line.getContentWidth() > 0);
        // the result is painted in the text colour
        Bitmap bitmap = draw();
        // Counts pixels with red and blue both under 100, so dark ones; more than 100 of them show
        // the result was painted.
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 100 && Color.blue(bitmap.getPixel(x, y)) < 100) dark++;
            }
        }
        assertTrue(dark > 100);
    }

    @Test
    public void anEntryIsAdded() {
        // A new empty line is added after the current one and becomes current (index 1), so the
        // field is cleared.
        add();
        assertEquals(2, history.size());
        assertEquals(1, history.getIndex());
        assertEquals("", exprText.getText().toString());
        assertEquals(2, document().getItems().size());
        assertEquals(1, document().getSelectedIndex());
        // Enter on the keyboard adds one too
        type("2*3");
        settle(() -> keyboard.onKey('\n', null));
        assertEquals(3, history.size());
        assertEquals("2*3", ((Caret) history.getItems().get(1)).getText());
        assertEquals("", exprText.getText().toString());
    }

    @Test
    public void tappingALineMakesItCurrentWithTheCaretWhereTappedAndItsHandle() {
        add();
        type("3+4");
        // the right half of the first line's "+": the caret goes after it
        BoxNode plus = node(0, 3, 4);
        // At 0.8 of the width of "+" (span 3..4) the tap falls on its right half, so the caret
        // lands at position 4, after the "+".
        gesture(centreX(plus, 0.8f), centreY(plus));
        assertEquals(0, history.getIndex());
        assertEquals(0, document().getSelectedIndex());
        assertEquals("1/2+1 2/3", exprText.getText().toString());
        assertEquals(4, Selection.getSelectionStart(exprText.getText()));
        assertEquals(4, Selection.getSelectionEnd(exprText.getText()));
        // Only the low 12 bits of the caret end are compared; the value is masked with 0xFFF to
        // reach the position.
        assertEquals(4, history.getCaret().getEnd() & 0xFFF);
        Bitmap bitmap = draw();
        LineLayout line = document().getItem(0);
        assertTrue(line.isCaretVisible());
        int x = (int) screenX(line.getAbsoluteX() + line.getCaretX());
        int y = (int) screenY(line.getAbsoluteY() + line.getCaretY());
        // The pixel 10 px under the caret has to be clearly blue, blue exceeding red by more than
        // 60, which shows the handle is drawn there.
        int handle = bitmap.getPixel(x, y + 10);
        assertTrue(Integer.toHexString(handle), Color.blue(handle) > Color.red(handle) + 60);
    }

    @Test
    public void theSelectionFollowsTheField() {
        // Moving the field's selection moves the current line's caret and the history caret to the
        // same position, here 2.
        Selection.setSelection(exprText.getText(), 2);
        shadowOf(Looper.getMainLooper()).idle();
        LineLayout line = document().getSelectedItem();
        assertEquals(2, line.getStartIndex() & 0xFFF);
        assertEquals(2, line.getEndIndex() & 0xFFF);
        assertEquals(2, history.getCaret().getStart() & 0xFFF);
        Selection.setSelection(exprText.getText(), 9);
        // Checked without idling the looper, so this update reaches the layout without a pass
        // through the main looper.
        assertEquals(9, document().getSelectedItem().getEndIndex() & 0xFFF);
    }

    @Test
    public void anEmptyLineIsDeleted() {
        add();
        MathBlockLayout doc = document();
        LineLayout empty = doc.getItem(1);
        assertTrue(empty.showsEndIcon);
        // Right edge of the line plus the document's right padding; 5 px beyond it, near the top,
        // is where the end icon of an empty line is tapped.
        float right = empty.getAbsoluteX() + empty.getBounds().width() + doc.getPadding().right;
        float top = empty.getAbsoluteY() + doc.getPadding().top;
        // Deleting the empty line leaves only the sample line, which becomes current again.
        settle(() -> gesture(screenX(right + 5), screenY(top + 5)));
        assertEquals(1, history.size());
        assertEquals("1/2+1 2/3", exprText.getText().toString());
        assertEquals(1, document().getItems().size());
    }

    @Test
    public void linesScrollFlingAndAreReorderedByDragging() {
        // 40 lines, "0+1" to "39+1", make the content taller than the view so it can scroll.
        String[] many = new String[40];
        for (int i = 0; i < many.length; i++) {
            many[i] = i + "+1";
        }
        lines(many);
        mathView.setOffsetY(0);
        float x = mathView.getWidth() / 2f;
        // a slow drag upwards scrolls by the finger's way, less the slop taken at the start
        gesture(x, 300, x, 290, x, 250, x, 200);
        float dragged = mathView.getOffsetY();
        assertTrue(String.valueOf(dragged), dragged < -80 && dragged > -100);
        // a quick one flings on
        gesture(x, 300, x, 250, x, 150, x, 50);
        float flung = mathView.getOffsetY();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            mathView.computeScroll();
        }
        assertTrue(mathView.getOffsetY() < flung - 50);

        // sideways, then down past the next line: the lines swap
        lines("1+1", "2+2", "3+3");
        LineLayout first = document().getItem(0);
        float y = centreY(first), h = first.getContentHeight() * zoom();
        float lx = centreX(first, 0.5f);
        // 20 px sideways first, then down 1.2 line heights past the next line; the dragged "1+1"
        // swaps with "2+2" and stays current, now at index 1.
        settle(() -> gesture(lx, y, lx + 20, y, lx + 20, y + h * 0.6f, lx + 20, y + h * 1.2f));
        assertEquals("2+2", ((Caret) history.getItems().get(0)).getText());
        assertEquals("1+1", ((Caret) history.getItems().get(1)).getText());
        assertEquals(1, history.getIndex());
        assertEquals("1+1", exprText.getText().toString());
    }

    @Test
    public void pinchZooms() {
        // A separate preferences file only used to read back the zoom saved by saveSettings.
        SharedPreferences prefs = activity.getSharedPreferences("test", Context.MODE_PRIVATE);
        float x = mathView.getWidth() / 2f, y = 200;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        mathView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - 50, y, 0));
        // The second pointer's index is shifted into the action bits; the pointers start 100 px
        // apart (half 50).
        mathView.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, x, y, 50));
        // Spreading to 150 px apart (half 75) is 1.5 times the start distance, giving zoom 1.5.
        mathView.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, props, x, y, 75));
        mathView.saveSettings(prefs);
        assertEquals(1.5f, prefs.getFloat("calcZoom", 0), 0.01f);
        // A spread of 1000 px would be 10 times the start, but the saved zoom stops at 2.
        mathView.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, props, x, y, 500));
        mathView.saveSettings(prefs);
        assertEquals(2f, prefs.getFloat("calcZoom", 0), 0);
        mathView.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, x, y, 500));
        mathView.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x - 500, y, 0));
        // a double tap goes back to 1
        gesture(x, y);
        long t = SystemClock.uptimeMillis() + 100;
        mathView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mathView.saveSettings(prefs);
        assertEquals(1f, prefs.getFloat("calcZoom", 0), 0);
    }

    /**
     * Builds a two-pointer event with both pointers on one horizontal line, half to the left and
     * right of x.
     */
    private static MotionEvent pinch(long down, int action, MotionEvent.PointerProperties[] props, float x, float y, float half) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = x - half;
        a.y = y;
        b.x = x + half;
        b.y = y;
        return MotionEvent.obtain(down, down + 20, action, 2, props, new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aResultIsCopiedFromItsPopup() {
        lines("1/2+1/3");
        BoxNode result = null;
        // The result node is the stretchy one among the line box's attributes; if several were
        // stretchy, the last one found would be used.
        for (Object o : document().getItem(0).caret.getBox().getAttributes().values()) {
            if (((BoxNode) o).isStretchy()) result = (BoxNode) o;
        }
        // 1/2 + 1/3 = 3/6 + 2/6 = 5/6.
        assertEquals("5/6", result.getInfoName());
        gesture(centreX(result, 0.5f), centreY(result));
        assertTrue(document().getItem(0).getHoveredNode() == result);
        PopupWindow popup = (PopupWindow) field("menuPopup");
        assertTrue(popup.isShowing());
        Toolbar toolbar = popup.getContentView().findViewById(R.id.toolbar);
        // The copy action on the popup's toolbar puts "5/6" on the clipboard, closes the popup and
        // clears the hovered node.
        assertTrue(toolbar.getMenu().performIdentifierAction(android.R.id.copy, 0));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5/6", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());
        assertNull(document().getItem(0).getHoveredNode());
    }

    @Test
    public void aLineWithAnErrorShowsIt() {
        // A trailing "+" leaves the line with an error, which the layout shows as the same object.
        type("+");
        Caret caret = history.getCaret();
        assertNotNull(caret.getError());
        LineLayout line = document().getItem(0);
        assertTrue(line.getError() == caret.getError());
        MathBlockLayout doc = document();
        float right = line.getAbsoluteX() + line.getBounds().width() + doc.getPadding().right;
        float top = line.getAbsoluteY() + doc.getPadding().top;
        // Tapping past the line's right edge near its top opens an ErrorDialogFragment carrying
        // the error message and the line's text.
        gesture(screenX(right + 5), screenY(top + 5));
        ErrorDialogFragment dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ErrorDialogFragment) dialog = (ErrorDialogFragment) f;
        }
        assertNotNull(dialog);
        assertEquals(caret.getError().toString(), dialog.requireArguments().getString("message"));
        assertEquals("1/2+1 2/3+", dialog.requireArguments().getString("expression"));
    }

    @Test
    public void theHistoryIsWrittenToJsonAndReadBackAndTextLoadsLineByLine() throws Exception {
        // The empty middle line is kept as a line, and the last line, "2/3", becomes current at
        // index 2.
        lines("1+1", "", "2/3");
        assertEquals(3, document().getItems().size());
        assertEquals(2, history.getIndex());
        assertEquals("2/3", exprText.getText().toString());
        assertEquals("1+1\n\n2/3", activity.getExpressionText());
        // leaving the screen writes the history file, a new screen reads it back
        screen.pause().stop();
        String json = new String(Files.readAllBytes(new File(activity.getFilesDir(), "history").toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.startsWith("{") && json.contains("\"selected\":2"));
        // A new screen reads the file back, with the same text, current line and line count.
        start();
        assertEquals("1+1\n\n2/3", activity.getExpressionText());
        assertEquals(2, history.getIndex());
        assertEquals(3, document().getItems().size());
        // a history picked in the library comes as JSON, without count, selected or shifty
        Intent data = new Intent().putExtra("history", "{\"items\":[\"3*3\",\"4*4\"]}");
        settle(() -> FracActivity.onResultReceived(activity, new ActivityResult(Activity.RESULT_OK, data)));
        assertEquals("3*3\n4*4", activity.getExpressionText());
        assertEquals("4*4", exprText.getText().toString());
        assertEquals("4*4=16", document().getItem(1).caret.getNode().toText(false));
    }

    @Test
    public void theHistoryLimitHolds() {
        // unlicensed, a history keeps 100 lines: the newest ones
        String[] many = new String[105];
        for (int i = 0; i < many.length; i++) {
            many[i] = String.valueOf(i);
        }
        lines(many);
        assertEquals(100, history.size());
        assertEquals("5", ((Caret) history.getItems().get(0)).getText());
        assertEquals(99, history.getIndex());
        // Adding a line at the limit drops the oldest one, so "6" becomes the first line and the
        // count stays 100.
        add();
        assertEquals(100, history.size());
        assertEquals("6", ((Caret) history.getItems().get(0)).getText());
    }

    @Test
    public void draggedBracketsMoveInTheText() {
        lines("(1+2)*3");
        // the end handle from after ")" to after "3", then the start handle to before "2"
        settle(() -> controller.onSelectionRangeChanged(0, 5, 0, 7 | 0x2000000));
        assertEquals("(1+2*3)", exprText.getText().toString());
        // Moving the start from 0 to 3 carries "(" before "2": "1+(2*3)".
        settle(() -> controller.onSelectionRangeChanged(0, 7, 3 | 0x1000000, 7));
        assertEquals("1+(2*3)", history.getCaret().getText());
    }

    @Test
    public void inputRules() {
        // control characters are dropped, a line holds at most 4095 characters
        type("\t4");
        // The tab is dropped and "4" is appended after the sample text.
        assertEquals("1/2+1 2/34", exprText.getText().toString());
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 5000; i++) {
            big.append('1');
        }
        type(big.toString());
        // 5000 characters are typed onto a line that already has text, yet it ends at 4095.
        assertEquals(4095, history.getCaret().getText().length());

        // lines move and go with the current one
        MathHistory h = new MathHistory("a\nb\nc");
        assertEquals(2, h.getIndex());
        // The current line "c" moves to the front and stays current, now at index 0; the first
        // line is a parse boundary.
        h.moveItem(2, 0);
        assertEquals("c\na\nb", h.getText());
        assertEquals(0, h.getIndex());
        assertTrue(((Caret) h.getItems().get(0)).isParseBoundary());
        // Removing "a" at index 1 keeps "c" current at 0; removing "c" itself then makes "b"
        // current.
        h.removeAt(1);
        assertEquals(0, h.getIndex());
        h.removeAt(0);
        assertEquals("b", h.getCaret().getText());
        // A history built from null still holds one line.
        assertEquals(1, new MathHistory(null).size());
        // moving another line past the current one keeps the current line current
        MathHistory m = new MathHistory("a\nb\nc");
        // Moving "a" past the current line "c", and back again, leaves "c" current both times.
        m.moveItem(0, 2);
        assertEquals("c", m.getCaret().getText());
        m.moveItem(2, 0);
        assertEquals("c", m.getCaret().getText());
    }
}
