/*
 * Builds a box tree from a stream of element events. notifyStart must come first: it clears the
 * inherited maps and pushes the bottom "mrow" frame. Each open element pushes a Frame; its close
 * builds the container from the frame's children and adds it to the frame below, while tokens are
 * added straight to the innermost frame. getBox wraps the bottom frame's children in a root row
 * once, attaches the id map and runs build. build calls back into resolveStyle for each operator
 * stub, through the Lookup that token attached to it.
 */
package math.layout;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import editing.ElementInfo;
import editing.IndexRange;
import math.layout.OperatorAtom.OperatorForm;
import xa.Length;

/**
 * Builds the box tree of one formula from render events: an element with null text opens a
 * container, "/" + name closes it, any other element is a token. Operators wait as stubs until
 * getBox knows their position in their row.
 */
public class RenderSession extends MathTreeBuilder {

    /** An open container and the boxes made inside it so far. */
    private static class Frame {
        /**
         * The name and params are read only when the element closes; the children keep the order
         * of the events.
         */
        final String name;
        final Map params;
        final List<BoxNode> children = new ArrayList<>();

        Frame(String name, Map params) {
            this.name = name;
            this.params = params;
        }
    }

    /** The attributes of an operator element, kept for resolveStyle. */
    private static class Lookup implements AttributeLookup {
        final Map params;
        final Attributes attrs;

        Lookup(Map params, Attributes attrs) {
            this.params = params;
            this.attrs = attrs;
        }

        @Override
        public String lookup(String name) {
            // Without params every lookup gives null; values are returned through toString.
            Object v = params == null ? null : params.get(name);
            return v == null ? null : v.toString();
        }
    }

    /**
     * The bottom entry is the root frame and the top entry is the innermost open element.
     */
    private final ArrayDeque<Frame> frames = new ArrayDeque<>();
    /**
     * Caches getBox's result until the next notifyStart.
     */
    private RowBox2 root;
    /**
     * Counts every box added, tokens and containers alike, but not the root row.
     */
    private int count;

    public RenderSession(OperatorDictionary config, Object options) {
        super(config);
    }

    public void notifyStart() {
        // Resetting everything here lets one session render several formulas in turn.
        frames.clear();
        frames.push(new Frame("mrow", null));
        nodesById.clear();
        nodeList.clear();
        root = null;
        count = 0;
    }

    public void notifyEvent(String name, Map params, String text) {
        if (name.startsWith("/")) {
            // Open and close events must balance; a close without an open container would pop the
            // root frame.
            Frame f = frames.pop();
            add(container(f.name, f.params, f.children));
        } else if (text == null) {
            frames.push(new Frame(name, params));
        } else {
            add(token(name, params, text));
        }
    }

    /** The root row, with its operators resolved; LineLayout finds the named boxes in its map. */
    public RowBox2 getBox() {
        // Built on the first call; later calls return the same root.
        if (root == null) {
            root = new RowBox2(new RowAtom());
            // push adds at the front, so getLast is the first frame pushed, the root frame from
            // notifyStart.
            root.setChildren(frames.getLast().children);
            root.attributes = nodesById;
            build(root);
        }
        return root;
    }

    public int getNodeCount() {
        return count;
    }

    public List getNodes() {
        return nodeList;
    }

    private void add(BoxNode box) {
        // A box whose elementName is repeated replaces the earlier one in the map; boxes with a
        // span are also listed in order.
        count++;
        if (box.elementName != null) {
            nodesById.put(box.elementName, box);
        }
        if (box.span != null) {
            nodeList.add(box);
        }
        // The box goes to the innermost open frame.
        frames.peek().children.add(box);
    }

    /** Fills id, span, info and colour; a box with a span or info gets an id. */
    private static <A extends Attributes> A attrs(A a, Map p) {
        // The span is stored in font and the info in fontFamily; a box that has either gets a
        // fresh id from nextId in text.
        if (p != null) {
            a.font = (IndexRange) p.get("span");
            a.fontFamily = (ElementInfo) p.get("info");
            if (a.font != null || a.fontFamily != null) {
                a.text = nextId();
            }
        }
        return a;
    }

    private StyledNode styled(Map p) {
        StyledNode s = attrs(new StyledNode(), p);
        Object v = p == null ? null : p.get("mathvariant");
        if (v != null) {
            // The mathvariant value is converted by toCamelCase and looked up in FontStyle; a
            // value with no matching constant makes valueOf throw.
            s.style = StyledNode.FontStyle.valueOf(toCamelCase(v.toString()));
        }
        return s;
    }

    private BoxNode token(String name, Map p, String text) {
        switch (name) {
            case "mi":
                IdentifierNode mi = new IdentifierNode(styled(p));
                mi.setText(text);
                return mi;
            case "mn":
                NumberAtom mn = new NumberAtom(styled(p));
                mn.setText(text);
                return mn;
            case "mo":
                Attributes a = attrs(new Attributes(), p);
                // An operator stays a stub carrying its element attributes; its form and
                // dictionary entry are resolved later in build.
                return new StubAtom(a, text, new Lookup(p, a));
            default:
                // Any other token name, mtext included, becomes a text node.
                TextNode mtext = new TextNode(styled(p));
                mtext.setText(text);
                return mtext;
        }
    }

    private static RowBox2 row(List<BoxNode> children) {
        // A lone child that is already a row is used as it is, so rows are not nested.
        if (children.size() == 1 && children.get(0) instanceof RowBox2) {
            return (RowBox2) children.get(0);
        }
        RowBox2 row = new RowBox2(new RowAtom());
        row.setChildren(children);
        return row;
    }

    private OperatorAtom fence(String text, OperatorForm form) {
        // The atom takes its dictionary entry for the text and form.
        return createNode(text, form, styleResolver.lookup(text, form));
    }

    private BoxNode container(String name, Map p, List<BoxNode> c) {
        switch (name) {
            case "mfenced": {
                // Missing open or close attributes default to "(" and ")"; separators are passed
                // on as given, possibly null.
                String open = p == null ? null : (String) p.get("open"), close = p == null ? null : (String) p.get("close");
                return new SeparatedRow(attrs(new RowAtom(), p), c, fence(open == null ? "(" : open, OperatorForm.Prefix),
                        fence(close == null ? ")" : close, OperatorForm.Postfix), p == null ? null : (String) p.get("separators"), styleResolver);
            }
            case "mfrac": {
                FractionOptions o = attrs(new FractionOptions(), p);
                // Children are taken by position here and below: the numerator first, then the
                // denominator. A container with too few children throws IndexOutOfBoundsException.
                if (p != null && p.get("linethickness") != null) {
                    o.lineStyle = parseThickness((String) p.get("linethickness"));
                }
                FractionNode f = new FractionNode(o);
                f.setNumerator(c.get(0));
                f.setDenominator(c.get(1));
                return f;
            }
            case "msqrt": {
                SqrtBox s = new SqrtBox(attrs(new Attributes(), p));
                // Any number of children becomes the single base row.
                s.setBase(row(c));
                return s;
            }
            case "mroot": {
                RootBox r = new RootBox(attrs(new Attributes(), p));
                // For a root the base comes first, then the index.
                r.setBase(c.get(0));
                r.setIndex(c.get(1));
                return r;
            }
            case "msup": {
                SupBox s = new SupBox(attrs(new SupAtom(), p));
                s.setBase(c.get(0));
                s.setSuperscript(c.get(1));
                return s;
            }
            case "msub": {
                SubSupAtom s = new SubSupAtom(attrs(new ColorAttrs(), p));
                s.setBase(c.get(0));
                s.setScript(c.get(1));
                return s;
            }
            case "msubsup": {
                SubSupBox s = new SubSupBox(attrs(new SubSupAtom2(), p));
                s.setBase(c.get(0));
                s.setSubscript(c.get(1));
                s.setSuperscript(c.get(2));
                return s;
            }
            case "munder": {
                UnderNode u = new UnderNode(attrs(new AlignedElement(), p));
                u.setBase(c.get(0));
                u.setUnder(c.get(1));
                return u;
            }
            case "mover": {
                OverAtom o = new OverAtom(attrs(new AlignAttrs(), p));
                o.setBase(c.get(0));
                o.setOverscript(c.get(1));
                return o;
            }
            case "munderover": {
                UnderOverNode u = new UnderOverNode(attrs(new UnderOverElement(), p));
                u.setBase(c.get(0));
                u.setUnderscript(c.get(1));
                u.setOverscript(c.get(2));
                return u;
            }
            case "mtable": {
                Table t = new Table(attrs(new TableAttributes(), p));
                // A table's children are its rows and a row's children are its cells; each cell's
                // content is a single row.
                t.setRows(c);
                return t;
            }
            case "mtr": {
                RowBox r = new RowBox(attrs(new CellAttributes2(), p));
                r.setCells(c);
                return r;
            }
            case "mtd": {
                DataBox d = new DataBox(attrs(new CellAttributes(), p));
                d.setContent(row(c));
                return d;
            }
            case "merror": {
                ErrorBox e = new ErrorBox(attrs(new Attributes(), p));
                e.setEnclosed(row(c));
                return e;
            }
            default: {
                // mrow and every other name not listed above become a plain row with their
                // attributes.
                RowBox2 r = new RowBox2(attrs(new RowAtom(), p));
                r.setChildren(c);
                return r;
            }
        }
    }

    /** The operator's dictionary entry with the element's own attributes and span applied. */
    @Override
    protected LayoutAttributes resolveStyle(AttributeLookup attrs, LayoutAttributes style) {
        // The cast works only because every operator stub gets a Lookup from token. The id, span
        // and info are copied first.
        Attributes a = ((Lookup) attrs).attrs;
        style.text = a.text;
        style.font = a.font;
        style.fontFamily = a.fontFamily;
        String v;
        // Each attribute present overrides the field it is mapped to here; absent attributes keep
        // the dictionary's value.
        if ((v = attrs.lookupOrNull("fence")) != null) style.stretchy = Boolean.parseBoolean(v);
        if ((v = attrs.lookupOrNull("separator")) != null) style.largeOp = Boolean.parseBoolean(v);
        if ((v = attrs.lookupOrNull("lspace")) != null) style.thinSpace = new Length(v);
        if ((v = attrs.lookupOrNull("rspace")) != null) style.thickSpace = new Length(v);
        if ((v = attrs.lookupOrNull("stretchy")) != null) style.linebreakAllowed = Boolean.parseBoolean(v);
        if ((v = attrs.lookupOrNull("symmetric")) != null) style.separator = Boolean.parseBoolean(v);
        if ((v = attrs.lookupOrNull("largeop")) != null) style.scriptLevel = Boolean.parseBoolean(v);
        if ((v = attrs.lookupOrNull("movablelimits")) != null) style.mathVariant = Boolean.parseBoolean(v);
        if ((v = attrs.lookupOrNull("accent")) != null) style.displayStyle = Boolean.parseBoolean(v);
        if ((v = attrs.lookupOrNull("linebreak")) != null) style.breakType = parseLineBreak(v);
        if ((v = attrs.lookupOrNull("linebreakstyle")) != null) style.lineBreakStyle = parseBreakPosition(v);
        if ((v = attrs.lookupOrNull("mathvariant")) != null) style.style = StyledNode.FontStyle.valueOf(toCamelCase(v));
        return style;
    }
}
