/*
 * Base fragment for editing one library row. It reads the row id from its arguments, fills or
 * clears the form, renders a MathHistory through a MathViewModel into a MathView, and saves or
 * deletes through subclass hooks. The menu listeners pass the storage work to
 * LibraryDatabase.runInBackground. Outcomes such as toasts and finishing the activity are posted
 * back with runOnUiThread. onActivityCreated sets viewModel, mathView and database, which later
 * callbacks rely on. viewMissing makes those callbacks skip their work when no view was created.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.text.Selection;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.config.DisplaySettings;
import app.core.AppState;
import app.core.DialogHost;
import app.core.LoaderInfo;
import app.core.PrimaryFallbackPreferences;
import app.core.SettingsUtil;
import app.library.ClickForwarder;
import app.library.FragmentRefresher;
import app.library.FragmentReloader;
import app.library.FragmentUpdater;
import app.library.ListObserver;
import app.library.ValueObserver;
import app.mathview.Caret;
import app.mathview.BaseLoader;
import model.MathHistory;
import app.mathview.MathViewModel;
import db.InputHandler;
import range.RangeSelector;
import ui.ErrorDialogFragment;
import ui.KeyboardStateController.KeyboardListener;
import us.evveno.android.frac.edu.R;
import us.evveno.android.math.MathView;

import java.util.List;

public abstract class DetailsFragment extends Fragment implements RangeSelector.Listener {

    /**
     * Handles the delete menu item. removeRow does the storage work, then either deleteAndFinish
     * or the failure toast runs on the UI thread.
     */
    final class DeleteMenuListener implements MenuItem.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // A new row has nothing stored, so there is nothing to delete. In dual-pane mode the
            // form is emptied; in single-pane mode the activity closes.
            if (isNew) {
                if (dualPane) {
                    clearFields();
                } else {
                    requireActivity().finish();
                }
            } else {
                database.runInBackground(new RemoveRowRunnable(this));
            }
            return true;
        }

        public void removeRow() {
            // Subclass hook. The base version returns 0, which takes the failure branch below.
            int deleted = deleteRow(rowId);
            Log.i(TAG, "deleted rows: " + deleted);
            FragmentActivity activity = requireActivity();
            // Only a positive count is a success; zero deleted rows shows the failure toast
            // instead.
            if (deleted > 0) {
                activity.runOnUiThread(new DeleteConfirmedRunnable(this, activity));
            } else {
                activity.runOnUiThread(new DeleteFailedRunnable(activity));
            }
        }

        public void deleteAndFinish(FragmentActivity activity) {
            clearFields();
            // Selecting -1 writes id -1 into the arguments, so loadRowId marks the fragment as new
            // and the next save inserts rather than updates.
            selectRow(-1);
            Toast.makeText(activity, R.string.deleted, Toast.LENGTH_SHORT).show();
            // In dual-pane mode the list stays on screen, so the activity is closed only in
            // single-pane mode.
            if (!dualPane) {
                activity.finish();
            }
        }

        public static void showDeletedToast(FragmentActivity activity) {
            Toast.makeText(activity, R.string.delete_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ties an InputHandler to one EditText. The can* checks return false while the field lacks
     * focus, and edited text is copied into the session and redrawn.
     */
    final class InputTextWatcher extends InputHandler {
        private final EditText input;

        InputTextWatcher(MathHistory history, EditText input) {
            super(history);
            this.input = input;
        }

        @Override
        public boolean canCommit() {
            if (!input.hasFocus()) {
                return false;
            }
            return super.canCommit();
        }

        @Override
        public boolean canDelete() {
            if (!input.hasFocus()) {
                return false;
            }
            return super.canDelete();
        }

        @Override
        public boolean canAccept() {
            if (!input.hasFocus()) {
                return false;
            }
            return super.canAccept();
        }

        @Override
        public void afterTextChanged(Editable s) {
            Editable buffer = input.getText();
            String text = buffer.toString();

            // Don't do anything if the text is still the same as what we have set it as
            if (!lastText.equals(text)) {
                // While session is null, edits are dropped and lastText is left unchanged, so the
                // next edit is compared against the old value again.
                if (session != null) {
                    session.setText(text, false);
                    // The caret collapses to the selection end. A value of -1 means the buffer has
                    // no selection, so the caret is left where it is.
                    int selStart = Selection.getSelectionEnd(buffer);
                    if (selStart != -1) {
                        Caret caret = session.getCaret();
                        caret.setEnd(selStart);
                        caret.setStart(selStart);
                    }

                    refreshDisplay(session);
                    // setExpressionText sets lastText before writing the field, so text it writes
                    // matches here and is not copied back into the session.
                    lastText = text;
                }
            }
        }

        @Override
        public void onSelectionChanged(int start, int end) {
            mathView.setItemInset(start, end);
        }

        @Override
        public void onInsert(String value, int precision) {
            // Inserted values replace the expression through the subclass's setExpressionText.
            setExpressionText(value);
        }

        @Override
        public void onRefresh() {
            refreshDisplay(history);
        }
    }

    /**
     * Character filter for identifiers. Letters of any script always pass, while ASCII digits and
     * underscore pass only when allowDigits is set. With the default false, typing x_1 keeps only
     * x.
     */
    static final class IdentifierFilter extends LoginFilter.UsernameFilterGeneric {

        boolean allowDigits = false;

        IdentifierFilter() {
            // With false, LoginFilter drops rejected characters instead of keeping them.
            super(false);
        }

        @Override
        public boolean isAllowed(char c) {
            if (Character.isLetter(c)) {
                return true;
            }
            return allowDigits && ((c >= '0' && c <= '9') || c == '_');
        }
    }

    /**
     * Only double-click focus, item moves and handle moves have an effect; the other callbacks are
     * empty.
     */
    class MathViewListener implements MathView.MathViewListener {
        @Override
        public void onDocumentChanged() {
        }

        @Override
        public void onTokenSelected(String token, int type, int index) {
        }

        @Override
        public void onSelectionRangeChanged(int startItemIndex, int startOffset, int endItemIndex,
                                            int endOffset) {
        }

        @Override
        public void onItemFocused(int index, boolean isDoubleClick) {
            if (isDoubleClick) {
                // Negative indexes are ignored. A null textWatcher is skipped too; it stays null
                // when no editable expression field was bound.
                if (index >= 0 && textWatcher != null) {
                    textWatcher.setSelection(index, null);
                }
            }
        }

        @Override
        public void onItemMoved(int from, int to) {
            // Reorders the history without a refreshDisplay call, unlike onHandleMoved.
            history.moveItem(from, to);
        }

        @Override
        public void onItemDeleteRequested(int index) {
        }

        @Override
        public void onHandleMoved(int index) {
            // A moved handle removes the history item at that index, then the display is redrawn.
            history.removeAt(index);
            refreshDisplay(history);
        }
    }

    /**
     * Saving runs in two stages. The click checks canSave, then onSaveRequested runs through
     * runInBackground and either prompts about a conflicting row or saves.
     */
    final class SaveMenuListener implements MenuItem.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (canSave()) {
                database.runInBackground(new SaveRunnable(this));
            } else {
                Toast.makeText(requireActivity(), R.string.invalid_name, Toast.LENGTH_LONG).show();
            }
            return true;
        }

        public void onSaveRequested() {
            long id = findExistingRowId();
            // A different existing row triggers the prompt on the UI thread; -1 or this row's own
            // id means there is no conflict. Example: while editing row 5, a lookup result of 5
            // saves in place, but a result of 8 prompts.
            if (id != -1 && id != rowId) {
                FragmentActivity activity = requireActivity();
                activity.runOnUiThread(new SelectRowRunnable(this, id));
            } else {
                // Single-pane saves close the activity afterwards; dual-pane saves keep it open.
                saveRowData(!dualPane);
            }
        }

        public void onRowSelected(long id) {
            // The id passed on is the conflicting row, not rowId. What happens to it is up to the
            // subclass's confirmDelete.
            confirmDelete(id);
        }
    }

    private static final String TAG = "DetailsFragment";

    /**
     * Id of the row being edited, read from the "id" argument. A negative value means a new,
     * unsaved row.
     */
    long rowId;
    /**
     * Derived from rowId in loadRowId. It chooses between insert and update, and decides how
     * delete behaves.
     */
    protected boolean isNew;
    /**
     * Read from the "dualPane" argument. When true, the activity stays open after a save or
     * delete.
     */
    protected boolean dualPane;
    LibraryDatabase database;
    MathViewModel viewModel;
    protected ProgressBar progressBar;
    private MathView mathView;
    private View insertButton;
    /**
     * Error info that the insert button opens in a dialog; applyState replaces it on each
     * LoaderInfo.
     */
    protected DialogHost pendingInsert;
    protected InputTextWatcher textWatcher;
    KeyboardListener keyboard;
    protected MathHistory history;
    /**
     * The last text written into or copied from the expression field. afterTextChanged compares
     * against it to skip its own echoes.
     */
    String lastText = "";
    /**
     * Set when onActivityCreated finds no view; onResume and onSaveInstanceState then do nothing.
     */
    protected boolean viewMissing = false;

    /**
     * The storage hooks default to failure results (0 rows, id -1). They are called from tasks
     * given to runInBackground.
     */
    int deleteRow(long i) {
        return 0;
    }

    long findExistingRowId() {
        return -1;
    }

    long insertRow() {
        return -1;
    }

    int updateRows() {
        return 0;
    }

    abstract ContentValues buildValues();

    void loadFromStore() {
    }

    /**
     * rowId is loaded first. Values saved in the bundle then win over a fresh load, so a recreated
     * fragment keeps unsaved edits.
     */
    protected void restoreState(Bundle bundle) {
        loadRowId();

        if (bundle != null) {
            ContentValues values = bundle.getParcelable("values");
            if (values != null) {
                applyValues(values);
                return;
            }
        }
        loadData();
    }

    /**
     * Appends the new filters after any the field already has instead of replacing them. With
     * existing [A] and new [B, C], the field ends with [A, B, C].
     */
    void addFilters(EditText input, InputFilter... filters) {
        InputFilter[] f = input.getFilters();
        if (f != null && f.length > 0) {
            // Keep the existing filters
            InputFilter[] newFilters = new InputFilter[f.length + filters.length];
            System.arraycopy(f, 0, newFilters, 0, f.length);
            System.arraycopy(filters, 0, newFilters, f.length, filters.length);
            input.setFilters(newFilters);
        } else {
            input.setFilters(filters);
        }
    }

    protected abstract DisplaySettings createEditorController(PrimaryFallbackPreferences settings);

    protected abstract BaseLoader createDisplayAdapter(DisplaySettings controller);

    abstract void clearFields();

    abstract void applyValues(ContentValues values);

    protected abstract void setExpressionText(String text);

    /**
     * Set the text of an input view and move the cursor to its end
     *
     * @param input Input view
     * @param name  Text to set
     */
    protected void setTextSafely(EditText input, String name) {
        // Null becomes an empty string, so replace never receives null.
        if (name == null) {
            name = "";
        }

        final Editable text = input.getEditableText();
        // Replaces the contents inside the existing Editable, then puts the cursor at the end.
        text.replace(0, text.length(), name);
        input.setSelection(text.length());
    }

    protected void refreshDisplay(MathHistory history) {
        viewModel.render(history.getItems());
    }

    boolean canSave() {
        return true;
    }

    @Override
    public void onRangeSelected(int start, int end) {
        mathView.setItemInset(start, end);
    }

    @Override
    public void onPause() {
        // mathView is null if onActivityCreated returned early, so settings are saved only when
        // the view exists.
        if (mathView != null) {
            // This is the same getSettings call as in onResume, so the settings saved here are the
            // ones reloaded there.
            PrimaryFallbackPreferences settings = SettingsUtil.getSettings(requireActivity(), 0);
            mathView.saveSettings(settings);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The editor settings and display loader are rebuilt on every resume, so changed
        // preferences take effect. Precision and strictness are then pushed to the watcher, and
        // the history is redrawn.
        if (!viewMissing) {
            PrimaryFallbackPreferences settings = SettingsUtil.getSettings(requireActivity(), 0);
            DisplaySettings controller = createEditorController(settings);
            BaseLoader displayAdapter = createDisplayAdapter(controller);

            viewModel.setLoader(displayAdapter);
            mathView.loadSettings(settings);
            // Visual editing follows the controller's trailing-zeros flag.
            mathView.setVisualEditing(controller.isTrailingZeros());
            viewModel.setSettings(mathView.getMathStyle());
            if (textWatcher != null) {
                textWatcher.setPrecision(controller.getPrecision());
                textWatcher.setStrict(controller.isStrict());
            }

            refreshDisplay(history);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!viewMissing) {
            // The current field values are stored under "values", where restoreState looks for
            // them.
            outState.putParcelable("values", buildValues());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        // Every view lookup below would fail without a view, so the flag is set and later
        // callbacks skip their work.
        if (view == null) {
            viewMissing = true;
            return;
        }

        Bundle args = requireArguments();
        dualPane = args.getBoolean("dualPane", false);
        progressBar = view.findViewById(R.id.progress);
        insertButton = view.findViewById(R.id.error_button);
        insertButton.setOnClickListener(new ClickForwarder(this));
        mathView = view.findViewById(R.id.math_view);
        mathView.setMathViewListener(createMathListener());
        // ViewModelProvider scoped to this fragment returns the same MathViewModel across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(MathViewModel.class);
        viewModel.setConfig(AppState.config);
        viewModel.setDisplayMetrics(getResources().getDisplayMetrics());
        viewModel.setSettings(mathView.getMathStyle());
        // Both observers are bound to the view lifecycle owner, so they stop with the view rather
        // than with the fragment.
        viewModel.getResult().observe(getViewLifecycleOwner(), new ListObserver(this));
        viewModel.getError().observe(getViewLifecycleOwner(), new ValueObserver(this));

        database = LibraryDatabase.getInstance(requireActivity());
    }

    protected MathViewListener createMathListener() {
        return new MathViewListener();
    }

    /**
     * Handle the insert button click
     */
    public static void onInsertClick(DetailsFragment fragment, View v) {
        // Shows the error dialog for the last reported error. Nothing happens while pendingInsert
        // is null.
        fragment.showInsertDialog(fragment.pendingInsert);
    }

    public static void applyState(DetailsFragment fragment, LoaderInfo error) {
        // The state can be null
        if (error != null) {
            View progressBar = fragment.progressBar;
            if (progressBar != null) {
                // The progress bar follows error.running, and the button is visible only while
                // errorInfo is non-null.
                progressBar.setVisibility(error.running ? View.VISIBLE : View.GONE);
            }
            View insertButton = fragment.insertButton;
            if (insertButton != null) {
                insertButton.setVisibility(error.errorInfo != null ? View.VISIBLE : View.GONE);
                // pendingInsert is updated only when the button exists.
                fragment.pendingInsert = error.errorInfo;
            }
        }
    }

    public static void setMathItems(DetailsFragment fragment, List items) {
        fragment.mathView.setDocument(items, fragment.history.getIndex());
    }

    private void selectRow(long id) {
        // The id is written into the arguments because getRowId always rereads it from there, so
        // it also survives recreation.
        requireArguments().putLong("id", id);
        loadRowId();
    }

    protected void confirmDelete(long toDelete) {
    }

    private void loadRowId() {
        rowId = getRowId();
        // Any negative id, including the -1 default, means a new row.
        isNew = rowId < 0;
    }

    long getRowId() {
        return requireArguments().getLong("id", -1);
    }

    int getGroup() {
        return requireArguments().getInt("group", 0);
    }

    /**
     * For a new row, the given id becomes the current row; otherwise deleteRow is called with it.
     * In both cases saveRowData follows, which closes the activity in single-pane mode.
     */
    void applyRowId(long id) {
        if (isNew) {
            selectRow(id);
        } else {
            deleteRow(id);
        }

        saveRowData(!dualPane);
    }

    void loadData() {
        if (isNew) {
            clearFields();
        } else {
            loadFromStore();
        }
    }

    private void showInsertDialog(DialogHost errorInfo) {
        // No dialog is shown without error info.
        if (errorInfo != null) {
            ErrorDialogFragment fragment = ErrorDialogFragment.newInstance(errorInfo,
                    requireView().getRootView());
            fragment.show(getChildFragmentManager(), null);
        }
    }

    /**
     * Called from background tasks, so toasts and UI refreshes are posted with runOnUiThread.
     */
    private void saveRowData(boolean finishAfter) {
        if (isNew) {
            long id = insertRow();
            Log.i(TAG, "inserted row: " + id);

            final FragmentActivity activity = requireActivity();
            // Only a positive id counts as inserted. selectRow then makes later saves update that
            // row. Example: insertRow returns 12, the arguments get id 12, and isNew becomes
            // false.
            if (id > 0) {
                selectRow(id);
                activity.runOnUiThread(new FragmentRefresher(activity));
                if (finishAfter) {
                    activity.finish();
                }
            } else {
                activity.runOnUiThread(new FragmentUpdater(activity));
            }
        } else {
            int rowsUpdated = updateRows();
            Log.i(TAG, "updated rows: " + rowsUpdated);

            final FragmentActivity activity = requireActivity();
            // Only a positive count counts as a successful update.
            if (rowsUpdated > 0) {
                activity.runOnUiThread(() -> Toast.makeText(activity, R.string.saved,
                        Toast.LENGTH_SHORT).show());
                if (finishAfter) {
                    activity.finish();
                }
            } else {
                activity.runOnUiThread(new FragmentReloader(activity));
            }
        }
    }

    public static void showSaveError(FragmentActivity activity) {
        Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_LONG).show();
    }

    public static void showDeleteError(FragmentActivity activity) {
        Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_LONG).show();
    }

    public static void showUpdatedMessage(FragmentActivity activity) {
        Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Groups 0, 1 and 2 choose the subclass, and any other value throws. The group and id are
     * stored in the arguments, where getGroup and getRowId read them back.
     */
    static DetailsFragment newInstance(int group, long id) {
        DetailsFragment details;
        switch (group) {
            case 0:
                details = new LibraryItemDetailsFragment();
                break;
            case 1:
                details = new ExampleDetailsFragment();
                break;
            case 2:
                details = new ExpressionDetailsFragment();
                break;
            default:
                throw new IllegalStateException("Invalid group: " + group);
        }

        Bundle args = new Bundle();
        args.putInt("group", group);
        args.putLong("id", id);
        details.setArguments(args);
        return details;
    }
}
