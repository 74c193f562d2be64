package dao;

/**
 * Access to the workspace table of CalcDatabase.
 */
public interface WorkspaceDao {
}
