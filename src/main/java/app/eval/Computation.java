package app.eval;

/** A running computation that can be cancelled. */
public interface Computation {
    boolean isCancelled();

    void cancel();
}
