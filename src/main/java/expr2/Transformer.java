package expr2;

/** Maps each term of a sum. */
public interface Transformer {
    Term apply(Term term);
}
