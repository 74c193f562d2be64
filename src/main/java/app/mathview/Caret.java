package app.mathview;

import java.util.List;

import app.core.DialogHost;
import app.eval.EvalState;
import calc.Node;
import math.layout.RowBox2;

/**
 * One line of the worksheet: its text and selection, the evaluation states it reads and leaves,
 * its result and the box laid out for it.
 */
public class Caret {
    private String text;
    private int start;
    private int end;
    private float x;
    private float width;
    private float height;
    private EvalState inputState;
    private EvalState outputState;
    private Node node;
    private Node result;
    private Object meta;
    private DialogHost error;
    private boolean done;
    private boolean changed = true;
    private boolean warned;
    private boolean needsLayout = true;
    private RowBox2 box;
    private List nodes;

    public Caret(String text) {
        this.text = text;
        this.start = this.end = text.length();
    }

    public String getText() {
        return text;
    }

    /** A new text must be parsed again from this line on. */
    public void setText(String text) {
        this.text = text;
        this.changed = true;
        this.needsLayout = true;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /** The line's sideways offset. */
    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    /** True once parsed and not yet computed: the line keeps its last size meanwhile. */
    public boolean hasFixedSize() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /** An empty line offers to be deleted. */
    public boolean isEmptyAllowed() {
        return true;
    }

    public EvalState getInputState() {
        return inputState;
    }

    public void setInputState(EvalState inputState) {
        this.inputState = inputState;
    }

    public EvalState getOutputState() {
        return outputState;
    }

    public void setOutputState(EvalState outputState) {
        this.outputState = outputState;
    }

    public void setNode(Node node) {
        this.node = node;
        this.needsLayout = true;
    }

    public void setResult(Node result) {
        this.result = result;
        this.needsLayout = true;
    }

    /** The node drawn for the line: its result. */
    public Node getNode() {
        return result;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
    }

    /** What the renderer is given with the node: the parser's count. */
    public Object getOptions() {
        return meta;
    }

    public void setError(DialogHost error) {
        this.error = error;
    }

    /** The line's error, shown by an icon beside it. */
    public DialogHost getError() {
        return error;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /** A changed line: parsing restarts here. */
    public boolean isParseBoundary() {
        return changed;
    }

    public void setWarned(boolean warned) {
        this.warned = warned;
    }

    /** The parser warned about the line, so the lines before it are evaluated into its state first. */
    public boolean isBatched() {
        return warned;
    }

    public boolean needsLayout() {
        return needsLayout;
    }

    public void setNeedsLayout(boolean needsLayout) {
        this.needsLayout = needsLayout;
    }

    public RowBox2 getBox() {
        return box;
    }

    public void setBox(RowBox2 box) {
        this.box = box;
    }

    public List getNodes() {
        return nodes;
    }

    public void setNodes(List nodes) {
        this.nodes = nodes;
    }

    @Override
    public String toString() {
        return text;
    }
}
