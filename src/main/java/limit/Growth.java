package limit;

import calc.CalcException;
import expr2.Polynomial;

import app.math.Constants;
import app.math.Value;

/**
 *
 * A Growth is a class that represents asymptotic behavior.
 *
 */
public abstract class Growth {

	/**
	 * Shared constant built once from the zero polynomial and ONE; every user sees the same
	 * object.
	 */
	public static final Growth ZERO = new PolynomialGrowth(Polynomial.ZERO, Constants.ONE);

	/**
	 * Adds two Growth instances 
	 */
	public abstract Growth add(Growth g);
	
	/**
	 * Compares two Growth instances
	 */
	public abstract int compare(Growth g) throws CalcException;
	
	/**
	 * Multiplies two Growth instances 
	 */
	public abstract Growth multiply(Growth g);
	
	/**
	 * Divides two Growth instances
	 */
	public abstract Growth divide(Growth g);
	
	/**
	 * LimitValue.negate calls this to flip the growth together with the sign.
	 */
	public abstract Growth negate();
	
	public abstract Growth reciprocal();
	
	/**
	 * Scales a Growth instance
	 */
	public abstract Growth scale(Value factor);	
	
	/**
	 * Raised a Growth instance power p
	 */
	public abstract Growth raise(Value p);
	
	/**
	 * Subtract two Growth instances
	 */
	public abstract Growth subtract(Growth g);
	
	public abstract Polynomial toPolynomial(Growth g);

public abstract int signum();


}
