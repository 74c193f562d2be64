/*
 * A mutable record of a box's span: start and end positions plus integer, char and boolean fields
 * that other code reads and sets directly. The constructor fills only start and end. Every other
 * field starts at its Java default: 0, false or the null character.
 */
package editing;

/**
 * The span of a box in the source text, with its editing and display flags.
 */
public class IndexRange {
    public int start;
    public int end;
    public int mid;
    public int extent;
    public int code;
    public int mirror;
    public char ignoredChar;
    public boolean bracketed;
    public boolean bracket;
    public boolean movable;
    public boolean multiChar;
    public boolean marked;
    public boolean padded;
    public boolean root;
    public boolean hasLeftMark;
    public boolean hasRightMark;
    public boolean highlighted;
    public boolean active;
    public boolean leading;
    public boolean trailing;
    public boolean emphasizeFirst;
    public boolean emphasizeLast;
    public boolean stretch;
    public boolean selected;
    public boolean highlightSuppressed;
    public boolean startInclusive;
    public boolean endInclusive;
    public boolean showStartHandle;
    public boolean showEndHandle;

    /**
     * No check is made here that start is at most end.
     */
    public IndexRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
