/*
 * Edits one stored constant through four text fields for name, subscript, value and description,
 * with the value rendered as a math preview and fed by the in-app keyboard. onActivityCreated
 * finds the fields, sets their filters and keyboard bindings, takes the constants DAO, and only
 * then restores state. The base class drives saving and deleting through the overridden hooks,
 * which read the fields via buildRecord and write through the DAO. A stored row is loaded through
 * a LiveData observer that observeRecord detaches after the first value, so later database changes
 * do not overwrite what the user is typing.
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
import app.library.FragmentClickListener;
import app.library.FragmentLiveDataObserver;
import app.library.LibraryItem;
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
 * Editor of a library constant: name, subscript, value and description. The value is previewed in
 * the math view.
 */
public class LibraryItemDetailsFragment extends DetailsFragment {
    private EditText nameInput;
    private EditText subscriptInput;
    private EditText expressionInput;
    private EditText descriptionInput;
    private LibraryDao2 dao;
    private NameFieldWatcher validator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // Returns no view when there is no container to attach the layout to.
        if (parent == null) {
            return null;
        }
        return inflater.inflate(R.layout.constant_details, parent, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.setGroupVisible(R.id.details_group, true);
        // Save always stays in the action bar; delete gets no show-as-action flag and so lands in
        // the overflow menu.
        MenuItem saveItem = menu.add(R.id.details_group, 0, 0, R.string.save);
        saveItem.setOnMenuItemClickListener(new SaveMenuListener());
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem deleteItem = menu.add(R.id.details_group, 0, 0, R.string.delete);
        deleteItem.setOnMenuItemClickListener(new DeleteMenuListener());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    void loadFromStore() {
        LiveData<LibraryItem> liveData = dao.observeById(rowId);
        // The fragment is the lifecycle owner, so the observation ends with the fragment;
        // observeRecord removes it after its first value.
        liveData.observe(this, new FragmentLiveDataObserver(this, liveData));
    }

    @Override
    void clearFields() {
        // Errors are cleared along with the text so an earlier validation message does not linger
        // on an emptied field.
        for (EditText field : new EditText[]{nameInput, subscriptInput, expressionInput, descriptionInput}) {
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
        // Before onActivityCreated has found the fields, this returns empty values instead of
        // reading a null field.
        if (nameInput != null) {
            values.put("name", nameInput.getText().toString());
            values.put("subscript", subscriptInput.getText().toString());
            values.put("expression", expressionInput.getText().toString());
            values.put("description", descriptionInput.getText().toString());
        }
        return values;
    }

    @Override
    void applyValues(ContentValues values) {
        setTextSafely(nameInput, values.getAsString("name"));
        setTextSafely(subscriptInput, values.getAsString("subscript"));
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
        // A constant is identified by its name together with its subscript, so x with subscript 1
        // and x with no subscript are different rows; -1 means no such row exists.
        LibraryItem existing = dao.findByName(nameInput.getText().toString(), subscriptInput.getText().toString());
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

    private LibraryItem buildRecord() {
        LibraryItem item = new LibraryItem();
        // A new item leaves id unset so the autoincrementing _id column assigns one on insert; an
        // edit reuses rowId so the update hits the same row.
        if (!isNew) {
            item.id = rowId;
        }
        item.name = nameInput.getText().toString();
        item.subscript = subscriptInput.getText().toString();
        item.expression = expressionInput.getText().toString();
        item.description = descriptionInput.getText().toString();
        // modified is stamped with the current time in milliseconds on every insert and update.
        item.modified = System.currentTimeMillis();
        return item;
    }

    @Override
    boolean canSave() {
        return validator.isValid();
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Every step below looks up views, so nothing is set up when no view was created.
        if (viewMissing) {
            return;
        }
        LibraryBaseActivity activity = (LibraryBaseActivity) requireActivity();
        // The activity takes the constant title only when the screen is not in dual-pane mode.
        if (!dualPane) {
            activity.setTitle(R.string.constant);
        }
        View view = requireView();
        setHasOptionsMenu(true);
        nameInput = view.findViewById(R.id.name);
        subscriptInput = view.findViewById(R.id.subscript);
        expressionInput = view.findViewById(R.id.expression);
        descriptionInput = view.findViewById(R.id.description);
        view.findViewById(R.id.math_view).setOnClickListener(new FragmentClickListener(this));
        keyboard = activity.getKeyboardController();

        // Only the subscript filter allows digits, while the name filter keeps its default. Both
        // fields are capped at 10 characters, and the validator checks the name against that same
        // limit and the reserved names.
        IdentifierFilter subscriptFilter = new IdentifierFilter();
        subscriptFilter.allowDigits = true;
        addFilters(nameInput, new InputFilter.LengthFilter(10), new IdentifierFilter());
        addFilters(subscriptInput, new InputFilter.LengthFilter(10), subscriptFilter);
        validator = new NameFieldWatcher(nameInput, 10, NameFieldWatcher.reservedNames);

        history = new MathHistory("");
        // Without the in-app keyboard no watcher or bindings are set up, and the fields keep only
        // their filters.
        if (keyboard != null) {
            textWatcher = new InputTextWatcher(history, expressionInput);
            textWatcher.setAutoClose(false);
            // The math filter runs before the watcher, and the watcher was built on the same
            // history that setExpressionText updates.
            InputFilter[] filters = {new MathInputFilter(), textWatcher};
            new ExprTextWatcher(expressionInput, filters).setMathInput(textWatcher);
            KeyboardStateController controller = keyboard.getKeyboardController();
            controller.bindEditText(activity, nameInput, new InputConfig(null, 10));
            controller.bindEditText(activity, subscriptInput, new InputConfig(null, 10));
            controller.bindEditText(activity, descriptionInput, new InputConfig());
            controller.bindEditText(activity, expressionInput, textWatcher);
        }

        // dao must be set before restoreState, because loading and every row method go through it.
        dao = database.constantDao();
        restoreState(state);
    }

    @Override
    protected void setExpressionText(String text) {
        // A null value becomes an empty string for lastText and the history, so the preview shows
        // an empty line; the field itself receives the text as given.
        lastText = text == null ? "" : text;
        setTextSafely(expressionInput, text);
        history.setText(lastText, true);
        refreshDisplay(history);
    }

    @Override
    protected void confirmDelete(long id) {
        // Nothing changes until the user confirms; the positive button hands applyRowId(id) to
        // database.runInBackground.
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.overwrite_title)
                .setMessage(R.string.overwrite_message)
                .setPositiveButton(R.string.overwrite, (dialog, which) -> database.runInBackground(() -> applyRowId(id)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** A tap on the preview moves to the value field. */
    public static void onViewClicked(LibraryItemDetailsFragment fragment, View view) {
        fragment.expressionInput.requestFocus();
    }

    /** One-shot read of the stored row into the fields. */
    public static void observeRecord(LibraryItemDetailsFragment fragment, LiveData liveData, LibraryItem item) {
        // Removing the observers first makes this a one-shot read, so later changes to the row do
        // not overwrite edits in progress. A missing row leaves the fields as they are.
        liveData.removeObservers(fragment);
        if (item != null) {
            fragment.setTextSafely(fragment.nameInput, item.name);
            fragment.setTextSafely(fragment.subscriptInput, item.subscript);
            fragment.setExpressionText(item.expression);
            fragment.setTextSafely(fragment.descriptionInput, item.description);
            fragment.nameInput.requestFocus();
        }
    }
}
