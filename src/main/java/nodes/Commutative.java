package nodes;

/** Marks operators whose operands may be swapped. */
public interface Commutative {
}
