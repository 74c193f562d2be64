/*
 * Flows one long row of math layout nodes across stacked lines no wider than maxWidth, then draws
 * those lines with focus, selection, highlight and caret decorations. layoutText walks the
 * expression depth-first and fills TextLine objects, breaking at operator hints, recorded good
 * breaks or forced breaks. layout then stacks the lines vertically inside the background padding.
 * draw paints the background, the per-node decorations and the lines, then undoes the temporary
 * node states it set. Because draw computes the caret and handle positions and visibility, their
 * getters report the most recent draw; updateSelection separately maps selection indices to a
 * focused node and snaps the caret.
 */
package app.mathview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import app.color.ArgbColor;
import app.core.DialogHost;
import editing.IndexRange;
import math.layout.Attributes;
import math.layout.BoxNode;
import math.layout.FractionNode;
import math.layout.LayoutMetrics;
import math.layout.MSpaceBox;
import math.layout.NumberAtom;
import math.layout.OperatorAtom;
import math.layout.LayoutAttributes;
import math.layout.LayoutAttributes.BreakType;
import math.layout.LayoutAttributes.LineBreakStyle;
import math.layout.OverAtom;
import math.layout.RowBox2;
import math.layout.SeparatedRow;
import math.layout.SubSupAtom;
import math.layout.SubSupBox;
import math.layout.SupBox;
import math.layout.TextParams;
import math.layout.UnderNode;
import math.layout.UnderOverNode;

/** Represents the flow of a math expression (ie. a very long line) 
 *  across multiple lines that span a fixed-width interval.
 */
public class LineLayout extends BoxNode {
	
	/**
	 * Drawable state sets passed to setState; draw uses STATE_WINDOW_FOCUSED for an unfocused
	 * background, STATE_FOCUSED for the item under focus and STATE_ACTIVE for the other decorated
	 * items.
	 */
	public static final int STATE_WINDOW_FOCUSED[] = { 
		android.R.attr.state_enabled, 
		android.R.attr.state_window_focused
	};
	public static final int STATE_FOCUSED[] = { 
		android.R.attr.state_enabled, 
		android.R.attr.state_focused,
		android.R.attr.state_window_focused
	};
	public static final int STATE_SELECTED[] = { 
		android.R.attr.state_enabled, 
		android.R.attr.state_selected,
		android.R.attr.state_window_focused
	};
	public static final int STATE_ACTIVE[] = { 
		android.R.attr.state_enabled, 
		android.R.attr.state_active,
		android.R.attr.state_window_focused
	};
	public static final int STATE_CHECKED[] = { 
		android.R.attr.state_enabled, 
		android.R.attr.state_checked,
		android.R.attr.state_window_focused
	};
	
	/**
	 * When true, draw strokes a yellow rectangle around each line and a magenta one around the
	 * whole layout.
	 */
	protected static boolean debugDraw = false;

	/**
	 * Set from setFocusDrawable's spaceFilling flag; when true, addLine names and registers every
	 * line, layout pads line bounds, draw frames whole lines instead of nodes, and layoutText
	 * never splits a line at a good break.
	 */
	private boolean namedLines = false;
	protected int activeLineIndex;
	/**
	 * Index in the current line's nodes where the line may be split; 0 means no break is recorded,
	 * and addLine resets it.
	 */
	private int goodBreakIndex;
	/**
	 * Remaining width on the line being filled, reduced by each added node's rounded right edge
	 * and restored to maxWidth when a new line starts.
	 */
	private int availableWidth;
	/**
	 * These two flags carry a break decision from one node to the next one processed by
	 * layoutText.
	 */
	private boolean noBreakPending = false;
	private boolean newLinePending = false;
	public int maxWidth;
	public boolean showsStartIcon;
	
	/**
	 * TextLine objects from top to bottom; layout reads them in this order to stack them.
	 */
	public List lines;
	
	public Caret caret;
	
	/**
	 * Caret and handle values are cleared and recomputed on every draw, in this layout's
	 * coordinates.
	 */
	private boolean caretVisible;
	private float caretX;
	private float caretY;
	private boolean startHandleVisible;
	private float startHandleX;
	private float startHandleY;
	private boolean endHandleVisible;
	private float endHandleX;
	private float endHandleY;
	
	private Drawable backgroundDrawable;
	private Drawable highlightDrawable;
	private Drawable focusDrawable;
	private Drawable handleDrawable;
	
	/**
	 * Stretchy nodes whose element name is the same String instance as this node's get the focused
	 * highlight state.
	 */
	protected BoxNode hoveredNode;
	
	/**
	 * Filled by the drawable setters; draw reads focusPadding and highlightPadding whenever it
	 * decorates nodes.
	 */
	private Rect backgroundPadding;
	private Rect focusPadding;
	private Rect highlightPadding;
	
	protected BoxNode highlightedNode;
	protected BoxNode focusedNode;
	protected BoxNode activeSelectionNode;
	
	/**
	 * -1 means no selection; position comparisons mask with 0xFFF, so only the low twelve bits
	 * count as the index and higher bits carry flags.
	 */
	private int selectionStart = -1;
	private int selectionEnd = -1;
	private List selectionNodes;
	private ArgbColor highlightColor;
	
	/**
	 * Element name to node map, filled by layoutText from the expression's attributes, by addLine
	 * in line mode and by split number pieces.
	 */
	protected Map namedNodes = new HashMap();
	protected boolean focused;
	public boolean showsEndIcon;
	
	protected DialogHost error;

	/**
	 * Starts with empty attributes and no lines; getLastLine creates the first line lazily.
	 */
	public LineLayout() {
		super(new Attributes());
		lines = new ArrayList();
	}
	
	/** Finds the innermost node at [x, y], ignoring the excluded one. 
	 *  X and Y are relative to the 0,0 origin of the receiver. 
	 */
	public BoxNode findNodeAt(float x, float y, BoxNode exclude) {
		// Converts x and y into each node's frame by subtracting its absolute origin, skipping
		// movable nodes and the excluded one; returns null when no named node contains the point.
		BoxNode result = null;
		//	See which named node contains the point, preferring the one with the narrowest span.
		if (namedNodes != null && namedNodes.size() > 0) {
			Iterator elements = namedNodes.values().iterator();
			while (elements.hasNext()) {
				BoxNode n = (BoxNode)elements.next();
				float offsetX = n.getAbsoluteX();
				float offsetY = n.getAbsoluteY();
				RectF bounds = n.getOuterBounds();
				if (n != exclude && !n.isMovable() && bounds.contains(x - offsetX, y - offsetY)) {
					// A candidate replaces the current result when it starts later or ends
					// earlier, so nested spans resolve to the inner one: result [0,10] and
					// candidate [3,6] gives the candidate.
					if (result == null 
						|| result.getStartIndex() < n.getStartIndex() 
						|| result.getEndIndex() > n.getEndIndex()) 
					{
						result = n;
					}
				}
			}
		}
		return result;
	}
	
	/** Finds the active selection node for a given index.
	 */
	public void findActiveSelection(int selectionEnd) {
		
		// Cleared first, so it stays null when no movable node's span contains the index.
		this.activeSelectionNode = null;
		
		//	See which node (if any) is "between" the selected characters and make it active.
		Iterator elements = namedNodes.values().iterator();
		while (elements.hasNext()) {
			BoxNode n = (BoxNode)elements.next();
			if (n.isMovable()) {
				IndexRange span = n.getSpan();
				int startIndex = span.start, endIndex = span.end;
				// An index equal to a span end counts only if that end is inclusive; with spans
				// [0,8) and [3,6) and index 4, both match and the larger start, [3,6), wins.
				if ((startIndex < selectionEnd || (startIndex == selectionEnd && span.startInclusive))
					&& (selectionEnd < endIndex || (endIndex == selectionEnd && span.endInclusive))) {
					if (activeSelectionNode != null) {
						// A strictly greater start is required, so among equal starts the first
						// found in the map's unordered iteration is kept.
						if (startIndex > activeSelectionNode.getStartIndex()) {
							activeSelectionNode = n;
						}
					} else {
						activeSelectionNode = n;
					}
				}
			}
		}
	}

	/** Finds the node to the right of the one given, on the same line. */
	public BoxNode nextNodeInLine(BoxNode node) {
		// Picks the first line whose vertical range contains the node's y and uses the node's last
		// occurrence there; returns null if the node is missing, is last, or no line matches.
		float y = node.getAbsoluteY();
		Iterator lineIter = lines.iterator();
		while (lineIter.hasNext()) {
			TextLine line = (TextLine)lineIter.next();
			RectF lineRect = line.getBounds();
			if (y - line.getAbsoluteY() >= lineRect.top && y - line.getAbsoluteY() < lineRect.bottom) {
				int i = line.allNodes.lastIndexOf(node);
				if (i != -1 && i < line.allNodes.size() - 1) {
					return (BoxNode)line.allNodes.get(i + 1);
				} else {
					break;
				}
			}
		}
		return null;
	}

	/** Finds the node to the left of the one given, on the same line. */
	public BoxNode previousNodeInLine(BoxNode node) {
		float y = node.getAbsoluteY();
		Iterator lineIter = lines.iterator();
		while (lineIter.hasNext()) {
			TextLine line = (TextLine)lineIter.next();
			RectF lineRect = line.getBounds();
			if (y - line.getAbsoluteY() >= lineRect.top && y - line.getAbsoluteY() < lineRect.bottom) {
				// Uses the first occurrence of the node; an index of 0 or -1 ends the search with
				// null.
				int i = line.allNodes.indexOf(node);
				if (i > 0) {
					return (BoxNode)line.allNodes.get(i - 1);
				} else {
					break;
				}
			}
		}
		return null;
	}

	/** Finds the focused node or the nearest outer node that is a script or fraction part. */
	public BoxNode findFocusableNode() {
		// Walks up from the focused node and returns the first ancestor-or-self that is a script,
		// over/underscript or any child of a fraction; null when nothing focused or no such
		// ancestor exists.
		BoxNode n = this.focusedNode;
		while (n != null) {
			BoxNode parent = n.getParent();
			if (parent instanceof SupBox && ((SupBox)parent).getSuperscript() == n) {
				return n;
			} else if (parent instanceof SubSupAtom && ((SubSupAtom)parent).getScript() == n) {
				return n;
			} else if (parent instanceof SubSupBox) {
				SubSupBox ssb = (SubSupBox)parent;
				if (ssb.getSubscript() == n || ssb.getSuperscript() == n)
					return n;
			} else if (
					parent instanceof FractionNode ||
					parent instanceof OverAtom && ((OverAtom)parent).getOverscript() == n ||
					parent instanceof UnderNode && ((UnderNode)parent).getUnder() == n) 
			{
				return n;
			} else if (parent instanceof UnderOverNode) {
				UnderOverNode uon = (UnderOverNode)parent;
				if (uon.getUnderscript() == n || uon.getOverscript() == n)
					return n;
			}
			// A SubSupBox parent whose sub/superscript is not n skips the remaining checks and
			// simply moves one level up.
			n = parent;
		}
		return null;
	}
	
	public BoxNode getHoveredNode() {
		return this.hoveredNode;
	}

	public float getFocusedFontSize() {
		// Returns 0 when nothing is focused.
		return this.focusedNode != null 
			? this.focusedNode.getState().maxSize 
			: 0f;
	}

	public float getCaretX() {
		return caretX;
	}
	
	public float getCaretY() {
		return caretY;
	}
	
	public Rect getFocusPadding() {
		return focusPadding;
	}

	public DialogHost getError() {
		return this.error;
	}
	
	public BoxNode getFocusedNode() {
		return this.focusedNode;
	}
	
	public BoxNode getActiveSelectionNode() {
		return this.activeSelectionNode;
	}
	
	public float getStartHandleX() {
		return startHandleX;
	}
	
	public float getStartHandleY() {
		return startHandleY;
	}

	@Override
	public void applyParams(TextParams options) {
	    super.applyParams(options);
	    // Keeps the low 24 bits of options.size and sets alpha to 0x20, so 0x12345678 gives
	    // 0x20345678; the masked value stays below 0x01000000, so the addition never carries.
	    highlightColor = new ArgbColor(0x20000000 + (options.size & 0x00FFFFFF));
	}

	public float getEndHandleX() {
		return endHandleX;
	}
	
	/** Positions the lines one below the other and computes our bounds. */
	@Override
	public void layout(LayoutMetrics options, BoxNode parent) {
		// Bounds start empty so the first union takes the first line's rectangle outright.
		this.bounds = new RectF();
		float x = backgroundPadding != null ? backgroundPadding.left : 0;
		float y = backgroundPadding != null ? backgroundPadding.top : 0;
		for (int i = 0; i < lines.size(); i++) {
			
			TextLine line = (TextLine)lines.get(i);
			RectF lineBounds = line.getBounds();
			// In line mode each line grows by twice the focus padding horizontally and once
			// vertically, leaving room for the frame draw puts around it.
			if (namedLines && focusPadding != null) {
				lineBounds.left -= 2 * focusPadding.left;
				lineBounds.right += 2 * focusPadding.right;
				lineBounds.top -= 1 * focusPadding.top;
				lineBounds.bottom += 1 * focusPadding.bottom;
			}
			// Offsets place each line's left edge at x and its top at the running y; draw
			// translates by these offsets.
			line.setOffsetX(x - lineBounds.left);
			line.setOffsetY(y - lineBounds.top);
			line.setParent(this);
			y += lineBounds.height();

			RectF childBounds = new RectF(lineBounds);
			childBounds.offset(-childBounds.left, this.bounds.bottom - childBounds.top);
            this.bounds.union(childBounds);
		}
		if (backgroundPadding != null) {
			this.bounds.right +=  (backgroundPadding.left + backgroundPadding.right);
			this.bounds.bottom += (backgroundPadding.top + backgroundPadding.bottom);		
		}
	}

	public float getEndHandleY() {
		return endHandleY;
	}

	public List getSelectionNodes() {
		return selectionNodes;
	}

	/** Adds no child nodes. */
	@Override
	public void collectNodes(List list) {
	}

	/** Returns the height of the laid-out content. */
	public float getContentHeight() {
		return this.bounds.height();
	}

	/** Draws the background, the node highlights and the lines. */
	@Override
	public void draw(Canvas canvas) {
		
		// Every translate below is undone in pairs; restore puts back anything else changed on the
		// canvas.
		canvas.save();
    	
		if (backgroundDrawable != null) {
	    	if (focused) {
		        backgroundDrawable.setState(STATE_FOCUSED);
			} else {
		        backgroundDrawable.setState(STATE_WINDOW_FOCUSED);
			}
			backgroundDrawable.setBounds(
					(int)bounds.left, 
					(int)bounds.top, 
					(int)bounds.right, 
					(int)bounds.bottom);
			backgroundDrawable.draw(canvas);
		}

		// Reset each frame, so a caret or handle not reached in this pass is reported hidden
		// afterwards.
		caretVisible = false;
		startHandleVisible = false;
		endHandleVisible = false;
		
		// Nodes whose border colour is set here, so they can be cleared after the lines are drawn.
		List selections = new ArrayList();
		// Node decorations need focus, node mode and a focus drawable; the same flag drives the
		// line highlight toggle and the cleanup pass.
		final boolean drawNodes = focused && !namedLines && focusDrawable != null && namedNodes != null;
		
		if (drawNodes) {
			Iterator nodeIter = namedNodes.values().iterator();
			while (nodeIter.hasNext()) {
				BoxNode node = (BoxNode)nodeIter.next();
				// Node offsets are taken relative to this layout so bounds can be used in
				// node-local coordinates after the translate.
				float offsetX = node.getAbsoluteX() - getAbsoluteX();
				float offsetY = node.getAbsoluteY() - getAbsoluteY();
				RectF bounds = node.getBounds();
				canvas.translate(offsetX, offsetY);
				
				IndexRange span = node.getSpan();
				int left, top, right, bottom;
				
				// Only the first matching kind applies: stretchy, then bracketed, then movable,
				// then multi-character.
				if (node.isStretchy()) {
					if (hoveredNode != null && node.getElementName() == hoveredNode.getElementName()) {
						highlightDrawable.setState(STATE_FOCUSED);
					} else {
						highlightDrawable.setState(STATE_ACTIVE);
					} 
					
					//	Draw the highlighting.
					left = (int)(bounds.left - highlightPadding.left / 2 + 0.5f);
					// Edges widen by half the padding with integer division and round by adding
					// 0.5 before truncation; left 10.3 with padding 6 gives (int)7.8 = 7.
					right = (int)(bounds.right + highlightPadding.right / 2 + 0.5f);
					top = (int)(bounds.top + 0.5f);
					bottom = (int)(bounds.bottom + 0.5f);
					if (node.getState().bold) {
						top -= highlightPadding.top / 2;
						 bottom += highlightPadding.bottom / 2;
					}
					// A positive minimum height draws the highlight as a bar starting
					// bottom-padding above the bottom; e.g. min 4 and padding 6 give height 10, so
					// bottom 40 draws from 34 to 44.
					int minHeight = highlightDrawable.getMinimumHeight();
					if (minHeight > 0) {
						if (minHeight < highlightPadding.bottom) {
							minHeight += highlightPadding.bottom;
						}
						int langDrawHeight = bottom - highlightPadding.bottom;
						canvas.translate(0, langDrawHeight);
						highlightDrawable.setBounds(left, 0, right, minHeight);
						highlightDrawable.draw(canvas);
						canvas.translate(0, -langDrawHeight);
					} else {
						highlightDrawable.setBounds(left, top, right, bottom);
						highlightDrawable.draw(canvas);
					}
					
				} else if (node.isBracketed()) {
					// Also focused when the node shares the focused node's IndexRange instance.
					if (node == focusedNode 
							|| (focusedNode != null && focusedNode.getSpan() != null && span == focusedNode.getSpan())) {
						focusDrawable.setState(STATE_FOCUSED);
					} else {
						focusDrawable.setState(STATE_ACTIVE);
					}
					
					//	Draw the focus rectangle.
					left = (int)(bounds.left - focusPadding.left / 2 + 0.5f);
					right = (int)(bounds.right + focusPadding.right / 2 + 0.5f);
					top = (int)(bounds.top + 0.5f);
					bottom = (int)(bounds.bottom + 0.5f);
					if (node.getState().bold) {
						top -= focusPadding.top / 2;
						 bottom += focusPadding.bottom / 2;
					}
					focusDrawable.setBounds(left, top, right, bottom);
					focusDrawable.draw(canvas);
					
				} else if (node.isMovable()) {
					//	Activate the first and last nodes and place the selection handles.
					if (node == this.activeSelectionNode 
							&& node instanceof SeparatedRow 
							&& span != null) {
						// Promotes the first and last children from Normal to Active for this draw
						// only; the pass after the lines reverts them.
						SeparatedRow separatedRow = (SeparatedRow)node;
						BoxNode startNode = separatedRow.getFirst();
						if (startNode.getDisplayState() == ElementState.Normal) {
							startNode.setDisplayState(ElementState.Active);
						}
						BoxNode endNode = separatedRow.getLast();
						if (endNode.getDisplayState() == ElementState.Normal) {
							endNode.setDisplayState(ElementState.Active);
						}
						if (span.showStartHandle) {
							startHandleVisible = true;
							startHandleX = startNode.getAbsoluteX() - getAbsoluteX();
							// Handles sit at the first child's left and the last child's right
							// edge, lowered by half the focus padding.
							startHandleY = startNode.getAbsoluteY() - getAbsoluteY() + focusPadding.bottom / 2;
						}
						if (span.showEndHandle) {
							endHandleVisible = true;
							endHandleX = endNode.getAbsoluteX() - getAbsoluteX() + endNode.getBounds().right;
							endHandleY = endNode.getAbsoluteY() - getAbsoluteY() + focusPadding.bottom / 2;
						}
					}
				} else if (node.isMultiChar() && node == focusedNode && selectionStart != selectionEnd) {
					// A multi-character node that holds a range selection gets the handle drawable
					// over its rect.
					RectF highlightRect = node.getRect();
					left = (int)(highlightRect.left - highlightPadding.left / 2 + 0.5f);
					right = (int)(highlightRect.right + highlightPadding.right / 2 + 0.5f);
					top = (int)(highlightRect.top + 0.5f);
					bottom = (int)(highlightRect.bottom + 0.5f);
					if (node.getState().bold) {
						top -= highlightPadding.top / 2;
						 bottom += highlightPadding.bottom / 2;
					}
					handleDrawable.setBounds(left, top, right, bottom);
					handleDrawable.draw(canvas);
				}
				if (node.hasSpan() 
						&& !node.isMovable() 
						&& (node == this.focusedNode 
								|| this.focusedNode == null) 
						&& selectionStart == selectionEnd
						&& span.start <= (selectionStart & 0xFFF)
						&& span.end >= (selectionEnd & 0xFFF)) 
				{
					// Float.MIN_VALUE means the node has no offset for the index; when several
					// nodes qualify, the last one iterated sets the caret.
					float indicatorX = node.getOffsetAt(selectionStart);
					if (indicatorX != Float.MIN_VALUE) {
						caretVisible = true;
						caretX = indicatorX + offsetX;
						caretY = offsetY + focusPadding.bottom / 2;
					}
				}
				
				// Border colour stays set only while the lines draw; it is cleared afterwards.
				if (span != null && span.selected) {
					node.setBorderColor(highlightColor);
					selections.add(node);
				}
				canvas.translate(-offsetX, -offsetY);
			}
			
			// highlightSuppressed on the node's span skips the border for the highlighted node.
			if (this.highlightedNode != null) {
				IndexRange span = this.highlightedNode.getSpan();
				if (span == null || !span.highlightSuppressed) {
					this.highlightedNode.setBorderColor(highlightColor);
				}
			}
		}
		
		// Lines draw at the offsets set by layout, so layout must run first.
		for (int i = 0; i < lines.size(); i++) {

			TextLine line = (TextLine)lines.get(i);
			
			float offsetX = line.getOffsetX();
			float offsetY = line.getOffsetY();
			
			canvas.translate(offsetX, offsetY);
			
			//	Highlight the active line.
			if (focused && namedLines && focusDrawable != null) {
					
				// In line mode the frame is widened by the full focus padding and the active line
				// gets the focused state.
				if (activeLineIndex == i) {
					focusDrawable.setState(STATE_FOCUSED);
				} else {
					focusDrawable.setState(STATE_ACTIVE);
				}

				RectF lineBounds = line.getBounds();
				focusDrawable.setBounds(
						(int)(lineBounds.left - focusPadding.left + 0.5f), 
						(int)(lineBounds.top + 0.5f), 
						(int)(lineBounds.right + focusPadding.right + 0.5f), 
						(int)(lineBounds.bottom + 0.5f));
				focusDrawable.draw(canvas);
			}
	
			// Called in a pair around line.draw, so whatever it switches is switched back once
			// drawing ends.
			if (drawNodes) line.toggleHighlight();
			line.draw(canvas);
			if (drawNodes) line.toggleHighlight();
			
			if (LineLayout.debugDraw) {
				Paint dbg1 = new Paint();
				dbg1.setColor(Color.YELLOW);
				dbg1.setStyle(Style.STROKE);
				dbg1.setStrokeWidth(0);
				canvas.drawRect(line.getBounds(), dbg1);
			}

			canvas.translate(-offsetX, -offsetY);
		}
		
		//	Remove the highlighting from the selection nodes.
		if (drawNodes) {
			// Mirrors the setup pass so the Active states and border colours do not persist into
			// later draws.
			Iterator nodeIter = namedNodes.values().iterator();
			while (nodeIter.hasNext()) {
				BoxNode node = (BoxNode)nodeIter.next();
				if (node.isMovable() && node == this.activeSelectionNode && node instanceof SeparatedRow) {
					SeparatedRow separatedRow = (SeparatedRow)node;
					BoxNode startNode = separatedRow.getFirst();
					if (startNode.getDisplayState() == ElementState.Active) {
						startNode.setDisplayState(ElementState.Normal);
					}
					BoxNode endNode = separatedRow.getLast();
					if (endNode.getDisplayState() == ElementState.Active) {
						endNode.setDisplayState(ElementState.Normal);
					}
				}
			}
			if (this.highlightedNode != null) {
				this.highlightedNode.setBorderColor(ArgbColor.NONE);
			}
			if (selections.size() > 0) {
				nodeIter = selections.iterator();
				while (nodeIter.hasNext()) {
					BoxNode node = (BoxNode)nodeIter.next();
					node.setBorderColor(ArgbColor.NONE);
				}
			}
		}
		
		if (LineLayout.debugDraw) {
			Paint dbg2 = new Paint();
			dbg2.setColor(Color.MAGENTA);
			dbg2.setStyle(Style.STROKE);
			dbg2.setStrokeWidth(0);
			canvas.drawRect(getBounds(), dbg2);
		}

		canvas.restore();
	}

	@Override
	public Attributes getSource() {
		return null;
	}
	
	/** True if the contents are enabled and highlighted. */
	public boolean isFocused() {
		return this.focused;
	}

	/** True if the selected position caret can be drawn. */
	public boolean isCaretVisible() {
		return caretVisible;
	}

	/** True if the start handle of the selection is visible. */
	public boolean isStartHandleVisible() {
		return startHandleVisible;
	}

	/** True if the end handle of the selection is visible. */
	public boolean isEndHandleVisible() {
		return endHandleVisible;
	}
	
	/** Returns the last line or creates one if none exists. */
	public TextLine getLastLine() {
		// Guarantees a line exists, so ensureLineFor and layoutText always have one to add to.
		if (lines.size() == 0) {
			return addLine();
		} else {
			return (TextLine)lines.get(lines.size() - 1);
		}
	}

	/** Lays out the text onto multiple lines. */
	public void layoutText(RowBox2 expr, LayoutMetrics options) {
		
		// All break state is reset, so a layout never depends on the previous one; maxWidth must
		// be set before calling.
		this.availableWidth = maxWidth;
		this.lines.clear();
		this.namedNodes.clear();
		this.noBreakPending = false;
		this.newLinePending = false;
		this.goodBreakIndex = 0;
		
		if (expr.getAttributes() != null) {
			this.namedNodes.putAll(expr.getAttributes());
		}
		
		TextLine line = this.ensureLineFor(expr);
		// Used as a stack of iterators, giving a depth-first walk in which only leaves and
		// stretchy or bracketed rows are placed on lines.
		LinkedList queue = new LinkedList();
		queue.addFirst(expr.getChildren().listIterator());
	
		while (!queue.isEmpty()) {
			ListIterator iter = (ListIterator)queue.removeFirst();
			while (iter.hasNext()) {
				boolean noBreak = false;
				boolean forceNewLine = false;
				BoxNode node = (BoxNode)iter.next();
				RectF bounds = node.getBounds();
				float right = bounds.right;
				// A plain row pushes back the rest of its parent and then its own children, so [a,
				// Row[b,c], d] places a, b, c, d in order.
				if (node instanceof RowBox2 && !node.isStretchy() && !node.isBracketed()) {
					RowBox2 row = (RowBox2)node;
					line = this.ensureLineFor(row);
					if (iter.hasNext()) {
						queue.addFirst(iter);
					}
					queue.addFirst(row.getChildren().listIterator());
					break;
				}

				// The pending flags apply to exactly one node, the one after the operator or space
				// that set them.
				if (noBreakPending) {
					noBreakPending = false;
					noBreak = true;
				}
				if (newLinePending) {
					newLinePending = false;
					forceNewLine = true;
				}

				if (node instanceof OperatorAtom) {
					OperatorAtom op = (OperatorAtom)node;
					LayoutAttributes opAttrs = op.getSource();
					// With break-after style the operator stays with what precedes it unless a new
					// line is forced.
					if (opAttrs.lineBreakStyle == LineBreakStyle.After && !forceNewLine) {
						noBreak = true;
					}
					if (opAttrs.breakType == BreakType.NoBreak) {
						noBreakPending = true;
						noBreak = true;
					} else if (opAttrs.breakType == BreakType.NewLine) {
						if (opAttrs.lineBreakStyle == LineBreakStyle.After) {
							newLinePending = true;
						} else {
							forceNewLine = true;
						}
					} else if (opAttrs.breakType == BreakType.GoodBreak) {
						// With break-after the split falls after the operator: if the line holds 3
						// nodes the operator lands at index 3 and the break index is 4; with
						// break-before it is 3, moving the operator down.
						int linepos = line.nodes.size();
						if (linepos > 0) {
							if (opAttrs.lineBreakStyle == LineBreakStyle.After) {
								this.goodBreakIndex = linepos+1;
							} else {
								this.goodBreakIndex = linepos;
							}
						}
					} else if (opAttrs.stretchy) {
						// A stretchy operator first in its row keeps the next node on its line;
						// one last in its row cannot break before itself.
						if (iter.previousIndex() == 0) {
							this.noBreakPending = true;
							iter.hasNext();
						} else if (!iter.hasNext()) {
							noBreak = true;
						}
					}
				} else if (node instanceof MSpaceBox) {
					// An empty space is only a break marker: it sets the flags and is not added to
					// the line.
					MSpaceBox space = (MSpaceBox)node;
					if (bounds.isEmpty()) {
						BreakType spaceBreak = space.getSource().positionMode;
						if (spaceBreak == BreakType.NoBreak) {
							noBreakPending = true;
							noBreak = true;
						} else if (spaceBreak == BreakType.NewLine) {
							forceNewLine = true;
						}
						node = null;
					}
				}
				
				// The node's right edge, not its width, is charged against the remaining space.
				if (right > this.availableWidth || forceNewLine) {
				
					// Breaks only when the line already has content and the node allows it;
					// otherwise the node overflows the current line, because a fresh line would
					// not help.
					if (this.availableWidth < this.maxWidth && !noBreak) {
						//
						//	Create a new line and spill the nodes after the last
						//	good break of the previous line onto it if possible.
						//
						if (forceNewLine || namedLines || this.goodBreakIndex <= 0 || this.goodBreakIndex >= line.nodes.size()) {
							//	End on the current item or the beginning of the current line.
							line = addLine();
							// Reached on a forced break, in line mode, or when no good break
							// splits the line, so the new line starts empty at full width.
							this.availableWidth = maxWidth;
						} else {
							TextLine newLine;
							int breakAt = this.goodBreakIndex;
							//	Re-layout the current line up to the good break as a whole.
							newLine = new TextLine(null);
							// Rebuilds the current line from the nodes before the break and
							// replaces it in the list.
							for (int i = 0; i < breakAt; i++) {
								newLine.add((BoxNode)line.nodes.get(i), options);
							}
							this.lines.set(lines.size() - 1, newLine);
							
							//	Start a new line.
							TextLine nextLine = addLine();
							this.availableWidth = maxWidth;
							//	Re-layout the nodes after the good break on the new line.
							for (int i = breakAt; i < line.nodes.size(); i++) {
								BoxNode n = (BoxNode)line.nodes.get(i);
								nextLine.add(n, options);
								// E.g. maxWidth 100, nodes [30,20,30], break index 2, incoming
								// width 40: the new line holds 30, leaves 70, and the node fits
								// there.
								this.availableWidth -= Math.round(n.getBounds().right);
							}
							// If the node still does not fit, the previous line is rebuilt whole
							// and the last slot becomes an empty unnamed line; line mode never
							// reaches this branch.
							if (right > this.availableWidth) {
								//	Still no room: put the previous line back whole.
								newLine = new TextLine(null);
								for (int i = 0; i < line.nodes.size(); i++) {
									newLine.add((BoxNode)line.nodes.get(i), options);
								}
								this.lines.set(lines.size() - 2, newLine);
								//	Start a new line.
								line = new TextLine(null);
								this.lines.set(lines.size() - 1, line);
								this.availableWidth = maxWidth;
							} else {
								line = nextLine;
							}
						}
					}
					
					//	Force break long numbers.
					if (node instanceof NumberAtom && right > this.maxWidth) {
						// Splits a number wider than maxWidth by average character width: right
						// 250 over 10 digits is 25 each, so 100 allows 4, giving pieces of 4, 4
						// and 2 digits.
						NumberAtom number = (NumberAtom)node;
						String numText = number.getText();
						float each = right / numText.length();
						int substrSize = (int)(this.maxWidth / each);
						// At least one character per piece, so the loop always advances.
						substrSize = Math.max(substrSize, 1);
						if (number.getElementName() != null) {
							namedNodes.remove(number.getElementName());
						}
						for (int i = 0; i < numText.length(); i+= substrSize) {
							NumberAtom substr = number.substring(i, Math.min(i + substrSize, numText.length()));
							substr.layout(options, this);
							bounds = substr.getBounds();
							line.add(substr, options);
							if (i + substrSize < numText.length()) {
								line = this.addLine();
							} else {
								this.availableWidth -= Math.round(bounds.right);
							}
							if (substr.getElementName() != null) {
								namedNodes.put(substr.getElementName(), substr);
							}
						}
						node = null;
					}
				}
				// Null here means the node was consumed as a space marker or split into number
				// pieces.
				if (node != null) {
					line.add(node, options);
					this.availableWidth -= Math.round(right);
				}
			}
		}
	}
	
	/** Adds a line to the layout. */
	public TextLine addLine() {
		// In line mode names follow the list index, so the third line is "line2"; pending break
		// state belonged to the previous line and is reset.
		TextLine line;
		if (namedLines) {
			String lineName = "line" + lines.size();
			line = new TextLine(lineName);
			namedNodes.put(lineName, line);
		} else {
			line = new TextLine(null);
		}
		lines.add(line);
		this.newLinePending = false;
		this.goodBreakIndex = 0;
		return line;
	}

	/** Sets the background drawable. */
	public void setBackgroundDrawable(Drawable d) {
		
		// Padding is always non-null after this call and all zero when d is null; layout uses it
		// to inset the lines.
		Rect padding = new Rect();
		if (d != null) {
			d.getPadding(padding);
		}
		this.backgroundDrawable = d;
		this.backgroundPadding = padding;
	}
	
	/** Sets the highlight drawable. */
	public void setHighlightDrawable(Drawable d) {
		this.highlightDrawable = d;
		highlightPadding = new Rect();
		if (d != null) {
			d.getPadding(highlightPadding);
		}
	}
	
	public void setHoveredNode(BoxNode n) {
		this.hoveredNode = n;
	}
	
	/** Sets the focus drawable. */
	public void setFocusDrawable(Drawable d, boolean spaceFilling) {
		// Switching spaceFilling changes how layoutText, layout and draw treat lines, so it should
		// be set before layoutText.
		this.focusDrawable = d;
		focusPadding = new Rect();
		namedLines = spaceFilling;
		if (d != null) {
			d.getPadding(focusPadding);
		}
	}
	
	/** Sets whether the layout is focused. */
	public void setFocused(boolean v) {
		this.focused = v;
	}

	/** Sets the text selection. */
	public void setSelection(BoxNode focusedNode, int index, int end) {
		// Stores the values as given, without snapping or recomputing the active selection.
		this.focusedNode = focusedNode;
		this.selectionStart = index;
		this.selectionEnd = end;
	}

	@Override
	public int getEndIndex() {
		// Reports the selection end, flag bits included, as this node's end index.
		return selectionEnd;
	}

	public void setHandleDrawable(Drawable drawable) {
		this.handleDrawable = drawable;
	}

	public void setSelectionNodes(List list) {
		selectionNodes = list;
	}

	@Override
	public int getStartIndex() {
		return selectionStart;
	}

	public void setHighlightedNode(BoxNode node) {
		this.highlightedNode = node;
	}

	public void setSelectionEnd(int newEnd) {
		this.selectionEnd = newEnd;
	}

	public void setSelectionStart(int newStart) {
		this.selectionStart = newStart;
	}

	/** Updates the selection. */
	public void updateSelection(int newStart, int newEnd) {
		
		// Only the low twelve bits are compared, so a change in flag bits alone does nothing.
		int start = newStart & 0xFFF;
		int end = newEnd & 0xFFF;
		if ((selectionStart & 0xFFF) != start || (selectionEnd & 0xFFF) != end) {
	
			// Clears focus but keeps the previous selectionStart and selectionEnd on this path.
			if (newEnd == -1 || namedNodes == null || namedNodes.size() == 0) {
				this.focusedNode = null;
				this.activeSelectionNode = null;
			} else {
				selectionStart = newStart;
				selectionEnd = newEnd;
				if (selectionNodes != null) {
					// A collapsed selection keeps a bracketed focus that still contains the index;
					// otherwise it takes the first non-movable node in list order whose inclusive
					// range contains it.
					if (start == end) {
						if (this.focusedNode == null
								|| !this.focusedNode.isBracketed() 
								|| end < this.focusedNode.getStartIndex()
								|| end > this.focusedNode.getEndIndex()) {
							this.focusedNode = null;
							Iterator iter = selectionNodes.iterator();
							while (iter.hasNext()) {
								BoxNode node = (BoxNode)iter.next();
								if (!node.isMovable()) {
									int nodeStart = node.getStartIndex();
									int nodeEnd = node.getEndIndex();
									if (nodeStart <= end && end <= nodeEnd) {
										this.focusedNode = node;
										break;
									}
								}
							}
						}
						findActiveSelection(end);
					} else {
						// A range selection never has a focused node.
						this.focusedNode = null;
					}
				}
			}
			// Snapping needs a caret, a focused node and a collapsed selection; a missing offset
			// clears focus and highlight without moving the caret.
			if (caret != null && focusedNode != null && start == end) {
				float indicatorX = focusedNode.getOffsetAt(selectionEnd);
				if (indicatorX == Float.MIN_VALUE) {
					focusedNode = null;
					highlightedNode = null;
					return;
				} else {
					//	Bit 0x20000000 marks the trailing edge; it is kept only for a focusable outer node.
					if ((newEnd & 0x20000000) != 0) {
						// The flag survives only if a focusable outer node exists and is either
						// the current highlight or nothing is highlighted; otherwise XOR removes
						// it from newEnd.
						BoxNode outerNode = findFocusableNode();
						if (outerNode != null) {
							if (highlightedNode == null || highlightedNode == outerNode) {
								highlightedNode = outerNode;
							} else {
								newEnd ^= 0x20000000;
								highlightedNode = null;
							}
						} else {
							newEnd ^= 0x20000000;
							highlightedNode = null;
						}
					} else {
						highlightedNode = null;
					}
					// Maps the caret x back to a position and re-adds the flag; e.g. requested 7
					// mapping back to 6 moves both selection ends and the caret to 6.
					int position = focusedNode.getPositionAt(indicatorX) | (0x20000000 & newEnd);
					if (position != newEnd) {
						selectionStart = position;
						selectionEnd = position;
						caret.setStart(position);
						caret.setEnd(position);
					}
				}
			}
		}
	}

	/** Returns the current line or starts a new one if this 
	 * expression cannot fit on the current line. */
	protected TextLine ensureLineFor(RowBox2 row) {
		TextLine line = getLastLine();
		// The width tests reduce to a SeparatedRow wider than the remaining space while less than
		// 80% of maxWidth remains: with maxWidth 200, remaining 150 starts a new line, 170 does
		// not.
		if (row.getBounds().right > this.availableWidth
				&& row instanceof SeparatedRow 
				&& (row.getBounds().right <= maxWidth 
						&& this.availableWidth < maxWidth * 0.8 
						|| this.availableWidth < maxWidth * 0.8)) {
			line = addLine();
			this.availableWidth = maxWidth;
		}
		return line;
	}

	/** Returns the width of the laid-out content. */
	public float getContentWidth() {
		return bounds.width();
	}
	
	@Override
	public void setOffsetX(float offsetX) {
		// The caret's x moves by the same delta as the layout; old offset 10 and new 25 shift it
		// by 15, computed before the superclass updates offsetX.
		float deltaX = offsetX - this.offsetX;
		super.setOffsetX(offsetX);
		if (caret != null) {
			caret.setX(caret.getX() + deltaX);
		}
	}
}
