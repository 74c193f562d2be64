/*
 * Represents the symbolic constant π as a numeric value. Its value is a closed Bound around
 * Math.PI, and it is rendered with either the plain or the Unicode glyph.
 */
package expr;

import app.math.RealNumber;
import app.math.Value;
import bounds.Bound;
import bounds.Closure;
import syntax.Glyphs;
import meta.Annotation;

/**
 * Represents symbolic constant PI
 */
public class PiConstant extends NumericValue {
  /**
   * Built once in a static field, so every instance returns the same Bound.
   */
  static final Bound PI_VALUE = new Bound(new RealNumber(Math.PI, true), Closure.CLOSED, true);

  public static final PiConstant INSTANCE = new PiConstant();

  private PiConstant() {
  }

  public PiConstant(Annotation range) {
	super(range);
  }

  public String toText(boolean unicode) {
	return (unicode ? Glyphs.UNICODE : Glyphs.PLAIN).text();
  }

  public Value getValue() {
	return PI_VALUE;
  }

  public void appendTo(StringBuilder sb, int level) {
	// Ignores level and always writes the Unicode glyph, whereas toText chooses between the plain
	// and Unicode glyphs.
	sb.append(Glyphs.UNICODE.text());
  }
}
