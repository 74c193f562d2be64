/*
 * Declares storage operations for Expression entries: direct reads and writes, plus LiveData
 * variants that let callers observe query results as they change.
 */
package app.library;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface ExpressionDao2 {

    long insert(Expression expression);

    List getAll();

    Expression findByNameAndType(String name, String type);

    LiveData observeAll();

    LiveData observeByName(String name);

    LiveData observeById(long id);

    int deleteById(long id);

    int update(Expression expression);
}
