/*
 * Converts lengths and named math spaces into pixels for a given Paint, and applies font variants
 * to a Paint. Physical units use the screen's DisplayMetrics, while em and ex use the paint's text
 * size. The class owns a shared anti-aliased Paint, handed out through getPaint, which layout code
 * copies before resizing. It also holds bounds and clip rectangles that callers set and read back;
 * nothing here computes them.
 */
package math.layout;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import xa.Length;
import xa.MathSpace;

public class LayoutMetrics {

    private DisplayMetrics displayMetrics;
    /**
     * Anti-aliasing is switched on in the constructor; the measuring methods take their own Paint
     * argument rather than using this one.
     */
    private Paint paint = new Paint();

    private Rect bounds;
    private Rect clipBounds;

    public LayoutMetrics(DisplayMetrics displayMetrics) {
        paint.setAntiAlias(true);
        this.displayMetrics = displayMetrics;
    }

    /**
     * An explicit length on the space wins; otherwise the default length is converted with this
     * paint and scaled by kind. With a 12 px em, Loose gives 18 px, Tight gives 8 px, and any
     * other kind returns the em unchanged.
     */
    public float measureSpace(MathSpace mspace, Paint paint) {
        if(mspace.length != null)
            return toPixels(mspace.length, paint);
        float em = toPixels(MathSpace.DEFAULT_LENGTH, paint);
        switch (mspace.kind) {
            case Loose:
                return 1.5f * em;
            case Tight:
                return em / 1.5f;
        }
        return em;
    }

    /**
     * Physical units go through xdpi, the horizontal dots per inch, so 2.54 cm, 1 in, 6 pc and 72
     * pt all come to xdpi pixels. Here em is the text size and ex is taken as half of it, and a
     * unit with no case falls through to 0.
     */
    public float toPixels(Length len, Paint paint) {
        switch (len.getUnit()) {
            case cm:
                return len.getValue() * displayMetrics.xdpi / 2.54f;
            case em:
                return len.getValue() * paint.getTextSize();
            case ex:
                return len.getValue() * paint.getTextSize() / 2;
            case in:
                return len.getValue() * displayMetrics.xdpi;
            case mm:
                return len.getValue() * displayMetrics.xdpi / 25.4f;
            case pc:
                return len.getValue() * displayMetrics.xdpi / 6;
            case pt:
                return len.getValue() * displayMetrics.xdpi / 72;
            case px:
                return len.getValue();
            case dp:
                return len.getValue() * displayMetrics.density;
            case sp:
                // dp scales by density while sp uses scaledDensity, which also follows the user's
                // font-size setting.
                return len.getValue() * displayMetrics.scaledDensity;
        }
        return 0;
    }

    public Rect getClipBounds() {
        return clipBounds;
    }

    public Paint getPaint() {
        return paint;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * exactCenterY of the minus sign's text bounds is negative above the baseline, and 0.5 is
     * added to that value before returning it.
     */
    public float getAxisOffset(Paint paint) {
        Rect lbounds = new Rect();
        paint.getTextBounds("\u2212", 0, 1, lbounds);
        return lbounds.exactCenterY() + 0.5f;
    }

    public float dpToPixels(float dp) {
        return displayMetrics.density * dp;
    }

    public void setClipBounds(Rect clipBounds) {
        this.clipBounds = clipBounds;
    }

    /**
     * Picks a typeface by the variant's ordinal, and ordinals with no case leave the paint's
     * typeface as it is. Skew is reset to 0 on every call, so a faux slant set by an earlier call
     * does not carry over.
     */
    public void applyFontVariant(StyledNode.FontStyle variant, Paint paint) {
        Typeface newface = null;
        boolean faux = false;
        // Cases are the ordinals of StyledNode.FontStyle
        switch (variant.ordinal()) {
            case 0:
                newface = Typeface.DEFAULT;
                break;
            case 1:
                newface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                break;
            case 2:
                newface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                // When the created face reports no real italic, the text is slanted with a -0.2
                // skew instead.
                faux = !newface.isItalic();
                break;
            case 3:
                newface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
                break;
            case 6:
                newface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
                break;
            case 13:
                newface = Typeface.MONOSPACE;
                break;
            case 9:
                newface = Typeface.SANS_SERIF;
                break;
            case 10:
                newface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
                break;
            case 12:
                newface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
                break;
            case 11:
                newface = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
                break;
        }
        if(newface != null)
            paint.setTypeface(newface);
        if(faux)
            paint.setTextSkewX(-0.2f);
        else
            paint.setTextSkewX(0);
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
