/*
 * Implements WorkspaceDao with no members and reports an empty list of required converters.
 */
package dao;

import java.util.Collections;
import java.util.List;

public final class WorkspaceDao_Impl implements WorkspaceDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
