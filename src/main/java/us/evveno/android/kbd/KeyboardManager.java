/*
 * Drives an in-app keyboard. It keeps the index of the current keyboard among the xml ids, builds
 * a Keyboard for that index and hands it to the view, and, as the view's listener, turns key
 * presses into edits of a text field. Keyboard switches and layer toggles lay the view out again.
 * Other keys edit the selection of the target EditText, first asking the EditorState, when one is
 * set, whether deleting, committing or typing is allowed. The keyboard field stays null until
 * setKeyboard runs, directly or through restoreState.
 */
package us.evveno.android.kbd;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.Selection;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.EditText;

import editor.EditorState;

/**
 * Holds the keyboard view, the keyboards it can show (xml ids) and the editor the keys go to.
 * Keys type into the focused field, or else the field it was attached to. Key codes are the
 * platform keyboard's (shift: second layer, alt: fn, mode change: next keyboard, delete) and
 * the two cursor keys below; any other code is the character it types.
 */
public class KeyboardManager implements android.inputmethodservice.KeyboardView.OnKeyboardActionListener {
    /**
     * These are negative like the platform's key codes, so they are not taken as typed characters.
     */
    public static final int KEYCODE_LEFT = -21, KEYCODE_RIGHT = -22;

    protected final KeyboardView keyboardView;
    protected final int[] keyboardIds;
    /**
     * Stays -1 until the first setKeyboard; a saveState before that stores -1.
     */
    protected int keyboardIndex = -1;
    protected Keyboard keyboard;
    protected EditorState editorState;
    private EditText editText;

    public KeyboardManager(KeyboardView keyboardView, int[] keyboardIds) {
        this.keyboardView = keyboardView;
        this.keyboardIds = keyboardIds;
        keyboardView.setOnKeyboardActionListener(this);
    }

    /**
     * Each call builds a new Keyboard, so the layer states start again at 0, or at -1 when the
     * keyboard lacks the toggle key.
     */
    public void setKeyboard(int index) {
        keyboardIndex = index;
        keyboard = new Keyboard(keyboardView.getContext(), keyboardIds[index]);
        keyboardView.setKeys(keyboard);
    }

    public int getKeyboardIndex() {
        return keyboardIndex;
    }

    public int getKeyboardCount() {
        return keyboardIds.length;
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
        this.editText = editText;
        bindEditText(activity, editText, state);
        setEditorState(state);
    }

    /**
     * These hooks have empty bodies for subclasses to fill; attach calls bindEditText before it
     * sets the editor state.
     */
    public void bindEditText(Context context, EditText editText, EditorState state) {
    }

    public void restorePreferences(Context context, SharedPreferences preferences) {
    }

    public void savePreferences(Context context, SharedPreferences.Editor editor) {
    }

    /** The keyboard's preferences and the keyboard last chosen. */
    public void restoreState(Context context, SharedPreferences preferences) {
        restorePreferences(context, preferences);
        // Defaults to the first keyboard when nothing is stored; the stored index must be below
        // keyboardIds.length.
        setKeyboard(preferences.getInt("keyboard", 0));
    }

    public void loadPreferences(Context context, SharedPreferences preferences) {
        restorePreferences(context, preferences);
    }

    public void saveState(Context context, SharedPreferences.Editor editor) {
        savePreferences(context, editor);
        editor.putInt("keyboard", keyboardIndex);
    }

    @Override
    public void onKey(int code, int[] codes) {
        if (code == android.inputmethodservice.Keyboard.KEYCODE_MODE_CHANGE) {
            // Cycles through the keyboards: with 3 ids, index 2 goes to 0.
            setKeyboard((keyboardIndex + 1) % keyboardIds.length);
            return;
        } else if (code == android.inputmethodservice.Keyboard.KEYCODE_ALT) {
            // Flips the fn layer between 0 and 1, then lays the keys out again so the view shows
            // the new rows.
            keyboard.setPrimaryState(1 - keyboard.getPrimaryState());
            keyboardView.invalidateKeys();
            return;
        } else if (code == android.inputmethodservice.Keyboard.KEYCODE_SHIFT) {
            keyboard.setSecondaryState(1 - keyboard.getSecondaryState());
            keyboardView.invalidateKeys();
            return;
        }
        EditText field = getField();
        if (field == null) {
            return;
        }
        Editable text = field.getText();
        // The two ends of a selection can come in either order (for example after a backwards
        // drag), so they are sorted first.
        int start = Math.min(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
        int end = Math.max(Selection.getSelectionStart(text), Selection.getSelectionEnd(text));
        if (code == android.inputmethodservice.Keyboard.KEYCODE_DELETE) {
            if (editorState == null || editorState.canDelete()) {
                // With a selection, this deletes the selection. With a caret, it deletes the
                // character before it: a caret at 5 gives delete(4, 5). At position 0 the range is
                // empty, so nothing is deleted.
                text.delete(start < end || start == 0 ? start : start - 1, end);
            }
        } else if (code == KEYCODE_LEFT) {
            // Left collapses a selection to its start; otherwise it moves one step back and stays
            // at 0 at the start of the text.
            Selection.setSelection(text, start < end || start == 0 ? start : start - 1);
        } else if (code == KEYCODE_RIGHT) {
            // Right collapses a selection to its end; otherwise it moves one step forward and
            // stops at the text's length.
            Selection.setSelection(text, start < end || end == text.length() ? end : end + 1);
        } else if (code == '\n') {
            if (editorState == null || editorState.canCommit()) {
                text.replace(start, end, "\n");
            }
        } else {
            // Any other code is cast to a char and sent through onText, so it replaces the
            // selection and is subject to canAccept.
            onText(String.valueOf((char) code));
        }
    }

    @Override
    public void onText(CharSequence chars) {
        EditText field = getField();
        if (field != null && (editorState == null || editorState.canAccept())) {
            Editable text = field.getText();
            int start = Selection.getSelectionStart(text), end = Selection.getSelectionEnd(text);
            text.replace(Math.min(start, end), Math.max(start, end), chars);
        }
    }

    private EditText getField() {
        // The focused view in the keyboard's window comes first. The field from attach is used
        // only when no EditText has focus, and it is still null before attach.
        View focus = keyboardView.getRootView().findFocus();
        return focus instanceof EditText ? (EditText) focus : editText;
    }

    @Override
    public void onPress(int code) {
        // Every key press gives a haptic tap and a click sound, including keys that change
        // nothing.
        keyboardView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        keyboardView.playSoundEffect(SoundEffectConstants.CLICK);
    }

    @Override
    public void onRelease(int code) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
