/*
 * Turns a parsed math tree into operator nodes. build seeds a queue with the root, and
 * processQueue walks the tree breadth first, with processChildren deciding for each child which
 * operator form (prefix, infix or postfix) its position implies. Leaf StubAtom children are
 * replaced on the spot by OperatorAtom nodes, styled from the operator dictionary merged by the
 * subclass's resolveStyle with the stub's own attributes. Other children are queued for their own
 * pass, and the id map and node list are updated with each replacement. The parse helpers turn
 * attribute strings into keyword constants or lengths.
 */
package math.layout;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import math.layout.OperatorAtom.OperatorForm;
import style.BorderWidth;
import xa.Length;
import xa.MathSpace;

public abstract class MathTreeBuilder {
    /**
     * Shared by every builder, read only through nextId, and starts at 0.
     */
    private static int idCounter;

    protected OperatorDictionary styleResolver;
    /**
     * Maps element ids to nodes; buildNode swaps a stub's entry for the node that replaces it.
     */
    protected Map<String, BoxNode> nodesById = new HashMap<>();
    /**
     * Holds nodes in order; a built operator that has a span takes over its stub's slot.
     */
    protected List<BoxNode> nodeList = new ArrayList<BoxNode>();

    public MathTreeBuilder(OperatorDictionary styleResolver) {
        this.styleResolver = styleResolver;
    }

    /**
     * Attribute access passed to resolveStyle; both default methods treat null and an empty string
     * alike as absent.
     */
    interface AttributeLookup {
        String lookup(String name);
        default String lookupOrNull(String name) {
            String val = lookup(name);
            if(val == null || val.length() == 0)
                return null;
            return val;
        }
        default String lookupOrDefault(String name, String defval) {
            String val = lookup(name);
            if(val == null || val.length() == 0)
                return defval;
            return val;
        }
    }

    /**
     * Invisible operators get empty text, so nothing is drawn, and the style object passed in is
     * changed in place after the node is made.
     */
    OperatorAtom createNode(String op, OperatorForm form, LayoutAttributes style) {
        // Elide invisible operators and adjust their style
        if("\u2061".equals(op)) { // Function application
            OperatorAtom node = new OperatorAtom(style, "", form);
            style.breakType = LayoutAttributes.BreakType.NoBreak;
            // Function application also gets no break and a medium math space.
            style.thinSpace = new Length("mediummathspace");
            return node;
        } else if("\u2062".equals(op)) { // Invisible times
            OperatorAtom node = new OperatorAtom(style, "", form);
            style.breakType = LayoutAttributes.BreakType.NoBreak;
            return node;
        } else if("\u2063".equals(op)) { // Invisible separator
            return new OperatorAtom(style, "", form);
        }
        return new OperatorAtom(style, op, form);
    }

    /**
     * Looks up the dictionary style for the stub's text in the form its position implies, lets
     * resolveStyle apply the stub's attributes, then builds the node. The stub's id entry is
     * removed before the new node's entry is put, so when both share an id the map ends up
     * pointing at the new node.
     */
    private BoxNode buildNode(StubAtom stub, OperatorForm form) {
        String op = stub.getText();

        LayoutAttributes operStyle = styleResolver.lookup(op, form);
        BoxNode rcvr = createNode(op, form, resolveStyle(stub.getAttrs(), operStyle));

        if(stub.elementName != null)
            nodesById.remove(stub.elementName);
        if (rcvr.elementName != null)
            nodesById.put(rcvr.elementName, rcvr);
        // A stub with a span must be present in nodeList here, since indexOf returns -1 otherwise
        // and set then throws IndexOutOfBoundsException.
        if(rcvr.span != null)
            nodeList.set(nodeList.indexOf(stub), rcvr);
        return rcvr;
    }

    /**
     * Each pass can add more entries, so the loop runs until no container is left, visiting the
     * tree level by level.
     */
    private void processQueue(Queue<Pair<BoxNode, OperatorForm>> queue) {
        while (!queue.isEmpty()) {
            Pair<BoxNode, OperatorForm> entry = queue.poll();
            processChildren(entry.first, entry.second, queue);
        }
    }

    protected abstract LayoutAttributes resolveStyle(AttributeLookup attrs, LayoutAttributes style);

    /**
     * A stub is built and returned so the caller can store the result in its place; any other
     * child is queued with the form it should pass down and returned unchanged.
     */
    private BoxNode processChild(BoxNode child, OperatorForm form, Queue<Pair<BoxNode, OperatorForm>> queue) {
        if (child instanceof StubAtom) {
            return buildNode((StubAtom) child, form);
        }
        // Push non-leaf children onto the queue
        queue.add(Pair.create(child, form));
        return child;
    }

    /**
     * The type checks run top to bottom and only the first match is handled, so a subtype has to
     * be tested before its supertype; a parent of no listed type has no children visited.
     */
    private void processChildren(BoxNode parent, OperatorForm form, Queue<Pair<BoxNode, OperatorForm>> queue) {
        // Process horizontal content
        if (parent instanceof RowBox2) {
            // Only non-empty children are counted for form purposes. For [a, empty, b, c] the
            // count is 3, so a gets Prefix, b gets Infix and c gets Postfix, while i still counts
            // the empty slot so that set reaches b at index 2. A lone non-empty child keeps the
            // row's own form.
            List<BoxNode> children = ((RowBox2)parent).getChildren();
            int count = 0;
            for (BoxNode child : children) {
                if (!child.isEmpty()) ++count;
            }
            int i = 0;
            int n = 1;
            for (BoxNode child : children) {
                if (!child.isEmpty()) {
                    BoxNode rcvr;
                    if (n == 1 && count > 1) {
                        rcvr = processChild(child, OperatorForm.Prefix, queue);
                    } else if (n == count && count > 1) {
                        rcvr = processChild(child, OperatorForm.Postfix, queue);
                    } else if (count == 1) {
                        rcvr = processChild(child, form, queue);
                    } else {
                        rcvr = processChild(child, OperatorForm.Infix, queue);
                    }
                    // Writes the built operator back into the row in place of its stub.
                    if (rcvr != child) children.set(i, rcvr);
                    ++n;
                }
                ++i;
            }
        } else if(parent instanceof SubSupAtom){
            SubSupAtom node = (SubSupAtom) parent;
            node.setBase(processChild(node.getBase(), form, queue));
            // Bases inherit the surrounding form, while the scripts in these branches get Postfix.
            node.setScript(processChild(node.getScript(), OperatorForm.Postfix, queue));
        } else if(parent instanceof SubSupBox){
            SubSupBox node = (SubSupBox) parent;
            node.setBase(processChild(node.getBase(), form, queue));
            node.setSubscript(processChild(node.getSubscript(), OperatorForm.Postfix, queue));
            node.setSuperscript(processChild(node.getSuperscript(), OperatorForm.Postfix, queue));
        } else if(parent instanceof SupBox){
            SupBox node = (SupBox) parent;
            node.setBase(processChild(node.getBase(), form, queue));
            node.setSuperscript(processChild(node.getSuperscript(), OperatorForm.Postfix, queue));
        } else if(parent instanceof UnderOverNode) {
            UnderOverNode node = (UnderOverNode) parent;
            node.setBase(processChild(node.getBase(), form, queue));
            node.setUnderscript(processChild(node.getUnderscript(), OperatorForm.Postfix, queue));
            node.setOverscript(processChild(node.getOverscript(), OperatorForm.Postfix, queue));
        } else if(parent instanceof OverAtom) {
            OverAtom over = (OverAtom) parent;
            over.setBase(processChild(over.getBase(), form, queue));
            over.setOverscript(processChild(over.getOverscript(), OperatorForm.Postfix, queue));
        } else if(parent instanceof UnderNode) {
            UnderNode under = (UnderNode) parent;
            under.setBase(processChild(under.getBase(), form, queue));
            under.setUnder(processChild(under.getUnder(), OperatorForm.Postfix, queue));
        } else if(parent instanceof FractionNode){
            FractionNode frac = (FractionNode) parent;
            // Fraction and root parts get Infix whatever form the parent had.
            frac.setDenominator(processChild(frac.getDenominator(), OperatorForm.Infix, queue));
            frac.setNumerator(processChild(frac.getNumerator(), OperatorForm.Infix, queue));
        } else if(parent instanceof RootBox){
            RootBox root = (RootBox) parent;
            root.setBase(processChild(root.getBase(), OperatorForm.Infix, queue));
            root.setIndex(processChild(root.getIndex(), OperatorForm.Infix, queue));
        } else if(parent instanceof SqrtBox){
            SqrtBox root = (SqrtBox) parent;
            root.setBase(processChild(root.getBase(), OperatorForm.Infix, queue));
        } else if(parent instanceof Enclose){
            Enclose enc = (Enclose) parent;
            enc.setElement(processChild(enc.getElement(), form, queue));
        } else if(parent instanceof PhantomAtom) {
            PhantomAtom ph = (PhantomAtom) parent;
            ph.setEnclosed(processChild(ph.getEnclosed(), form, queue));
        } else if(parent instanceof Table){
            Table table = (Table) parent;
            // Table rows, cells, stack contents and group rows are each handed to processChild
            // with Infix form.
            for (RowBox row : table.getRows()) {
                processChild(row, OperatorForm.Infix, queue);
            }
        } else if(parent instanceof RowBox) {
            RowBox block = (RowBox) parent;
            for (DataBox cell : block.getCells()) {
                processChild(cell, OperatorForm.Infix, queue);
            }
        } else if(parent instanceof DataBox) {
            DataBox cell = (DataBox) parent;
            processChild(cell.getContent(), OperatorForm.Infix, queue);
        } else if(parent instanceof StackBox){
            StackBox stack = (StackBox) parent;
            processChild(stack.getStack(), OperatorForm.Infix, queue);
        } else if(parent instanceof RowGroup){
            RowGroup group = (RowGroup) parent;
            for (LayoutContainer row : group.getRows()) {
                processChild(row, OperatorForm.Infix, queue);
            }
        } else if(parent instanceof RowNode) {
            RowNode row = (RowNode) parent;
            List<StrikeBox> list = row.getColumns();
            // Column content gets Prefix in the first column, Postfix in the last and Infix in
            // between. A one-column row takes Prefix because i == 0 is tested first, and columns
            // with null content are skipped.
            for (int i = 0; i < list.size(); i++) {
                StrikeBox phased = list.get(i);
                BoxNode content = phased.getElement();
                if (content != null) {
                    OperatorForm sform;
                    if (i == 0) sform = OperatorForm.Prefix;
                    else if (i == list.size() - 1) sform = OperatorForm.Postfix;
                    else sform = OperatorForm.Infix;
                    phased.setElement(processChild(content, sform, queue));
                }
            }
        } else if(parent instanceof CarriesBox) {
            CarriesBox carries = (CarriesBox) parent;
            for (CarryBox carry : carries.getColumns()) {
                StrikeBox content = carry.getContent();
                if (content != null)
                    processChild(content, OperatorForm.Infix, queue);
            }
        } else if(parent instanceof StyleAtom){
            StyleAtom style = (StyleAtom) parent;
            style.setEnclosed(processChild(style.getEnclosed(), form, queue));
        }
    }

    /**
     * Upper-cases the first character and the one after each hyphen, dropping that hyphen, so
     * font-weight becomes FontWeight. A second hyphen in a row is itself the character
     * upper-cased, so a--b gives A-B, and an empty string gives an empty result.
     */
    String toCamelCase(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        boolean up = true;
        for(int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if(up) {
                sb.append(Character.toUpperCase(ch));
                up = false;
            } else if(ch == '-') {
                up = true;
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Post-increment, so the first id is "0", then "1", and so on across all builders.
     */
    static String nextId() {
        return Integer.toString(idCounter++);
    }

    /**
     * Queues the root with Infix form, and the whole tree has been processed by the time this
     * returns.
     */
    void build(RowBox2 root) {
        Queue<Pair<BoxNode, OperatorForm>> queue = new LinkedList<Pair<BoxNode, OperatorForm>>();
        queue.add(Pair.create((BoxNode) root, OperatorForm.Infix));
        processQueue(queue);
    }

    /**
     * Keywords map to shared constants; any other text, null included, is handed to the Length
     * constructor.
     */
    MathSpace parseSpacing(String val) {
        if("loose".equals(val))
            return MathSpace.LOOSE;
        if("medium".equals(val))
            return MathSpace.MEDIUM;
        if("tight".equals(val))
            return MathSpace.TIGHT;
        return new MathSpace(new Length(val));
    }

    /**
     * Null returns null quietly, while an unknown value is logged as a warning and also returns
     * null, so callers cannot tell the two cases apart from the result.
     */
    protected OperatorForm parseForm(String form) {
        if(form == null)
            return null;

        if("prefix".equals(form)) {
            return OperatorForm.Prefix;
        }
        if("infix".equals(form)) {
            return OperatorForm.Infix;
        }
        if("postfix".equals(form)) {
            return OperatorForm.Postfix;
        }

        Log.w("MathParser", "Unexpected form: " + form);
        return null;
    }

    /**
     * Returns the list itself, so callers see any later replacements made by buildNode.
     */
    public List<BoxNode> getNodeList() {
        return nodeList;
    }

    /**
     * Unknown or null values fall back to Auto, the same result as "auto".
     */
    LayoutAttributes.BreakType parseLineBreak(String val) {
        if("auto".equals(val)) {
            return LayoutAttributes.BreakType.Auto;
        }
        if("newline".equals(val)) {
            return LayoutAttributes.BreakType.NewLine;
        }
        if("nobreak".equals(val)) {
            return LayoutAttributes.BreakType.NoBreak;
        }
        if("goodbreak".equals(val)) {
            return LayoutAttributes.BreakType.GoodBreak;
        }
        if("badbreak".equals(val)) {
            return LayoutAttributes.BreakType.BadBreak;
        }
        return LayoutAttributes.BreakType.Auto;
    }

    /**
     * Anything not matched, null included, falls back to Before.
     */
    LayoutAttributes.LineBreakStyle parseBreakPosition(String val) {
        if("before".equals(val)) {
            return LayoutAttributes.LineBreakStyle.Before;
        }
        if("after".equals(val)) {
            return LayoutAttributes.LineBreakStyle.After;
        }
        if("duplicate".equals(val)) {
            return LayoutAttributes.LineBreakStyle.Duplicate;
        }
        if("infixlinebreakstyle".equals(val)) {
            return LayoutAttributes.LineBreakStyle.InfixLineBreakStyle;
        }
        return LayoutAttributes.LineBreakStyle.Before;
    }

    /**
     * thin, medium and thick map to constants, and any other text is parsed as a length.
     */
    BorderWidth parseThickness(String val) {
        if("thin".equals(val))
            return BorderWidth.THIN;
        if("medium".equals(val))
            return BorderWidth.MEDIUM;
        if("thick".equals(val))
            return BorderWidth.THICK;
        return new BorderWidth(new Length(val));
    }

    /**
     * small, normal and big map to constants, and any other text becomes a size from a parsed
     * length.
     */
    StyledNode.SizeSpec parseFontSize(String val) {
        if("small".equals(val))
            return StyledNode.SizeSpec.SMALL;
        if("normal".equals(val))
            return StyledNode.SizeSpec.NORMAL;
        if("big".equals(val))
            return StyledNode.SizeSpec.BIG;
        return new StyledNode.SizeSpec(new Length(val));
    }
}
