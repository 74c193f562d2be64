/*
 * Evaluates a list of Caret items in order, passing each item's output EvalState on as the next
 * item's input so later expressions see earlier ones. Each pass reuses the leading items whose
 * chain still holds and redoes everything from the first break. parse() redoes every remaining
 * item with a display-only result. compute() handles at most a given number of items per call and
 * returns true while items remain, so the caller can publish partial results and call again. Both
 * stop as soon as the given state reports cancellation.
 */
package app.mathview;

import android.content.Context;
import android.util.Log;

import app.config.DisplaySettings;
import app.core.AppState;
import app.core.DialogHost;
import app.core.LicenseState;
import app.core.Logger;
import app.eval.EvalState;
import parser.ExpressionParser;
import app.render.DefaultRenderer;
import app.render.Renderer;
import calc.Node;
import math.engine.ExpressionEvaluator;
import us.evveno.android.lib.LibraryManager;

import java.util.List;

public class MathLoader extends BaseLoader {
    private final DisplaySettings settings;
    private final ExpressionEvaluator evaluator;
    private final LibraryManager engine;

    /**
     * The unit library is loaded only when units are shown; otherwise engine is null and
     * createState falls back to a plain EvalState.
     */
    public MathLoader(DisplaySettings settings, Context context) {
        this.settings = settings;
        this.evaluator = new ExpressionEvaluator(settings);
        if (settings.isShowUnits()) {
            this.engine = LibraryManager.getInstance(context);
        } else {
            this.engine = null;
        }
    }

    /**
     * count is how many items may finish in this call. It drops for each successful or blank item,
     * but not for a failed one or one cut off by cancellation. Returns true only when it stopped
     * on the count with items left, and false when it ran to the end or was cancelled.
     */
    private boolean computeItems(List items, EvalState state, int count) {
        int todo = items.size();
        EvalState nextState = state;
        int start;
        // Index of the last error-free batched item in the reused prefix, or -1. Batched items
        // re-evaluate the texts of the items after it.
        int offset = -1;
        // skip the leading items whose states are still chained
        for (start = 0; start < todo; start++) {
            Caret item = (Caret) items.get(start);
            // Reuse stops at the first fixed-size item or the first item whose input state is not
            // the previous item's output; that item and all later ones are recomputed.
            if (item.hasFixedSize() || (start > 0 && nextState != item.getInputState())) {
                break;
            }
            // the items up to a batched one are already in its state
            if (item.isBatched() && item.getError() == null) {
                offset = start;
            }
            nextState = item.getOutputState();
        }
        // Binds the end of the reused chain to this run's state; when nothing is reused, nextState
        // is the given state itself.
        nextState.bind(state);
        Logger.debug("MathLoader", "compute first=" + start);
        boolean changed = false;
        while (start < todo) {
            Caret item = (Caret) items.get(start);
            String expression = item.getText();
            if (expression != null && expression.trim().length() > 0) {
                try {
                    // Each item works in a child of the previous state, so its definitions reach
                    // later items only through the chain.
                    EvalState childState = nextState.child();
                    ExpressionParser parser = new ExpressionParser(childState, this.settings);
                    Node expr = this.evaluator.parseString(expression, parser);
                    item.setInputState(nextState);
                    item.setOutputState(childState);
                    item.setNode(expr);
                    item.setMeta(parser.getCount());
                    if (this.settings.isGroupDigits()) {
                        expr = this.evaluator.evaluateTree(expr, parser, childState);
                    } else if (item.isBatched()) {
                        // For example, with offset 1 and start 4, the texts of items 2 and 3 are
                        // evaluated into the child state first, and offset then becomes 4.
                        for (int i = offset + 1; i < start; i++) {
                            this.evaluator.evaluateString(((Caret) items.get(i)).getText(), childState);
                        }
                        expr = this.evaluator.evaluateTree(expr, parser, childState);
                        offset = start;
                    } else {
                        expr = this.evaluator.wrapDisplay(expr, parser.getDisplayMode());
                    }
                    // On cancellation nothing is stored and nextState does not advance; the check
                    // after the increment then returns false.
                    if (!state.isCancelled()) {
                        item.setResult(parser.finish(expr));
                        item.setError(null);
                        item.setDone(false);
                        count--;
                        nextState = childState;
                    }
                } catch (RuntimeException e) {
                    Log.e("MathLoader", e.getMessage(), e);
                    DialogHost error = new DialogHost(items + "\nidx=" + start, e);
                    item.setInputState(nextState);
                    item.setOutputState(nextState);
                    item.setResult(null);
                    item.setError(error);
                    item.setDone(false);
                }
            } else {
                item.setInputState(nextState);
                item.setOutputState(nextState);
                item.setResult(null);
                item.setError(null);
                item.setDone(false);
                count--;
            }
            start++;
            if (state.isCancelled()) {
                return false;
            }
            if (count <= 0) {
                break;
            }
        }
        // For example, with 5 items, 2 reused and count 1, only item 2 is computed, start becomes
        // 3 < 5, and the result is true.
        if (start < todo) {
            changed = true;
        }
        return changed;
    }

    @Override
    public boolean compute(List items, EvalState state, int maxCount) {
        return computeItems(items, state, maxCount);
    }

    @Override
    public EvalState createState() {
        int size = AppState.base + 2;
        return (LicenseState.scaleByLicense(size) != size * 2 || this.engine == null) ? new EvalState() : new EvalState(this.engine.getLibrary());
    }

    @Override
    public Renderer createRenderer() {
        return new DefaultRenderer(this.settings);
    }

    @Override
    public EvalState evaluateItem(Caret item, EvalState outerState) {
        String expression = item.getText();
        EvalState state = outerState.child();
        if (expression != null && expression.trim().length() > 0) {
            try {
                ExpressionParser parser = new ExpressionParser(state, this.settings);
                Node expr = this.evaluator.parseString(expression, parser);
                item.setInputState(outerState);
                item.setOutputState(state);
                item.setNode(expr);
                item.setMeta(parser.getCount());
                item.setResult(parser.finish(this.evaluator.wrapDisplay(expr, parser.getDisplayMode())));
                item.setError(null);
                item.setChanged(false);
                item.setWarned(parser.hasWarnings());
                item.setDone(true);
                return state;
            } catch (RuntimeException e) {
                Log.e("MathLoader", e.getMessage(), e);
                DialogHost error = new DialogHost(expression, e);
                item.setInputState(outerState);
                item.setOutputState(state);
                item.setMeta(null);
                item.setResult(null);
                item.setError(error);
                item.setChanged(false);
                item.setWarned(false);
                item.setDone(false);
                return state;
            }
        }
        item.setInputState(outerState);
        item.setOutputState(state);
        item.setMeta(null);
        item.setResult(null);
        item.setError(null);
        item.setChanged(false);
        item.setWarned(false);
        item.setDone(true);
        return state;
    }

    @Override
    public boolean parse(List items, EvalState state) {
        int todo = items.size();
        EvalState nextState = state;
        int start;
        // skip the leading items whose states are still chained
        for (start = 0; start < todo; start++) {
            Caret item = (Caret) items.get(start);
            if (item.isParseBoundary() || (start > 0 && nextState != item.getInputState())) {
                break;
            }
            nextState = item.getOutputState();
        }
        nextState.bind(state);
        Logger.debug("MathLoader", "parse first=" + start);
        for (; start < todo; start++) {
            nextState = evaluateItem((Caret) items.get(start), nextState);
            if (state.isCancelled()) {
                return false;
            }
        }
        return true;
    }
}
