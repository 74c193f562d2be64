package meta;

/** The brackets a group was written with. */
public class GroupStyle extends Annotation {
    public String open, close;

    public GroupStyle(String open, String close) {
        this.open = open;
        this.close = close;
    }
}
