package function;

/** Marks the trigonometric functions. */
public interface Trigonometric {
}
