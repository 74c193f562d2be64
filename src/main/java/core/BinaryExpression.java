package core;

/** The way a product-like binary node was written. */
public interface BinaryExpression {
    default boolean isImplicit() {
        return false;
    }

    default boolean isDotted() {
        return false;
    }

    default boolean isElementwise() {
        return false;
    }

    default boolean isTransposed() {
        return false;
    }
}
