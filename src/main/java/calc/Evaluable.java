/*
 * Node that can also be turned into a matrix form or a numeric Value.
 */
package calc;

import app.math.Value;
import matrix.Matrix;

public interface Evaluable extends Node {
   Matrix asMatrix();

   Value toNumeric();
}
