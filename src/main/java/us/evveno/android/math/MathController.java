package us.evveno.android.math;

import android.content.Context;
import android.text.Selection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.mathview.Caret;
import app.mathview.MathViewModel;
import db.InputHandler;
import model.MathHistory;
import ui.KeyboardStateController;

/**
 * The calculator screen's glue: the expression field edits the history's current line, the view's
 * gestures edit the history, and every change is rendered again through the view model.
 */
public class MathController extends InputHandler implements MathView.MathViewListener {
    private final EditText exprText;
    private final MathView mathView;
    private final MathViewModel viewModel;
    private KeyboardStateController.KeyboardListener keyboard;

    public MathController(MathHistory history, EditText exprText, MathView mathView, MathViewModel viewModel) {
        super(history);
        this.exprText = exprText;
        this.mathView = mathView;
        this.viewModel = viewModel;
    }

    /** The in-app keyboard, which a tap on a line shows as a touch on the field does. */
    public void setKeyboard(KeyboardStateController.KeyboardListener keyboard) {
        this.keyboard = keyboard;
    }

    public void setKeyboardVisible(boolean visible) {
        if (visible) {
            exprText.requestFocus();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) exprText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(exprText.getWindowToken(), 0);
    }

    public void setEditable(boolean editable) {
        mathView.setReadOnly(!editable);
    }

    /** Forgets the text taken from the field, so the next workspace's line is written afresh. */
    public void reset() {
        lastText = "";
    }

    @Override
    public void onRefresh() {
        viewModel.render(session.getItems());
    }

    @Override
    public void onInsert(String value, int precision) {
        Caret caret = session.getCaret();
        int start = Math.min(caret.getStart() & 0xFFF, value.length());
        int end = Math.min(caret.getEnd() & 0xFFF, value.length());
        lastText = value;
        editable.replace(0, editable.length(), value);
        Selection.setSelection(editable, start, end);
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        Caret caret = session.getCaret();
        caret.setStart(start);
        caret.setEnd(end);
        mathView.setItemInset(start, end);
    }

    @Override
    public void onDocumentChanged() {
    }

    @Override
    public void onItemDeleteRequested(int index) {
        session.removeAt(index);
        if (session.size() == 0) {
            session.addEntry("");
        }
        loaded();
    }

    /** A line was dropped after reordering: the lines are computed again in their new order. */
    @Override
    public void onHandleMoved(int index) {
        onRefresh();
    }

    @Override
    public void onItemFocused(int index, boolean byHandle) {
        setSelection(index, null);
        keyboard.showKeyboard();
    }

    @Override
    public void onItemMoved(int fromIndex, int toIndex) {
        session.moveItem(fromIndex, toIndex);
    }

    /** A bracket group's handle was dragged: its brackets move to the new positions in the text. */
    @Override
    public void onSelectionRangeChanged(int fromStart, int fromEnd, int toStart, int toEnd) {
        int s0 = fromStart & 0xFFF, e0 = fromEnd & 0xFFF, s1 = toStart & 0xFFF, e1 = toEnd & 0xFFF;
        StringBuilder sb = new StringBuilder(session.getCaret().getText());
        char open = sb.charAt(s0), close = sb.charAt(e0 - 1);
        sb.deleteCharAt(e0 - 1).deleteCharAt(s0);
        // Positions after a removed bracket move one to the left.
        int s = s1 - (s1 > s0 ? 1 : 0) - (s1 >= e0 ? 1 : 0);
        int e = e1 - (e1 > s0 ? 1 : 0) - (e1 >= e0 ? 1 : 0);
        sb.insert(e, close).insert(s, open);
        editable.replace(0, editable.length(), sb);
    }

    /** A tap placed the caret: the field's selection follows, and the line keeps the full position codes. */
    @Override
    public void onTokenSelected(String tokenName, int start, int end) {
        Caret caret = session.getCaret();
        Selection.setSelection(editable, Math.min(start & 0xFFF, editable.length()), Math.min(end & 0xFFF, editable.length()));
        caret.setStart(start);
        caret.setEnd(end);
        keyboard.showKeyboard();
    }
}
