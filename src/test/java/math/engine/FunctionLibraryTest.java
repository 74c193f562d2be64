package math.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.DisplaySettings;
import app.eval.EvalState;
import app.math.NumberUtil;
import app.math.Value;
import base.BinaryBase;
import calc.Node;
import org.junit.Test;
import parser.ExpressionParser;

/** Each function group from a typed line, through the calls the worksheet makes. */
public class FunctionLibraryTest {
    /**
     * JUnit makes a new instance for each test, so settings changed inside a test, such as the
     * angle unit, last only until that test ends.
     */
    private final DisplaySettings settings = new DisplaySettings();
    private final ExpressionEvaluator evaluator = new ExpressionEvaluator(settings);
    private EvalState state = new EvalState();

    {
        // Ten significant digits, e.g. arctan(1) shows as 0.7853981634.
        settings.setPrecision(10);
    }

    /** The line as the worksheet shows it after evaluation, the value as the settings format it. */
    private String line(String text) {
        // Chaining from the last state keeps earlier definitions in scope for this line.
        state = state.child();
        ExpressionParser parser = new ExpressionParser(state, settings);
        Node node = parser.finish(evaluator.evaluateTree(evaluator.parseString(text, parser), parser, state));
        String shown = node.toText(false);
        // Only a binary node carries a computed value on its right; any other node keeps its plain
        // text.
        Node value = node instanceof BinaryBase ? ((BinaryBase) node).getRight() : null;
        // The endsWith check ensures only the trailing value text is swapped, e.g. "arctan(1)="
        // followed by the formatted 0.7853981634.
        return value instanceof Value && shown.endsWith(value.toText(false))
                ? shown.substring(0, shown.length() - value.toText(false).length()) + NumberUtil.toText((Value) value, settings)
                : shown;
    }

    @Test
    public void trigonometry() {
        assertEquals("sin(pi/6)\u22480.5", line("sin(pi/6)"));
        // The degree sign prints as " deg", and cos(60 deg) stays exact as 1/2.
        assertEquals("cos(60 deg)=1/2", line("cos(60\u00b0)"));
        assertEquals("tan(pi/4)\u22481", line("tan(pi/4)"));
        assertEquals("csc(pi/2)\u22481", line("csc(pi/2)"));
        // From here on plain arguments count as degrees, so sec(60) = 2; arcsin and 2*30 deg still
        // print radian values.
        settings.setAngleUnit(DisplaySettings.AngleUnit.DEGREES);
        assertEquals("sec(60)\u22482", line("sec(60)"));
        assertEquals("cot(45)\u22481", line("cot(45)"));
        assertEquals("sin(30 deg)=1/2", line("sin(30\u00b0)"));
        assertEquals("arcsin(1)=1.570796327", line("arcsin(1)"));
        assertEquals("cos(45 deg)^2\u22480.5", line("cos(45\u00b0)^2"));
        assertEquals("2*30 deg\u22481.047197551", line("2*30\u00b0"));
    }

    @Test
    public void inverseTrigonometryAndDms() {
        assertEquals("arctan(1)=0.7853981634", line("arctan(1)"));
        assertEquals("arccos(-1)=3.141592654", line("arccos(-1)"));
        // dms prints an angle as degrees, minutes and seconds: pi/4 is 45 degrees.
        assertEquals("dms(pi/4)=45\u00b00'0''", line("dms(pi/4)"));
        assertEquals("dms(30.5 deg)=30\u00b030'0''", line("dms(30.5\u00b0)"));
    }

    @Test
    public void hyperbolic() {
        assertEquals("sinh(1)\u22481.175201194", line("sinh(1)"));
        assertEquals("arcosh(2)\u22481.316957897", line("arcosh(2)"));
        assertEquals("artanh(0.5)\u22480.5493061443", line("artanh(0.5)"));
        assertEquals("arcoth(2)\u22480.5493061443", line("arcoth(2)"));
        // With imaginary arguments, cosh(i) = cos(1), sinh(i) = i*sin(1), tanh(i) = i*tan(1) and
        // sech(i) = 1/cos(1).
        assertEquals("cosh(i)\u22480.5403023059", line("cosh(i)"));
        assertEquals("sinh(i)\u22480.8414709848i", line("sinh(i)"));
        assertEquals("tanh(i)\u22481.557407725i", line("tanh(i)"));
        assertEquals("sech(i)\u22481.850815718", line("sech(i)"));
        assertEquals("coth(1+i)\u22480.8680141429-0.2176215619i", line("coth(1+i)"));
        assertEquals("csch(1+i)\u22480.3039310016-0.6215180172i", line("csch(1+i)"));
    }

    @Test
    public void exponentialsLogarithmsAndRoots() {
        assertEquals("e^1\u22482.718281828", line("e^1"));
        assertEquals("ln(e)=1", line("ln(e)"));
        // The bracket gives the base; plain log uses base 10, so log(1000) = 3.
        assertEquals("log[2](8)=3", line("log[2](8)"));
        assertEquals("log(1000)=3", line("log(1000)"));
        assertEquals("cbrt(27)=3", line("cbrt(27)"));
        assertEquals("root[4](16)=2", line("root[4](16)"));
    }

    @Test
    public void roundingAndParts() {
        assertEquals("abs(-3)=3", line("abs(-3)"));
        assertEquals("sgn(-3)=-1", line("sgn(-3)"));
        // floor goes down to -3, ceil up to -2, and trunc toward zero to -2.
        assertEquals("floor(-2.5)=-3", line("floor(-2.5)"));
        assertEquals("ceil(-2.5)=-2", line("ceil(-2.5)"));
        assertEquals("round(2.5)=3", line("round(2.5)"));
        assertEquals("round(pi, 2)=3.14", line("round(pi, 2)"));
        assertEquals("trunc(-2.5)=-2", line("trunc(-2.5)"));
        assertEquals("frac(7/2)=1/2", line("frac(7/2)"));
    }

    @Test
    public void numberTheoryAndCounting() {
        assertEquals("gcd(12, 18)=6", line("gcd(12, 18)"));
        assertEquals("lcm(4, 6)=12", line("lcm(4, 6)"));
        // The result is 2, taking the divisor's sign, where Java's % would give -1.
        assertEquals("mod(-7, 3)=2", line("mod(-7, 3)"));
        assertEquals("nCr(10, 3)=120", line("nCr(10, 3)"));
        assertEquals("20!=2432902008176640000", line("20!"));
        // A non-integer factorial is Gamma(1.5) = sqrt(pi)/2, about 0.886, and is shown as
        // approximate.
        assertEquals("0.5!\u22480.8862269255", line("0.5!"));
        assertEquals("25%=1/4", line("25%"));
        // The plus-minus sign yields both signs as a list.
        assertEquals("\u00b13=[3, -3]", line("\u00b13"));
    }

    @Test
    public void numberBases() {
        assertEquals("bin(5)=0b101", line("bin(5)"));
        assertEquals("oct(8)=0o10", line("oct(8)"));
        assertEquals("hex(255)=0xFF", line("hex(255)"));
        assertEquals("dec(hex(255))=255", line("dec(hex(255))"));
    }

    @Test
    public void sumsAndPiecewise() {
        assertEquals("sum[k=1, 4](k^2)=30", line("sum[k=1, 4](k^2)"));
        // (k+1)(k-1) = k^2-1, so the sum is 0+3+8 = 11.
        assertEquals("sum[k=1, 3]((k+1)*(k-1))=11", line("sum[k=1, 3]((k+1)*(k-1))"));
        // x stays symbolic: (1+...+100)*x = 5050*x.
        assertEquals("sum[k=1, 100](k*x)=5050*x", line("sum[k=1, 100](k*x)"));
        // A definition line with no check; f is kept for the two calls below, where cond takes the
        // branch whose condition holds.
        line("f(t)=cond(-t|t<0, t|t>=0)");
        assertEquals("f(-5)=5", line("f(-5)"));
        assertEquals("f(2)=2", line("f(2)"));
    }

    @Test
    public void statistics() {
        assertEquals("mean(2, 4, 9)=5", line("mean(2, 4, 9)"));
        // With an even count the median averages the middle pair 2 and 3.
        assertEquals("median(3, 1, 4, 2)=5/2", line("median(3, 1, 4, 2)"));
        assertEquals("mode(1, 2, 2, 3)=2", line("mode(1, 2, 2, 3)"));
        assertEquals("min(3, 1, 2)=1", line("min(3, 1, 2)"));
        assertEquals("max(3, 1, 2)=3", line("max(3, 1, 2)"));
        assertEquals("length(3, 1, 2)=3", line("length(3, 1, 2)"));
        assertEquals("sort(3, 1, 2)=[1, 2, 3]", line("sort(3, 1, 2)"));
        assertEquals("quantile([1, 2, 3, 4], 0.5)\u22482.5", line("quantile([1, 2, 3, 4], 0.5)"));
        // The mean is 5/2 and the squared deviations sum to 5, so var divides by 3 and varp by 4.
        assertEquals("var(1, 2, 3, 4)=5/3", line("var(1, 2, 3, 4)"));
        assertEquals("varp(1, 2, 3, 4)=5/4", line("varp(1, 2, 3, 4)"));
        // The deviations are -1, 0, 1 and -2, 0, 2; their products sum to 4, and dividing by 2
        // gives 2.
        assertEquals("cov([1, 2, 3], [2, 4, 6])=2", line("cov([1, 2, 3], [2, 4, 6])"));
        assertEquals("corr([1, 2, 3], [2, 4, 6])\u22481", line("corr([1, 2, 3], [2, 4, 6])"));
    }

    @Test
    public void complexNumbers() {
        // Multiplying by the conjugate: (1+2i)(3+4i)/25 = (-5+10i)/25.
        assertEquals("(1+2i)/(3-4i)=-1/5+(2/5)i", line("(1+2i)/(3-4i)"));
        assertEquals("sqrt(-4)=2i", line("sqrt(-4)"));
        assertEquals("abs(3+4i)\u22485", line("abs(3+4i)"));
        assertEquals("ln(-1)\u22483.141592654i", line("ln(-1)"));
    }

    @Test
    public void matrices() {
        line("A=[[1, 2], [3, 4]]");
        line("B=[[5, 6], [7, 8]]");
        assertEquals("A+B=[[6, 8], [10, 12]]", line("A+B"));
        assertEquals("A-B=[[-4, -4], [-4, -4]]", line("A-B"));
        assertEquals("A*B=[[19, 22], [43, 50]]", line("A*B"));
        // The result equals A times the inverse of B: B^-1 = [[-4, 3], [7/2, -5/2]].
        assertEquals("A/B=[[3, -2], [2, -1]]", line("A/B"));
        assertEquals("A^2=[[7, 10], [15, 22]]", line("A^2"));
        assertEquals("-A=[[-1, -2], [-3, -4]]", line("-A"));
        assertEquals("A^T=[[1, 3], [2, 4]]", line("A^T"));
        assertEquals("det(A)=-2", line("det(A)"));
        // A^-1 is echoed with brackets as A^(-1), and the inverse is 1/det(A), i.e. -1/2, times
        // adj(A).
        assertEquals("A^(-1)=[[-2, 1], [3/2, -1/2]]", line("A^-1"));
        assertEquals("rank(A)=2", line("rank(A)"));
        assertEquals("norm([3, 4])=5", line("norm([3, 4])"));
        assertEquals("tr(A)=5", line("tr(A)"));
        assertEquals("adj(A)=[[4, -2], [-3, 1]]", line("adj(A)"));
        assertEquals("identity(2)=[[1, 0], [0, 1]]", line("identity(2)"));
        // Trace 5 and determinant -2 give the eigenvalues (5 ± sqrt(33))/2.
        assertEquals("eigenvalue(A)=[5/2-sqrt(33)/2, 5/2+sqrt(33)/2]", line("eigenvalue(A)"));
        assertEquals("eigenvalue([[2, 1], [1, 2]])=[1, 3]", line("eigenvalue([[2, 1], [1, 2]])"));
        assertEquals("eigenvalue([[0, -1], [1, 0]])=[-i, i]", line("eigenvalue([[0, -1], [1, 0]])"));
        // = between two matrices compares them and yields true or false.
        assertEquals("[[1, 2], [3, 4]]=A=true", line("[[1, 2], [3, 4]]=A"));
        assertEquals("[1, 2, 3]\u00b7[4, 5, 6]=32", line("[1, 2, 3]\u00b7[4, 5, 6]"));
        // * between two 3-vectors gives the cross product; the middle dot gives the dot product
        // 4+10+18.
        assertEquals("[1, 0, 0]*[0, 1, 0]=[0, 0, 1]", line("[1, 0, 0]*[0, 1, 0]"));
        // An entry scaled from a decimal stays decimal, while 2 * 1/3 stays exact.
        assertEquals("1/3*[0.5, 2]=[0.1666666666666667, 2/3]", line("1/3*[0.5, 2]"));
    }
}
