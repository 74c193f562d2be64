/*
 * Compares two lists of nodes position by position, either by exact structure (isSameAs) or by
 * equivalence (isEquivalent). Lists of different length never match, and two empty lists always
 * match.
 */
package base;

import calc.Node;
import java.util.List;

/** Element-wise comparison of node lists. */
public class Equality {
    public static boolean listsEqual(List a, List b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++)
            if (!((Node) a.get(i)).isSameAs((Node) b.get(i))) return false;
        return true;
    }

    public static boolean listsEquivalent(List a, List b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++)
            if (!((Node) a.get(i)).isEquivalent((Node) b.get(i))) return false;
        return true;
    }
}
