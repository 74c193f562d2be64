package editing;

import android.text.TextWatcher;

import editor.EditorState;

/** The worksheet's side of the expression field: it takes the field's edits and edits the history. */
public interface MathInput extends EditorState, TextWatcher {
    /** Starts again with one empty line. */
    void clear();

    /** Removes the last line. */
    void deleteLast();
}
