package expr.base;

/** Marks product-like nodes. */
public interface Derivable {
}
