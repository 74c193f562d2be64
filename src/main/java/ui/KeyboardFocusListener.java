/*
 * Focus-change listener that captures, at bind time, the controller, the skip flag, the private
 * IME options read from the field and the EditorState. It passes them with each focus event to
 * KeyboardStateController.handleFocusChange, which acts only when focus is gained.
 */
package ui;

import android.view.View;

public final class KeyboardFocusListener implements View.OnFocusChangeListener {
    public final KeyboardStateController keyboard;
    public final boolean skipTextHandling;
    public final String privateImeOptions;
    public final editor.EditorState valueHolder;

    public KeyboardFocusListener(KeyboardStateController keyboard, boolean skipTextHandling, String privateImeOptions, editor.EditorState valueHolder) {
        this.keyboard = keyboard;
        this.skipTextHandling = skipTextHandling;
        this.privateImeOptions = privateImeOptions;
        this.valueHolder = valueHolder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        KeyboardStateController.handleFocusChange(keyboard, skipTextHandling, privateImeOptions, valueHolder, view, hasFocus);
    }
}
