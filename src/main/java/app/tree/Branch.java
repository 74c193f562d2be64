/*
 * Marks a node that has children. TreeWalker descends into any Visitor implementing this and reads
 * the list as Visitor elements.
 */
package app.tree;

import java.util.List;

public interface Branch {
    @SuppressWarnings("rawtypes")
    List getChildren();
}
