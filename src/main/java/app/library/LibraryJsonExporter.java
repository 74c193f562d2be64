/*
 * Builds one pretty-printed JSON document from the library database, with constants, functions and
 * expressions gathered into three arrays under those key names. Constants and functions with
 * status 2 are left out, while expressions are all written with no status check. For functions and
 * expressions, expression text starting with '{' is parsed and embedded as a nested object with
 * three keys removed; any other text is stored as a plain string.
 */
package app.library;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.evveno.android.lib.LibraryDatabase;

public abstract class LibraryJsonExporter {
    /**
     * Reads every table through the shared database instance; a JSONException is thrown if
     * expression text starting with '{' is not valid JSON.
     */
    public static String exportJson(Context context) throws JSONException {
        LibraryDatabase libraryDatabase = LibraryDatabase.getInstance(context);
        JSONArray jsonArray = new JSONArray();
        for (LibraryItem item : (List<LibraryItem>) libraryDatabase.constantDao().getAllRows()) {
            // Entries with status 2 are skipped; every other status is written unchanged in the
            // status field.
            if (item.status == 2) continue;
            JSONObject object = new JSONObject();
            object.put("name", item.name);
            object.put("subscript", item.subscript);
            object.put("description", item.description);
            object.put("expression", item.expression);
            object.put("status", item.status);
            jsonArray.put(object);
        }
        JSONArray jsonArray2 = new JSONArray();
        for (FunctionRecord record : libraryDatabase.functionDao().getAll()) {
            if (record.status == 2) continue;
            JSONObject object = new JSONObject();
            object.put("name", record.name);
            object.put("params", record.params);
            object.put("description", record.description);
            String string = record.expression;
            // Only text whose first character is '{' is treated as an object, so a leading space
            // or a JSON array stays a string. A null expression makes put drop the key entirely.
            if (string != null && string.startsWith("{")) {
                JSONObject jSONObject = new JSONObject(record.expression);
                // Strips count, selected and shifty from the exported object; remove does nothing
                // when a key is absent.
                jSONObject.remove("count");
                jSONObject.remove("selected");
                jSONObject.remove("shifty");
                object.put("expression", jSONObject);
            } else {
                object.put("expression", record.expression);
            }
            object.put("status", record.status);
            jsonArray2.put(object);
        }
        JSONArray jsonArray3 = new JSONArray();
        for (Expression expression : (List<Expression>) libraryDatabase.expressionDao().getAll()) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("name", expression.name);
            jSONObject.put("description", expression.description);
            String string = expression.expression;
            if (string != null && string.startsWith("{")) {
                JSONObject jSONObject2 = new JSONObject(expression.expression);
                jSONObject2.remove("count");
                jSONObject2.remove("selected");
                jSONObject2.remove("shifty");
                jSONObject.put("expression", jSONObject2);
            } else {
                jSONObject.put("expression", expression.expression);
            }
            jSONObject.put("type", expression.type);
            jsonArray3.put(jSONObject);
        }
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("constants", jsonArray);
        jSONObject.put("functions", jsonArray2);
        jSONObject.put("expressions", jsonArray3);
        // Indents two spaces per nesting level, giving multi-line readable output instead of a
        // single line.
        return jSONObject.toString(2);
    }
}
