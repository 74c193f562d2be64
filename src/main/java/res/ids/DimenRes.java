/*
 * Holds three integer identifier constants, assigned once in a static initializer.
 */
package res.ids;

public abstract class DimenRes {
    public static final int DIMEN_A;
    public static final int DIMEN_B;
    public static final int DIMEN_C;

    static {
        DIMEN_A = 2131230783;
        DIMEN_B = 2131230964;
        DIMEN_C = 2131230965;
    }
}
