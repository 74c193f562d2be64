package meta;

/** A node that keeps the annotation the parser gave it. */
public interface Annotated {
    Annotation getAnnotation();
}
