/*
 * Represents a sum of Term objects as an ordered list and implements the Arithmetic and Expression
 * operations over it: add, subtract, multiply, divide, substitution, derivative, evaluation,
 * printing and limit evaluation. Locking drives copy-on-write: lock() raises a counter, and every
 * mutating method first calls copyIfLocked, so a locked sum is never changed in place while an
 * unlocked one is. Each term stored by a constructor or mutator is locked in turn, so terms can be
 * shared between sums. simplify() merges like terms by key, drops zero coefficients, sorts the
 * terms by descending degree and marks the result normalized. Mixed operations with Quotient or
 * Compound are handed off to those classes, and an unknown operand class raises CalcException.
 */
package expr2;

import calc.CalcContext;
import calc.CalcException;
import calc.Node;
import calc.Variable;
import expr.Expression;
import expr.Reference;

import app.math.Constants;
import app.math.Interval;
import app.math.NumberUtil;
import app.math.Value;
import base.Equality;
import limit.Growth;
import limit.LimitPoint;
import limit.LimitValue;
import lombok.SneakyThrows;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SumExpression implements Expression, Arithmetic {
	/**
	 * Shared empty sum, locked at creation, so any mutator called on it returns a fresh copy and
	 * ZERO itself stays empty.
	 */
	public static final SumExpression ZERO = (new SumExpression()).lock();
	/**
	 * Orders terms by descending degree: a higher degree yields a negative result and sorts first.
	 * If degree() throws, the pair counts as equal, so Collections.sort, which is stable, leaves
	 * such terms in their original order.
	 */
	protected static final Comparator TERM_ORDER = new Comparator() {
		public int compareTerms(Term first, Term second) {
			try {
				int n = first.degree().compareTo(second.degree());
				if (n != 0) {
					return -n;
				}
			} catch (CalcException ex) {
			}
			return 0;
		}

		public int compare(Object a, Object b) {
			return compareTerms((Term) a, (Term) b);
		}
	};
	/**
	 * Set only by simplify() on the sum it returns, and it lets a later simplify() return that sum
	 * at once.
	 */
	protected boolean normalized;
	/**
	 * Counts lock() calls. Any value above zero makes mutators work on a copy, and nothing lowers
	 * it.
	 */
	protected int lockCount;
	protected List terms;

	public SumExpression() {
		terms = new ArrayList();
	}

	/**
	 * Locks each incoming term, so mutators on this sum copy those terms rather than change them
	 * where other holders can see them.
	 */
	public SumExpression(Collection aCollection) {
		terms = new ArrayList();
		Iterator iter = aCollection.iterator();
		while (iter.hasNext()) {
			Term aTerm = (Term) iter.next();
			terms.add(aTerm.lock());
		}
	}

	public SumExpression(Term aTerm) {
		terms = new ArrayList();
		terms.add(aTerm.lock());
	}

	@Override
	public boolean isSameAs(Node other) {
		if (other instanceof SumExpression) {
			return terms.equals(((SumExpression) other).terms);
		}
		return false;
	}

	/**
	 * Joins the term texts with "+", except where a term's text already starts with "-". For
	 * example, terms printing "3x" and "-2" give "3x-2", and an empty sum prints "0".
	 */
	@Override
	public String toText(boolean simplifiedForm) {
		StringBuilder sb = new StringBuilder();
		Term aTerm;
		Iterator iter = terms.iterator();
		while (iter.hasNext()) {
			aTerm = (Term) iter.next();
			String text = aTerm.toText(simplifiedForm);
			if ((sb.length() > 0) && !text.startsWith("-")) {
				sb.append("+");
			}
			sb.append(text);
		}
		if (sb.length() == 0) {
			sb.append("0");
		}
		return sb.toString();
	}

	/**
	 * Returns the sign of the first term. After simplify() sorts the terms, that is the term of
	 * highest degree. An empty sum gives 0.
	 */
	@Override
	public int sign() {
		if (terms.size() == 0) {
			return 0;
		}
		Term aTerm = (Term) terms.get(0);
		return aTerm.sign();
	}

	/**
	 * An empty sum reports 200 and a sum of several terms reports 120. A single term reports its
	 * own precedence, so it is parenthesised like the bare term.
	 */
	@Override
	public int precedence() {
		if (terms.size() == 0) {
			return 200;
		}
		if (terms.size() > 1) {
			return 120;
		}
		return ((Term) terms.get(0)).precedence();
	}

	/**
	 * Builds 1/this as a Quotient whose numerator is a one-term sum holding the constant one.
	 */
	@Override
	public Arithmetic reciprocal() {
		return new Quotient(new SumExpression(new Term(Constants.ONE))
				, this);
	}

	@Override
	public boolean isEquivalent(Node other) {
		if (!(other instanceof SumExpression))
			return false;
		SumExpression sum = (SumExpression) other;
		return Equality.listsEquivalent(terms, sum.terms);
	}

	@Override
	@SneakyThrows
	public Arithmetic divide(Arithmetic other) {
		if (other instanceof Compound) {
			return multiply(other.reciprocal());
		}
		if (other instanceof Quotient) {
			Quotient oq = (Quotient) other;
			return new Quotient(oq.denominator.multiplySum(this), oq.numerator);
		}
		if (other instanceof SumExpression) {
			return new Quotient(this, (SumExpression) other);
		}
		if (other instanceof Term) {
			Term term = (Term) other;
			return new Quotient(this, new SumExpression(term));
		}
		throw new CalcException("Incompatible class: "
				+ other.getClass());
	}

	public boolean hasSameTerms(SumExpression other) {
		return terms.equals(other.terms);
	}

	public List getTerms() {
		return terms;
	}

	// Adds the limit values of two summands
	protected LimitValue combine(LimitValue a, LimitValue b, LimitPoint limit) throws CalcException {
		Value aval = a.getValue();
		Value bval = b.getValue();
		if (a.isFinite()) {
			if (b.isFinite()) {
				return a.add(b);
			}
			if (b.isInfinite()) {
				return b;
			}
			if (b.isLimited()) {
				return new LimitValue(aval.add(b.getLowerLimit())
						, aval.add(b.getUpperLimit()));
			}
		} else if (a.isInfinite()) {
			if (b.isFinite() || b.isLimited()) {
				return a;
			} else if (b.isInfinite()) {
				Growth growth_a = a.getGrowth();
				Growth growth_b = b.getGrowth();
				if (growth_a != null && growth_b != null) {
					int cmp = growth_a.compare(growth_b);
					if (cmp > 0) {
						return a;
					}
					if (cmp < 0) {
						return b;
					}
					Growth growth_sum = growth_a.add(growth_b);
					if (growth_sum != null) {
						if (growth_sum.signum() != growth_a.signum()) {
							return new LimitValue(aval.negate()
									, growth_sum);
						}
						return new LimitValue(aval, growth_sum);
					}
				}
				if (aval.isEqualTo(bval)) {
					return a;
				}
			}
		} else if (a.isLimited()) {
			if (b.isFinite()) {
				return new LimitValue(a.getLowerLimit().add(bval)
						, a.getUpperLimit().add(bval));
			}
			if (b.isInfinite()) {
				return b;
			}
			if (b.isLimited()) {
				return new LimitValue(a.getLowerLimit().add(b.getLowerLimit())
						, a.getUpperLimit().add(b.getUpperLimit()));
			}
		}
		return LimitValue.NAN;
	}

	@Override
	public SumExpression lock() {
		lockCount++;
		return this;
	}

	/**
	 * Unions each term's referenceDegree interval for the symbol. An empty sum returns null.
	 */
	public Interval minBound(Reference symbol) {
		Term aTerm;
		Interval result = null;
		Interval range;
		Iterator iter = terms.iterator();
		while (iter.hasNext()) {
			aTerm = (Term) iter.next();
			range = aTerm.referenceDegree(symbol);
			if (result == null) {
				result = range;
			} else if (range.compareTo(result) < 0) {
				result = result.union(range);
			} else {
				result = range.union(result);
			}
		}
		return result;
	}

	/**
	 * Uses copy-on-write. Each rewritten term is locked before it is stored, so later mutators
	 * copy it rather than change it.
	 */
	public SumExpression substituteInterval(Reference symbol, Interval replace) {
		SumExpression result = copyIfLocked();
		Term term;
		for (int i = 0; i < result.terms.size(); i++) {
			term = (Term) result.terms.get(i);
			term = term.replace(symbol, replace);
			result.terms.set(i, term.lock());
		}
		return result;
	}

	public SumExpression applyFunction(Transformer replace) {
		SumExpression result = copyIfLocked();
		Term term;
		for (int i = 0; i < result.terms.size(); i++) {
			term = (Term) result.terms.get(i);
			term = term.applyFunction(replace);
			result.terms.set(i, term.lock());
		}
		return result;
	}

	public SumExpression multiplyTerm(Term multiplier) {
		SumExpression result = copyIfLocked();
		Term term;
		for (int i = 0; i < result.terms.size(); i++) {
			term = (Term) result.terms.get(i);
			term = term.multiplyTerm(multiplier);
			result.terms.set(i, term.lock());
		}
		return result;
	}

	/**
	 * Forms every pairwise product without merging like terms, so the result is unnormalized. The
	 * guard rejects large products before any work: for example, 101 by 100 terms gives 10100
	 * pairs and throws. Each left term is copied first, so multiplyTerm cannot change a term that
	 * is still held by this sum.
	 */
	@SneakyThrows
	public SumExpression multiplySum(SumExpression multiplier) {
		if (termCount() * multiplier.termCount() > 10000) {
			throw new CalcException("Too many members");
		}
		Term dterm;
		Term mterm;
		Iterator i1 = terms.iterator();
		Iterator i2;
		List list = new ArrayList();
		while (i1.hasNext()) {
			dterm = (Term) i1.next();
			i2 = multiplier.terms.iterator();
			while (i2.hasNext()) {
				mterm = (Term) i2.next();
				list.add(dterm.copy().multiplyTerm(mterm));
			}
		}
		return new SumExpression(list);
	}

	public SumExpression multiplyBy(Value multiplier) {
		SumExpression result = copyIfLocked();
		Term term;
		for (int i = 0; i < result.terms.size(); i++) {
			term = (Term) result.terms.get(i);
			term = term.multiplyBy(multiplier);
			result.terms.set(i, term.lock());
		}
		return result;
	}

	/**
	 * Central copy-on-write gate: a locked sum returns a new unlocked copy, and an unlocked one
	 * returns itself for in-place change.
	 */
	public SumExpression copyIfLocked() {
		if (lockCount > 0) {
			return copy();
		}
		return this;
	}

	/**
	 * A replacement that is not arithmetic leaves the sum unchanged. The replacement is locked
	 * because every term receives the same instance. Adding the substituted terms through add()
	 * lets the result become a Quotient or Compound when a term turns into one.
	 */
	@Override
	public Arithmetic substitute(Variable var, Node replace) {
		if (ArithmeticUtil.isArithmetic(replace)) {
			replace = (Node) ArithmeticUtil.toArithmetic(replace).lock();
			Arithmetic rs = new SumExpression();
			Term term;
			Iterator iter = terms.iterator();
			while (iter.hasNext()) {
				term = (Term) iter.next();
				rs = rs.add(term.substitute(var, replace));
			}
			return rs;
		}
		return this;
	}

	@Override
	public SumExpression negate() {
		SumExpression result = copyIfLocked();
		Term term;
		for (int i = 0; i < result.terms.size(); i++) {
			term = ((Term) result.terms.get(i)).negate();
			result.terms.set(i, term.lock());
		}
		return result;
	}

	/**
	 * The result may be a single simplified term or Constants.ZERO instead of a sum. For example,
	 * 2x+3y-2x merges the x coefficients to zero, drops that key, and returns 3y simplified.
	 */
	@Override
	public Expression simplify() {
		// Already simplified
		if (normalized) {
			return this;
		}
		// Zero terms
		if (termCount() == 0) {
			return Constants.ZERO;
		}
		// One term
		if (termCount() == 1) {
			Term aTerm = (Term) terms.get(0);
			return aTerm.simplify();
		}
		// Merge symbolic parts of one or more terms
		Map tmap = new LinkedHashMap();
		Iterator iter = terms.iterator();
		while (iter.hasNext()) {
			Term aTerm = (Term) iter.next();
			Expression sim = aTerm.simplify();
			mergeTerm(tmap, sim);
		}
		// No terms left
		if (tmap.size() == 0) {
			return Constants.ZERO;
		}
		// One term left
		if (tmap.size() == 1) {
			Term aTerm = (Term) tmap.values().iterator().next();
			return aTerm.simplify();
		}
		// Create the result
		SumExpression result = new SumExpression(tmap.values());
		result.sortTerms();
		result.normalized = true;
		return result.lock();
	}

	/**
	 * Terms with the same key add their coefficients. If the total simplifies to zero, the key is
	 * removed, so a later term with that key starts again from scratch. The stored term is copied
	 * when locked, so its coefficient is not changed in place while it is shared.
	 */
	protected void mergeTerm(Map map, Expression sim) {
		if (NumberUtil.isZero(sim)) {
			return;
		}
		Term xx = ArithmeticUtil.toTerm(sim);
		String mk = xx.getKey();
		if (map.containsKey(mk)) {
			Term oterm = (Term) map.get(mk);
			Expression nval = oterm.coefficient.add(xx.coefficient).simplify();
			if (NumberUtil.isZero(nval)) {
				map.remove(mk);
				return;
			}
			Term nterm = oterm.copyIfLocked();
			nterm.coefficient = ArithmeticUtil.toCoefficient(nval);
			map.put(mk, nterm);
		} else {
			map.put(mk, xx);
		}
	}

	public int termCount() {
		return terms.size();
	}

	/**
	 * Adds the term values starting from zero, so an empty sum evaluates to zero.
	 */
	@Override
	public Value evaluate(CalcContext rte) {
		Value result = Constants.ZERO;
		Term term;
		Iterator iter = terms.iterator();
		while (iter.hasNext()) {
			term = (Term) iter.next();
			result = result.add(term.evaluate(rte));
		}
		return result;
	}

	/**
	 * Sorts in place with no lock check. simplify() calls it only on a new sum before locking it.
	 */
	protected SumExpression sortTerms() {
		Collections.sort(terms, TERM_ORDER);
		return this;
	}

	/**
	 * Equality and hashCode both compare the ordered term list, so x+y and y+x differ here.
	 * isEquivalent is the method that uses Equality.listsEquivalent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SumExpression) {
			return isSameAs((Node) obj);
		}
		return false;
	}

	public SumExpression addTerm(Term t) {
		SumExpression a = copyIfLocked();
		a.terms.add(t.lock());
		return a;
	}

	public SumExpression subtractTerm(Term t) {
		SumExpression a = copyIfLocked();
		a.terms.add(t.negate().lock());
		return a;
	}

	/**
	 * When this sum is unlocked and other is the same object, appending to the list being iterated
	 * would break the loop. Copying first avoids that, so x.addSum(x) gives each term twice.
	 */
	public SumExpression addSum(SumExpression other) {
		SumExpression a = copyIfLocked();
		if (a == other) {
			a = copy();
		}
		Term t;
		Iterator iter = other.getTerms().iterator();
		while (iter.hasNext()) {
			t = (Term) iter.next();
			a.terms.add(t.lock());
		}
		return a;
	}

	public SumExpression subtractSum(SumExpression other) {
		SumExpression a = copyIfLocked();
		if (a == other) {
			a = copy();
		}
		Term t;
		Iterator iter = other.getTerms().iterator();
		while (iter.hasNext()) {
			t = (Term) iter.next();
			a.terms.add(t.negate().lock());
		}
		return a;
	}

	@Override
	public SumExpression copy() {
		return new SumExpression(terms);
	}

	@Override
	public int hashCode() {
		return terms.hashCode();
	}

	/**
	 * Starts from zero rather than null, so zero is always part of the union, and an empty sum
	 * returns zero.
	 */
	@SneakyThrows
	public Interval lowerBound() {
		Term term;
		Interval result = Constants.ZERO;
		Interval other;
		Iterator iter = terms.iterator();
		while (iter.hasNext()) {
			term = (Term) iter.next();
			other = term.degree();
			if (other.compareTo(result) > 0) {
				result = result.union(other);
			} else {
				result = other.union(result);
			}
		}
		return result;
	}

	/**
	 * A Compound operand does the addition itself. A Quotient makes this sum the start of a new
	 * Compound. Sums and terms are appended without merging.
	 */
	@Override
	@SneakyThrows
	public Arithmetic add(Arithmetic other) {
		if (other instanceof Compound) {
			return ((Compound) other).addSum(this);
		}
		if (other instanceof Quotient) {
			return new Compound(this).addQuotient((Quotient) other);
		}
		if (other instanceof SumExpression) {
			return addSum((SumExpression) other);
		}
		if (other instanceof Term) {
			return addTerm((Term) other);
		}
		throw new CalcException("Incompatible class: "
				+ other.getClass());
	}

	/**
	 * Compound and Quotient multipliers are asked to multiply by this sum, leaving the mixed case
	 * to those classes.
	 */
	@Override
	@SneakyThrows
	public Arithmetic multiply(Arithmetic multiplier) {
		if (multiplier instanceof Compound) {
			return multiplier.multiply(this);
		}
		if (multiplier instanceof Quotient) {
			return multiplier.multiply(this);
		}
		if (multiplier instanceof SumExpression) {
			return multiplySum((SumExpression) multiplier);
		}
		if (multiplier instanceof Term) {
			return multiplyTerm((Term) multiplier);
		}
		throw new CalcException("Incompatible class: "
				+ multiplier.getClass());
	}

	public SumExpression replace(Reference symbol, Interval replace) {
		SumExpression result = copyIfLocked();
		Term term;
		for (int i = 0; i < result.terms.size(); i++) {
			term = (Term) result.terms.get(i);
			term = term.replace(symbol, replace);
			result.terms.set(i, term.lock());
		}
		return result;
	}

	public SumExpression mapTerms(Transformer replace) {
		SumExpression result = copyIfLocked();
		Term term;
		for (int i = 0; i < result.terms.size(); i++) {
			term = (Term) result.terms.get(i);
			term = term.mapTerms(replace);
			result.terms.set(i, term.lock());
		}
		return result;
	}

	@Override
	@SneakyThrows
	public Arithmetic subtract(Arithmetic other) {
		if (other instanceof Compound) {
			return new Compound(this).subtract(other);
		}
		if (other instanceof Quotient) {
			return new Compound(this).subtract(other);
		}
		if (other instanceof SumExpression) {
			return subtractSum((SumExpression) other);
		}
		if (other instanceof Term) {
			return subtractTerm((Term) other);
		}
		throw new CalcException("Incompatible class: "
				+ other.getClass());
	}

	/**
	 * Always builds a new sum from the scaled terms, so this sum is left unchanged whether or not
	 * it is locked.
	 */
	public SumExpression scaleBy(Value multiplier) {
		Term term;
		List list = new ArrayList();
		Iterator iter = terms.iterator();
		while (iter.hasNext()) {
			term = (Term) iter.next();
			list.add(term.scaleBy(multiplier));
		}
		return new SumExpression(list);
	}

	/**
	 * Unions each term's degree in v1. evaluateInterval uses this as the degree of the sum in the
	 * limit variable, and an empty sum gives zero.
	 */
	@Override
	public Interval upperBound(Variable v1) {
		Term term;
		Interval result = null;
		Interval other;
		Iterator iter = terms.iterator();
		while (iter.hasNext()) {
			term = (Term) iter.next();
			other = term.degreeIn(v1);
			if (result == null) {
				result = other;
			} else {
				if (other.compareTo(result) > 0) {
					result = result.union(other);
				} else {
					result = other.union(result);
				}
			}
		}
		if (result == null) {
			return Constants.ZERO;
		}
		return result;
	}

	@Override
	public String toString() {
		return toText(false);
	}

	/**
	 * Reports the Number node type for every sum, whatever its terms.
	 */
	@Override
	public Node.NodeType type() {
		return Node.NodeType.Number;
	}

	@Override
	public Set variables() {
		Term term;
		Set set = new HashSet();
		Iterator iter = terms.iterator();
		while (iter.hasNext()) {
			term = (Term) iter.next();
			set.addAll(term.variables());
		}
		return set;
	}

	/**
	 * Terms whose derivative is zero are skipped. If every term drops out, the result is an empty
	 * SumExpression, which prints as "0".
	 */
	@Override
	public Expression derivative(Variable var) {
		if (termCount() == 0) {
			return Constants.ZERO;
		}
		Arithmetic rs = new SumExpression();
		Expression dx;
		Term term;
		Iterator iter = terms.iterator();
		while (iter.hasNext()) {
			term = (Term) iter.next();
			dx = term.derivative(var);
			if (NumberUtil.isZero(dx)) {
				continue;
			}
			rs = rs.add(ArithmeticUtil.toArithmetic(dx));
		}
		return rs;
	}

	@Override
	public LimitValue evaluateInterval(LimitPoint lpoint) throws CalcException {
		Term term;
		LimitValue result = LimitValue.ZERO;
		LimitValue other;
		Iterator iter = terms.iterator();
		while (iter.hasNext()) {
			term = (Term) iter.next();
			other = term.evaluateInterval(lpoint);
			result = combine(result, other, lpoint);
			if (result.isNaN()) {
				break;
			}
		}
		// For a single-variable sum whose terms cannot be combined, decide from upperBound, the
		// degree in the limit variable. At +infinity its sign alone gives POSITIVE_INFINITY or
		// NEGATIVE_INFINITY. At -infinity only a positive integer degree decides: odd degree 3 gives
		// NEGATIVE_INFINITY, even degree 4 gives POSITIVE_INFINITY. Every other case stays NaN.
		if (result.isNaN()) {
			// Undetermined sum of a single variable: decide from upperBound at an infinite point
			if (variables().size() == 1) {
				// The limit point is read as a double. A finite point matches neither infinity
				// branch and leaves the result NaN.
				double sign = NumberUtil.toDouble(lpoint.getValue());
				Value extremum = upperBound(lpoint.getVariable());
				if (sign == Double.POSITIVE_INFINITY) {
					int exSign = extremum.getSignum();
					if (exSign > 0) {
						return LimitValue.POSITIVE_INFINITY;
					} else if (exSign < 0) {
						return LimitValue.NEGATIVE_INFINITY;
					}
				} else if (sign == Double.NEGATIVE_INFINITY) {
					if (NumberUtil.isInteger(extremum)) {
						int exSign = extremum.getSignum();
						if (exSign > 0) {
							BigInteger wn = NumberUtil.toInteger(extremum).toBigInteger();
							if (wn.testBit(0)) {
								return LimitValue.NEGATIVE_INFINITY;
							}
							return LimitValue.POSITIVE_INFINITY;
						}
					}
				}
			}
			int size = termCount();
		}
		return result;
	}

	/**
	 * Works like toText but tests each term's sign() instead of its text. Terms with sign zero or
	 * above get a "+" and pmax is passed to each term, while an empty sum writes "0".
	 */
	@Override
	public void appendTo(StringBuilder sb, int pmax) {
		boolean first = true;
		Term term;
		Iterator iter = terms.iterator();
		while (iter.hasNext()) {
			term = (Term) iter.next();
			if (!first && term.sign() >= 0) {
				sb.append("+");
			}
			term.appendTo(sb, pmax);
			first = false;
		}
		if (first) {
			sb.append("0");
		}
	}

}
