/*
 * Runs typed lines through evaluation and DefaultRenderer, then inspects the resulting layout
 * boxes and paints one of them to a bitmap. DefaultRenderer reports a start and then named events
 * through a CallbackHandler, and a RenderSession collects these into a box tree. The tests reach
 * that tree through the session field, which the latest render call sets. In the lines checked
 * here, a rendered line is a row of the input box, an operator and the result box; the checks
 * cover spans, info names, result shapes driven by settings, and text measurement.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.color.ArgbColor;
import app.config.DisplaySettings;
import app.eval.EvalState;
import app.math.RealNumber;
import calc.Node;
import math.engine.ExpressionEvaluator;
import math.layout.BoxNode;
import math.layout.ErrorBox;
import math.layout.FractionNode;
import math.layout.LayoutMetrics;
import math.layout.NumberAtom;
import math.layout.OperatorAtom;
import math.layout.OperatorDictionary;
import math.layout.RenderSession;
import math.layout.RootBox;
import math.layout.RowBox;
import math.layout.RowBox2;
import math.layout.SeparatedRow;
import math.layout.SqrtBox;
import math.layout.SupBox;
import math.layout.Table;
import math.layout.TextParams;
import parser.ExpressionParser;
import us.evveno.android.frac.edu.R;

/**
 * Native graphics mode makes the canvas really draw, so the pixel count below measures painted
 * output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultRendererTest {
    private final DisplaySettings settings = new DisplaySettings();
    /**
     * Replaced on every render call; tests read it after line to reach the root box, its
     * attributes and its nodes.
     */
    private RenderSession session;

    /** A typed line computed as MathLoader does, then rendered as MathViewModel.buildBox does. */
    private RowBox2 line(String text) {
        ExpressionEvaluator evaluator = new ExpressionEvaluator(settings);
        EvalState state = new EvalState().child();
        ExpressionParser parser = new ExpressionParser(state, settings);
        // The finished node renders to a row, so the cast holds for each line used here.
        return (RowBox2) render(parser.finish(evaluator.evaluateTree(evaluator.parseString(text, parser), parser, state)));
    }

    private BoxNode render(Node node) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The operator dictionary is loaded from the app's operators XML resource, and each render
        // starts with a new session.
        session = new RenderSession(new OperatorDictionary(res, res.getXml(R.xml.operators)), null);
        new DefaultRenderer(settings).render(node, new CallbackHandler(new CallbackHandler.Callback() {
            @Override
            public void onStart() {
                session.notifyStart();
            }

            @Override
            public void onEvent(String name, Map params, String text) {
                session.notifyEvent(name, params, text);
            }
        }));
        // The rendered line is the first child of the session's root box.
        return (BoxNode) session.getBox().getChildren().get(0);
    }

    @Test
    public void typedLinesBecomeBoxesAndPaint() {
        RowBox2 half = line("1/2");
        FractionNode input = (FractionNode) half.getChildren().get(0);
        assertEquals("1", ((NumberAtom) input.getNumerator()).getText());
        // The input box's end index is 3, the length of the typed "1/2".
        assertEquals(3, input.getEndIndex());
        assertTrue(session.getBox().getAttributes().containsValue(input));
        assertTrue(half.getChildren().get(1) instanceof OperatorAtom);
        FractionNode result = (FractionNode) half.getChildren().get(2);
        // The result carries no span and instead names its value through the info name.
        assertNull(result.getSpan());
        assertEquals("1/2", result.getInfoName());
        // a typed number carries its span, but not into a result that is the same number
        NumberAtom four = (NumberAtom) line("max(3,4)").getChildren().get(2);
        assertNull(four.getSpan());
        assertEquals("4", four.getInfoName());
        // For x<2.50 the result is itself a row whose third child is the bound, and 2.50 is shown
        // as 2.5.
        NumberAtom bound = (NumberAtom) ((RowBox2) line("x<2.50").getChildren().get(2)).getChildren().get(2);
        assertNull(bound.getSpan());
        assertEquals("2.5", bound.getText());
        NumberAtom limit = (NumberAtom) line("lim[x=0](2.50)").getChildren().get(2);
        assertNull(limit.getSpan());
        assertEquals("2.5", limit.getInfoName());
        SupBox square = (SupBox) ((RowBox2) line("x^2+2x").getChildren().get(2)).getChildren().get(0);
        // Inside the result of x^2+2x the exponent carries no span either.
        assertNull(square.getSuperscript().getSpan());

        assertTrue(line("sqrt(2)").getChildren().get(0) instanceof SqrtBox);
        // sqrt(8) gives a result row with 2 first and a square root box third, that is 2sqrt(2).
        RowBox2 root = (RowBox2) line("sqrt(8)").getChildren().get(2);
        assertEquals("2", ((NumberAtom) root.getChildren().get(0)).getText());
        assertTrue(root.getChildren().get(2) instanceof SqrtBox);

        SeparatedRow brackets = (SeparatedRow) line("[1,2;3,4]");
        // The matrix in brackets becomes a SeparatedRow with the table as its second child, here
        // two rows of two cells.
        Table table = (Table) brackets.getChildren().get(1);
        assertEquals(2, table.getRows().size());
        assertEquals(2, table.getRows().get(1).getCells().size());

        line("1/2+1/3");
        RowBox2 row = session.getBox();
        TextParams params = new TextParams();
        params.background = ArgbColor.BLACK;
        // applyParams pushes the text params down the tree before layout, so it has to run first.
        row.applyParams(params);
        LayoutMetrics metrics = new LayoutMetrics(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        // Empty clip and bounds rectangles are given to the metrics before layout.
        metrics.setClipBounds(new Rect());
        metrics.setBounds(new Rect());
        row.layout(metrics, null);
        RectF b = row.getBounds();
        // The bitmap is the box size rounded up plus one pixel on each side, and the translate
        // puts the box's top-left corner at (1,1).
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(b.width()) + 2, (int) Math.ceil(b.height()) + 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(1 - b.left, 1 - b.top);
        row.draw(canvas);
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // A pixel counts as dark when its red channel is below 128 on the white fill; more
                // than 50 such pixels shows that the row drew.
                if (Color.red(bitmap.getPixel(x, y)) < 128) dark++;
            }
        }
        assertTrue(dark > 50);

        // an index shrunk to fit above its root is measured again at the smaller size
        RootBox cube = (RootBox) line("root[3](x)").getChildren().get(0);
        // Setting maxSize to 40 and laying out again must remeasure the index at its own shrunk
        // size, so its width equals "3" measured at that size, within 0.01.
        params.maxSize = 40;
        session.getBox().applyParams(params);
        session.getBox().layout(metrics, null);
        Paint paint = new Paint(metrics.getPaint());
        paint.setTextSize(cube.getIndex().getState().maxSize);
        assertEquals(paint.measureText("3"), cube.getIndex().getBounds().width(), 0.01);
    }

    @Test
    public void resultsFollowSettingsAndPrecedence() {
        settings.setFixedFraction(true);
        // With fixed fractions, 3+1/2 gives a row of the whole part 3 and a fraction box, named "3
        // 1/2".
        RowBox2 mixed = (RowBox2) line("3+1/2").getChildren().get(2);
        assertEquals("3", ((NumberAtom) mixed.getChildren().get(0)).getText());
        assertTrue(mixed.getChildren().get(1) instanceof FractionNode);
        assertFalse(session.getNodes().isEmpty());
        assertNull(mixed.getSpan());
        assertEquals("3 1/2", mixed.getInfoName());

        RowBox2 power = line("(1+2)^2");
        SupBox typed = (SupBox) power.getChildren().get(0);
        // The typed bracketed base is movable and has both handle flags set on its span.
        assertTrue(((SeparatedRow) typed.getBase()).isMovable());
        assertTrue(typed.getBase().getSpan().showStartHandle && typed.getBase().getSpan().showEndHandle);

        settings.setNumberFormat(DisplaySettings.NumberFormat.SCIENTIFIC);
        // In scientific format, 125*100=12500 becomes a row with the mantissa 1.25 first and a
        // power box third.
        RowBox2 sci = (RowBox2) line("125*100").getChildren().get(2);
        assertEquals("1.25", ((NumberAtom) sci.getChildren().get(0)).getText());
        assertTrue(sci.getChildren().get(2) instanceof SupBox);

        // A NaN value renders as an error box rather than as a number.
        assertTrue(render(RealNumber.NAN) instanceof ErrorBox);
    }
}
