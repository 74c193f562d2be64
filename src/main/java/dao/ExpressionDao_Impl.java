/*
 * Implements ExpressionDao with no members and reports an empty list of required converters.
 */
package dao;

import java.util.Collections;
import java.util.List;

public final class ExpressionDao_Impl implements ExpressionDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
