/*
 * Carries text state that parent boxes pass down to children: visibility, script depth, size
 * limits, colours and a bold flag. Children get shallow copies made by clone, so changing a copy
 * leaves the parent's state alone. withStyle shrinks maxSize by scale for each added depth but
 * never below minSize.
 */
package math.layout;

import app.color.ArgbColor;

public class TextParams extends Attributes {

	public static final ArgbColor defaultColor = new ArgbColor(0xFFA8A8A8);
	
	public static final ArgbColor blackColor = ArgbColor.BLACK;
	
	public boolean visible;
	
	public int depth;
	
	public float scale;
	
	public float minSize;
	
	public float maxSize;
	
	/**
	 * OperatorAtom draws with this colour when inactive.
	 */
	public int colorValue;
	
	/**
	 * OperatorAtom passes this value to setColor when the atom is active.
	 */
	public int size;
	
	public boolean bold;
	
	public TextParams() {
		visible = true;
		depth = 0;
		scale = 0.71f;
		minSize = 8;
		maxSize = 16;
		colorValue = defaultColor.getArgb();
	}
	
	/**
	 * Shallow copy through Object.clone; returns null if clone throws.
	 */
	public TextParams copy2() {
		try {
			return (TextParams) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Returns this unchanged when atts has no background, so the result may be the same object as
	 * the caller's.
	 */
	public TextParams withAttrs(Attributes atts) {
		if (atts.background != null) {
			TextParams st = copy2();
			st.background = atts.background;
			return st;
		} else {
			return this;
		}
	}

	public TextParams withStyle(boolean visible, int extraDepth) {
		TextParams st = copy2();
		st.visible = visible;
		st.depth += extraDepth;
		// Each added depth multiplies the current maxSize by scale: 16 at depth 2 gives 8.07, and
		// at depth 3 gives 5.73, which is raised to minSize 8.
		st.maxSize = (float) Math.max(this.minSize, maxSize * Math.pow(scale, extraDepth));
		st.background = background;
		return st;
	}

}
