package dao;

/**
 * Access to the expression table of CalcDatabase.
 */
public interface ExpressionDao {
}
