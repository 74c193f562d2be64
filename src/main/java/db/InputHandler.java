package db;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;

import org.json.JSONException;

import app.core.Logger;
import app.mathview.Caret;
import editing.IndexRange;
import editing.MathInput;
import model.MathHistory;

/**
 * Joins an expression field to the current line of a history: edits of the field become the
 * line's text, its selection is reported to onSelectionChanged, and a new line typed into it
 * adds an entry.
 */
public abstract class InputHandler implements MathInput, InputFilter, SpanWatcher {
    protected MathHistory session;
    /** The text last taken from or written to the field. */
    protected String lastText = "";
    protected Editable editable;
    protected int precision;
    protected boolean strict;
    protected boolean keysEnabled = true;
    protected boolean autoClose = true;
    protected int historyLimit = Integer.MAX_VALUE;
    /** Positions keep the character index in 12 bits, so a line holds at most 4095 characters. */
    private final InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(0xFFF);

    public InputHandler(MathHistory history) {
        this.session = history;
    }

    @Override
    public boolean canCommit() {
        return keysEnabled;
    }

    @Override
    public boolean canDelete() {
        return keysEnabled;
    }

    @Override
    public boolean canAccept() {
        return keysEnabled;
    }

    /** The field's selection changed. */
    public abstract void onSelectionChanged(int start, int end);

    /** Writes a line's text into the field. */
    public abstract void onInsert(String value, int precision);

    /** Shows the history again. */
    public abstract void onRefresh();

    /** Binds the field's text; the keys work again once the field has it. */
    @Override
    public void setText(CharSequence text) {
        editable = (Editable) text;
        editable.setSpan(this, 0, editable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        lastText = text.toString();
        keysEnabled = true;
    }

    /** Makes line index current and writes it into the field, with its own selection or the range given. */
    public void setSelection(int index, IndexRange range) {
        session.setIndex(index);
        Caret caret = session.getCaret();
        if (range != null) {
            caret.setStart(range.start);
            caret.setEnd(range.end);
        }
        onInsert(caret.getText(), precision);
    }

    /** Adds an empty line at the end and makes it current. */
    public void addEntry() {
        session.addEntry("");
        loaded();
    }

    public void loadJson(String json) {
        try {
            session.loadJson(json);
        } catch (JSONException e) {
            Logger.error("InputHandler", e.getMessage(), e);
            return;
        }
        loaded();
    }

    /** Each text line becomes a line of the history. */
    public void loadText(String text) {
        session.loadText(text);
        loaded();
    }

    @Override
    public void clear() {
        loadText("");
    }

    @Override
    public void deleteLast() {
        session.removeAt(session.size() - 1);
        if (session.size() == 0) {
            session.addEntry("");
        }
        loaded();
    }

    /** Drops the oldest lines over the limit, then shows the current line and the history. */
    protected void loaded() {
        while (session.size() > historyLimit) {
            session.removeAt(0);
        }
        setSelection(session.getIndex(), null);
        onRefresh();
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setKeysEnabled(boolean enabled) {
        this.keysEnabled = enabled;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setHistoryLimit(int limit) {
        this.historyLimit = limit;
    }

    /** A typed new line ends the input there and adds an entry once the edit is done. */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int newLine = TextUtils.indexOf(source, '\n', start, end);
        if (newLine >= 0) {
            new Handler(Looper.getMainLooper()).post(this::addEntry);
            CharSequence kept = lengthFilter.filter(source, start, newLine, dest, dstart, dend);
            return kept != null ? kept : source.subSequence(start, newLine);
        }
        return lengthFilter.filter(source, start, end, dest, dstart, dend);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** A new text goes to the current line, with the field's selection, and the history is shown again. */
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (!lastText.equals(text)) {
            session.setText(text, false);
            if (Selection.getSelectionEnd(s) != -1) {
                Caret caret = session.getCaret();
                caret.setStart(Selection.getSelectionStart(s));
                caret.setEnd(Selection.getSelectionEnd(s));
            }
            lastText = text;
            onRefresh();
        }
    }

    @Override
    public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
        if (what == Selection.SELECTION_END) {
            onSelectionChanged(Selection.getSelectionStart(text), nstart);
        }
    }

    @Override
    public void onSpanAdded(Spannable text, Object what, int start, int end) {
        onSpanChanged(text, what, start, end, start, end);
    }

    @Override
    public void onSpanRemoved(Spannable text, Object what, int start, int end) {
    }
}
