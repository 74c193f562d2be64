package db;

import editor.EditorState;

/**
 * The keyboard's target for a plain text field: it takes typed text while the field is below its
 * length limit (0: no limit).
 */
public class InputConfig implements EditorState {
    private final int maxLength;
    private CharSequence text = "";

    public InputConfig() {
        this(null, 0);
    }

    public InputConfig(String name, int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void setText(CharSequence text) {
        this.text = text;
    }

    @Override
    public boolean canAccept() {
        return maxLength <= 0 || text.length() < maxLength;
    }
}
