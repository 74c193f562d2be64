/*
 * Unresolved matrix operand that carries only a label and its source annotation. It cannot be
 * evaluated or turned into a matrix; both calls throw CalcException. simplify and substitute
 * return it unchanged. Identity rests on the text form, so hashCode, isSameAs and isEquivalent
 * agree for placeholders with the same label.
 */
package matrix;

import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import meta.Annotated;
import meta.Annotation;

public class NamedPlaceholder implements MatrixExpr, Annotated {
	private String label;
	private Annotation source;

	public NamedPlaceholder(String label, Annotation source) {
		this.label = label;
		this.source = source;
	}

	public String getLabel() {
		return this.label;
	}

	public int precedence() {
		return 190;
	}

	public Annotation getAnnotation() {
		return this.source;
	}

	public Matrix evaluate(CalcContext context) {
		throw sneakyThrow(new CalcException("Unknown expression"));
	}

	public MatrixExpr simplify() {
		return this;
	}

	public MatrixExpr substitute(Variable variable, Node replacement) {
		return this;
	}

	public void appendTo(StringBuilder builder, int precedence) {
		// Printing writes the bare label, or nothing when the label is null or empty, and ignores
		// precedence.
		if (this.label != null && this.label.length() > 0) {
			builder.append(this.label);
		}
	}

	public int hashCode() {
		return this.toText(false).hashCode();
	}

	public String toString() {
		return this.toText(false);
	}

	public boolean isSameAs(Node other) {
		return other instanceof NamedPlaceholder ? this.toText(false).equals(other.toText(false)) : false;
	}

	public boolean isEquivalent(Node other) {
		return other instanceof NamedPlaceholder ? this.toText(false).equals(other.toText(false)) : false;
	}

	public Matrix toMatrix() {
		throw sneakyThrow(new CalcException("Unknown expression"));
	}

	public String toText(boolean plain) {
		// Label "M" gives "?M?", and a null or empty label gives "?", so all unlabeled
		// placeholders compare equal.
		return this.label != null && this.label.length() != 0 ? "?" + this.label + "?" : "?";
	}

	public Node.NodeType type() {
		return Node.NodeType.Matrix;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
