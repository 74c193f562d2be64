package bounds;

/** Whether a bound belongs to its range. */
public enum Closure {
    OPEN, CLOSED
}
