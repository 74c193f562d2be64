package editor;

/**
 * The target of the in-app keyboard: the text of the field it types into, and whether it takes
 * typed text, deletions and new lines now.
 */
public interface EditorState {
    void setText(CharSequence text);

    default boolean canAccept() {
        return true;
    }

    default boolean canDelete() {
        return true;
    }

    default boolean canCommit() {
        return true;
    }
}
