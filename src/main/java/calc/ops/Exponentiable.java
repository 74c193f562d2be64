package calc.ops;

/** Marks the matrix operator node of this kind. */
public interface Exponentiable {
}
