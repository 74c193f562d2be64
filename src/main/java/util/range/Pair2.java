/*
 * Pair of two fixed references with value equality; getLeft and getRight return the same values as
 * getFirst and getSecond.
 */
package util.range;

public class Pair2 {

    private final Object first;
    private final Object second;

    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return this.first;
    }

    public Object getLeft() {
        return this.first;
    }

    public Object getSecond() {
        return this.second;
    }

    public Object getRight() {
        return this.second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Pair2)) {
            return false;
        }

        Pair2 p = (Pair2) obj;

        // Null-safe comparison: two null components count as equal.
        return (first == null ? p.first == null : first.equals(p.first)) &&
                (second == null ? p.second == null : second.equals(p.second));
    }

    @Override
    public int hashCode() {
        int result = first == null ? 0 : first.hashCode();
        final int h = second == null ? 0 : second.hashCode();
        // For component hashes 1 and 2 this gives (1 * 37 + 2) ^ (2 >>> 16) = 39 ^ 0 = 39; a null
        // component contributes 0.
        return (result * 37 + h) ^ (h >>> 16);
    }

    @Override
    public String toString() {
        final Object l = getLeft();
        final Object r = getRight();
        return "[" + l + ", " + r + "]";
    }
}
