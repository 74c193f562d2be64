/*
 * Expression editor built on DetailsFragment. It has a name field, a description field and an
 * optional expression field, and the expression is kept as a MathHistory loaded from JSON or plain
 * text. onActivityCreated wires the views, keyboard bindings and DAO, then restoreState fills the
 * form from saved state or the store, and observeRecord applies the stored record. Saving builds
 * an Expression record for insert or update. A clash on name and type opens an overwrite dialog
 * whose confirmation runs ReloadRowTask. fromHistory marks a screen opened with a history to save,
 * which then keeps that expression over the stored one.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import app.config.DisplaySettings;
import app.core.AppState;
import app.core.LicenseState;
import app.core.PrimaryFallbackPreferences;
import app.core.SettingsUtil;
import app.library.ReloadRowTask;
import app.library.ConfirmClickListener;
import app.library.Expression;
import app.library.ExpressionDao2;
import app.library.LibraryLiveDataObserver;
import app.mathview.BaseLoader;
import model.MathHistory;
import app.mathview.MathLoader;
import editing.MathInputFilter;
import editing.ExprTextWatcher;
import db.InputConfig;
import ui.KeyboardStateController;
import us.evveno.android.frac.edu.R;
import wb.ViewFlags;

import org.json.JSONException;

/**
 * Show an item in an item details activity
 */
public class ExpressionDetailsFragment extends DetailsFragment {
    private DisplaySettings editor;
    private EditText nameInput;
    private EditText descriptionInput;
    private EditText expressionInput;
    private String expression;
    private String type;
    private boolean fromHistory;
    private ExpressionDao2 dao;
    private NameFieldWatcher validator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // Without a container no view is made; onActivityCreated then finds no view and sets
        // viewMissing.
        if (parent == null) {
            return null;
        }

        return inflater.inflate(R.layout.expression_details, parent, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.setGroupVisible(R.id.details_group, true);
        MenuItem saveItem = menu.add(R.id.details_group, 0, 0, R.string.save);
        saveItem.setOnMenuItemClickListener(new SaveMenuListener());
        // When opened from a history, only save is offered, shown with its label. Otherwise a
        // delete item is added as well.
        if (fromHistory) {
            saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem deleteItem = menu.add(R.id.details_group, 0, 0, R.string.delete);
            deleteItem.setOnMenuItemClickListener(new DeleteMenuListener());
            // Disable the menu items if necessary
            if (expressionInput == null && isNew && !fromHistory) {
                // A new record with no expression field and no history has nothing to save or
                // delete.
                saveItem.setEnabled(false);
                deleteItem.setEnabled(false);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void loadFromStore() {
        ExpressionDao2 dao = this.dao;
        LiveData<Expression> liveData = dao.observeById(rowId);
        liveData.observe(this, new LibraryLiveDataObserver(this, liveData));
    }

    @Override
    protected void clearFields() {
        nameInput.getText().clear();
        descriptionInput.getText().clear();
        nameInput.setError(null);
        descriptionInput.setError(null);
        if (expressionInput != null) {
            expressionInput.getText().clear();
            expressionInput.setError(null);
        }

        if (textWatcher != null) {
            textWatcher.setKeysEnabled(false);
        }

        nameInput.requestFocus();
    }

    @Override
    protected DisplaySettings createEditorController(PrimaryFallbackPreferences settings) {
        // Kept in a field so observeRecord can change digit grouping once the stored type arrives.
        editor = SettingsUtil.buildSettings(settings);
        editor.setTrailingZeros(false);
        editor.setShowUnits(LicenseState.isActive());
        // Digit grouping is on for a null type or "e"; any other type turns it off.
        boolean isDefault = type == null || "e".equals(type);
        editor.setGroupDigits(isDefault);
        editor.setEditStyle(new ViewFlags(false, false, true, false, false));
        return editor;
    }

    @Override
    protected BaseLoader createDisplayAdapter(DisplaySettings controller) {
        BaseLoader displayAdapter;
        // A displayStyle of "frac" selects model.MathLoader; any other value uses the
        // context-aware app.mathview.MathLoader.
        if (AppState.displayStyle.equals("frac")) {
            displayAdapter = new model.MathLoader(controller);
        } else {
            displayAdapter = new MathLoader(controller, requireContext());
        }
        return displayAdapter;
    }

    private void restoreHistory(String newExpression) {
        try {
            // JSON history starts with a brace, anything else is plain text
            if (newExpression != null && newExpression.startsWith("{")) {
                history.loadJson(newExpression);
            } else {
                // A null expression also takes this branch.
                history.loadText(newExpression);
            }

            history.setIndex(0);
            refreshDisplay(history);
        } catch (JSONException e) {
            Log.e("ExpressionDetailsFragment", "restoreHistory failed", e);
        }
    }

    @Override
    protected ContentValues buildValues() {
        ContentValues values = new ContentValues();
        // Before onActivityCreated sets the fields, an empty ContentValues is returned.
        if (nameInput != null) {
            values.put("name", nameInput.getText().toString());
            values.put("description", descriptionInput.getText().toString());
            values.put("expression", expression);
            values.put("type", type);
        }

        return values;
    }

    @Override
    int deleteRow(long id) {
        return dao.deleteById(id);
    }

    @Override
    long findExistingRowId() {
        String name = nameInput.getText().toString();
        // Matches on both name and type. It returns -1 when no row matches, which SaveMenuListener
        // treats as no conflict.
        Expression existing = dao.findByNameAndType(name, type);
        return existing != null ? existing.id : -1;
    }

    @Override
    long insertRow() {
        Expression exp = buildRecord();
        return dao.insert(exp);
    }

    @Override
    int updateRows() {
        Expression exp = buildRecord();
        return dao.update(exp);
    }

    /**
     * Shared by insert and update. The id is set only for existing rows, and modified takes the
     * current time in milliseconds.
     */
    private Expression buildRecord() {
        Expression exp = new Expression();
        if (!isNew) {
            exp.id = rowId;
        }

        if (nameInput != null) {
            exp.name = nameInput.getText().toString();
            exp.description = descriptionInput.getText().toString();
            exp.expression = expression;
            exp.type = type;
            exp.modified = System.currentTimeMillis();
        }

        return exp;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        if (viewMissing) {
            return;
        }

        // The cast requires the host to be a LibraryDetailsActivity; any other host throws
        // ClassCastException.
        LibraryDetailsActivity activity = (LibraryDetailsActivity) requireActivity();

        if (!dualPane) {
            activity.setTitle(R.string.expression);
        }

        View view = requireView();
        setHasOptionsMenu(true);
        nameInput = view.findViewById(R.id.name);
        descriptionInput = view.findViewById(R.id.description);
        expressionInput = view.findViewById(R.id.expression);
        keyboard = activity.getKeyboardController();
        if (expressionInput == null && keyboard != null) {
            // No expression field, so no keyboard is needed
            keyboard.hideKeyboard();
        }

        nameInput.requestFocus();
        // Names are capped at 30 characters. The same limit is given to NameFieldWatcher and to
        // the name field's InputConfig.
        addFilters(nameInput, new InputFilter.LengthFilter(30));
        validator = new NameFieldWatcher(nameInput, 30, true);

        // The history is created before any load, so restoreHistory and refreshDisplay have an
        // object to fill.
        history = new MathHistory("");
        // The math watcher and the keyboard bindings exist only when there is both a keyboard
        // controller and an expression field; otherwise textWatcher stays null.
        if (keyboard != null && expressionInput != null) {
            textWatcher = new InputTextWatcher(history, expressionInput);
            textWatcher.setAutoClose(false);
            textWatcher.setHistoryLimit(LicenseState.getHistoryLimit());
            // The watcher also acts as an input filter, applied after MathInputFilter.
            InputFilter[] filters = {new MathInputFilter(), textWatcher};
            new ExprTextWatcher(expressionInput, filters).setMathInput(textWatcher);

            KeyboardStateController controller = keyboard.getKeyboardController();
            controller.bindEditText(activity, nameInput, new InputConfig(null, 30));
            controller.bindEditText(activity, descriptionInput, new InputConfig());
            controller.bindEditText(activity, expressionInput, textWatcher);
        }

        Bundle args = requireArguments();
        // A "history" argument means the screen was opened to save an existing expression. It is
        // loaded now, the title changes, and fromHistory stops a later store load from replacing
        // it.
        type = args.getString("type");
        expression = args.getString("history");
        if (expression != null) {
            restoreHistory(expression);
            activity.setTitle(R.string.save_expression);
            fromHistory = true;
        }

        // dao must be set before restoreState, because restoreState may reach loadFromStore.
        dao = database.expressionDao();

        restoreState(state);
        // The "name" argument only pre-fills a fresh screen; after recreation, the saved values
        // win.
        if (state == null) {
            String expName = args.getString("name");
            if (expName != null) {
                nameInput.setText(expName);
            }
        }
    }

    @Override
    protected void setExpressionText(String text) {
        if (expressionInput != null) {
            // lastText is set before the text, so afterTextChanged sees no change.
            lastText = text;
            setTextSafely(expressionInput, text);
        }
    }

    @Override
    protected void confirmDelete(long id) {
        // Overwrite prompt for a save whose name and type already belong to row id. The positive
        // button's listener receives this fragment and that id.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.overwrite_title);
        builder.setMessage(R.string.overwrite_message);
        builder.setPositiveButton(R.string.overwrite, new ConfirmClickListener(this, id));
        builder.setNegativeButton(R.string.cancel, null);

        builder.show();
    }

    @Override
    boolean canSave() {
        // Saving is allowed only while NameFieldWatcher reports the name as valid.
        return validator.isValid();
    }

    @Override
    protected void restoreState(Bundle bundle) {
        super.restoreState(bundle);

        // Follows the same rule as the menu in onCreateOptionsMenu: a new record without an
        // expression field or history has nothing to edit.
        if (expressionInput == null && isNew && !fromHistory) {
            nameInput.setEnabled(false);
            descriptionInput.setEnabled(false);
        } else {
            nameInput.setEnabled(true);
            descriptionInput.setEnabled(true);
        }

        // Refresh the options menu
        FragmentActivity activity = requireActivity();
        activity.invalidateOptionsMenu();
    }

    @Override
    protected void applyValues(ContentValues values) {
        // Restores from saved instance state. type and expression are set before the history is
        // rebuilt, then the text fields are filled.
        type = values.getAsString("type");
        expression = values.getAsString("expression");
        restoreHistory(expression);
        setTextSafely(nameInput, values.getAsString("name"));
        setTextSafely(descriptionInput, values.getAsString("description"));
        nameInput.setError(null);
        descriptionInput.setError(null);
        if (expressionInput != null) {
            expressionInput.setError(null);
        }

        nameInput.requestFocus();
    }

    public static void observeRecord(ExpressionDetailsFragment fragment,
            LiveData<Expression> liveData, Expression content) {
        // Removes every observer this fragment has on the row. Only the first delivered value
        // fills the form, and later database changes do not overwrite edits.
        liveData.removeObservers(fragment);
        if (content != null) {
            fragment.setTextSafely(fragment.nameInput, content.name);
            fragment.setTextSafely(fragment.descriptionInput, content.description);
            // A history passed in the arguments wins over the stored type and expression; only the
            // name and description come from the record.
            if (!fragment.fromHistory) {
                String type = content.type;
                fragment.type = type;
                if (fragment.editor != null) {
                    boolean groupDigits = type == null || "e".equals(type);
                    fragment.editor.setGroupDigits(groupDigits);
                }
                fragment.expression = content.expression;

                fragment.restoreHistory(fragment.expression);
            }

            fragment.nameInput.requestFocus();
        }
    }

    public static void reloadRow(ExpressionDetailsFragment fragment, long id) {
        // Used after the overwrite is confirmed; applyRowId handles the new-row and existing-row
        // cases.
        fragment.applyRowId(id);
    }

    public static void onDeleteConfirmed(ExpressionDetailsFragment fragment,
            long rowId, DialogInterface dialog, int which) {
        // The dialog and button arguments are unused; the reload is handed to the database's
        // background runner.
        fragment.database.runInBackground(new ReloadRowTask(fragment, rowId));
    }
}
