/*
 * Describes the point that a limit approaches: the variable, the target value, the side of
 * approach and a level counter. Limit builds these at level 0 for each side and hands them to
 * evaluateInterval.
 */
package limit;

import calc.Variable;

import app.math.RealNumber;
import app.math.Value;

public class LimitPoint {

	protected boolean right;
	protected Value value;
	protected Variable variable;
	protected int level;

	public LimitPoint(Variable variable, Value value, boolean right) {
		this.variable = variable;
		this.value = value;
		this.right = right;
	}

	public LimitPoint(Variable variable, Value value, boolean right, int level) {
		this.variable = variable;
		this.value = value;
		this.right = right;
		this.level = level;
	}

	public int getLevel() {
		return level;
	}	
	
	public Value getValue() {
		return value;
	}
	
	public Variable getVariable() {
		return variable;
	}
	
	public boolean isInfinite() {
		return value instanceof RealNumber
				&& Double.isInfinite(((RealNumber)value).doubleValue());
	}
	
	public boolean isRight() {
		return right;
	}
	
	/**
	 * Levels run from 0 to 5. next from level 5 returns null, so a chain of next calls yields at
	 * most six points.
	 */
	public LimitPoint next() {
		if (level < 5) {
			return new LimitPoint(variable, value, right, level + 1);
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return "LimitPoint [variable=" + variable + ", value=" + value
				+ ", right=" + right + ", level=" + level + "]";
	}

}
