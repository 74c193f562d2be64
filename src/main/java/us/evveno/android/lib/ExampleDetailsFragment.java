/*
 * Edits one stored library function through four fields, on top of DetailsFragment's load, save
 * and delete flow. That flow calls the overridden hooks to load a row, read the fields into
 * ContentValues or a FunctionRecord, write it through the function DAO, and delete it.
 * onActivityCreated must run before these hooks, because it finds the fields, sets up the
 * validators and keyboard bindings, and gets the DAO. The body field also feeds a MathHistory,
 * whose text is shown through the MathLoader display created here.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;

import app.config.DisplaySettings;
import app.core.LicenseState;
import app.core.PrimaryFallbackPreferences;
import app.core.SettingsUtil;
import app.library.FunctionRecord;
import app.library.RecordChangeForwarder;
import app.mathview.BaseLoader;
import app.mathview.MathLoader;
import db.InputConfig;
import editing.ExprTextWatcher;
import editing.MathInputFilter;
import model.MathHistory;
import ui.KeyboardStateController;
import us.evveno.android.frac.edu.R;
import wb.ViewFlags;

/**
 * Editor of a library function: name, parameter list, body and description. "Try" opens
 * FunctionInputFragment on the current fields.
 */
public class ExampleDetailsFragment extends DetailsFragment {
    private EditText nameInput;
    private EditText paramsInput;
    private EditText expressionInput;
    private EditText descriptionInput;
    private LibraryDao dao;
    private NameFieldWatcher validator;
    private TagListWatcher paramsValidator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // No view is inflated when there is no container to hold it.
        if (parent == null) {
            return null;
        }
        return inflater.inflate(R.layout.function_details, parent, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.setGroupVisible(R.id.details_group, true);
        MenuItem testItem = menu.add(R.id.details_group, 0, 0, R.string.test);
        // All three items go into the details group; only save is always shown on the action bar.
        testItem.setOnMenuItemClickListener(item -> showTest());
        MenuItem saveItem = menu.add(R.id.details_group, 0, 0, R.string.save);
        saveItem.setOnMenuItemClickListener(new SaveMenuListener());
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem deleteItem = menu.add(R.id.details_group, 0, 0, R.string.delete);
        deleteItem.setOnMenuItemClickListener(new DeleteMenuListener());
        super.onCreateOptionsMenu(menu, inflater);
    }

    /** Replaces this editor with FunctionInputFragment ("test"), back on the back stack. */
    private boolean showTest() {
        // The fields must pass the same checks as saving; when a check fails, the click is still
        // consumed and the editor stays open.
        if (!canSave()) {
            return true;
        }
        FunctionInputFragment test = new FunctionInputFragment();
        Bundle args = new Bundle();
        args.putString("name", nameInput.getText().toString());
        args.putString("params", paramsInput.getText().toString());
        args.putString("expression", expressionInput.getText().toString());
        // The name field's current height in pixels is passed along as argHeight.
        args.putInt("argHeight", nameInput.getHeight());
        test.setArguments(args);
        getParentFragmentManager().beginTransaction().replace(R.id.contentFrame, test, "test")
                .addToBackStack(null).commit();
        return true;
    }

    @Override
    void loadFromStore() {
        // The LiveData is observed with a forwarder that holds this fragment and the LiveData
        // itself; observeRecord below takes those two plus the record, so it can remove the
        // observer after one read.
        LiveData liveData = dao.getByIdLive(rowId);
        liveData.observe(this, new RecordChangeForwarder(this, liveData));
    }

    @Override
    void clearFields() {
        // Each field loses both its text and any error mark left by the validators.
        for (EditText field : new EditText[]{nameInput, paramsInput, expressionInput, descriptionInput}) {
            field.getText().clear();
            field.setError(null);
        }
        nameInput.requestFocus();
    }

    @Override
    protected DisplaySettings createEditorController(PrimaryFallbackPreferences settings) {
        DisplaySettings editor = SettingsUtil.buildSettings(settings);
        editor.setTrailingZeros(false);
        editor.setShowUnits(LicenseState.isActive());
        editor.setEditStyle(new ViewFlags(false, false, true, false, false));
        return editor;
    }

    @Override
    protected BaseLoader createDisplayAdapter(DisplaySettings controller) {
        return new MathLoader(controller, requireContext());
    }

    @Override
    ContentValues buildValues() {
        ContentValues values = new ContentValues();
        // Before onActivityCreated has found the fields, this returns empty ContentValues.
        if (nameInput != null) {
            values.put("name", nameInput.getText().toString());
            values.put("params", paramsInput.getText().toString());
            values.put("expression", expressionInput.getText().toString());
            values.put("description", descriptionInput.getText().toString());
        }
        return values;
    }

    @Override
    void applyValues(ContentValues values) {
        setTextSafely(nameInput, values.getAsString("name"));
        setTextSafely(paramsInput, values.getAsString("params"));
        // The body goes through setExpressionText so that lastText, the history and the display
        // follow it.
        setExpressionText(values.getAsString("expression"));
        setTextSafely(descriptionInput, values.getAsString("description"));
        nameInput.requestFocus();
    }

    @Override
    int deleteRow(long id) {
        return dao.deleteById(id);
    }

    @Override
    long findExistingRowId() {
        // -1 means that no stored function has this name.
        FunctionRecord existing = dao.findByName(nameInput.getText().toString());
        return existing != null ? existing.id : -1;
    }

    @Override
    long insertRow() {
        return dao.insert(buildRecord());
    }

    @Override
    int updateRows() {
        return dao.update(buildRecord());
    }

    private FunctionRecord buildRecord() {
        FunctionRecord item = new FunctionRecord();
        // A new row leaves the id unset for the DAO to assign; an edited row keeps rowId, so the
        // update hits the same row.
        if (!isNew) {
            item.id = rowId;
        }
        item.name = nameInput.getText().toString();
        item.params = paramsInput.getText().toString();
        item.expression = expressionInput.getText().toString();
        item.description = descriptionInput.getText().toString();
        // The updated time is set on each insert and each update.
        item.updated = System.currentTimeMillis();
        return item;
    }

    @Override
    boolean canSave() {
        // Because of &&, the parameter check runs only once the name is valid.
        return validator.isValid() && paramsValidator.validate();
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // There is nothing to set up when no view was made.
        if (viewMissing) {
            return;
        }
        LibraryBaseActivity activity = (LibraryBaseActivity) requireActivity();
        // In dual-pane layout the activity title is left unchanged.
        if (!dualPane) {
            activity.setTitle(R.string.function);
        }
        View view = requireView();
        setHasOptionsMenu(true);
        nameInput = view.findViewById(R.id.name);
        paramsInput = view.findViewById(R.id.params);
        expressionInput = view.findViewById(R.id.expression);
        descriptionInput = view.findViewById(R.id.description);
        keyboard = activity.getKeyboardController();

        // The name is limited to 10 identifier characters; the same limit of 10 appears in the
        // watcher and in the name field's InputConfig.
        addFilters(nameInput, new InputFilter.LengthFilter(10), new IdentifierFilter());
        validator = new NameFieldWatcher(nameInput, 10, false);
        paramsValidator = new TagListWatcher(paramsInput);

        // The history is created outside the keyboard branch because setExpressionText and
        // refreshDisplay use it even when there is no keyboard.
        history = new MathHistory("");
        // Without a keyboard controller the fields stay plain EditTexts, and textWatcher is not
        // set up here.
        if (keyboard != null) {
            textWatcher = new InputTextWatcher(history, expressionInput);
            textWatcher.setAutoClose(false);
            // MathInputFilter comes before textWatcher in the filter chain.
            InputFilter[] filters = {new MathInputFilter(), textWatcher};
            new ExprTextWatcher(expressionInput, filters).setMathInput(textWatcher);
            KeyboardStateController controller = keyboard.getKeyboardController();
            controller.bindEditText(activity, nameInput, new InputConfig(null, 10));
            controller.bindEditText(activity, paramsInput, new InputConfig());
            controller.bindEditText(activity, descriptionInput, new InputConfig());
            // The body field gets textWatcher as its editor state, so the keyboard asks it before
            // typing, deleting or committing.
            controller.bindEditText(activity, expressionInput, textWatcher);
        }

        dao = database.functionDao();
        // restoreState runs last, after the fields and the DAO are ready.
        restoreState(state);
    }

    @Override
    protected void setExpressionText(String text) {
        // A null text becomes "" in lastText and in the history, while the field itself receives
        // the null through setTextSafely.
        lastText = text == null ? "" : text;
        setTextSafely(expressionInput, text);
        history.setText(lastText, true);
        refreshDisplay(history);
    }

    @Override
    protected void confirmDelete(long id) {
        // The positive button applies the row id on the database's background thread, not on the
        // UI thread.
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.overwrite_title)
                .setMessage(R.string.overwrite_message)
                .setPositiveButton(R.string.overwrite, (dialog, which) -> database.runInBackground(() -> applyRowId(id)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** One-shot read of the stored row into the fields. */
    public static void observeRecord(ExampleDetailsFragment fragment, LiveData liveData, FunctionRecord item) {
        // Removing every observer this fragment has on the LiveData first means later changes to
        // the row leave the user's edits alone; a null item leaves the fields unchanged.
        liveData.removeObservers(fragment);
        if (item != null) {
            fragment.setTextSafely(fragment.nameInput, item.name);
            fragment.setTextSafely(fragment.paramsInput, item.params);
            fragment.setExpressionText(item.expression);
            fragment.setTextSafely(fragment.descriptionInput, item.description);
            fragment.nameInput.requestFocus();
        }
    }
}
