/*
 * Stacks LineLayout items vertically into one box. Each item goes below the union of the items
 * placed before it, is aligned within the width left after the background padding, and gets extra
 * width on the right for an error, end or start icon. layout() walks the items in list order and
 * gives any item whose caret has no box a placeholder row. It then calls layoutItem, which sizes
 * and places the line and records the per-line icon flags that draw() and indexAt() read later.
 * The icon setters fix the widths that layoutItem reserves, so they must run before layout for the
 * reserved space to match.
 */
package app.mathview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import math.layout.Attributes;
import math.layout.BoxNode;
import math.layout.LayoutMetrics;
import math.layout.NumberAtom;
import math.layout.PhantomAtom;
import math.layout.RowAtom;
import math.layout.RowBox2;
import math.layout.StyledNode;

public class MathBlockLayout extends BoxNode {
    /**
     * Raw list of LineLayout objects; every reader casts, so anything else stored here fails at
     * the cast.
     */
    public List items = new ArrayList();
    private Attributes.Alignment alignment;
    private Drawable background;
    private Rect padding;
    private Drawable placeholder;
    /**
     * Index of the focused item, or -1 for none; it may point past the end, in which case
     * getSelectedItem yields null.
     */
    private int selectedIndex;
    private int maxWidth;
    private Drawable leadingIcon;
    /**
     * Intrinsic width of the trailing icon, reserved to the right of lines that carry an error.
     */
    private int trailingWidth;
    private Drawable trailingIcon;
    /**
     * Intrinsic width of the end icon; lines showing the start icon also reserve this same width,
     * and only setEndIcon sets it.
     */
    private int endWidth;
    private Drawable startIcon;
    private Drawable highlight;
    private Drawable endIcon;

    /**
     * fixedWidth becomes maxWidth, and each item's available width is this minus the horizontal
     * padding; the padding stays zero until setBackground supplies one.
     */
    public MathBlockLayout(int fixedWidth) {
        super(new Attributes());
        this.selectedIndex = -1;
        this.padding = new Rect();
        this.maxWidth = fixedWidth;
    }

    /** Builds a placeholder row around a phantom "0", used for items without a box. */
    protected RowBox2 buildRow(LayoutMetrics layoutMetrics) {
        NumberAtom numberAtom = new NumberAtom(new StyledNode());
        numberAtom.setText("0");
        PhantomAtom phantomAtom = new PhantomAtom(new Attributes());
        phantomAtom.setEnclosed(numberAtom);
        RowBox2 rowBox2 = new RowBox2(new RowAtom());
        rowBox2.setChild(phantomAtom);
        rowBox2.applyParams(this.state);
        // Laid out with this block as parent, so the row already has bounds when layout() stores
        // it in the caret.
        rowBox2.layout(layoutMetrics, this);
        return rowBox2;
    }

    /**
     * Returns the first item whose bounds, shifted by its offsets and widened by any icon space,
     * contain the point, else -1. For example, with offsetX 10, bounds 0..100, an error,
     * trailingWidth 24 and padding.right 8, hitRight is 132, so x from 10 up to but not including
     * 142 hits.
     */
    public int indexAt(float x, float y) {
        for (int i = 0; i < this.items.size(); i++) {
            LineLayout lineLayout = (LineLayout) this.items.get(i);
            float left = lineLayout.getOffsetX();
            float top = lineLayout.getOffsetY();
            RectF bounds = lineLayout.getBounds();
            float localX = x - left;
            float localY = y - top;
            // the hit area also covers the icon drawn after the line, if any
            float hitRight = bounds.right + (lineLayout.error != null ? this.trailingWidth + this.padding.right : (lineLayout.showsEndIcon || lineLayout.showsStartIcon) ? this.endWidth + this.padding.right : 0);
            if (localX >= bounds.left && localX < hitRight && localY >= bounds.top && localY < bounds.bottom) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first item's content height rather than its offset, and 0 for an empty list.
     */
    public float firstOffset() {
        if (this.items.size() == 0) {
            return 0.0f;
        }
        return ((LineLayout) this.items.get(0)).getContentHeight();
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public LineLayout getSelectedItem() {
        int i = this.selectedIndex;
        if (i < 0 || i >= this.items.size()) {
            return null;
        }
        return (LineLayout) this.items.get(this.selectedIndex);
    }

    public Drawable getPlaceholder() {
        return this.placeholder;
    }

    public LineLayout getItem(int i) {
        if (i < 0 || i >= this.items.size()) {
            return null;
        }
        return (LineLayout) this.items.get(i);
    }

    /**
     * Returns the live list, so callers that change it change what the next layout and draw see.
     */
    public List getItems() {
        return this.items;
    }

    /**
     * Vertical offset of the last item's placement, or 0 when there are no items.
     */
    public float lastOffset() {
        if (this.items.size() == 0) {
            return 0.0f;
        }
        List list = this.items;
        return ((LineLayout) list.get(list.size() - 1)).getOffsetY();
    }

    public Rect getPadding() {
        return this.padding;
    }

    /**
     * Height of the union computed by the last layout().
     */
    public float getContentHeight() {
        return this.bounds.height();
    }

    /**
     * Lays out one line, places it under everything in totalBounds, then grows totalBounds by the
     * line's footprint, including any reserved icon width. The caret carries the per-item text,
     * box and size between layouts. Returns the same line it was given.
     */
    protected LineLayout layoutItem(LayoutMetrics layoutMetrics, RectF totalBounds, LineLayout lineLayout) {
        Caret caret = lineLayout.caret;
        // Compared by reference before setSelectionNodes overwrites it, so a new node list from
        // the caret triggers the selection reset further down.
        boolean selectionChanged = lineLayout.getSelectionNodes() != caret.getNodes();
        // For example, maxWidth 400 with padding left 16 and right 16 leaves 368.
        int availableWidth = (this.maxWidth - this.padding.left) - this.padding.right;
        lineLayout.maxWidth = availableWidth;
        lineLayout.setBackgroundDrawable(this.background);
        lineLayout.setFocusDrawable(this.leadingIcon, false);
        lineLayout.setHighlightDrawable(this.highlight);
        lineLayout.setHandleDrawable(getPlaceholder());
        lineLayout.layoutText(caret.getBox(), layoutMetrics);
        lineLayout.setSelectionNodes(caret.getNodes());
        lineLayout.layout(layoutMetrics, this);
        RectF bounds = lineLayout.getBounds();
        float indent = caret.getX();
        Attributes.Alignment alignment = this.alignment;
        if (alignment != null) {
            // Ordinal 0 places the line at the caret's indent, 1 centres it and 2 right-aligns it
            // within the available width. With availableWidth 368, indent 0 and width 100,
            // centring gives 184 - 50 = 134 and right-aligning gives 268. Any other ordinal leaves
            // the previous offsetX.
            switch (alignment.ordinal()) {
                case 0:
                    lineLayout.setOffsetX(indent);
                    break;
                case 1:
                    lineLayout.setOffsetX(((availableWidth / 2.0f) + indent) - (bounds.width() / 2.0f));
                    break;
                case 2:
                    lineLayout.setOffsetX((availableWidth + indent) - bounds.width());
                    break;
            }
        } else {
            lineLayout.setOffsetX(indent);
        }
        caret.setX(indent);
        // Subtracting bounds.top puts the line's top edge at the bottom of what is already placed.
        // With totalBounds.bottom 50 and bounds.top -12, offsetY is 62 and the top lands at 50;
        // the first item starts from the empty rect at 0.
        lineLayout.setOffsetY(totalBounds.bottom - bounds.top);
        lineLayout.error = caret.getError();
        lineLayout.setParent(this);
        if (selectionChanged) {
            lineLayout.setSelection(null, -1, -1);
            lineLayout.updateSelection(caret.getStart(), caret.getEnd());
        }
        // A fixed-size caret only ever grows the measured bounds to its stored size and never
        // shrinks them. For example, a stored height of 40 against a measured 30 adds 10 to
        // bottom. Otherwise the caret takes the measured size.
        if (caret.hasFixedSize()) {
            float height = caret.getHeight();
            if (height > bounds.height()) {
                bounds.bottom += height - bounds.height();
            }
            float width = caret.getWidth();
            if (width > bounds.width()) {
                bounds.right += width - bounds.width();
            }
        } else {
            caret.setHeight(bounds.height());
            caret.setWidth(bounds.width());
        }
        // A translated copy, so the union is done in block coordinates without moving the line's
        // own rect.
        RectF itemBounds = new RectF(bounds);
        itemBounds.offset(lineLayout.getOffsetX(), lineLayout.getOffsetY());
        // The flags are cleared first so a line that no longer qualifies stops showing an icon. At
        // most one branch applies: the error icon wins, then the end icon for empty text where
        // empty input is allowed, then the start icon.
        lineLayout.showsEndIcon = false;
        lineLayout.showsStartIcon = false;
        if (this.trailingIcon != null && lineLayout.error != null) {
            itemBounds.right += this.trailingWidth;
        } else if (this.endIcon != null && caret.isEmptyAllowed() && TextUtils.isEmpty(caret.getText())) {
            lineLayout.showsEndIcon = true;
            itemBounds.right += this.endWidth;
        } else if (this.startIcon != null) {
            lineLayout.showsStartIcon = true;
            itemBounds.right += this.endWidth;
        }
        // RectF.union replaces an empty rect outright and ignores an empty argument, so the first
        // non-empty item sets the starting bounds.
        totalBounds.union(itemBounds);
        return lineLayout;
    }

    public void setLeadingIcon(Drawable drawable) {
        this.leadingIcon = drawable;
    }

    /**
     * The bounds are anchored at the origin because draw() positions the icon by translating the
     * canvas. A null drawable leaves the previous width in place.
     */
    public void setTrailingIcon(Drawable drawable) {
        if (drawable != null) {
            this.trailingWidth = drawable.getIntrinsicWidth();
            drawable.setBounds(0, 0, this.trailingWidth, drawable.getIntrinsicHeight());
        }
        this.trailingIcon = drawable;
    }

    /**
     * Moves focus from the old item to the new one; an unchanged index does nothing, and an
     * out-of-range index is stored but focuses nothing.
     */
    public void setSelectedIndex(int i) {
        if (this.selectedIndex != i) {
            LineLayout selectedItem = getSelectedItem();
            if (selectedItem != null) {
                selectedItem.setFocused(false);
            }
            this.selectedIndex = i;
            LineLayout selectedItem2 = getSelectedItem();
            if (selectedItem2 != null) {
                selectedItem2.setFocused(true);
            }
        }
    }

    /**
     * Drawable.getPadding fills this.padding, which narrows each line's available width and
     * offsets the icons in draw(); null resets it to zero.
     */
    public void setBackground(Drawable drawable) {
        if (drawable != null) {
            drawable.getPadding(this.padding);
        } else {
            this.padding.setEmpty();
        }
        this.background = drawable;
    }

    /**
     * Starts from an empty rect on each pass, so the bounds always reflect only the current items.
     * Focus is reapplied to the selected item, but other items' focus is not cleared here.
     */
    @Override
    public void layout(LayoutMetrics layoutMetrics, BoxNode parent) {
        LineLayout lineLayout;
        RectF totalBounds = new RectF();
        for (int i = 0; i < this.items.size(); i++) {
            lineLayout = (LineLayout) this.items.get(i);
            if (lineLayout.caret.getBox() == null) {
                RowBox2 row = buildRow(layoutMetrics);
                lineLayout.caret.setBox(row);
            }
            layoutItem(layoutMetrics, totalBounds, lineLayout);
            if (this.selectedIndex == i) {
                lineLayout.setFocused(true);
            }
        }
        // An empty list leaves the bounds as an empty rect at the origin.
        this.bounds = totalBounds;
    }

    public void setPlaceholder(Drawable drawable) {
        this.placeholder = drawable;
    }

    public void setHighlight(Drawable drawable) {
        this.highlight = drawable;
    }

    @Override
    public void collectNodes(List list) {
    }

    /**
     * Same origin-anchored bounds as the trailing icon. endWidth is also the space reserved for
     * start icons.
     */
    public void setEndIcon(Drawable drawable) {
        if (drawable != null) {
            this.endWidth = drawable.getIntrinsicWidth();
            drawable.setBounds(0, 0, this.endWidth, drawable.getIntrinsicHeight());
        }
        this.endIcon = drawable;
    }

    /**
     * Skips lines lying wholly above or below the clip's vertical range. For example, with clip
     * 0..800, a line with bounds 0..30 and offset 900 has top 900 > 800 and is skipped. Each
     * visible line is drawn in its own translated coordinates, and the translation is undone
     * before the next line.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect clipBounds = canvas.getClipBounds();
        float clipTop = (float) clipBounds.top;
        float clipBottom = (float) clipBounds.bottom;
        canvas.save();
        List list = this.items;
        for (int i = 0; i < list.size(); i++) {
            LineLayout lineLayout = (LineLayout) list.get(i);
            // Null entries are skipped as well as off-screen ones.
            if (!(lineLayout == null || (lineLayout.getBounds().bottom + lineLayout.getOffsetY() < clipTop || lineLayout.getBounds().top + lineLayout.getOffsetY() > clipBottom))) {
                canvas.translate(lineLayout.getOffsetX(), lineLayout.getOffsetY());
                lineLayout.draw(canvas);
                // The error icon is drawn whether or not the line is focused; the end and start
                // icons appear only on the focused line. Each icon sits at the content width plus
                // padding.right across and padding.top down.
                if (this.trailingIcon != null && lineLayout.error != null) {
                    float dx = lineLayout.getContentWidth() + ((float) this.padding.right);
                    float dy = (float) this.padding.top;
                    canvas.translate(dx, dy);
                    this.trailingIcon.draw(canvas);
                    canvas.translate(-dx, -dy);
                } else if (lineLayout.showsEndIcon && lineLayout.focused) {
                    float dx = lineLayout.getContentWidth() + ((float) this.padding.right);
                    float dy = (float) this.padding.top;
                    canvas.translate(dx, dy);
                    this.endIcon.draw(canvas);
                    canvas.translate(-dx, -dy);
                } else if (lineLayout.showsStartIcon && lineLayout.focused) {
                    float dx = lineLayout.getContentWidth() + ((float) this.padding.right);
                    float dy = (float) this.padding.top;
                    canvas.translate(dx, dy);
                    this.startIcon.draw(canvas);
                    canvas.translate(-dx, -dy);
                }
                canvas.translate(-lineLayout.getOffsetX(), -lineLayout.getOffsetY());
            }
        }
        canvas.restore();
    }

    /**
     * Takes effect at the next layout().
     */
    public void setMaxWidth(int i) {
        this.maxWidth = i;
    }

    @Override
    public Attributes getSource() {
        return null;
    }

    public float getContentWidth() {
        return this.bounds.width();
    }
}
