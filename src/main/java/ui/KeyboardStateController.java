/*
 * Extends KeyboardManager to route focused EditText fields to an in-app keyboard and to remember
 * key states per keyboard. bindEditText installs a touch listener that hides the system soft
 * input, and a focus listener that picks an allowed keyboard from the field's private IME options
 * and copies the field's text into the EditorState. setKeyboard saves the outgoing keyboard's
 * primary and secondary state and reapplies the incoming one's, keyed by keyboard id in keyStates.
 * restorePreferences and savePreferences persist those states as a keyboardState string, along
 * with a show flag per orientation, and the KeyboardListener set through setListener receives the
 * show, hide and change calls.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.collection.SparseArrayCompat;
import editor.EditorState;
import us.evveno.android.kbd.KeyboardManager;
import us.evveno.android.kbd.KeyboardView;

public class KeyboardStateController extends KeyboardManager {

    /**
     * Show flag for the current orientation: loaded from that orientation's preference and written
     * back to the same one.
     */
    private boolean landscape;
    private KeyboardListener listener;
    /**
     * Maps a keyboard id from keyboardIds to its KeyState; filled from preferences and by
     * saveKeyState.
     */
    private final SparseArrayCompat keyStates = new SparseArrayCompat();

    public interface KeyboardListener {
        KeyboardStateController getKeyboardController();
        void toggleKeyboard();
        void showKeyboard();
        void onKeyboardChanged(int type);
        void hideKeyboard();
    }

    public KeyboardStateController(KeyboardView keyboardView, int[] keyboardKeyCodes) {
        super(keyboardView, keyboardKeyCodes);
    }

    /**
     * Hides the system soft keyboard for the field and asks the listener to show the in-app one;
     * returning false leaves the touch unconsumed, so the EditText still receives it.
     */
    public static final boolean handleTouch(KeyboardStateController self, Context context, EditText editText, View view, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (self.listener != null) {
            self.listener.showKeyboard();
        }
        return false;
    }


    /**
     * Does nothing on focus loss or for a disabled view. It casts view to EditText, so it must be
     * attached only to EditText fields, as bindEditText does.
     */
    final public static void handleFocusChange(KeyboardStateController self, boolean skipTextHandling, String privateImeOptions, EditorState editorState, View view, boolean hasFocus) {
        if (!hasFocus || !view.isEnabled()) {
            return;
        }

        EditText editText = (EditText) view;
        if (skipTextHandling) {
            if (self.listener != null) {
                self.listener.hideKeyboard();
            }
        } else if (privateImeOptions != null) {
            // privateImeOptions lists the allowed keyboard indexes as comma-separated digits;
            // switch to the first one unless the current keyboard is among them.
            String[] types = privateImeOptions.split(",");
            boolean handled = false;
            for (String type : types) {
                // Only the first character of each entry counts, so an index above 9 cannot be
                // given. E.g. with options "2,3", an active keyboard 3 is kept, while an active
                // keyboard 1 switches to 2.
                int t = type.charAt(0) - '0';
                if (t == self.keyboardIndex) {
                    handled = true;
                    break;
                }
            }
            if (!handled) {
                self.setKeyboard(types[0].charAt(0) - '0');
            }
        }

        // Runs in every branch, including fields that use the system keyboard, so the EditorState
        // follows whichever enabled field gained focus.
        if (editorState != null) {
            editorState.setText(editText.getText());
            self.setEditorState(editorState);
        }
    }

    /**
     * landscape holds the show flag for the current orientation: true shows the in-app keyboard,
     * false hides it.
     */
    private void updateKeyboardVisibility() {
        if (listener != null) {
            if (landscape) {
                listener.showKeyboard();
            } else {
                listener.hideKeyboard();
            }
        }
    }

    @Override
    public void setKeyboard(int type) {
        // Ignores a request for the keyboard that is already active. The order matters: state is
        // saved under the old keyboardIndex before super changes it, then applied under the new
        // index.
        if (type != keyboardIndex) {
            saveKeyState(keyboardIndex);
            super.setKeyboard(type);
            applyKeyState(keyboardIndex);
            if (listener != null) {
                listener.onKeyboardChanged(keyboardIndex);
            }
        }
    }

    /**
     * Call this for each field that should use the in-app keyboard. "-1" fields skip the touch
     * listener and keep soft input on focus, but the focus listener is installed for all fields,
     * so those fields still hide the in-app keyboard and update the EditorState.
     */
    public void bindEditText(Context context, EditText editText, EditorState valueHolder) {
        String privateImeOptions = editText.getPrivateImeOptions();

        // "-1" keeps the system soft keyboard for this field.
        boolean skipTextHandling = "-1".equals(privateImeOptions);
        if (!skipTextHandling) {
            editText.setShowSoftInputOnFocus(false);
            editText.setOnTouchListener(new KeyboardTouchListener(this, context, editText));
        }

        editText.setOnFocusChangeListener(new KeyboardFocusListener(this, skipTextHandling, privateImeOptions, valueHolder));
    }

    protected void applyKeyState(int type) {
        // An out-of-range index, or a keyboard with no saved state, leaves the keyboard unchanged.
        if (keyboard != null && keyboardIds != null && type >= 0 && type < keyboardIds.length) {
            KeyState keyState = (KeyState) keyStates.get(keyboardIds[type]);
            if (keyState != null) {
                if (keyboard.hasPrimaryState()) {
                    keyboard.setPrimaryState(keyState.primary);
                }
                if (keyboard.hasSecondaryState()) {
                    keyboard.setSecondaryState(keyState.secondary);
                }
                // Redraws the keys so the restored states show at once.
                keyboardView.invalidateKeys();
            }
        }
    }

    /**
     * Saved states take precedence. Without any, the hideFunctionKeys flag seeds keyboard 0 with
     * primary 1 and secondary 0; e.g. an id of 7 gives "7:1:0". The show flag is read for the
     * current orientation, defaulting to true, and applied at the end.
     */
    public void restorePreferences(Context context, SharedPreferences preferences) {
        if (keyboardView != null) {
            boolean vibrate = preferences.getBoolean("vibrationFeedback", true);
            boolean playSound = preferences.getBoolean("soundFeedback", true);
            boolean resizeKeyboard = preferences.getBoolean("resizeKeyboard", false);

            keyboardView.setVisibility(View.VISIBLE);

            keyboardView.setHapticFeedbackEnabled(vibrate);
            keyboardView.setSoundEffectsEnabled(playSound);
            keyboardView.setResizeKeyboard(resizeKeyboard);
        }

        String keyStates = preferences.getString("keyboardState", null);
        if (keyStates != null) {
            // Entries are keyCode:primary:secondary joined by ';'; e.g. "5:1:0;6:0:1" restores two
            // keyboards. A malformed entry throws NumberFormatException or
            // ArrayIndexOutOfBoundsException.
            for (String ks : keyStates.split(";")) {
                KeyState keyState = new KeyState(ks);
                this.keyStates.put(keyState.keyCode, keyState);
            }
        } else {
            boolean hideDEKeys = preferences.getBoolean("hideFunctionKeys", false);
            if (hideDEKeys) {
                KeyState keyState = new KeyState(keyboardIds[0] + ":1:0");
                this.keyStates.put(keyState.keyCode, keyState);
            }
        }

        if (keyboard != null) {
            applyKeyState(keyboardIndex);
        }

        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = preferences.getBoolean("landscapeKeyboard", true);
        } else {
            landscape = preferences.getBoolean("portraitKeyboard", true);
        }
        updateKeyboardVisibility();
    }

    /**
     * Creates the KeyState on first use, so a keyboard that was never restored still appears in
     * the saved string.
     */
    protected void saveKeyState(int type) {
        if (keyboard != null && keyboardIds != null) {
            KeyState keyState = (KeyState) keyStates.get(keyboardIds[type]);
            if (keyState == null) {
                keyState = new KeyState(keyboardIds[type]);
                keyStates.put(keyState.keyCode, keyState);
            }
            if (keyboard.hasPrimaryState()) {
                keyState.primary = keyboard.getPrimaryState();
            }
            if (keyboard.hasSecondaryState()) {
                keyState.secondary = keyboard.getSecondaryState();
            }
        }
    }

    /**
     * Writes the show flag only under the current orientation's key. The active keyboard is saved
     * first so its live state is included. keyboardState is written only when at least one state
     * exists; otherwise the editor keeps any earlier value.
     */
    public void savePreferences(Context context, SharedPreferences.Editor editor) {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            editor.putBoolean("landscapeKeyboard", landscape);
        } else {
            editor.putBoolean("portraitKeyboard", landscape);
        }

        saveKeyState(keyboardIndex);
        StringBuilder keyStatesBuilder = new StringBuilder();
        for (int i = 0; i < keyStates.size(); i++) {
            KeyState keyState = (KeyState) keyStates.valueAt(i);
            if (i > 0) {
                keyStatesBuilder.append(';');
            }
            keyStatesBuilder.append(keyState.toString());
        }
        if (keyStatesBuilder.length() > 0) {
            editor.putString("keyboardState", keyStatesBuilder.toString());
        }
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Per-keyboard record: keyCode holds the keyboard id used as the keyStates key, and toString
     * produces exactly the format the String constructor parses.
     */
    private static class KeyState {
        int keyCode;
        int primary;
        int secondary;

        KeyState(int keyCode) {
            this.keyCode = keyCode;
        }

        KeyState(String keyStateString) {
            String[] tokens = keyStateString.split(":");
            keyCode = Integer.parseInt(tokens[0]);
            primary = Integer.parseInt(tokens[1]);
            secondary = Integer.parseInt(tokens[2]);
        }

        @Override
        public String toString() {
            return keyCode + ":" + primary + ":" + secondary;
        }
    }
}
