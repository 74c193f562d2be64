package expr2;

import expr.Expression;

/** Recognises roots of constants and turns them into radical terms. */
public class Radicals {
    public static boolean isRadical(Expression e) {
        throw new UnsupportedOperationException("issue 5");
    }

    public static RadicalTerm toRadical(Expression e) {
        throw new UnsupportedOperationException("issue 5");
    }
}
