package traits;

/** Marks sum nodes. */
public interface Summable {
}
