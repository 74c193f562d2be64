package app.trig;

import app.math.Value;
import expr.Expression;
import expr2.Polynomial;

/**
 * Exact values of the trigonometric functions at the special angles (multiples of pi/12, pi/8,
 * pi/10 and so on).
 */
public class Solver {

    /** Index of the special angle the argument is, or -1. */
    public static int findIndex(Expression argument) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static Polynomial getSinExact(int index) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static Polynomial getCosExact(int index) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static Polynomial getTanExact(int index) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static Polynomial getCotExact(int index) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static Polynomial getSecExact(int index) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static Polynomial getCscExact(int index) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** k when the value is k*pi/2 for k in 0..3 (mod 4), else -1. */
    public static int quadrant(Value value) {
        throw new UnsupportedOperationException("issue 6");
    }
}
