/*
 * Contract for matrix nodes: conversion, substitution, simplification and evaluation yielding
 * matrix results.
 */
package matrix;

import calc.CalcContext;
import calc.Node;
import calc.Variable;

public interface MatrixExpr extends Node {

    Matrix toMatrix();

    MatrixExpr substitute(Variable v, Node with);

    MatrixExpr simplify();

    Matrix evaluate(CalcContext cxt);
}
