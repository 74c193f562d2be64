package meta;

/**
 * What the parser attaches to a node: the span of source text it came from. The subclasses carry
 * the display flags of particular node kinds.
 */
public class Annotation {
    public int start, end;

    public Annotation() {
    }

    public Annotation(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
