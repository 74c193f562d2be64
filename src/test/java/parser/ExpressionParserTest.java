/*
 * Parses calculator text into Node trees through ExpressionParser and checks printing, operator
 * binding, names, source spans and error positions. Most cases go through parse, which builds a
 * new parser over a new DefaultCalcContext, so nothing one input defines reaches the next.
 * namesFollowTheContext instead shares one context across several parsers. The span and warning
 * tests keep their parser so they can query it after parsing.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.math.Constants;
import calc.CalcException;
import calc.Node;
import eval.DefaultCalcContext;
import expr.Product;
import expr.Reference;
import expr.SumExpression;
import meta.Annotated;
import meta.Annotation;
import org.junit.Test;

public class ExpressionParserTest {
    private static Node parse(String text) throws CalcException {
        return new ExpressionParser(new DefaultCalcContext()).parse(text);
    }

    @Test
    public void printedTreesParseBack() throws CalcException {
        String[] lines = {"1/2+1 2/3", "1 2/3*3", "-1 2/3", "3*1 2/3", "2x+3y", "x1+x[i]", "sin(x)^2", "sin^2(x)", "-2^2", "2^3^4",
                "(1+2)3", "5!", "50%", "30 deg", "3\u00f74\u00b75", "1..5", "a<b<=c", "x<>3", "e^x", "pir^2",
                "log[2](8)", "root[3](x)", "sqrt(x)", "sum[i=1, 10](i^2)", "lim[x=0+](sin(x)/x)", "int[0,1](x^2)dx",
                "gcd(12, 18)", "mean(1, 2, 3)", "[[1, 2], [3, 4]]", "f(x)=x^2", "x=5"};
        // Each line must print back unchanged with toText(false), and its printed text must parse
        // to a tree isSameAs the first, so printing and parsing agree in both directions.
        for (String line : lines) {
            Node tree = parse(line);
            assertEquals(line, tree.toText(false));
            assertTrue(line, tree.isSameAs(parse(tree.toText(false))));
        }
    }

    @Test
    public void operatorsBindAsTheirNodesPrint() throws CalcException {
        // The sum sits under a product, so printing wraps it in parentheses and shows the explicit
        // operator as "*".
        assertEquals("(1+2)*3", new Product(new SumExpression(Constants.ONE, Constants.TWO), Constants.THREE).toText(false));
        // A bare negative exponent is accepted, and printing puts it in parentheses.
        assertEquals("2^(-1)", parse("2^-1").toText(false));
        // With no names defined, "1/2x" comes out as an implicit product at the root.
        Node n = parse("1/2x");
        assertTrue(n instanceof Product && ((Product) n).isImplicit());
        assertTrue(parse("1+2*3") instanceof SumExpression);
        // No name "xy" exists here, so its letters read as a product; compare "ab" in the next
        // test.
        assertTrue(parse("xy") instanceof Product);
    }

    @Test
    public void namesFollowTheContext() throws CalcException {
        DefaultCalcContext context = new DefaultCalcContext();
        // Defining "ab" in the shared context makes the following parsers read it as one
        // Reference.
        context.setVar(new Reference("ab", null), Constants.ONE);
        Node n = new ExpressionParser(context).parse("ab");
        assertTrue(n instanceof Reference);
        assertEquals("ab", ((Reference) n).getName());
        assertTrue(new ExpressionParser(context).parse("[1, 2]+ab") instanceof matrix.Plus);
        // The result is unused; parsing the assignment is expected to record M in the context, so
        // a later parser over it reads "M" as a MatrixSymbol.
        new ExpressionParser(context).parse("M=[1, 2]");
        assertTrue(new ExpressionParser(context).parse("M") instanceof matrix.MatrixSymbol);
    }

    @Test
    public void nodesCarryTheirSpans() throws CalcException {
        ExpressionParser parser = new ExpressionParser();
        SumExpression sum = (SumExpression) parser.parse("sin(x) + 10");
        Annotation whole = sum.getAnnotation(), left = ((Annotated) sum.getLeft()).getAnnotation();
        // Spans count characters from zero with an exclusive end: "sin(x) + 10" has 11 characters,
        // the sin call covers 0 to 6, and "10" begins at 9, after ") + ".
        assertEquals(0, whole.start);
        assertEquals(11, whole.end);
        assertEquals(0, left.start);
        assertEquals(6, left.end);
        assertEquals(9, ((Annotated) sum.getRight()).getAnnotation().start); // the number too
        assertEquals(4, parser.getCount());
    }

    @Test
    public void syntaxErrorsGiveTheirPosition() {
        // Each pair is an input and its expected error index: 2 is the "*" after "+" and the "3"
        // after "2 ", 9 is the end of "sin(1, 2)", 4 is the "]" closing "(", and 5 is the "]"
        // right after "lim[x".
        String[][] cases = {{"1+*2", "2"}, {"2 3", "2"}, {"sin(1, 2)", "9"}, {"(1+2]", "4"}, {"lim[x](x)", "5"}};
        for (String[] c : cases) {
            try {
                parse(c[0]);
                fail(c[0]);
            } catch (SyntaxException e) {
                assertEquals(c[0], Integer.parseInt(c[1]), e.getPosition());
            } catch (CalcException e) {
                fail(c[0] + ": " + e);
            }
        }
    }

    @Test
    public void missingPartsAreMendedWithAWarning() throws CalcException {
        ExpressionParser parser = new ExpressionParser();
        // The unclosed input is completed with "?" and ")" instead of failing, and the parser
        // records a warning.
        assertEquals("(1+?)", parser.parse("(1+").toText(false));
        assertTrue(parser.hasWarnings());
    }
}
