package math.layout;

import android.content.res.TypedArray;

import java.util.HashMap;
import java.util.Map;

import values.Length;

public class LayoutAttributes extends StyledNode {

	/**
	 * Shared by all instances and keyed by the spec string, so equal strings get one Length
	 * object. Entries are never removed.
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
	
	public LayoutAttributes(TypedArray a) {
		stretchy = a.getBoolean(MathStyleable.STRETCHY, false);
		largeOp = a.getBoolean(MathStyleable.LARGE_OP, false);
		// thinSpace and thickSpace come from the attributes here; the no-argument constructor uses
		// "thickmathspace" for both.
		thinSpace = getCachedDimension(a.getString(MathStyleable.THIN_SPACE));
		thickSpace = getCachedDimension(a.getString(MathStyleable.THICK_SPACE));
		linebreakAllowed = a.getBoolean(MathStyleable.LINEBREAK_ALLOWED, false);
		separator = a.getBoolean(MathStyleable.SEPARATOR, false);
		infinitySpace = getCachedDimension("infinity");
		emSpace = getCachedDimension("1em");
		scriptLevel = a.getBoolean(MathStyleable.SCRIPT_LEVEL, false);
		mathVariant = a.getBoolean(MathStyleable.MATH_VARIANT, false);
		displayStyle = a.getBoolean(MathStyleable.DISPLAY_STYLE, false);
		// The stored int is an ordinal: 0 Before, 1 After, 2 Duplicate, 3 InfixLineBreakStyle. Any
		// other value throws, and reordering the enum changes what stored values mean.
		lineBreakStyle = LineBreakStyle.values()[a.getInt(MathStyleable.LINE_BREAK_STYLE, 0)];
		// breakType is not read from attributes; both constructors start at Auto.
		breakType = BreakType.Auto;
	}

	/**
	 * The returned Length is shared, so changing it affects every holder of the same string.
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
