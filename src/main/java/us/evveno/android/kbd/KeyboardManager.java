package us.evveno.android.kbd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import editor.EditorState;

/**
 * Holds the keyboard view, the keyboards it can show (xml ids) and the editor the keys go to.
 * Loading keyboards and handling keys: issue 13.
 */
public class KeyboardManager {
    protected final KeyboardView keyboardView;
    protected final int[] keyboardIds;
    protected int keyboardIndex = -1;
    protected Keyboard keyboard;
    protected EditorState editorState;

    public KeyboardManager(KeyboardView keyboardView, int[] keyboardIds) {
        this.keyboardView = keyboardView;
        this.keyboardIds = keyboardIds;
    }

    public void setKeyboard(int index) {
        keyboardIndex = index;
    }

    public void selectKeyboard(int index) {
        setKeyboard(index);
    }

    public void setMode(int index) {
        setKeyboard(index);
    }

    public void setEditorState(EditorState state) {
        editorState = state;
    }

    public void attach(Activity activity, EditText editText, EditorState state) {
        bindEditText(activity, editText, state);
        setEditorState(state);
    }

    public void bindEditText(Context context, EditText editText, EditorState state) {
    }

    public void restorePreferences(Context context, SharedPreferences preferences) {
    }

    public void savePreferences(Context context, SharedPreferences.Editor editor) {
    }

    public void restoreState(Context context, SharedPreferences preferences) {
        restorePreferences(context, preferences);
    }

    public void loadPreferences(Context context, SharedPreferences preferences) {
        restorePreferences(context, preferences);
    }

    public void saveState(Context context, SharedPreferences.Editor editor) {
        savePreferences(context, editor);
    }
}
