package operation;

/** Marks the sign operators. */
public interface Operable {
}
