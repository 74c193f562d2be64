/*
 * Holds the operator attributes that OperatorAtom reads while laying out, stretching and drawing:
 * two side-space lengths, booleans it tests to stretch, enlarge or centre a glyph, and line-break
 * settings. The no-argument constructor sets fixed defaults, and the TypedArray constructor reads
 * each value from styled resource attributes. Every length goes through one static cache keyed by
 * its spec string, so instances built from equal strings share the same Length object.
 */
package math.layout;

import android.content.res.TypedArray;

import java.util.HashMap;
import java.util.Map;

import xa.Length;
import us.evveno.android.frac.edu.R;

public class LayoutAttributes extends StyledNode {

	/**
	 * Static and shared by every instance; entries are added and never removed.
	 */
	private static final Map styleCache = new HashMap();

	public static enum BreakType {
		Auto, NewLine, NoBreak, GoodBreak, BadBreak
	}
	
	public static enum LineBreakStyle {
		Before, After, Duplicate, InfixLineBreakStyle
	}

	public boolean stretchy;

	public boolean largeOp;

	public Length thinSpace;

	public Length thickSpace;

	public boolean linebreakAllowed;

	public boolean separator;
	
	public Length infinitySpace;

	public Length emSpace;
	
	public boolean scriptLevel;

	public boolean mathVariant;

	public boolean displayStyle;
	
	public LineBreakStyle lineBreakStyle;

	public BreakType breakType;
	
	public Length mathSpace = Length.DEFAULT;

	public LayoutAttributes() {
		stretchy = false;
		largeOp = false;
		thinSpace = getCachedDimension("thickmathspace");
		thickSpace = getCachedDimension("thickmathspace");
		linebreakAllowed = false;
		separator = false;
		infinitySpace = getCachedDimension("infinity");
		emSpace = getCachedDimension("1em");
		scriptLevel = false;
		mathVariant = false;
		displayStyle = false;
		lineBreakStyle = LineBreakStyle.Before;
		breakType = BreakType.Auto;
	}
	
	/**
	 * Each field is filled from the MathOperator styleable index given on its line, and
	 * OperatorAtom reads the fields by their own names.
	 */
	public LayoutAttributes(TypedArray a) {
		stretchy = a.getBoolean(R.styleable.MathOperator_fence, false);
		largeOp = a.getBoolean(R.styleable.MathOperator_separator, false);
		thinSpace = getCachedDimension(a.getString(R.styleable.MathOperator_lspace));
		thickSpace = getCachedDimension(a.getString(R.styleable.MathOperator_rspace));
		linebreakAllowed = a.getBoolean(R.styleable.MathOperator_stretchy, false);
		separator = a.getBoolean(R.styleable.MathOperator_symmetric, false);
		infinitySpace = getCachedDimension("infinity");
		emSpace = getCachedDimension("1em");
		scriptLevel = a.getBoolean(R.styleable.MathOperator_largeop, false);
		mathVariant = a.getBoolean(R.styleable.MathOperator_movablelimits, false);
		displayStyle = a.getBoolean(R.styleable.MathOperator_accent, false);
		// The stored int is used as an ordinal, so the default 0 gives Before and any value
		// outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		lineBreakStyle = LineBreakStyle.values()[a.getInt(R.styleable.MathOperator_linebreakstyle, 0)];
		breakType = BreakType.Auto;
	}

	/**
	 * Returns the cached Length for this spec string, building it and storing it on first use, so
	 * later calls with the same string return that same object.
	 */
	protected Length getCachedDimension(String s) {
		Length dim = (Length) styleCache.get(s);
		if (dim == null) {
			dim = new Length(s);
			styleCache.put(s, dim);
		}
		return dim;
	}

}
