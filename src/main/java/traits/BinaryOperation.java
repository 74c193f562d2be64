package traits;

/** Marks binary operator nodes. */
public interface BinaryOperation {
}
