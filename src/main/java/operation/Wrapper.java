package operation;

import calc.Node;

/** A node that only wraps another. */
public interface Wrapper {
    Node unwrap();
}
