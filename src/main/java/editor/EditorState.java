package editor;

/**
 * The target of the in-app keyboard: the text of the field it types into.
 */
public interface EditorState {
    void setText(CharSequence text);
}
