/*
 * Renders the math view's drawing area into an off-screen bitmap and writes it as a PNG to the
 * stream that the share item base class opens.
 */
package share;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.FileOutputStream;

import app.core.PngShareItem;
import us.evveno.android.frac.FracActivity;
import us.evveno.android.math.MathView;

/**
 * A PNG of the whole worksheet as the math view draws it: grid, then every line.
 */
public class ScreenShareSource extends PngShareItem {
    private final MathView mathView;

    public ScreenShareSource(FracActivity activity, MathView mathView) {
        super(activity);
        this.mathView = mathView;
    }

    @Override
    protected void writeContent(FileOutputStream out) {
        int w = mathView.getDrawWidth();
        int h = mathView.getDrawHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mathView.drawGrid(canvas, w, h);
        // The grid is drawn in bitmap coordinates. The shift makes the document's point (drawX,
        // drawY) land at the bitmap's top-left corner.
        canvas.translate(-mathView.getDrawX(), -mathView.getDrawY());
        mathView.drawDocument(canvas);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The bitmap is recycled once it is compressed, so nothing may use it after this call.
        bitmap.recycle();
    }
}
