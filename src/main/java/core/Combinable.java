package core;

/** Marks binary nodes whose operands may be merged when simplifying. */
public interface Combinable {
}
