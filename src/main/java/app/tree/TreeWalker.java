/*
 * Walks a Visitor tree depth-first and post-order without recursion, so each node is handled after
 * all of its descendants. walkAndRender applies the same TextParams to every node, and walkAndEmit
 * calls layout on each node with its parent BoxNode. Both keep an explicit stack of frames, each
 * holding a node and its child iterator. On meeting a child that has children, the current frame
 * is pushed back with its iterator part-way through, and the child's frame goes on top. The parent
 * therefore resumes after the child's subtree is finished.
 */
package app.tree;

import android.util.Pair;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import math.layout.BoxNode;
import math.layout.LayoutMetrics;
import math.layout.TextParams;
import math.layout.Visitor;

public abstract class TreeWalker {

    /**
     * Pairs a node with the iterator over its children. The iterator object itself is kept, so a
     * frame that is popped and pushed again resumes where it stopped.
     */
    private static class IteratorFrame extends Pair<Visitor, Iterator<Visitor>> {
        public IteratorFrame(Visitor node, Iterator<Visitor> iterator) { super(node, iterator); }
        public static IteratorFrame create(Visitor node, Iterator<Visitor> iterator) {
            return new IteratorFrame(node, iterator);
        }
    }

    public static void walkAndRender(Visitor root, TextParams params) {
        // perform a depth-first treewalk
        Stack<IteratorFrame> stack = new Stack<>();
        if (root instanceof Branch) {
            List<Visitor> children = ((Branch) root).getChildren();
            Iterator<Visitor> iter = children.iterator();
            stack.push(IteratorFrame.create(root, iter));
        next:
            while (!stack.isEmpty()) {
                IteratorFrame frame = stack.pop();
                while (frame.second.hasNext()) {
                    Visitor child = frame.second.next();
                    if (child instanceof Branch) {
                        List<Visitor> node_children = ((Branch) child).getChildren();
                        // A Branch with an empty child list is handled in place as a leaf, without
                        // a frame of its own.
                        if (node_children.size() > 0) {
                            stack.push(frame);
                            stack.push(IteratorFrame.create(child,node_children.iterator()));
                            // The parent frame must lie below the child's frame so that it is
                            // popped, and finished, later. Example: a root R with children A
                            // (holding x) and leaf b is handled in the order x, A, b, R.
                            continue next;
                        }
                    }
                    child.applyParams(params);
                }
                // This is reached only once the frame's iterator is exhausted. A root Branch with
                // no children gets here at once.
                frame.first.applyParams(params);
            }
        } else {
            root.applyParams(params);
        }
    }

    public static void walkAndEmit(Visitor root, LayoutMetrics api) {
        // perform a depth-first treewalk
        Stack<IteratorFrame> stack = new Stack<>();
        if (root instanceof Branch) {
            List<Visitor> children = ((Branch) root).getChildren();
            Iterator<Visitor> iter = children.iterator();
            stack.push(IteratorFrame.create(root, iter));
        next:
            while (!stack.isEmpty()) {
                IteratorFrame frame = stack.pop();
                while (frame.second.hasNext()) {
                    Visitor child = frame.second.next();
                    if (child instanceof Branch) {
                        List<Visitor> node_children = ((Branch) child).getChildren();
                        if (node_children.size() > 0) {
                            stack.push(frame);
                            stack.push(IteratorFrame.create(child,node_children.iterator()));
                            continue next;
                        }
                    }
                    // A leaf gets its frame's node as parent, so any node with children must be a
                    // BoxNode or this cast fails.
                    child.layout(api, (BoxNode) frame.first);
                }
                // Nodes with children get the node of the frame below as parent; the root gets null.
                frame.first.layout(api, stack.isEmpty() ? null : (BoxNode) stack.peek().first);
            }
        } else {
            // A root that is not a Branch is handled as a single leaf with no parent.
            root.layout(api, null);
        }
    }
}
