package meta;

/** Annotation of a limit node. */
public class Options extends Annotation {
}
