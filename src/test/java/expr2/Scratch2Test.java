package expr2;

import expr.Reference;
import org.junit.Test;

public class Scratch2Test {
    @Test
    public void run() throws Exception {
        Reference x = new Reference("x", null);
        SumExpression num = ArithmeticUtil.toSum(new expr.Subtract(new expr.Power2(x, app.math.Constants.TWO), app.math.Constants.ONE).simplify());
        SumExpression den = ArithmeticUtil.toSum(new expr.Subtract(new Reference("x", null), app.math.Constants.ONE).simplify());
        System.out.println("DBG num=" + num + " den=" + den + " poly=" + ArithmeticUtil.isPolynomial(den) + " nv=" + num.variables() + " dv=" + den.variables() + " contains=" + num.variables().containsAll(den.variables()));
        java.util.List<Term> tl = ArithmeticUtil.terms(num); System.out.println("DBG terms=" + tl + " deg=" + tl.get(0).degree() + " key=" + tl.get(0).getKey()); Term ff = tl.get(0).divide(ArithmeticUtil.terms(den).get(0)); System.out.println("DBG f=" + ff + " facs=" + ff.factors.keySet() + " p=" + ((Object[]) ff.factors.firstEntry().getValue())[1].getClass());
        SumExpression[] dd = ArithmeticUtil.divide(num, den); System.out.println("DBG nd=" + dd[0] + " r=" + dd[1] + " ub=" + num.upperBound(x) + " " + den.upperBound(x) + " cmp=" + num.upperBound(x).compareTo(den.upperBound(x)));
        SumExpression g = ArithmeticUtil.gcd(num, den, x);
        System.out.println("DBG gcd=" + g + " n=" + g.termCount());
        SumExpression[] d = ArithmeticUtil.divide(num, g);
        System.out.println("DBG div=" + d[0] + " rem=" + d[1]);
        System.out.println("DBG q=" + new Quotient(num, den).simplify());
    }
}
