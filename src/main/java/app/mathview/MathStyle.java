package app.mathview;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Colours, sizes and drawables of a MathView, as StyleAttributes reads them from a style. */
public class MathStyle {
    public int textColor;
    public int backgroundColor;
    public int gridColor;
    public int accentColor;
    public int startImageColor;
    public int gridSpacing;
    public float maxSize;
    /** Padding of bracketed nodes and of info nodes; never null. */
    public Rect clipBounds = new Rect();
    public Rect bounds = new Rect();
    public Drawable background;
    public Drawable leadingIcon;
    public Drawable highlight;
    public Drawable placeholder;
}
