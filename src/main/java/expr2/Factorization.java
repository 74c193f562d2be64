package expr2;

import app.math.Constants;
import app.math.Interval;
import app.math.Value;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/** Prime factors of integers by trial division. */
public class Factorization {
    /** Pairs prime, exponent; null for a value that is not a positive integer below 2^62. */
    public static int[] factorize(Value v) {
        if (!(v instanceof Constants) || v.getSignum() <= 0 || ((Constants) v).toBigInteger().bitLength() > 62)
            return null;
        long n = ((Constants) v).toBigInteger().longValue();
        List<Integer> list = new ArrayList<>();
        for (long p = 2; p * p <= n && p < 1000000; p++) {
            int e = 0;
            while (n % p == 0) {
                n /= p;
                e++;
            }
            if (e > 0) {
                list.add((int) p);
                list.add(e);
            }
        }
        if (n > Integer.MAX_VALUE)
            return null;
        if (n > 1) {
            list.add((int) n);
            list.add(1);
        }
        int[] r = new int[list.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = list.get(i);
        return r;
    }

    /** The product of the factors, each exponent divided by the given index. */
    public static Interval fromFactors(int[] factors, int index) {
        BigInteger r = BigInteger.ONE;
        for (int i = 0; i < factors.length; i += 2)
            r = r.multiply(BigInteger.valueOf(factors[i]).pow(factors[i + 1] / index));
        return new Constants(r);
    }
}
