package editing;

/**
 * Info attached to a node: the value it stands for, and whether it is a hoverable info node.
 */
public class ElementInfo {
    public String name;
    public boolean stretchy;
}
