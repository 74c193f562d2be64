/*
 * Holds four integer identifier constants, assigned once in the static initializer and read by
 * name.
 */
package res.ids;

public abstract class StringRes {
    public static final int STRING_A;
    public static final int STRING_B;
    public static final int STRING_C;
    public static final int STRING_D;

    static {
        STRING_A = 2131886465;
        STRING_B = 2131886466;
        STRING_C = 2131886467;
        STRING_D = 2131886468;
    }
}
