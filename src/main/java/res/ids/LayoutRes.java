/*
 * Holds four integer identifier constants, assigned once in the static initializer and read by
 * name.
 */
package res.ids;

public abstract class LayoutRes {
    public static final int LAYOUT_A;
    public static final int LAYOUT_B;
    public static final int LAYOUT_C;
    public static final int LAYOUT_D;

    static {
        LAYOUT_A = 2131493027;
        LAYOUT_B = 2131493028;
        LAYOUT_C = 2131493029;
        LAYOUT_D = 2131493030;
    }
}
