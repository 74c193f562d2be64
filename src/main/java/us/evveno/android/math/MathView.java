/*
 * Renders a list of laid-out math lines on a grid background and turns touches into editing and
 * navigation. Taps focus a line, place the caret or open a small copy popup; one-finger drags
 * scroll the list vertically, slide one line sideways or, after a sideways start, reorder it; two
 * fingers change the zoom. The list is a MathBlockLayout of LineLayout items built by setDocument,
 * and every hit test and draw converts between screen pixels and document units through padding,
 * zoom and offsetY. A GestureDetector with TapListener sees each event before onTouchEvent, which
 * handles scrolling, dragging, pinching and the caret and selection handles kept by
 * HandleController. Changes are reported through MathViewListener, and setDocument reads the style
 * loaded by the constructor and only positions the list once the view has a width.
 */
package us.evveno.android.math;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.OverScroller;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.EdgeEffectCompat;

import app.core.AppState;
import app.core.DialogHost;
import app.core.DisplayUtil;
import app.core.LicenseState;
import app.core.Logger;
import app.core.PrimaryFallbackPreferences;
import app.core.StyleAttributes;
import ui.ErrorDialogFragment;
import app.mathview.Caret;
import app.mathview.LineLayout;
import app.mathview.MathBlockLayout;
import app.mathview.MathStyle;
import app.mathview.MathViewDismissListener;
import app.mathview.MathViewMenuListener;
import app.mathview.SavedState;
import us.evveno.android.frac.edu.R;
import app.color.ArgbColor;
import app.tree.TreeWalker;
import math.layout.BoxNode;
import math.layout.LayoutMetrics;
import math.layout.OperatorAtom;
import math.layout.RowBox2;
import math.layout.SeparatedRow;
import math.layout.TextParams;

import java.util.List;
import java.util.Objects;

/**
 * Two coordinate spaces meet here: screen pixels inside the view and document units, related by
 * padding, zoom and offsetY. The four conversion helpers spell that relation out, and the drags,
 * hit tests and handle drawing go through them.
 */
public class MathView extends View {

    private static final String TAG = "MathView";

    /**
     * Callbacks fired as the user works on the list; every call site checks for a null listener
     * first, so leaving it unset only silences the notifications.
     */
    public interface MathViewListener {

        /**
         * Fired at the end of setDocument, after the new list has been laid out, selected and
         * stored.
         */
        public void onDocumentChanged();

        /**
         * Fired by a single tap in the trailing band right of a line when that line has no error
         * dialog and shows its end icon; the view removes nothing itself.
         */
        public void onItemDeleteRequested(int index);

        /**
         * Fired when the finger lifts after a vertical reorder, once the dragged line has been
         * snapped under its upper neighbour, or to the top when it is first.
         */
        public void onHandleMoved(int index);

        /**
         * Fired when a tap moves focus to another line and after every swap during a reorder; each
         * call here passes true as the second argument.
         */
        public void onItemFocused(int index, boolean byHandle);

        /**
         * Fired once per single-step swap while reordering, so moving a line three places down
         * gives three calls whose indices differ by one.
         */
        public void onItemMoved(int fromIndex, int toIndex);

        /**
         * Fired when a selection handle is released: the first pair is the old range, the second
         * pair replaces its start (start handle) or its end (end handle) with the index the drag
         * settled on.
         */
        public void onSelectionRangeChanged(int fromStart, int fromEnd, int toStart, int toEnd);

        /**
         * Fired after the caret is placed or a line gains focus; start and end are the values
         * given to or read from the line, including any flag bits placeCursor has set on them.
         */
        public void onTokenSelected(String tokenName, int start, int end);
    }

    /**
     * Padding around the content in density-independent units; the constructor converts it to
     * pixels once.
     */
    static final int ITEM_PADDING = 12;

    /**
     * Receiver of the MathViewListener callbacks; may be null.
     */
    private MathViewListener listener;
    /**
     * Popup holding a toolbar with one copy action, shown at a tapped stretchy node that has an
     * info name.
     */
    private final PopupWindow menuPopup;
    /**
     * The laid-out list; null until setDocument runs, and most methods return early or fall back
     * to the view's own sizes while it is null.
     */
    private MathBlockLayout document;
    /**
     * Current colours, sizes and drawables; replaced through applyStyle, which also re-tints the
     * handles and the grid paint.
     */
    private MathStyle style;
    /**
     * Scale from document units to pixels; pinching keeps it between 0.5 and 2, a double tap
     * returns it to 1, and loadSettings may restore any stored value.
     */
    private float zoom = 1f;

    /**
     * Obtained lazily on the first touch event and recycled on up or cancel, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;
    /**
     * Stroke for the grid lines; its colour follows the style's grid colour.
     */
    private final Paint gridPaint;

    /**
     * When set, the document loses its background and drawDocument skips clipping to the
     * background padding.
     */
    private boolean readOnly;

    /**
     * Detects downs, taps and double taps before onTouchEvent runs its own move logic.
     */
    private final GestureDetector gestureDetector;
    /**
     * Drives vertical motion of the list, both flings and animated repositioning; its Y value is
     * offsetY times zoom, in pixels.
     */
    private final OverScroller scroller;
    /**
     * Drives the horizontal fling of the single line at flingIndex; its X value is that line's
     * offsetX times zoom.
     */
    private final OverScroller flingScroller;
    /**
     * Velocity limits, slop and overfling distance come from ViewConfiguration, already scaled to
     * pixels for this display.
     */
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final int touchSlop;
    private final int overflingDistance;

    /**
     * Glows shown when a drag or fling goes past the top or bottom scroll limit.
     */
    private final EdgeEffect topEdgeEffect;
    private final EdgeEffect bottomEdgeEffect;
    /**
     * Set once an edge has been pulled or has absorbed a fling, so computeScroll calls onAbsorb at
     * most once per edge until releaseEdgeEffects clears it.
     */
    private boolean topEdgeActive;
    private boolean bottomEdgeActive;

    /**
     * Height and offset of a panel covering the bottom of the view, supplied by setBottomHeight
     * and subtracted from the usable height.
     */
    private int bottomPanelOffset;
    private int bottomPanelHeight;

    /**
     * View width and height minus the padding on both sides, in pixels.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Height left for the list above the bottom panel; scroll limits and repositioning measure
     * against it.
     */
    private int availableHeight;

    /**
     * Kept equal to the document's selected index by setFocusedItem, setDocument, focusing taps
     * and reorders.
     */
    private int focusedIndex; // index of the focused item
    /**
     * Set in onDown from the hit test, -1 when no line was hit; reorderItem moves it along with
     * the dragged line and the end of an item drag resets it to -1.
     */
    private int selectedIndex = -1; // index of the item under the touch
    /**
     * Only the line at this index is moved by flingScroller in computeScroll.
     */
    private int flingIndex = -1; // index of currently flinging item
    /**
     * Last pointer position in view pixels; each move computes its delta from it and the handlers
     * move it forward.
     */
    private int lastX;
    private int lastY;
    /**
     * Gesture mode flags: scrolling moves the whole list, dragging an item slides one line
     * sideways, swapping adds vertical reordering on top of dragging, and zooming follows two
     * pointers.
     */
    private boolean isScrolling;
    private boolean isZooming;
    /**
     * Distance between two pointers at pinch start divided by the zoom at that moment, so the
     * current span divided by it yields the new zoom.
     */
    private float initialPinchSpan;
    private boolean isSwappingItem;
    private boolean isDraggingItem;
    /**
     * DisplayMetrics filled from the resources and then adjusted by DisplayUtil; used for the dp
     * conversion and for every LayoutMetrics.
     */
    private final DisplayMetrics displayMetrics;
    /**
     * ITEM_PADDING in pixels; offsets both axes in the screen and document conversion.
     */
    private final int padding;
    private float offsetY; // vertical document offset, in pixels at zoom 1
    /**
     * Tinted images that are also handed to the document as each line's trailing and end icons;
     * the end image's height sets the tap band in onSingleTapUp.
     */
    private final Drawable startHandleImage;
    private final Drawable endHandleImage;
    /**
     * Enables handle hit tests, handle drawing and the extra selection bits in placeCursor.
     */
    private boolean visualEditing;
    private final HandleController handles;

    /**
     * Wraps one handle TransitionDrawable and tracks its state: activate runs the transition
     * forward, hide runs it back, fadeOut animates the alpha away, and delayed runnables posted on
     * the view drive the automatic hide and show. It is also the drawable's callback, so redraws
     * and scheduled frames go through the view.
     */
    class HandleDrawable implements Drawable.Callback {

        /**
         * True between activate and hide; only then is the caret handle hit-testable and the dot
         * drawn above it.
         */
        boolean transitioning = false;
        /**
         * Checked before drawing each handle and before hit-testing the selection handles; cleared
         * by fadeOut and set by activate or reset.
         */
        boolean visible = false;
        private final Runnable hideAction = this::hide;
        /**
         * Posted two seconds ahead by scheduleShowAction; activate, hide, fadeOut and reset cancel
         * it.
         */
        private final Runnable showAction = new MathViewRefresher(this);
        TransitionDrawable transition;
        /**
         * Touch area around the anchor point, wider and taller than the drawn image.
         */
        Rect bounds;
        Drawable drawable;

        /**
         * The ratio sets how much of the image lies left of the anchor: 0.5 centres it, 0.8 puts
         * most of it left and 0.2 most of it right.
         */
        HandleDrawable(TransitionDrawable transition, float ratio) {

            this.transition = transition;

            int width = transition.getIntrinsicWidth();
            int height = transition.getIntrinsicHeight();
            int left = -Math.round(width * ratio);
            int right = width + left;
            // The touch area reaches half the image height below the image.
            int bottom = Math.round(height * 1.5f);
            // Dividing the sides by 0.75 widens the touch area: a 40 by 60 image at ratio 0.5 is
            // drawn over -20..20 by 0..60 and touched over -27..27 by 0..90.
            bounds = new Rect(Math.round(left / 0.75f), 0, Math.round(right / 0.75f),
                    Math.round(bottom));
            // The wrapped drawable is what gets drawn and tinted, while transition keeps control
            // of the layer animation.
            drawable = DrawableCompat.wrap(transition);
            drawable.setBounds(left, 0, right, height);
            drawable.setCallback(this);
        }

        /**
         * When not already running, starts the forward transition over 400 ms and marks the handle
         * visible; either way it cancels pending hide and show so an older timer cannot undo a
         * fresh grab.
         */
        public void activate() {

            if (!transitioning) {
                transition.startTransition(400);
                transitioning = true;
                visible = true;
            }
            MathView.this.removeCallbacks(hideAction);
            MathView.this.removeCallbacks(showAction);
        }

        /**
         * Runs the transition back over 800 ms if it was forward; visible is untouched, so the
         * handle keeps being drawn in its first layer.
         */
        void hide() {

            if (transitioning) {
                transition.reverseTransition(800);
                transitioning = false;
            }
            MathView.this.removeCallbacks(hideAction);
            MathView.this.removeCallbacks(showAction);
        }

        /**
         * Replaces any pending hide with one two seconds from now, so repeated calls keep pushing
         * the hide out.
         */
        void hideDelayed() {

            MathView.this.removeCallbacks(hideAction);
            MathView.this.postDelayed(hideAction, 2000L);
        }

        /**
         * Does nothing when already hidden; otherwise it marks the handle hidden at once, cancels
         * both timers and animates the alpha from 255 to 0 over 400 ms.
         */
        public void fadeOut() {

            if (visible) {
                visible = false;
                transitioning = false;

                MathView.this.removeCallbacks(hideAction);
                MathView.this.removeCallbacks(showAction);

                ObjectAnimator ani = ObjectAnimator.ofPropertyValuesHolder(drawable,
                        PropertyValuesHolder.ofInt("alpha", 255, 0));
                ani.setDuration(400);
                ani.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    // Restores full alpha and the first transition layer, so the next activate or
                    // reset starts from a known state.
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        drawable.setAlpha(255);
                        transition.resetTransition();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                });
                ani.start();
            }
        }

        /**
         * Replaces any pending show with one two seconds from now.
         */
        void scheduleShowAction() {

            MathView.this.removeCallbacks(showAction);
            MathView.this.postDelayed(showAction, 2000L);
        }

        public boolean isTransitioning() {

            return transitioning;
        }

        public boolean isVisible() {

            return visible;
        }

        /**
         * Makes the handle visible in its first layer when it was hidden or mid-transition,
         * redrawing, then cancels pending timers.
         */
        public void reset() {

            if (!visible || transitioning) {
                transitioning = false;
                visible = true;
                transition.resetTransition();
                MathView.this.invalidate();
            }
            MathView.this.removeCallbacks(hideAction);
            MathView.this.removeCallbacks(showAction);
        }

        /**
         * Any frame change of the wrapped drawable redraws the whole view.
         */
        @Override
        public void invalidateDrawable(Drawable who) {

            MathView.this.invalidate();
        }

        /**
         * The drawable is the token, so unscheduleDrawable removes exactly its runnables; without
         * an attached handler the frame is dropped.
         */
        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {

            final Handler handler = MathView.this.getHandler();
            if (handler != null) {
                handler.postAtTime(what, who, when);
            }
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {

            final Handler handler = MathView.this.getHandler();
            if (handler != null) {
                handler.removeCallbacks(what, who);
            }
        }
    }

    /**
     * Owns the caret, start and end handles plus the dot image and label paint, and holds the
     * state of the handle being dragged. The view asks it to hit-test on touch down, feeds moves
     * into updateStartHandle or updateEndHandle, calls endDrag on release and draws through
     * drawSelection.
     */
    private class HandleController {

        HandleDrawable cursorHandle;
        HandleDrawable startHandle;
        HandleDrawable endHandle;
        Drawable dotImage;
        Paint textPaint;
        /**
         * Where the dragged selection handle is drawn, in document units; updated only when a move
         * lands on an acceptable position.
         */
        float dragX, dragY;
        /**
         * Selection end item being dragged; shown inactive during the drag and set back to active
         * by endDrag.
         */
        BoxNode dragItem;
        /**
         * tryStartDrag sets these from its hit tests, and endDrag clears the first set one in the
         * order caret, start, end.
         */
        boolean cursorDragging, startDragging, endDragging;
        /**
         * Position index chosen by the latest accepted move; reported through
         * onSelectionRangeChanged on release.
         */
        int dragIndex;

        /**
         * The caret and selection drawables must be TransitionDrawables, as they are cast here;
         * the caret handle starts visible, the two selection handles start hidden.
         */
        HandleController(Drawable dot, Drawable caret, Drawable left, Drawable right) {

            dotImage = DrawableCompat.wrap(dot);
            cursorHandle = new HandleDrawable((TransitionDrawable) caret, 0.5f);
            cursorHandle.visible = true;
            startHandle = new HandleDrawable((TransitionDrawable) left, 0.8f);
            endHandle = new HandleDrawable((TransitionDrawable) right, 0.2f);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
        }

        /**
         * Draws each handle whose line flag and own visibility are both set. Each is translated to
         * its anchor in screen pixels and scaled by zoom only above 1, so handles grow when
         * zooming in but never shrink below their intrinsic size.
         */
        public void drawSelection(Canvas canvas, LineLayout g) {

            BoxNode selectedNode;

            if (g.isCaretVisible()) {

                if (cursorHandle.isVisible()) {

                    float x = docToScreenX(g.getCaretX() + g.getAbsoluteX());
                    float y = docToScreenY(g.getCaretY() + g.getAbsoluteY());

                    canvas.save();
                    canvas.translate(x, y);
                    if (zoom > 1)
                        canvas.scale(zoom, zoom);
                    cursorHandle.drawable.draw(canvas);

                    // While the caret handle is active a dot is drawn above the caret. The zoom
                    // scale is added here only below 1, so in both cases the dot is scaled by zoom
                    // exactly once and follows the text size.
                    if (cursorHandle.isTransitioning()) {

                        if (zoom < 1)
                            canvas.scale(zoom, zoom);
                        int offsetX = dotImage.getIntrinsicWidth() / 2;
                        int offsetY = (int) (g.getFocusedFontSize() + 0.5f);
                        // The dot spans from the focused font size above the caret down to half
                        // its width above it: font size 40 and a 16-pixel dot give bounds (-8,
                        // -40, 8, -8).
                        dotImage.setBounds(-offsetX, -offsetY, offsetX, -offsetX);
                        dotImage.draw(canvas);
                    }
                    canvas.restore();
                }
            }

            if (g.isStartHandleVisible() && startHandle.isVisible()) {

                float x = docToScreenX(g.getStartHandleX() + g.getAbsoluteX());
                float y = docToScreenY(g.getStartHandleY() + g.getAbsoluteY());
                // While this handle is dragged it follows dragX and dragY instead of the line's
                // stored handle position.
                if (startDragging && dragItem != null) {
                    x = docToScreenX(dragX);
                    y = docToScreenY(dragY);
                }

                canvas.save();
                canvas.translate(x, y);
                if (zoom > 1)
                    canvas.scale(zoom, zoom);
                startHandle.drawable.draw(canvas);

                if (startDragging && dragItem != null) {

                    if (zoom < 1)
                        canvas.scale(zoom, zoom);
                    int offsetX = dotImage.getIntrinsicWidth() / 2;
                    selectedNode = dragItem;
                    // Draws the dragged item's text beside the handle at 1.2 times its maximum
                    // size, narrowed to 88 percent and raised by a fraction of the descent; here
                    // it is right-aligned so it extends to the left, the end handle mirrors this.
                    textPaint.setTextSize(selectedNode.getState().maxSize * 1.2f);
                    textPaint.setTextScaleX(0.88f);
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    float offsetY = -textPaint.descent() / 1.6f;
                    canvas.drawText(((OperatorAtom) selectedNode).getText(), offsetX * 2,
                            offsetY, textPaint);
                }
                canvas.restore();
            }
            if (g.isEndHandleVisible() && endHandle.isVisible()) {

                float x = docToScreenX(g.getEndHandleX() + g.getAbsoluteX());
                float y = docToScreenY(g.getEndHandleY() + g.getAbsoluteY());

                if (endDragging && dragItem != null) {
                    x = docToScreenX(dragX);
                    y = docToScreenY(dragY);
                }

                canvas.save();
                canvas.translate(x, y);
                if (zoom > 1)
                    canvas.scale(zoom, zoom);
                endHandle.drawable.draw(canvas);

                if (endDragging && dragItem != null) {

                    if (zoom < 1)
                        canvas.scale(zoom, zoom);
                    int offsetX = dotImage.getIntrinsicWidth() / 2;
                    selectedNode = dragItem;
                    textPaint.setTextSize(selectedNode.getState().maxSize * 1.2f);
                    textPaint.setTextScaleX(0.88f);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    float offsetY = -textPaint.descent() / 1.6f;
                    canvas.drawText(((OperatorAtom) selectedNode).getText(), -offsetX * 2,
                            offsetY, textPaint);
                }
                canvas.restore();
            }
        }

        /**
         * Negative height of the caret touch area; the drag methods add it to the finger's y so
         * the probed point lies above the finger, for example a 90-pixel area turns y 500 into
         * 410.
         */
        float getHandleOffset() {

            return -cursorHandle.bounds.height();
        }

        boolean isStartDragging() {

            return startDragging;
        }

        boolean isCursorDragging() {

            return cursorDragging;
        }

        boolean isDragging() {

            return cursorDragging || startDragging || endDragging;
        }

        boolean isEndDragging() {

            return endDragging;
        }

        /**
         * Accepts a move of the start handle onto node, with dragItem as the fixed other end.
         * Returns false for a node without a span, for dragItem itself, for no position, or when
         * the masked position lies past dragItem's end index; otherwise it invalidates and returns
         * true, even when the stored position did not change.
         */
        boolean updateStartHandle(MathView view, LineLayout line, BoxNode node,
                OperatorAtom item, float docX, float docY, OperatorAtom dragItem) {

            if (!node.hasSpan() || node == dragItem) // self
                return false;

            int index = node.getPositionAt(docX - node.getAbsoluteX());
            // Only the bits under 0xfff are compared with the other end's index; the unmasked
            // value is what gets stored in dragIndex.
            int pos = index & 0xfff;
            int prevEnd = dragItem.getEndIndex();
            if (index == -1 || pos > prevEnd)
                return false;

            float offsetX = node.getOffsetAt(index);
            // Float.MIN_VALUE from getOffsetAt means no offset; a masked position equal to the
            // limit is taken only when it is drawn left of dragItem.
            if (offsetX != Float.MIN_VALUE && (pos < prevEnd || node.getAbsoluteX()
                    + offsetX < dragItem.getAbsoluteX())) {
                this.dragX = offsetX + node.getAbsoluteX();
                this.dragY = node.getAbsoluteY() + line.getFocusPadding().bottom / 2f;
                this.dragIndex = index;
            }
            view.invalidate();
            return true;
        }

        /**
         * Mirror of updateStartHandle for the end handle: it rejects masked positions below
         * dragItem's end index and, on a tie, accepts the offset only when it is drawn right of
         * dragItem.
         */
        boolean updateEndHandle(MathView view, LineLayout line, BoxNode node,
                OperatorAtom item, float docX, float docY, OperatorAtom dragItem) {

            if (!node.hasSpan() || node == dragItem) // self
                return false;

            int index = node.getPositionAt(docX - node.getAbsoluteX());
            int pos = index & 0xfff;
            int prevStart = dragItem.getEndIndex();
            if (index == -1 || pos < prevStart)
                return false;

            float offsetX = node.getOffsetAt(index);
            if (offsetX != Float.MIN_VALUE && (pos > prevStart || node.getAbsoluteX()
                    + offsetX > dragItem.getAbsoluteX())) {
                this.dragX = offsetX + node.getAbsoluteX();
                this.dragY = node.getAbsoluteY() + line.getFocusPadding().bottom / 2f;
                this.dragIndex = index;
            }
            view.invalidate();
            return true;
        }

        /**
         * Hit-tests the caret, end and start handles in that order against the touch in document
         * units, relative to each handle's anchor; the first hit becomes the drag, fades the other
         * handles and returns true. Each tested flag is overwritten by its hit result, so a miss
         * clears it.
         */
        public boolean tryStartDrag(float docX, float docY, LineLayout line) {

            // The caret handle can be grabbed only while active, which clearHandles arranges after
            // a tap places the caret, until its delayed hide runs.
            if (cursorHandle.isTransitioning() && line.isCaretVisible()) {

                if (cursorDragging = cursorHandle.bounds.contains(
                        (int) (docX - line.getCaretX() - line.getAbsoluteX()),
                        (int) (docY - line.getCaretY() - line.getAbsoluteY()))) {

                    cursorHandle.activate();
                    startHandle.fadeOut();
                    endHandle.fadeOut();
                    invalidate();
                    return true;
                }
            }
            if (endHandle.isVisible() && line.isEndHandleVisible()) {

                if (endDragging = endHandle.bounds.contains(
                        (int) (docX - line.getEndHandleX() - line.getAbsoluteX()),
                        (int) (docY - line.getEndHandleY() - line.getAbsoluteY()))) {

                    // The active selection node is cast to SeparatedRow; its last item becomes the
                    // dragged item, starting at its end index and its left edge.
                    BoxNode node = line.getActiveSelectionNode();
                    if (node != null) {
                        dragItem = ((SeparatedRow) node).getLast();
                        dragItem.setDisplayState(BoxNode.ElementState.Inactive);
                        dragIndex = dragItem.getEndIndex();
                        dragX = dragItem.getAbsoluteX();
                        dragY = dragItem.getAbsoluteY() + line.getFocusPadding().bottom / 2f;
                    }
                    endHandle.activate();
                    cursorHandle.fadeOut();
                    startHandle.fadeOut();
                    invalidate();
                    return true;
                }
            }
            if (startHandle.isVisible() && line.isStartHandleVisible()) {

                if (startDragging = startHandle.bounds.contains(
                        (int) (docX - line.getStartHandleX() - line.getAbsoluteX()),
                        (int) (docY - line.getStartHandleY() - line.getAbsoluteY()))) {

                    // For the start handle the first item is dragged, starting at its start index
                    // and at its left position plus its bounds' right.
                    BoxNode node = line.getActiveSelectionNode();
                    if (node != null) {
                        dragItem = ((SeparatedRow) node).getFirst();
                        dragItem.setDisplayState(BoxNode.ElementState.Inactive);
                        dragIndex = dragItem.getStartIndex();
                        dragX = dragItem.getAbsoluteX() + dragItem.getBounds().right;
                        dragY = dragItem.getAbsoluteY() + line.getFocusPadding().bottom / 2f;
                    }
                    startHandle.activate();
                    cursorHandle.fadeOut();
                    endHandle.fadeOut();
                    invalidate();
                    return true;
                }
            }
            return false;
        }

        /**
         * Ends whichever drag is running. A caret drag schedules the caret to hide in two seconds;
         * a selection drag queues its handle's delayed show, shows the caret handle again and,
         * when it has a dragged item, reports old and new range and returns the item to the active
         * state.
         */
        public void endDrag() {

            if (cursorDragging) {

                cursorHandle.hideDelayed();
                cursorDragging = false;
            } else if (startDragging) {

                startHandle.scheduleShowAction();
                cursorHandle.reset();
                startDragging = false;
                if (dragItem != null) {
                    if (listener != null) {
                        LineLayout line = document.getSelectedItem();
                        BoxNode node = line.getActiveSelectionNode();
                        if (node != null)
                            listener.onSelectionRangeChanged(node.getStartIndex(), node.getEndIndex(),
                                    dragIndex, node.getEndIndex());
                    }

                    dragItem.setDisplayState(BoxNode.ElementState.Active);
                    dragItem = null;
                    invalidate();
                }
            } else if (endDragging) {

                endHandle.scheduleShowAction();
                cursorHandle.reset();
                endDragging = false;
                if (dragItem != null) {
                    if (listener != null) {
                        LineLayout line = document.getSelectedItem();
                        BoxNode node = line.getActiveSelectionNode();
                        if (node != null) {
                            listener.onSelectionRangeChanged(node.getStartIndex(), node.getEndIndex(),
                                    node.getStartIndex(), dragIndex);
                        }
                    }
                    dragItem.setDisplayState(BoxNode.ElementState.Active);
                    dragItem = null;
                    invalidate();
                }
            }
        }

        /**
         * Run after a tap places the caret: activates the caret handle and schedules its hide in
         * two seconds, and shows both selection handles in their first layer with a delayed show
         * queued for each.
         */
        void clearHandles() {

            cursorHandle.activate();
            cursorHandle.hideDelayed();
            startHandle.reset();
            startHandle.scheduleShowAction();
            endHandle.reset();
            endHandle.scheduleShowAction();
        }
    }

    /**
     * Gesture callbacks for taps. onDown records which line is under the finger and may start a
     * handle drag; onSingleTapUp then acts on that same line. onDown and onSingleTapUp return
     * false so onTouchEvent still runs its own handling, while onDoubleTap returns true.
     */
    private final class TapListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * True when the down landed on a line other than the focused one, so the following tap
         * moves focus there.
         */
        boolean handleDragging = false;

        private TapListener() {

        }

        /**
         * Any zoom other than 1 returns to 1 through setZoomInternal, which relayouts and keeps an
         * anchor line in place.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (MathView.this.zoom != 1) {
                setZoomInternal(1);
                invalidate();
            }
            return true;
        }

        /**
         * Converts the touch to document units and, in visual editing, first tries a handle grab
         * on the focused line; a grab returns before selectedIndex is updated.
         */
        @Override
        public boolean onDown(MotionEvent e) {

            handleDragging = false;
            MathBlockLayout document = MathView.this.document;
            if (document != null) {

                int sx = (int) e.getX();
                int sy = (int) e.getY();
                float docX = screenToDocX(sx);
                float docY = screenToDocY(sy);

                if (visualEditing) {
                    LineLayout g = document.getItem(focusedIndex);
                    if (g != null && handles.tryStartDrag(docX, docY, g))
                        return false;
                }

                // -1 means the touch is outside every line.
                selectedIndex = document.indexAt(docX, docY);
                if (selectedIndex != -1) {
                    if (selectedIndex != focusedIndex) {
                        handleDragging = true;
                        invalidate();
                    }
                    // A touch on a line keeps parents from taking over the gesture, so sideways
                    // and vertical drags of the line reach this view.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * Acts on the line chosen in onDown: focuses it if needed, handles the trailing error or
         * delete band, then either hovers a stretchy node and shows the copy popup or places the
         * caret.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            MathBlockLayout document = MathView.this.document;
            LineLayout current = document == null ? null : document.getItem(selectedIndex);
            if (current != null) {

                int sx = (int) e.getX();
                int sy = (int) e.getY();
                float docX = screenToDocX(sx);
                float docY = screenToDocY(sy);

                // Moves focus to the tapped line and reports the focused node's range when the
                // line has one, that is when its end index is not -1.
                if (handleDragging) {
                    focusedIndex = selectedIndex;
                    document.setSelectedIndex(selectedIndex);
                    invalidate();
                    if (listener != null) {
                        listener.onItemFocused(selectedIndex, true);
                        BoxNode node = current.getFocusedNode();
                        if (node != null) {
                            int end = current.getEndIndex();
                            if (end != -1) {
                                int start = current.getStartIndex();
                                listener.onTokenSelected(node.getElementName(), start, end);
                            }
                        }
                    }
                }

                // The trailing band starts right of the line's width plus the document's right
                // padding and is as tall as the end icon, measured from the line top plus the
                // document's top padding.
                float right = current.getAbsoluteX() + current.getBounds().width() + document.getPadding().right;
                float top = current.getAbsoluteY() + document.getPadding().top;
                if (docX > right && docY > top && docY < top + endHandleImage.getIntrinsicHeight()) {
                    // A line with an error opens an error dialog when hosted in an
                    // AppCompatActivity; without an error but with the end icon the tap requests
                    // deletion.
                    DialogHost dialog = current.getError();
                    if (dialog != null) {
                        Context context = getContext();
                        if (context instanceof AppCompatActivity) {
                            ErrorDialogFragment.newInstance(dialog, getRootView())
                                    .show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                        }
                    } else if (current.showsEndIcon) {
                        if (listener != null) {
                            listener.onItemDeleteRequested(selectedIndex);
                        }
                    }
                }

                // After the band check the tap still goes on to node hit-testing on the same line.
                BoxNode node = current.findNodeAt(docX, docY, null);

                if (node != null) {

                    // A stretchy node gets no caret: if the tap did not also change focus it
                    // becomes the hovered node, and with a listener set and an info name present
                    // the copy popup opens at the tap in window coordinates.
                    if (node.isStretchy()) {

                        if (!handleDragging) {
                            if (node != current.getHoveredNode()) {
                                current.setHoveredNode(node);
                                invalidate();
                            }
                            if (listener != null) {
                                String infoName = node.getInfoName();
                                if (infoName != null) {
                                    int[] location = new int[2];
                                    MathView.this.getLocationInWindow(location);
                                    menuPopup.showAtLocation(MathView.this, 0, sx +
                                            location[0], sy + location[1]);
                                }
                            }
                        }
                    } else if (placeCursor(current, node, docX, docY, true)) {
                        // A placed caret resets the handle timers and visibility.
                        handles.clearHandles();
                    }
                }
            }
            return false;
        }
    }

    /**
     * Inflation constructor; delegates with no default style attribute.
     */
    public MathView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    /**
     * Builds everything that does not depend on a document: metrics, padding, handle images,
     * style, gesture and scroll helpers, edge effects and the copy popup. The style is applied
     * here, before setDocument can read it.
     */
    public MathView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        Resources res = getResources();

        // setTo fills a new DisplayMetrics, so DisplayUtil adjusts this view's own instance rather
        // than the one held by Resources.
        displayMetrics = new DisplayMetrics();
        displayMetrics.setTo(res.getDisplayMetrics());
        DisplayUtil.applyConfiguration(displayMetrics, res.getConfiguration());

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(1);

        // The cast truncates: 12 dp at density 2.75 gives 33 pixels.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                ITEM_PADDING, displayMetrics);

        Drawable startImage = ResourcesCompat.getDrawable(res, R.drawable.start_image, null);
        // The start and end images are required; a missing resource throws NullPointerException
        // here.
        Objects.requireNonNull(startImage);
        startHandleImage = DrawableCompat.wrap(startImage);
        Drawable endImage = ResourcesCompat.getDrawable(res, R.drawable.end_image, null);
        Objects.requireNonNull(endImage);
        endHandleImage = DrawableCompat.wrap(endImage);

        // The handle drawables are not null-checked; HandleController casts them to
        // TransitionDrawable.
        Drawable dot = ResourcesCompat.getDrawable(res, R.drawable.handle_dot, null);
        Drawable caret = ResourcesCompat.getDrawable(res, R.drawable.cursor_handle, null);
        Drawable left = ResourcesCompat.getDrawable(res, R.drawable.start_handle, null);
        Drawable right = ResourcesCompat.getDrawable(res, R.drawable.end_handle, null);
        handles = new HandleController(dot, caret, left, right);

        // Applying the style tints the handles, so HandleController has to exist first.
        applyStyle(StyleAttributes.loadAttributeStyle(context, attrs));

        gestureDetector = new GestureDetector(context, new TapListener());
        scroller = new OverScroller(context);
        flingScroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        touchSlop = config.getScaledTouchSlop();
        overflingDistance = config.getScaledOverflingDistance();

        topEdgeEffect = new EdgeEffect(context);
        bottomEdgeEffect = new EdgeEffect(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup popupView = (ViewGroup) inflater.inflate(R.layout.math_popup, null);
        menuPopup = new PopupWindow(popupView);
        menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A bitmap drawable without a bitmap serves as a popup background that draws nothing.
        Drawable background = new BitmapDrawable(res, (Bitmap) null);
        menuPopup.setBackgroundDrawable(background);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setTouchInterceptor(null);
        // Dismissal is handed to MathViewDismissListener.
        menuPopup.setOnDismissListener(new MathViewDismissListener(this));

        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The popup layout must contain a Toolbar with the toolbar id; a copy item is added and
        // always shown as an action.
        Toolbar toolbar = popupView.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        MenuItem copyItem = menu.add(0, android.R.id.copy, 0, android.R.string.copy);
        copyItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        toolbar.setOnMenuItemClickListener(new MathViewMenuListener(this, context));
    }

    /**
     * Removes the padding and divides by zoom; the horizontal axis has no scroll offset.
     */
    private float screenToDocX(int x) {

        return (x - padding) / zoom;
    }

    /**
     * The vertical axis also subtracts offsetY: with padding 24, zoom 2 and offsetY -100, screen y
     * 224 maps to (224 - 24) / 2 + 100 = 200.
     */
    private float screenToDocY(int y) {

        return (y - padding) / zoom - offsetY;
    }

    /**
     * Inverse of screenToDocX.
     */
    private float docToScreenX(float x) {

        return x * zoom + padding;
    }

    /**
     * Inverse of screenToDocY: document y 200 with the same values gives (200 - 100) * 2 + 24 =
     * 224.
     */
    private float docToScreenY(float y) {

        return (y + offsetY) * zoom + padding;
    }

    /**
     * Handles the popup's copy item: puts the info name of the hovered node on the selected line
     * on the clipboard as plain text, when there is one, and dismisses the popup either way.
     * Returns false for any other item so the caller can handle it.
     */
    public static boolean handleCopyMenu(MathView view, Context context, MenuItem item) {

        if (item.getItemId() == android.R.id.copy) {

            String s = null;
            MathBlockLayout doc = view.document;
            LineLayout line;
            BoxNode node;
            if (doc != null && (line = doc.getSelectedItem()) != null
                    && (node = line.getHoveredNode()) != null) {
                s = node.getInfoName();
            }
            if (s != null) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, s);
                clipboard.setPrimaryClip(clip);
            }
            view.menuPopup.dismiss();
            return true;
        }

        return false;
    }

    /**
     * Full relayout at the current zoom: each line's caret box is walked to emit into fresh
     * metrics, then the document width limit is set in document units and layout runs.
     */
    private void layoutDocument() {

        LayoutMetrics m = new LayoutMetrics(displayMetrics);
        m.setClipBounds(style.clipBounds);
        m.setBounds(style.bounds);

        List<LineLayout> items = document.items;
        for (int i = 0; i < items.size(); i++) {
            LineLayout g = items.get(i);
            RowBox2 box = g.caret.getBox();
            if (box != null) {
                TreeWalker.walkAndEmit(box, m);
            }
        }

        // The limit shrinks as zoom grows: 1000 pixels of content width at zoom 2 allow 500 units.
        document.setMaxWidth((int) (contentWidth / zoom));
        document.layout(m, null);
    }

    /**
     * Turns a tap or caret drag at a document point into a caret or selection on the line. Returns
     * false when the node has no span or no position is found, leaving the selection unchanged; on
     * success it clears hover, redraws and reports onTokenSelected with the values it stored.
     */
    private boolean placeCursor(LineLayout line, BoxNode node, float docX, float docY,
            boolean showMenu) {

        if (node.hasSpan()) {
            float x = docX - node.getAbsoluteX();
            int index;
            int end;
            // A tap on a multi-character node selects a range: index comes from getEndIndexAt and
            // end from getIndexAt.
            if (showMenu && node.isMultiChar()) {
                index = node.getEndIndexAt(x);
                end = node.getIndexAt(x);
            } else {
                // Otherwise both ends share one position. On a node that is not bracketed, a
                // result with the 0x1000000 bit is resolved again on the previous node of the
                // line, and one with 0x2000000 on the next node, but only when that neighbour is
                // bracketed.
                end = node.getPositionAt(x);
                index = end;
                if (!node.isBracketed() && end != -1) {

                    if ((end & 0x1000000) != 0) {

                        BoxNode n = line.previousNodeInLine(node);
                        if (n != null && n.isBracketed()) {
                            end = index = n.getPositionAt(docX - n.getAbsoluteX());
                            node = n;
                        }
                    } else if ((end & 0x2000000) != 0) {

                        BoxNode n = line.nextNodeInLine(node);
                        if (n != null && n.isBracketed()) {
                            end = index = n.getPositionAt(docX - n.getAbsoluteX());
                            node = n;
                        }
                    }
                }
            }
            if (end != -1) {
                // When the same node is tapped at the line's current start index, setSelection is
                // skipped and only the active selection is looked up again; the visual-editing
                // work is the same in both branches.
                if (line.getFocusedNode() == node && line.getStartIndex() == index) {

                    // findActiveSelection receives the position masked with 0xfff.
                    line.findActiveSelection(end & 0xfff);
                    if (visualEditing) {
                        BoxNode focusable = line.findFocusableNode();
                        if (focusable != null) {
                            // In visual editing, finding a focusable node adds the 0x20000000 bit
                            // to both ends before they are stored; the highlighted node is set
                            // either way, to null when none is found.
                            index |= 0x20000000;
                            end |= 0x20000000;
                            line.setSelectionStart(index);
                            line.setSelectionEnd(end);
                        }
                        line.setHighlightedNode(focusable);
                    }
                } else {
                    line.setSelection(node, index, end);
                    line.findActiveSelection(end & 0xfff);
                    if (visualEditing) {
                        BoxNode focusable = line.findFocusableNode();
                        if (focusable != null) {
                            index |= 0x20000000;
                            end |= 0x20000000;
                            line.setSelectionStart(index);
                            line.setSelectionEnd(end);
                        }
                        line.setHighlightedNode(focusable);
                    }
                }
                // Placing the caret ends any hover left by a stretchy-node tap.
                if (line.getHoveredNode() != null) {
                    line.setHoveredNode(null);
                }
                invalidate();
                if (listener != null)
                    listener.onTokenSelected(node.getElementName(), index, end);
                return true;
            }
        }
        return false;
    }

    /**
     * Static entry that drops the hover on the selected line and redraws.
     */
    static public void clearSelection(MathView view) {

        MathBlockLayout doc = view.document;
        if (doc != null) {
            LineLayout line = doc.getSelectedItem();
            if (line != null) {
                line.setHoveredNode(null);
                view.invalidate();
            }
        }
    }

    /**
     * Moves the caret during a caret-handle drag; the probe point is shifted up by the handle
     * height so the caret lands above the finger, and a point over no node leaves the caret alone.
     */
    private void dragCursor(int sx, int sy, LineLayout line) {

        sy += handles.getHandleOffset();
        float docX = screenToDocX(sx);
        float docY = screenToDocY(sy);
        BoxNode node = line.findNodeAt(docX, docY, null);
        if (node == null)
            return;
        placeCursor(line, node, docX, docY, false);
    }

    /**
     * Routes a move to the active handle drag, checked in the order caret, end, start; returning
     * true makes onTouchEvent skip scrolling and item dragging for that move.
     */
    private boolean beginHandleDrag(int sx, int sy, MathBlockLayout document) {

        LineLayout line = document.getSelectedItem();
        if (line != null) {
            if (handles.isCursorDragging()) {
                dragCursor(sx, sy, line);
                lastX = sx;
                lastY = sy;
                return true;
            }
            if (handles.isEndDragging()) {
                dragEndHandle(sx, sy, line);
                lastX = sx;
                lastY = sy;
                return true;
            }
            if (handles.isStartDragging()) {
                dragStartHandle(sx, sy, line);
                lastX = sx;
                lastY = sy;
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only when the active selection node is a SeparatedRow. The node under the probe is
     * searched with the first item excluded, and the last item is the fixed end the start handle
     * may not pass.
     */
    private void dragStartHandle(int sx, int sy, LineLayout line) {

        sy += handles.getHandleOffset();
        float docX = screenToDocX(sx);
        float docY = screenToDocY(sy);
        BoxNode item = line.getActiveSelectionNode();
        if (item instanceof SeparatedRow) {

            SeparatedRow grp = (SeparatedRow) item;
            OperatorAtom firstItem = grp.getFirst();
            OperatorAtom dragItem = grp.getLast();

            BoxNode node = line.findNodeAt(docX, docY, firstItem);

            if (node != null)
                handles.updateStartHandle(this, line, node, firstItem, docX, docY, dragItem);
        }
    }

    /**
     * Mirror of dragStartHandle: excludes the last item from the search and uses the first item as
     * the fixed end.
     */
    private void dragEndHandle(int sx, int sy, LineLayout line) {

        sy += handles.getHandleOffset();
        float docX = screenToDocX(sx);
        float docY = screenToDocY(sy);
        BoxNode item = line.getActiveSelectionNode();
        if (item instanceof SeparatedRow) {
            SeparatedRow grp = (SeparatedRow) item;
            OperatorAtom dragItem = grp.getLast();
            OperatorAtom firstItem = grp.getFirst();

            BoxNode node = line.findNodeAt(docX, docY, dragItem);

            if (node != null)
                handles.updateEndHandle(this, line, node, dragItem, docX, docY, firstItem);
        }
    }

    /**
     * Slides one line sideways by dx pixels, positive when the finger moves left, after clamping
     * dx with limits taken from the view width and the line's width.
     */
    private void dragItemX(int sx, int dx, LineLayout line) {

        final float offsetX = line.getOffsetX();

        if (dx < 0) {
            int minX = -(int) (contentWidth - offsetX * zoom) - padding * 2;
            if (dx < minX)
                dx = minX;
        } else {
            // For a leftward slide the line's right edge stays at least two paddings from the
            // left: offsetX 0, width 300, zoom 1 and padding 24 give a limit of 252, so a
            // 300-pixel drag stops at 252.
            int maxX = (int) ((offsetX + line.getContentWidth()) * zoom) - padding * 2;
            if (dx > maxX)
                dx = maxX;
        }
        // offsetX is in document units, so the pixel delta is divided by zoom.
        line.setOffsetX(offsetX - dx / zoom);

        lastX = sx;
    }

    /**
     * Moves the dragged line vertically with the finger and swaps it with a neighbour once it
     * passes that neighbour's middle or edge. dy is positive when the finger moves up; the dragged
     * line follows the finger, while a swapped neighbour jumps straight into the vacated slot.
     */
    private void reorderItem(int sy, int dy, LineLayout line) {

        float top = line.getOffsetY();

        float offsetY;
        // The clamp keeps the line's middle, its offset plus half its height, between 0 and the
        // document's content height.
        float mid = line.getContentHeight() / 2f;
        if (dy < 0) {
            int minY = (int) ((top + mid - document.getContentHeight()) * zoom);
            if (dy < minY) {
                dy = Math.min(minY, 0);
            }
        } else if (dy > 0) {
            int maxY = (int) ((top + mid) * zoom);
            if (dy > maxY) {
                dy = Math.max(maxY, 0);
            }
        }
        offsetY = top - dy / zoom;

        List<LineLayout> items = document.getItems();
        // Moving down: swap with the next line when this line's middle passes the next line's
        // middle or its bottom passes the next line's bottom. The next line moves up to where the
        // line above the dragged one ends, or to 0 at the top.
        if (dy < 0 && selectedIndex < items.size() - 1) {

            LineLayout g = items.get(selectedIndex + 1);
            if (offsetY + mid > g.getOffsetY() + g.getContentHeight() / 2f ||
                    offsetY + line.getContentHeight() > g.getOffsetY() + g.getContentHeight()) {

                if (selectedIndex > 0) {
                    LineLayout prevLine = items.get(selectedIndex - 1);
                    g.setOffsetY(prevLine.getOffsetY() + prevLine.getContentHeight());
                } else {
                    g.setOffsetY(0);
                }
                // Swaps the list entries and advances selectedIndex in one step; focus and the
                // document's selection follow the dragged line.
                items.set(selectedIndex++, g);
                items.set(selectedIndex, line);
                focusedIndex = selectedIndex;
                document.setSelectedIndex(focusedIndex);

                if (listener != null) {
                    listener.onItemMoved(selectedIndex - 1, selectedIndex);
                    listener.onItemFocused(focusedIndex, true);
                }
            }
        } else if (dy > 0 && selectedIndex > 0) {

            // Moving up: swap with the previous line when this line's middle rises above its
            // middle or its top above its top. The previous line drops below the space the dragged
            // line will take: its own height at index 1, otherwise the bottom of the line two
            // above plus the dragged line's height.
            LineLayout g = items.get(selectedIndex - 1);
            if (offsetY + mid < g.getOffsetY() + g.getContentHeight() / 2f
                    || offsetY < g.getOffsetY()) {

                if (selectedIndex == 1) {
                    g.setOffsetY(line.getContentHeight());
                } else {
                    LineLayout prevLine = items.get(selectedIndex - 2);
                    g.setOffsetY(prevLine.getOffsetY() + prevLine.getContentHeight() +
                            line.getContentHeight());
                }
                items.set(--selectedIndex, line);
                items.set(selectedIndex + 1, g);
                focusedIndex = selectedIndex;
                document.setSelectedIndex(focusedIndex);
                if (listener != null) {
                    listener.onItemMoved(selectedIndex + 1, selectedIndex);
                    listener.onItemFocused(focusedIndex, true);
                }
            }
        }
        // The dragged line keeps the unsnapped position; ACTION_UP snaps it into its slot.
        line.setOffsetY(offsetY);

        lastY = sy;
    }

    /**
     * Animates the vertical scroll so the focused line, or the whole document when none is
     * focused, fits in the available height, after pulling each line horizontally back into reach.
     * Values are pixels measured from the top of the content area.
     */
    private void positionMathState(MathBlockLayout document) {

        LineLayout focusedItem = document.getSelectedItem();

        float top;
        float height;
        if (focusedItem != null) {
            top = (focusedItem.getAbsoluteY() + offsetY) * zoom;
            height = focusedItem.getContentHeight() * zoom;
        } else {
            top = offsetY * zoom;
            height = document.getContentHeight() * zoom;
        }

        // keep every item horizontally within the visible area
        final List<LineLayout> items = document.getItems();
        for (int i = 0, count = items.size(); i < count; i++) {
            LineLayout line = items.get(i);
            float left = line.getOffsetX() * zoom;
            float minLeft = -(line.getContentWidth() * zoom);
            float dx = 0;
            // Each line keeps at least two paddings of itself on screen: its left edge may not go
            // further left than minus its width plus two paddings, nor further right than the
            // content width minus two paddings.
            if (left < minLeft + padding * 2) {
                dx = minLeft + padding * 2;
            }
            else if (left > contentWidth - padding * 2) {
                dx = contentWidth - padding * 2;
            }
            if (dx != 0)
                line.setOffsetX(dx / zoom);
        }

        float bottom = top + height;
        float dy = 0;
        // If it ends above the available height but starts above the top, the list scrolls down
        // just enough to show its top without pushing the bottom out: top -50, height 100 and
        // available height 400 give min(50, 350) = 50.
        if (bottom < availableHeight) {

            // move math to top
            if (top < 0) {
                dy = Math.min(0 - top, availableHeight - top - height);
            }

        } else if (bottom > availableHeight && top > 0) {

            // move math to bottom
            dy = 0 - Math.min(top, bottom - availableHeight);
        }
        Logger.d(TAG, "positionMathState: dy=" + dy);

        // In the overflow case, top 100, height 400 and available height 400 give dy = -min(100,
        // 100) = -100, which brings the top to 0.
        if (dy != 0) {
            // The scroll starts from offsetY times zoom; computeScroll turns the scroller's value
            // back into offsetY frame by frame.
            scroller.startScroll(0, Math.round(offsetY * zoom), 0, Math.round(dy));
            postInvalidateOnAnimation();
        }
    }

    /**
     * Immediate, capped version of the top-showing case in positionMathState, used when the bottom
     * panel shrinks: the shift is limited to max pixels and added to offsetY at once without
     * animation.
     */
    private void positionMathStateDown(MathBlockLayout document, int max) {

        Logger.d(TAG, "positionMathStateDown: " + max);
        LineLayout focusedItem = document.getSelectedItem();

        float top;
        float height;
        float dy;
        if (focusedItem != null) {
            top = (focusedItem.getAbsoluteY() + offsetY) * zoom;
            height = focusedItem.getContentHeight() * zoom;
        } else {
            top = offsetY * zoom;
            height = document.getContentHeight() * zoom;
        }
        float bottom = top + height;

        dy = 0;
        if (bottom < availableHeight && top < 0) {

            dy = Math.min(0 - top, availableHeight - top - height);
            dy = Math.min(dy, max);

        }
        Logger.d(TAG, "positionMathStateDown: dy=" + dy);

        if (dy != 0) {
            offsetY += dy / zoom;
            invalidate();
        }
    }

    /**
     * Immediate, capped version of the overflow case, used when the bottom panel grows: top 200,
     * bottom 500, available height 400 and max 80 turn the wanted -100 into -80.
     */
    private void positionMathStateUp(MathBlockLayout document, int max) {

        Logger.d(TAG, "positionMathStateUp: " + max);
        LineLayout focusedItem = document.getSelectedItem();

        float top;
        float bottom;
        float dy;
        if (focusedItem != null) {
            top = (focusedItem.getAbsoluteY() + offsetY) * zoom;
            bottom = top + (focusedItem.getContentHeight() * zoom);
        } else {
            top = offsetY * zoom;
            bottom = top + (document.getContentHeight() * zoom);
        }

        dy = 0;
        if (bottom > availableHeight && top > 0) {

            // max is negated so Math.max limits an upward shift.
            max = -max;
            dy = 0 - Math.min(top, bottom - availableHeight);
            dy = Math.max(dy, max);
        }
        Logger.d(TAG, "positionMathStateUp: dy=" + dy);

        if (dy != 0) {
            offsetY += dy / zoom;
            invalidate();
        }
    }

    /**
     * Runs after a relayout at a new zoom: clamps each line horizontally as positionMathState
     * does, then sets offsetY so the given line appears at focusY pixels again.
     */
    private void alignFocusedItem(MathBlockLayout document, LineLayout line, float focusY) {

        final List<LineLayout> items = document.getItems();
        for (int i = 0, count = items.size(); i < count; i++) {
            LineLayout item = items.get(i);
            float left = item.getOffsetX() * zoom;
            float minLeft = -(item.getContentWidth() * zoom);
            float dx = 0;
            if (left < minLeft + padding * 2) {
                dx = minLeft + padding * 2;
            }
            else if (left > contentWidth - padding * 2) {
                dx = contentWidth - padding * 2;
            }
            if (dx != 0)
                item.setOffsetX(dx / zoom);
        }

        // keep the given line at the same screen position
        if (line != null) {
            // Solves (offsetY + line offset) * zoom = focusY: focusY 200, line offset 300 and zoom
            // 2 give a new offsetY of 200 / 2 - 300 = -200.
            offsetY += (focusY - (offsetY + line.getOffsetY()) * zoom) / zoom;
        }
    }

    /**
     * Ends both glows and clears their flags so the next overscroll or fling can trigger them
     * again.
     */
    private void releaseEdgeEffects() {

        topEdgeActive = false;
        bottomEdgeActive = false;
        topEdgeEffect.onRelease();
        bottomEdgeEffect.onRelease();
    }

    /**
     * Scrolls the list by dy pixels, positive when the finger moves up. A move past a limit is cut
     * at the limit and the remainder becomes an edge pull, divided by the available height, with
     * sx giving where across the width the pull happens.
     */
    private void scrollPage(int sx, int sy, int dy) {

        if (dy < 0) {
            // limit is how far the list may still move down before offsetY times zoom reaches the
            // top limit: top limit 300 and offsetY times zoom 280 give -20, so a dy of -50 scrolls
            // 20 pixels and pulls the top edge by 30.
            int limit = (int) (offsetY * zoom - getTopLimit(document));
            if (dy < limit) {

                topEdgeEffect.setSize(getWidth(), availableHeight);
                EdgeEffectCompat.onPull(
                        topEdgeEffect, (float) (limit - dy) / availableHeight, (float) sx
                                / getWidth());
                topEdgeActive = true;
                // Clamping with 0 keeps the list still when it is already past the limit.
                dy = Math.min(limit, 0);
                postInvalidateOnAnimation();
            }
        } else if (dy > 0) {
            // The bottom limit works the same way in the other direction, and the pull position is
            // mirrored because the bottom glow is drawn turned around.
            int limit = (int) (offsetY * zoom - getBottomLimit(document));
            if (dy > limit) {

                bottomEdgeEffect.setSize(getWidth(), availableHeight);
                EdgeEffectCompat.onPull(bottomEdgeEffect,
                        (float) (dy - limit) / availableHeight, 1 - (float) sx / getWidth());
                bottomEdgeActive = true;
                dy = Math.max(limit, 0);
                postInvalidateOnAnimation();
            }
        }

        if (dy != 0) {
            // offsetY is in document units, so the pixel delta is divided by zoom.
            offsetY -= dy / zoom;

            // awakenScrollBars invalidates by itself when it shows the bars; otherwise invalidate
            // is called here.
            if (!awakenScrollBars())
                invalidate();
        }

        // lastY moves to this event even when an edge took the whole move.
        lastY = sy;
    }

    /**
     * Largest allowed offsetY times zoom: the available height minus the scaled first offset,
     * never below 0.
     */
    private float getTopLimit(MathBlockLayout document) {

        return Math.max(availableHeight - document.firstOffset() * zoom, 0);
    }

    /**
     * Smallest allowed offsetY times zoom: the lower of the available height minus the scaled
     * content height and the negated scaled last offset.
     */
    private float getBottomLimit(MathBlockLayout document) {

        return Math.min(availableHeight - (document.getContentHeight() * zoom),
                -document.lastOffset() * zoom);
    }

    /**
     * Starts a vertical fling from the current position between the two limits, allowing
     * overflingDistance beyond them. No fling starts when the list already sits at or past the
     * limit it would head toward.
     */
    private void flingDocument(MathBlockLayout document, int velocityY) {

        releaseEdgeEffects();
        int topLimit = (int) getTopLimit(document);
        int bottomLimit = (int) getBottomLimit(document);
        int maxY = topLimit;
        int minY = bottomLimit;
        int startY = (int) (offsetY * zoom);
        // Negative velocity means the finger moved up, which drives offsetY toward the bottom
        // limit.
        if (velocityY < 0) {
            if (startY <= bottomLimit) {
                return;
            }
        } else {
            if (startY >= topLimit) {
                return;
            }
        }
        scroller.fling(0, startY, 0, velocityY, 0, 0, minY, maxY, 0, overflingDistance);
        postInvalidateOnAnimation();
    }

    /**
     * Starts a horizontal fling of one line that can only travel in the fling's direction. A
     * leftward fling may go as far as leaving two paddings of the line visible only when the line
     * starts at most touchSlop right of 0; from further right it stops at 0.
     */
    private void flingItem(MathBlockLayout document, int velocityX, int index) {

        LineLayout line = document.getItem(index);
        if (line != null) {
            int startX = (int) (line.getOffsetX() * zoom);
            int minX = 0;
            int maxX = 0;
            int width = (int) (line.getContentWidth() * zoom);
            if (velocityX < 0) {
                if (startX <= touchSlop) {
                    minX = -width + padding * 2;
                }
                maxX = startX;
            } else {
                // Rightward mirror: from at most touchSlop left of 0 it can travel to the content
                // width minus two paddings, otherwise it stops at 0.
                if (startX >= -touchSlop) {
                    maxX = contentWidth - padding * 2;
                }
                minX = startX;
            }
            // computeScroll applies this fling only to the line at flingIndex.
            flingIndex = index;
            flingScroller.fling(startX, 0, velocityX, 0, minX, maxX, 0, 0, 0, 0);
            postInvalidateOnAnimation();
        }
    }

    /**
     * Changes zoom while keeping one line at the same screen height. The anchor is the first line
     * whose top is below the content top at the old zoom, replaced by any later focused line whose
     * top is also above the available height. Relayout then runs at the new zoom and
     * alignFocusedItem restores the anchor.
     */
    private void setZoomInternal(float zoom) {

        float prevZoom = this.zoom;
        this.zoom = zoom;
        if (document != null) {

            List<LineLayout> items = document.items;
            LineLayout focusedLine = null;
            float focusY = 0;
            for (int i = 0; i < items.size(); i++) {
                LineLayout line = items.get(i);
                // Screen top of each line at the old zoom, measured from the content top.
                float y = (offsetY + line.getOffsetY()) * prevZoom;
                if (y > 0 && (focusedLine == null ||
                        line.isFocused() && y < availableHeight)) {
                    focusedLine = line;
                    focusY = y;
                }
            }

            layoutDocument();
            alignFocusedItem(document, focusedLine, focusY);
        }
    }

    /**
     * Advances running animations once per frame: the vertical scroller sets offsetY, and on first
     * reaching a limit its velocity is absorbed by that edge's glow; the item scroller sets the
     * flinging line's offsetX. Frames keep being requested while either still moves.
     */
    @Override
    public void computeScroll() {

        MathBlockLayout document = this.document;
        if (document != null) {
            boolean needsInvalidate = false;
            if (scroller.computeScrollOffset()) {
                int currY = scroller.getCurrY();
                if (currY >= (int) getTopLimit(document) && topEdgeEffect.isFinished()
                        && !topEdgeActive) {
                    topEdgeEffect.onAbsorb((int) scroller.getCurrVelocity());
                    topEdgeActive = true;
                } else if (currY <= (int) getBottomLimit(document) && bottomEdgeEffect.isFinished()
                        && !bottomEdgeActive) {
                    bottomEdgeEffect.onAbsorb((int) scroller.getCurrVelocity());
                    bottomEdgeActive = true;
                }
                // The scroller runs in pixels at the current zoom, hence the division back into
                // document units.
                offsetY = scroller.getCurrY() / zoom;
                needsInvalidate = true;
            }
            LineLayout line;
            // A finished fling or a missing line stops this part of the animation.
            if (flingScroller.computeScrollOffset() && (line = document.getItem(flingIndex)) != null) {
                line.setOffsetX(flingScroller.getCurrX() / zoom);
                needsInvalidate = true;
            }
            if (needsInvalidate) {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected int computeVerticalScrollExtent() {

        return super.computeVerticalScrollExtent();
    }

    /**
     * Adds the list's scroll position to the view's own scroll for the scroll bars: offsetY -150,
     * zoom 2 and no view scroll give 300. Negative results are reported as 0.
     */
    @Override
    protected int computeVerticalScrollOffset() {

        int offset = super.computeVerticalScrollOffset();
        if (document != null) {
            offset = (int) (offset - offsetY * zoom);
        }

        return Math.max(0, offset);
    }

    /**
     * The scroll range is the drawn content height.
     */
    @Override
    protected int computeVerticalScrollRange() {

        return getDrawHeight();
    }

    /**
     * Content height in pixels at the current zoom plus padding on both sides, or the view height
     * when there is no document or the content has no height.
     */
    public int getDrawHeight() {

        int height = getHeight();

        if (document == null) {
            return height;
        }

        int contentHeight = (int) (document.getContentHeight() * zoom);
        if (contentHeight == 0)
            return height;

        return contentHeight + padding * 2;
    }

    /**
     * Same rule as getDrawHeight, for widths.
     */
    public int getDrawWidth() {

        int width = getWidth();

        if (document == null) {
            return width;
        }

        int contentWidth = (int) (document.getContentWidth() * zoom);
        if (contentWidth == 0)
            return width;

        return contentWidth + padding * 2;
    }

    /**
     * Document's horizontal offset plus its bounds' left, scaled by zoom; 0 without a document.
     */
    public int getDrawX() {

        MathBlockLayout document = this.document;
        if (document == null)
            return 0;

        return (int) ((document.getOffsetX() + document.getBounds().left) * zoom);
    }

    /**
     * Scroll position of the list in pixels, offsetY times zoom; 0 without a document.
     */
    public int getDrawY() {

        if (document == null)
            return 0;

        return (int) (offsetY * zoom);
    }

    /**
     * Saves the view's scroll coordinates and the zoom in a SavedState around the superclass
     * state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {

        Parcelable state = super.onSaveInstanceState();
        SavedState ss = new SavedState(state);
        ss.scrollX = getScrollX();
        ss.scrollY = getScrollY();
        ss.zoom = zoom;
        return ss;
    }

    /**
     * Passes foreign state to the superclass; for SavedState it restores zoom and the view scroll
     * directly, without a relayout.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        zoom = ss.zoom;
        scrollTo(ss.scrollX, ss.scrollY);
    }

    /**
     * Recomputes content and available sizes on every size change, and relayouts and repositions
     * the list once there is a document and a positive width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        contentWidth = getWidth() - padding * 2;
        contentHeight = getHeight() - padding * 2;
        // Same formula as in setBottomHeight.
        availableHeight = contentHeight - bottomPanelHeight - bottomPanelOffset;

        if (document != null && contentWidth > 0) {
            layoutDocument();
            positionMathState(document);
        }
    }

    /**
     * Takes the given size under EXACTLY; otherwise the minimum size plus padding, capped by the
     * spec under AT_MOST.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureWidth(int measureSpec) {

        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = getSuggestedMinimumWidth() + getPaddingLeft() +
                    getPaddingRight();

            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {

        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = getSuggestedMinimumHeight() + getPaddingTop() +
                    getPaddingBottom();

            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Draws the background grid.
     */
    public void drawGrid(Canvas canvas, float width, float height) {

        canvas.drawColor(style.backgroundColor);

        // Lines are gridSpacing times zoom apart, rounded, and the first sits half a step in:
        // spacing 20 at zoom 1.5 gives lines at 15, 45, 75 and so on. The horizontal lines reuse x
        // as their y coordinate.
        int increment = Math.round(style.gridSpacing * zoom);
        float x;
        int fromX = increment / 2;
        for (x = fromX; x < height; x += increment) {
            canvas.drawLine(0, x, width, x, gridPaint);
        }
        for (x = fromX; x < width; x += increment) {
            canvas.drawLine(x, 0, x, height, gridPaint);
        }
    }

    /**
     * Draws the list in its own canvas state: optional clip, optional half-turn, then a
     * translation to the document origin and the zoom scale, so the document draws in its own
     * units.
     */
    public void drawDocument(Canvas canvas) {

        MathBlockLayout doc = document;
        if (doc != null) {

            canvas.save();

            Drawable background = getBackground();
            // In editable mode drawing is clipped to the background's padding rectangle, shifted
            // by the view scroll so it matches the visible area.
            if (!readOnly && background != null) {
                Rect padding = new Rect();
                background.getPadding(padding);
                padding.right = getWidth() - padding.right;
                padding.bottom = getHeight() - padding.bottom;
                padding.offset(getScrollX(), getScrollY());
                canvas.clipRect(padding);
            }

            // A global flag in AppState turns the document 180 degrees about the view centre;
            // grid, glows and handles are drawn outside this state and are not turned.
            if (AppState.rotated) {
                // Rotate everything
                float px = ((float) getWidth()) / 2.0f;
                float py = ((float) getHeight()) / 2.0f;
                canvas.rotate(180.0f, px, py);
            }

            // The origin maps to padding on x and offsetY times zoom plus padding on y; after
            // scaling, document coordinates can be drawn directly.
            canvas.translate(docToScreenX(0), docToScreenY(0));
            canvas.scale(zoom, zoom);
            doc.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Applies the stored theme choice, but returns without change unless LicenseState reports an
     * active license, leaving the style from the layout attributes. A missing choice counts as
     * default and an unknown value keeps the current style.
     */
    private void applyThemePrefs(SharedPreferences prefs) {

        if ( ! LicenseState.isActive()) return;

        String themeStyle = prefs.getString("themeCalcStyle", null);
        if (themeStyle == null)
            themeStyle = "default";

        switch (themeStyle) {
        // The custom theme edits the current style in place one colour at a time; a string that
        // Color.parseColor rejects leaves that colour unchanged.
        case "custom":
            String color = prefs.getString("themeCalcTextColor", null);
            if (color != null) {
                try {
                    style.textColor = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
            color = prefs.getString("themeCalcBackgroundColor", null);
            if (color != null) {
                try {
                    style.backgroundColor = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
            color = prefs.getString("themeCalcGridColor", null);
            if (color != null) {
                try {
                    style.gridColor = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
            break;

        // The named themes replace the whole style from a style resource, dropping any custom
        // colours.
        case "light":
            style = StyleAttributes.loadStyleAttributes(getContext(),
                    R.style.mathLight);
            break;
        case "dark":
            style = StyleAttributes.loadStyleAttributes(getContext(),
                    R.style.mathDark);
            break;
        case "default":
            style = StyleAttributes.loadStyleAttributes(getContext(),
                    R.style.mathDefault);
            break;
        }

        // Turning the grid off makes its colour transparent instead of skipping drawGrid, so the
        // background colour is still painted.
        boolean gridOn = prefs.getBoolean("themeCalcGridOn", true);
        if ( ! gridOn)
            style.gridColor = Color.TRANSPARENT;

        applyStyle(style);
    }

    /**
     * Stores the style and pushes its colours into the grid paint and each tinted drawable, so it
     * needs the handles to exist.
     */
    private void applyStyle(MathStyle style) {

        this.style = style;

        gridPaint.setColor(style.gridColor);
        DrawableCompat.setTint(startHandleImage, style.startImageColor);
        DrawableCompat.setTint(endHandleImage, style.accentColor);
        DrawableCompat.setTint(handles.dotImage, style.accentColor);

        // The label paint keeps the accent's RGB and replaces its alpha with 0xb0.
        handles.textPaint.setColor(style.accentColor & 0x00ffffff | 0xb0000000);
        DrawableCompat.setTint(handles.startHandle.drawable, style.accentColor);
        DrawableCompat.setTint(handles.cursorHandle.drawable, style.accentColor);
        DrawableCompat.setTint(handles.endHandle.drawable, style.accentColor);
    }

    /**
     * Read-only removes the document background and, in drawDocument, the clip to the background
     * padding.
     */
    public void setReadOnly(boolean readOnly) {

        this.readOnly = readOnly;

        MathBlockLayout doc = document;
        if (doc != null) {
            doc.setBackground(readOnly ? null : style.background);
        }
    }

    /**
     * Handles are drawn only in visual editing and only for the focused line.
     */
    private void drawHandles(Canvas canvas) {

        MathBlockLayout doc = document;
        if (visualEditing && doc != null) {
            LineLayout line = doc.getItem(focusedIndex);
            if (line != null) {
                handles.drawSelection(canvas, line);
            }
        }
    }

    /**
     * Draws each unfinished glow in its own saved canvas state and keeps requesting frames while a
     * glow reports it still needs drawing.
     */
    private void drawEdgeEffects(Canvas canvas) {

        int restoreCount;
        boolean needsInvalidate = false;

        if ( !topEdgeEffect.isFinished()) {

            restoreCount = canvas.save();
            canvas.translate(0, 0);

            needsInvalidate |= topEdgeEffect.draw(canvas);

            canvas.restoreToCount(restoreCount);
        }
        if ( !bottomEdgeEffect.isFinished()) {

            restoreCount = canvas.save();
            // The bottom glow is moved to the bottom-right corner of the area above the panel and
            // turned 180 degrees, so it spreads upward from the panel's top.
            canvas.translate(getWidth(), getHeight() - bottomPanelHeight -
                    bottomPanelOffset);
            canvas.rotate(180, 0, 0);

            needsInvalidate |= bottomEdgeEffect.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }

        if (needsInvalidate) {
            // Keep animating
            postInvalidateOnAnimation();
        }
    }

    /**
     * Draws in layers: grid, document, glows, then handles last so they sit on top.
     */
    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        final int vwidth = getWidth();
        final int vheight = getHeight();

        int dx = getScrollX();
        int dy = getScrollY();

        // Undoing the view scroll around drawGrid keeps the grid fixed on screen at any scroll
        // position.
        canvas.translate(dx, dy);
        drawGrid(canvas, vwidth, vheight);
        canvas.translate(-dx, -dy);

        drawDocument(canvas);

        drawEdgeEffects(canvas);

        // Draw the handles
        drawHandles(canvas);
    }

    /**
     * Central touch handler. The gesture detector sees every event first and its callbacks set
     * selectedIndex and start handle drags; the action switch then chooses between scrolling the
     * list, sliding or reordering a line, pinch zooming and driving a handle. Only move events are
     * reported as handled here; the others also reach the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getActionMasked();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        // Among the overridden callbacks only onDoubleTap returns true, so a consumed double tap
        // skips the rest of this method, including velocity tracking.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        boolean handled = false;
        switch (action) {
        case MotionEvent.ACTION_DOWN:

            lastX = x;
            lastY = y;

            // A new touch stops the list's scroll animation, and stops a line fling only when the
            // finger lands on the flinging line; onDown has already run for this event and updated
            // selectedIndex unless it grabbed a handle.
            if ( !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            if (selectedIndex == flingIndex && !flingScroller.isFinished()) {
                flingScroller.forceFinished(true);
            }
            releaseEdgeEffects();
            break;

        case MotionEvent.ACTION_MOVE:

            // Pinch zoom needs exactly two pointers; the zoom is the current span over
            // initialPinchSpan, clamped to 0.5..2.
            if (isZooming && event.getPointerCount() == 2) {
                float x0 = event.getX(0);
                float x1 = event.getX(1);
                float y0 = event.getY(0);
                float y1 = event.getY(1);
                // Starting at zoom 1 with fingers 200 pixels apart, initialPinchSpan is 200 and
                // 300 pixels give zoom 1.5; starting at zoom 1.5 with 300 pixels also gives 200,
                // so the zoom continues from where it was.
                float pinchSpan = (float) Math.hypot(x1 - x0, y1 - y0) / initialPinchSpan;
                if (pinchSpan > 2) pinchSpan = 2;
                else if (pinchSpan < 0.5f) pinchSpan = 0.5f;

                setZoomInternal(pinchSpan);

                invalidate();
            }
            else if (event.getPointerCount() == 1) {

                // Deltas are last minus current, so they are positive when the finger moves left
                // or up.
                int dx = lastX - x;
                int dy = lastY - y;

                if (dx != 0 || dy != 0) {

                    MathBlockLayout document = this.document;
                    if (document != null) {

                        // An active handle drag takes the move, and nothing else happens for it.
                        if (handled = beginHandleDrag(x, y, document)) {
                            break;
                        }

                        if (dy != 0 && !isScrolling) {
                            if ( ! isDraggingItem) {
                                // Vertical scrolling starts once the move reaches three quarters
                                // of the touch slop, and that much is taken off the delta so the
                                // list does not jump: with a slop of 16, a 20-pixel move scrolls
                                // 8.
                                if (Math.abs(dy) >= (touchSlop * 6) / 8) {
                                    isScrolling = true;
                                    float shift = Math.signum(dy) * touchSlop * 6f / 8f;
                                    dy = (int) (dy - shift);
                                    lastY = (int) (lastY - shift);
                                }
                            } else { // dragging item
                                // During a sideways line drag, a vertical move of a full slop
                                // switches on reordering as well.
                                if (Math.abs(dy) >= touchSlop && selectedIndex != -1) {

                                    isSwappingItem = true;
                                }
                            }
                        }
                        // A sideways line drag needs a line under the finger and a horizontal move
                        // of nine eighths of the slop, of which three eighths is removed: with a
                        // slop of 16, a 20-pixel move starts the drag and slides 14.
                        if (dx != 0 && ! isScrolling && !isDraggingItem && selectedIndex != -1) {
                            if (Math.abs(dx) >= (touchSlop * 9) / 8) {

                                isDraggingItem = true;
                                dx -= Math.signum(dx) * touchSlop * 3 / 8;
                            }
                        }
                        // Scrolling and line dragging exclude each other; once either has started
                        // it stays in charge until the finger lifts or a pinch begins.
                        if (isScrolling) {
                            scrollPage(x, y, dy);
                        } else if (isDraggingItem) {
                            LineLayout line = document.getItem(selectedIndex);
                            if (line != null) {
                                if (dx != 0) {
                                    dragItemX(x, dx, line);
                                }
                                if (isSwappingItem) {
                                    reorderItem(y, dy, line);
                                }
                                invalidate();
                            }
                        }

                    }
                }
            }
            handled = true;
            break;

        case MotionEvent.ACTION_POINTER_DOWN:

            // A second finger starts zooming unless a reorder is under way, and ends scrolling and
            // sideways dragging; a zero span changes nothing.
            if ( !isZooming && !isSwappingItem && event.getPointerCount() == 2) {
                float x0 = event.getX(0);
                float x1 = event.getX(1);
                float y0 = event.getY(0);
                float y1 = event.getY(1);
                // Dividing by the current zoom lets the move branch continue from this zoom.
                float pinchSpan = (float) Math.hypot(x1 - x0, y1 - y0) / zoom;

                if (pinchSpan != 0) {
                    initialPinchSpan = pinchSpan;
                    isZooming = true;
                    isScrolling = false;
                    isDraggingItem = false;
                }
            }
            break;

        case MotionEvent.ACTION_POINTER_UP:

            if (isZooming) {
                isZooming = false;
            }
            // When one of two fingers lifts, the other becomes the reference for the next move
            // deltas, so the content does not jump.
            if (event.getPointerCount() == 2) {

                // Picks the other pointer: action index 0 gives 1 and action index 1 gives 0.
                int i = (event.getActionIndex() + 1) % 2;

                lastX = (int) event.getX(i);
                lastY = (int) event.getY(i);
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:

            if (isZooming) {
                isZooming = false;
            }

            // Release ends any handle drag, which reports the new range and restarts the handle
            // timers.
            if (handles.isDragging()) {
                handles.endDrag();
            }

            if (document != null) {

                // Velocity is in pixels per second, capped at the system maximum; the list flings
                // only above the minimum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                if (isScrolling) {
                    int initialVelocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(initialVelocity) > minFlingVelocity) {

                        flingDocument(document, initialVelocity);
                    }
                    isScrolling = false;
                }
                if (isDraggingItem) {

                    // A reordered line is snapped into its slot, at 0 when first, otherwise just
                    // below the line above it using that line's bounds height, and onHandleMoved
                    // is reported.
                    if (isSwappingItem) {
                        LineLayout g = document.getItem(selectedIndex);
                        if (g != null) {
                            if (selectedIndex == 0) {
                                g.setOffsetY(0);
                            } else {
                                LineLayout upperLine = document.getItem(selectedIndex - 1);
                                if (upperLine != null)
                                    g.setOffsetY(upperLine.getOffsetY() + upperLine.getBounds().height());
                            }
                            if (listener != null) {
                                listener.onHandleMoved(selectedIndex);
                            }
                            invalidate();
                        }
                        isSwappingItem = false;
                    }
                    // A released sideways drag may go on as a fling of that line; the drag ends
                    // either way and selectedIndex returns to -1.
                    int initialVelocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(initialVelocity) > minFlingVelocity) {

                        flingItem(document, initialVelocity, selectedIndex);
                    }
                    isDraggingItem = false;
                    selectedIndex = -1;
                }
            }

            // The tracker is released at the end of each gesture, so the release event itself is
            // not added to it.
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }
        // Events are added after the switch, so a move's own position counts toward the velocity
        // from the next event on.
        if (velocityTracker != null)
            velocityTracker.addMovement(event);

        if (!handled) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Reads keep-screen-on from the primary preferences and the stored zoom (1 when absent), then
     * applies the theme from the primary preferences; the zoom is set directly, without a
     * relayout.
     */
    public void loadSettings(PrimaryFallbackPreferences prefs) {

        this.setKeepScreenOn(prefs.getPrimaryBoolean("keepScreenOn",
                false));
        zoom = prefs.getFloat("calcZoom", 1f);

        applyThemePrefs(prefs.getPrimary());
    }

    /**
     * Persists only the zoom, written asynchronously by apply.
     */
    public void saveSettings(SharedPreferences prefs) {

        SharedPreferences.Editor editor = prefs.edit();

        editor.putFloat("calcZoom", zoom);

        editor.apply();
    }

    /**
     * Records a new bottom panel size and shifts the list at once by at most the change: a taller
     * panel moves it up, a shorter one moves it down. Nothing is stored when height plus offset is
     * unchanged.
     */
    public void setBottomHeight(int height, int offset) {

        Logger.d(TAG, "setBottomHeight: " + height + '/' + offset);
        int delta = (height + offset) - (bottomPanelHeight + bottomPanelOffset);
        if (delta != 0) {

            bottomPanelHeight = height;
            bottomPanelOffset = offset;
            availableHeight = contentHeight - bottomPanelHeight - bottomPanelOffset;

            MathBlockLayout doc = document;
            if (doc != null) {
                if (delta > 0)
                    positionMathStateUp(doc, delta);
                else
                    positionMathStateDown(doc, -delta);
            }
        }
    }

    /**
     * Changes the focused line from outside; focusedIndex is stored even without a document, and
     * the list is only repositioned and redrawn when the document's selection actually changes.
     */
    public void setFocusedItem(int index) {

        focusedIndex = index;
        if (document != null) {
            if (document.getSelectedIndex() != index) {
                document.setSelectedIndex(index);
                positionMathState(document);
                invalidate();
            }
        }
    }

    /**
     * Replaces the document with one line per entry of boxes, each entry cast to Caret. Styling
     * comes from the current style, the width limit is contentWidth over zoom (0 before the first
     * size change), and positioning is left to onSizeChanged while the width is still unknown.
     */
    public void setDocument(List boxes, int focusedIndex) {

        // Text parameters shared by the document and every line, taken from the current style.
        TextParams opts = new TextParams();
        opts.maxSize = style.maxSize;
        opts.background = new ArgbColor(style.textColor);
        opts.size = style.accentColor;

        LayoutMetrics metrics = new LayoutMetrics(displayMetrics);
        metrics.setClipBounds(style.clipBounds);
        metrics.setBounds(style.bounds);

        MathBlockLayout document = new MathBlockLayout((int) (contentWidth / zoom));
        document.setBackground(style.background);
        document.setLeadingIcon(style.leadingIcon);
        document.setHighlight(style.highlight);
        document.setPlaceholder(style.placeholder);
        document.setTrailingIcon(startHandleImage);
        document.setEndIcon(endHandleImage);

        document.applyParams(opts);

        int count = boxes.size();
        for (int i = 0; i < count; i++) {

            LineLayout g = new LineLayout();
            g.applyParams(opts);
            g.caret = (Caret) boxes.get(i);

            document.items.add(g);
        }

        // Lays out with the metrics built here, without the per-line caret walk that
        // layoutDocument performs.
        document.layout(metrics, null);

        this.focusedIndex = focusedIndex;
        document.setSelectedIndex(focusedIndex);

        this.document = document;

        if (contentWidth > 0) {
            positionMathState(document);
        }

        invalidate();

        if (listener != null) {
            listener.onDocumentChanged();
        }
    }

    /**
     * Takes effect on the next touch or draw; no redraw is requested here.
     */
    public void setVisualEditing(boolean editing) {

        visualEditing = editing;
    }

    public void setMathViewListener(MathViewListener listener) {

        this.listener = listener;
    }

    /**
     * Reads as 0 while there is no document, and setOffsetY is ignored then.
     */
    public float getOffsetY() {

        if (document != null) {
            return offsetY;
        }
        return 0;
    }

    public void setOffsetY(float offset) {

        if (document != null) {
            offsetY = offset;
        }
    }

    /**
     * Returns the live paint field, so changing it changes the grid.
     */
    public Paint getGridPaint() {

        return gridPaint;
    }

    /**
     * Forwards the insets to the selected line's updateSelection and redraws; nothing happens
     * without a document or a selected line.
     */
    public void setItemInset(int left, int right) {

        MathBlockLayout doc = this.document;
        if (doc != null) {
            LineLayout line = doc.getSelectedItem();
            if (line != null) {
                line.updateSelection(left, right);
                invalidate();
            }
        }
    }

    public MathStyle getMathStyle() {

        return style;
    }

}
