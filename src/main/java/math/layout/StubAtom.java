/*
 * Holds a text and an attribute lookup without taking part in layout. layout, draw and
 * collectNodes do nothing, and getSource returns null, so its bounds are never set by its own
 * layout.
 */
package math.layout;

import android.graphics.Canvas;

import java.util.List;

class StubAtom extends BoxNode {

	private MathTreeBuilder.AttributeLookup attrs;
	
	private String text;

	public StubAtom(Attributes attrs, String text, MathTreeBuilder.AttributeLookup attributeLookup) {
		super(attrs);
		this.text = text;
		this.attrs = attributeLookup;
	}

	public MathTreeBuilder.AttributeLookup getAttrs() {
		return attrs;
	}

	public String getText() {
		return text;
	}

	@Override
	public void layout(LayoutMetrics metrics, BoxNode parent) {
		
	}

	@Override
	public void draw(Canvas canvas) {
		
	}

	@Override
	public String toString() {
		return "MStub [text=" + text + ", attrs=" + attrs + "]";
	}
	
	@Override
	public Attributes getSource() {
		return null;
	}

	@Override
	public void collectNodes(List parts) {

	}

}
