/*
 * Imports constants, functions and named expressions from a content stream into the local library
 * database. handleStream wraps the stream in a reader, calls importLibrary, dismisses the progress
 * dialog and posts either a count or a failure message on the UI thread. importLibrary fetches the
 * three DAOs, then sends input whose first line starts with "{" to importJson. Otherwise it scans
 * a line format of "#" descriptions, "def" entries and "exp<type>" blocks, with readBlock
 * collecting block bodies up to a closing brace. Each save method finds any existing record and,
 * unless overwrite is set, skips it, so the count covers only inserted or replaced entries.
 */
package us.evveno.android.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.library.Expression;
import app.library.ExpressionDao2;
import app.library.FunctionRecord;
import app.library.LibraryItem;
import app.library.ShowMessageTask;

import app.config.DisplaySettings;

import calc.EqualNumeric;
import calc.Node;
import calc.Variable;

import math.engine.ExpressionEvaluator;

import tasks.ContentStreamTask;

import parser.ExpressionParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LibraryImporter extends ContentStreamTask {
	private Dialog progressDialog;
	/**
	 * False unless setOverwrite is called, in which case existing entries are kept.
	 */
	private boolean overwrite;
	private LibraryDao2 constantDao;
	private LibraryDao functionDao;
	private ExpressionDao2 expressionDao;

	LibraryImporter(Activity act, Uri uri) {
		super(act, uri);
	}
	
	private boolean saveVariable(Variable var, String value) {
		// A variable without a subscript is stored with an empty subscript, and it gets a null
		// description and status 0.
		return saveConstant(var.getName(), var.getSubscript() == null ? "" :
			var.getSubscript().toText(true), value, null, 0);
	}

	private boolean saveConstant(String name, String subscript, String value,
			String description, int status) {
		// Constants are matched on both name and subscript.
		LibraryItem item = constantDao.findByName(name, subscript);
		if (item == null) {
			item = new LibraryItem();
			item.name = name;
			item.subscript = subscript;
		} else if (!overwrite)
			return false;	
		// When overwriting, description and status are replaced too, even with null or 0.
		item.expression = value;
		item.description = description;
		item.status = status;
		// An id of 0 means the entry is not stored yet, so it is inserted.
		if (item.id == 0)
			constantDao.insert(item);
		else
			constantDao.update(item);
		return true;
	}

	private boolean saveExpression(String name, String expression,
			String text, String type) {
		Expression item = expressionDao.findByNameAndType(name, type);
		if (item == null) {
			item = new Expression();
			item.name = name;
		} else if (!overwrite)
			return false;	
		// The third argument goes to expression and the second to description; saveExpressionLines
		// and importJson both pass the description second.
		item.expression = text;
		item.description = expression;
		item.type = type;
		if (item.id == 0)
			expressionDao.insert(item);
		else
			expressionDao.update(item);
		return true;
	}

	/**
	 * Saves an expression.
	 * 
	 * @param name
	 * @param description
	 * @param lines
	 * @param type
	 * @return the result from {@link #saveExpression(String, String, String, String)}.
	 */
	private boolean saveExpressionLines(String name, String description,
		List lines, String type) {
		// A null description becomes empty, and the block lines are joined with newlines.
		return saveExpression(name, description == null ? "" : description,
			TextUtils.join("\n", lines), type);
	}

	private boolean saveFunction(String name, String params, String value,
			String description, int status) {
		// Functions are matched by name alone, so a re-import with different parameters replaces
		// the stored entry when overwrite is set.
		FunctionRecord item = functionDao.findByName(name);
		if (item == null) {
			item = new FunctionRecord();
			item.name = name;
		} else if (!overwrite)
			return false;	
		item.params = params;
		item.expression = value;
		item.description = description;
		item.status = status;
		if (item.id == 0)
			functionDao.insert(item);
		else
			functionDao.update(item);
		return true;
	}

	/**
	 * Saves a function.
	 * 
	 * @param name
	 * @param params
	 * @param lines
	 * @param description
	 * @return the result from {@link #saveFunction(String, String, String, String, int)}.
	 */
	private boolean saveFunctionLines(String name, String params,
		List lines, String description) {
		return saveFunction(name, params, TextUtils.join("\n", lines),
				description, 0);
	}
	
	/**
	 * Reads the optional "constants", "functions" and "expressions" arrays in that order and
	 * counts the saves. A missing "name", "expression" or expression "type" throws JSONException,
	 * which ends the import while earlier saves remain stored.
	 */
	private int importJson(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		int result = 0;
		JSONArray array = json.optJSONArray("constants");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String name = obj.getString("name");
				String subscript = obj.optString("subscript", "");
				String value = obj.getString("expression");
				String description = obj.optString("description", null);
				int status = obj.optInt("status", 0);
				if (saveConstant(name, subscript, value, description, status))
					result++;
			}
		}
		array = json.optJSONArray("functions");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String name = obj.getString("name");
				String params = obj.optString("params", "");
				String value = obj.getString("expression");
				String description = obj.optString("description", null);
				int status = obj.optInt("status", 0);
				if (saveFunction(name, params, value, description, status))
					result++;
			}
		}
		array = json.optJSONArray("expressions");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String name = obj.getString("name");
				String value = obj.getString("expression");
				String description = obj.optString("description", null);
				String type = obj.getString("type");
				if (saveExpression(name, description, value, type))
					result++;
			}
		}
		return result;
	}

	/**
	 * Collects lines after an opening line until the first line that has a '}' but no '{'. Lines
	 * containing '{' are kept whole, and text before the closing brace is kept only when the brace
	 * is not first; "a+1" then "b }" yields ["a+1", "b"].
	 */
	private List readBlock(BufferedReader rdr) throws IOException {
		List lines = new ArrayList();
		while (true) {
			String text = rdr.readLine();
			if (text == null)
				break;
			text = text.trim();
			if (text.indexOf('{') != -1) {
				lines.add(text);
				continue;
			}
			int brace = text.indexOf('}');
			if (brace == -1) {
				lines.add(text);
				continue;
			}
			if (brace > 0)
				lines.add(text.substring(0, brace).trim());
			break;
		}
		return lines;
	}

	@Override
	public void handleStream(InputStream is) {
		String error = null;
		String result = null;
		// Closing the reader at the end of the block also closes the stream.
		try (InputStreamReader rdr = new InputStreamReader(is)) {
			result = "Imported " + importLibrary(activity, new BufferedReader(rdr))
					+ " entries";
		} catch (IOException | JSONException | RuntimeException e) {
			error = "Failed " + e.getMessage();
			e.printStackTrace();
		}
		/*
		 * Hide the progress.
		 */
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// result is set only when importLibrary returns, so exactly one of result and error is
		// shown.
		activity.runOnUiThread(new ShowMessageTask(this, result == null ? error : result));
	}

	int importLibrary(Context context, BufferedReader is) throws IOException, JSONException {
		LibraryDatabase db = LibraryDatabase.getInstance(context);
		constantDao = db.constantDao();
		functionDao = db.functionDao();
		expressionDao = db.expressionDao();
		int result = 0;
		String text = is.readLine();
		// JSON is detected only when the first line starts with "{" exactly; the remaining lines
		// are joined without newlines before parsing.
		if (text != null && text.startsWith("{")) {
			StringBuilder buf = new StringBuilder();
			while (text != null) {
				buf.append(text);
				text = is.readLine();
			}
			text = buf.toString();
			return importJson(text);
		}
		// The text of the last "#" line becomes the description of the next def or exp entry and
		// is then cleared; "##" lines are skipped and do not touch it.
		String description = null;
		ExpressionEvaluator engine = 
				new ExpressionEvaluator(new DisplaySettings());
		while (true) {
			if (text == null)
				break;
			text = text.trim();
			if (text.length() == 0 || text.startsWith("##")) {
				text = is.readLine();
				continue;
			}
			if (text.startsWith("#")) {
				description = text.substring(1).trim();
				text = is.readLine();
				continue;
			}
			if (text.startsWith("def ")) {
				text = text.substring(4).trim();
				boolean update = false;
				// A trailing "{" makes a block: with parentheses it is a function, without them an
				// expression of type "e"; other def lines must be a variable assignment.
				if (text.endsWith("{")) {
					/*
					 * Read some lines.
					 */
					List lines = readBlock(is);
					/*
					 * Find a parameters area between parentheses.
					 */
					int paren = text.indexOf('(');
					if (paren != -1) {
						/*
						 * Get the name.
						 */
						String name = text.substring(0, paren).trim();
						String params;
						// The first ')' anywhere on the line closes the parameters; if it is
						// missing or comes before '(', the parameters are empty.
						int closeParen = text.indexOf(')');
						if (closeParen > paren)
							params = text.substring(paren + 1, closeParen).trim();
						else
							params = "";
						if (NameFieldWatcher.isValidName(name, 10, false) &&
								TagListWatcher.isValid(params)) {
							update = saveFunctionLines(name, params, lines, description);
						}
					}
					else {
						/*
						 * No parameters.  Perhaps an expression.
						 */
						String name = text.substring(0, text.length() - 1).trim();
						if (NameFieldWatcher.isValidName(name, 30, true)) {
							update = saveExpressionLines(name, description, lines,
									"e");
						}
					}
				}
				else {
					// Only an assignment whose left side is a variable is saved, and the value is
					// the raw text after the first '='; "g = 9.81" stores " 9.81".
					Node expr = engine.parseString(text, new ExpressionParser());
					if (expr instanceof EqualNumeric) {
						Node x = ((EqualNumeric) expr).getLeft();
						if (x instanceof Variable) {
							/*
							 * Get the variable text.
							 */
							int eq = text.indexOf('=');
							String value = text.substring(eq + 1);
							update = saveVariable((Variable) x, value);
						}
					}
				}
				if (update)
					result++;
				// The description is cleared after every def line, whether or not anything was
				// saved.
				description = null;
				text = is.readLine();
				continue;
			}
			if (text.startsWith("exp<")) {
				// For exp<q> "Area" {, type is "q" and quoted is "\"Area\"". A missing '>' or
				// quote makes substring throw, which handleStream reports as a failure.
				int angle = text.indexOf('>', 4);
				String type = text.substring(4, angle);
				String quoted = text.substring(text.indexOf('"', angle),
					text.lastIndexOf('"') + 1);
				JSONTokener tokener = new JSONTokener(quoted); 
				String name = null;
				try {
					// Decoding as a JSON string resolves escapes; a non-string or a parse error
					// leaves name null, and the block is still read so its lines are not scanned
					// as entries.
					Object value = tokener.nextValue();
					if (value instanceof String)
						name = (String) value;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List lines = readBlock(is);
				boolean update = NameFieldWatcher.isValidName(name, 30, true) &&
						saveExpressionLines(name, description, lines, type);
				if (update)
					result++;
				description = null;
				text = is.readLine();
				continue;
			}
			// Any other line is ignored.
			text = is.readLine();
		}
		return result;
	}

	public void setProgressDialog(Dialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	/**
	 * @param overwrite the overwrite to set
	 */
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/**
	 * Shows the message as a long toast on the importer's activity.
	 */
	public static void showToast(LibraryImporter loader, String message) {
		Toast.makeText(loader.activity, message, Toast.LENGTH_LONG).show();
	}
}
