/*
 * A leaf expression printed as e, whose value is always the shared E_VALUE; INSTANCE is a shared
 * copy with no annotation, and the public constructor attaches a source annotation.
 */
package expr;

import app.math.RealNumber;
import app.math.Value;
import meta.Annotation;
import support.Symbols;

public class Euler extends NumericValue {
	static final RealNumber E_VALUE = new RealNumber(2.718281828459045, true);
	public static final Euler INSTANCE = new Euler();

	private Euler() {
		super();
	}

	public Euler(final Annotation span) {
		super(span);
	}

	@Override
	public String toText(final boolean pretty) {
		return "e";
	}

	@Override
	public Value getValue() {
		return Euler.E_VALUE;
	}

	@Override
	public void appendTo(final StringBuilder builder, final int minPrecedence) {
		builder.append(Symbols.EULER.text());
	}
}
