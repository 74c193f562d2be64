package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.mathview.MathStyle;
import us.evveno.android.frac.edu.R;

/** Reads a MathStyle from the MathView styleable. */
public abstract class StyleAttributes {
    /** The view's attributes over the default math style. */
    public static MathStyle loadAttributeStyle(Context context, AttributeSet attrs) {
        return read(context.obtainStyledAttributes(attrs, R.styleable.MathView, 0, R.style.mathDefault));
    }

    public static MathStyle loadStyleAttributes(Context context, int styleRes) {
        return read(context.obtainStyledAttributes(styleRes, R.styleable.MathView));
    }

    private static MathStyle read(TypedArray a) {
        MathStyle style = new MathStyle();
        style.textColor = a.getColor(R.styleable.MathView_mathTextColor, 0xFF000000);
        style.backgroundColor = a.getColor(R.styleable.MathView_mathBackgroundColor, 0xFFFFFFFF);
        style.gridColor = a.getColor(R.styleable.MathView_mathGridColor, 0);
        style.accentColor = a.getColor(R.styleable.MathView_mathAccentColor, 0xFF000000);
        style.startImageColor = a.getColor(R.styleable.MathView_mathIconColor, 0xFF000000);
        style.gridSpacing = a.getDimensionPixelSize(R.styleable.MathView_mathGridSpacing, 1);
        style.maxSize = a.getDimension(R.styleable.MathView_mathTextSize, 16);
        style.background = a.getDrawable(R.styleable.MathView_mathLineBackground);
        style.leadingIcon = a.getDrawable(R.styleable.MathView_mathFocus);
        style.highlight = a.getDrawable(R.styleable.MathView_mathHighlight);
        style.placeholder = a.getDrawable(R.styleable.MathView_mathSelection);
        a.recycle();
        // Bracketed nodes are padded as much as the focus frame, info nodes as much as the highlight.
        if (style.leadingIcon != null) {
            style.leadingIcon.getPadding(style.clipBounds);
        }
        if (style.highlight != null) {
            style.highlight.getPadding(style.bounds);
        }
        return style;
    }
}
