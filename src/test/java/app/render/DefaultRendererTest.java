package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.color.ArgbColor;
import app.config.DisplaySettings;
import app.math.Constants;
import app.math.Decimal;
import app.math.RationalNumber;
import calc.Equal;
import calc.Node;
import expr.Power;
import expr.Product;
import expr.Sqrt;
import expr.SumExpression;
import math.layout.BoxNode;
import math.layout.FractionNode;
import math.layout.LayoutMetrics;
import math.layout.NumberAtom;
import math.layout.OperatorAtom;
import math.layout.OperatorDictionary;
import math.layout.RenderSession;
import math.layout.RowBox;
import math.layout.RowBox2;
import math.layout.SeparatedRow;
import math.layout.SqrtBox;
import math.layout.SupBox;
import math.layout.Table;
import math.layout.TextParams;
import matrix.ArgList;
import matrix.Matrix2;
import meta.Annotation;
import meta.Annotations;
import us.evveno.android.frac.edu.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultRendererTest {
    private final DisplaySettings settings = new DisplaySettings();
    private RenderSession session;

    /** Renders a line the way MathViewModel.buildBox does and returns the first box of the row. */
    private BoxNode render(Node node) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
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
        return (BoxNode) session.getBox().getChildren().get(0);
    }

    private static <T extends meta.Annotation> T at(T a, int start, int end) {
        a.start = start;
        a.end = end;
        return a;
    }

    @Test
    public void typedLinesBecomeBoxesAndPaint() {
        Annotations slash = at(new Annotations(), 0, 3);
        slash.plusMode = true;
        FractionNode half = (FractionNode) render(new Power(new Constants(1), new Constants(2), slash));
        assertEquals("1", ((NumberAtom) half.getNumerator()).getText());
        assertEquals(3, half.getEndIndex());
        assertTrue(session.getBox().getAttributes().containsValue(half));

        SqrtBox root = (SqrtBox) render(new Sqrt(new Constants(2), at(new Annotation(), 0, 7)));
        assertEquals("2", ((NumberAtom) ((RowBox2) root.getBase()).getChildren().get(0)).getText());

        List rows = Arrays.asList(new ArgList(new Constants(1), new Constants(2)), new ArgList(new Constants(3), new Constants(4)));
        SeparatedRow brackets = (SeparatedRow) render(new calc.Reference(new Matrix2(rows), settings.getEditStyle()));
        Table table = (Table) brackets.getChildren().get(1);
        assertEquals(2, ((RowBox) table.getRows().get(1)).getCells().size());

        RowBox2 row = session.getBox();
        TextParams params = new TextParams();
        params.background = ArgbColor.BLACK;
        row.applyParams(params);
        LayoutMetrics metrics = new LayoutMetrics(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        metrics.setClipBounds(new Rect());
        metrics.setBounds(new Rect());
        row.layout(metrics, null);
        RectF b = row.getBounds();
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(b.width()) + 2, (int) Math.ceil(b.height()) + 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(1 - b.left, 1 - b.top);
        row.draw(canvas);
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 128) dark++;
            }
        }
        assertTrue(dark > 20);
    }

    @Test
    public void resultsFollowSettingsAndPrecedence() {
        settings.setFixedFraction(true);
        Annotations plus = at(new Annotations(), 0, 3);
        RowBox2 line = (RowBox2) render(new Equal(new SumExpression(new Constants(3), new Constants(4), plus), new RationalNumber(7, 2)));
        assertFalse(session.getNodes().isEmpty());
        assertTrue(line.getChildren().get(1) instanceof OperatorAtom);
        RowBox2 mixed = (RowBox2) line.getChildren().get(2);
        assertEquals("3", ((NumberAtom) mixed.getChildren().get(0)).getText());
        assertTrue(mixed.getChildren().get(1) instanceof FractionNode);
        assertNotNull(mixed.getInfo());

        RowBox2 product = (RowBox2) render(new Product(new SumExpression(new Constants(1), new Constants(2)), new Constants(3)));
        assertTrue(product.getChildren().get(0) instanceof SeparatedRow);

        settings.setNumberFormat(DisplaySettings.NumberFormat.SCIENTIFIC);
        RowBox2 sci = (RowBox2) render(new Decimal(new BigDecimal("12500")));
        assertEquals("1.25", ((NumberAtom) sci.getChildren().get(0)).getText());
        assertTrue(sci.getChildren().get(2) instanceof SupBox);
    }
}
