package scratch;

import android.content.res.Resources;
import android.graphics.*;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import app.color.ArgbColor;
import app.config.DisplaySettings;
import app.render.*;
import app.math.*;
import calc.*;
import expr.Reference;
import app.math.Decimal;
import expr.*;
import limit.*;
import math.layout.*;
import matrix.*;
import meta.*;
import us.evveno.android.frac.edu.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchPngTest {
    DisplaySettings settings = new DisplaySettings();
    void png(Node node, String file) throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        final RenderSession session = new RenderSession(new OperatorDictionary(res, res.getXml(R.xml.operators)), null);
        new DefaultRenderer(settings).render(node, new CallbackHandler(new CallbackHandler.Callback() {
            public void onStart() { session.notifyStart(); }
            public void onEvent(String name, Map params, String text) { System.out.println("EV " + name + " " + text + " " + params); session.notifyEvent(name, params, text); }
        }));
        RowBox2 row = session.getBox();
        System.out.println(file + ": " + row);
        TextParams params = new TextParams();
        params.background = ArgbColor.BLACK;
        params.maxSize = 48;
        params.minSize = 20;
        row.applyParams(params);
        LayoutMetrics metrics = new LayoutMetrics(res.getDisplayMetrics());
        metrics.setClipBounds(new Rect());
        metrics.setBounds(new Rect());
        row.layout(metrics, null);
        RectF b = row.getBounds();
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(b.width()) + 20, (int) Math.ceil(b.height()) + 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(10 - b.left, 10 - b.top);
        row.draw(canvas);
        try (FileOutputStream f = new FileOutputStream("/tmp/render/" + file + ".png")) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, f); }
    }
    static <T extends Annotation> T at(T a, int s, int e) { a.start = s; a.end = e; return a; }
    @Test public void pngs() throws Exception {
        Annotations slash = at(new Annotations(), 0, 3); slash.plusMode = true;
        Node half = new Power(new Constants(1), new Constants(2), slash);
        Annotations plus = at(new Annotations(), 0, 13);
        Node in = new SumExpression((Expression) half, new Sqrt(new Constants(2), at(new Annotation(), 6, 13)), plus);
        settings.setFixedFraction(true);
        png(new Equal(in, new RationalNumber(7, 2)), "line1");
        List rows = Arrays.asList(new ArgList(new Constants(1), new Constants(2)), new ArgList(new Constants(3), new Constants(4)));
        png(new calc.Reference(new Matrix2(rows), settings.getEditStyle()), "matrix");
        Reference x = new Reference("x", null);
        png(new Power2(new Group(new SumExpression(x, new Constants(1))), new Constants(2)), "power");
        png(new Integral(new Power2(x, new Constants(2)), x, new Constants(0), new Constants(1)), "integral");
        png(new Limit(new Power(new app.trig.Sin(x, null), x, true), x, new Constants(0), 1), "limit");
        png(new SumFunction(new EqualNumeric(new Reference("i", null), new Constants(1)), new Reference("n", null), new Power2(new Reference("i", null), new Constants(2))), "sum");
        png(new ConditionalFunction(Arrays.asList(x, new Negate(x)), Arrays.asList(new GreaterOrEqual(x, new Constants(0)), new LessThan(x, new Constants(0)))), "piecewise");
        png(new Product(new Constants(2), new Group(new Subtract(x, new Constants(3)), at(new GroupStyle("(", ")"), 1, 6)), true), "implicit");
        settings.setNumberFormat(DisplaySettings.NumberFormat.SCIENTIFIC);
        png(new ApproxEqual(new Power(new Constants(1), new Constants(3), false), new Decimal(new BigDecimal("0.3333333333333333333"), true)), "approx");
    }
}
