/*
 * Lists the rows of one library group, chosen by the "group" argument: 0 for constants, 1 for
 * functions, 2 for expressions. onCreate reads the arguments and picks a LiveData source from
 * LibraryDatabase. onActivityCreated builds the adapter and starts observing that source. Each
 * loaded list reaches bindItems through onItemsLoaded; bindItems refills the adapter and shows or
 * removes the empty-row header. A click does one of two things: in "open" mode it returns the
 * chosen expression to the calling activity, and otherwise selectItem shows details. Details go
 * either to a fragment in the details container (dual pane) or to LibraryDetailsActivity.
 */
package us.evveno.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;

import app.core.LicenseState;

import java.util.List;

import us.evveno.android.frac.edu.R;

import app.library.Expression;
import app.library.ExpressionSummary;
import app.library.FragmentListObserver;

/**
 * List of library entries.
 */
public class LibraryListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private LibraryDatabase database;
    private ListView listView;

    private boolean dualPane;
    private View emptyView;
    /**
     * List position of the current selection, headers included. onCreate restores it from saved
     * state, or sets it to 1 when a license header takes position 0.
     */
    private int curChoice = 0;
    /**
     * True only when the license is not active and the group is 0 or 1. When true, one extra
     * non-selectable header sits above the rows.
     */
    private boolean showHeader;
    private boolean openOnly;
    private boolean saveOnly;

    private LibraryAdapter adapter;
    private int group;
    private String action;
    private String type;
    /**
     * Created in onCreate by createItemsSource and observed in onActivityCreated, so onCreate must
     * run first.
     */
    private LiveData itemsSource;

    /**
     * Static entry point that hands a freshly loaded list to bindItems.
     */
    public static void onItemsLoaded(LibraryListFragment owner, List items) {
        owner.bindItems(items);
    }

    /**
     * Shows the details of an item in a fragment embedded next to the list.
     */
    private void showDetailsFragment(long itemId) {
        Log.d("LibraryListFragment", "Create details: " + group + ":" + itemId);

        FragmentManager fm = getParentFragmentManager();
        Fragment fragment = DetailsFragment.newInstance(group, itemId);
        // The new fragment's arguments receive this list's arguments as well, plus the dual-pane
        // flag.
        Bundle arguments = fragment.requireArguments();
        arguments.putAll(getArguments());
        arguments.putBoolean("dualPane", dualPane);
        FragmentTransaction ft = fm.beginTransaction();
        // If a fragment tagged "test" exists, it is taken to be a FunctionInputFragment. That
        // back-stack entry is popped before the replace, so it does not remain above the new
        // details.
        FunctionInputFragment oldFragment = (FunctionInputFragment) fm.findFragmentByTag("test");
        if (oldFragment != null) {
            fm.popBackStack();
        }
        // Replaces whatever is in the details container and tags the result "details".
        ft.replace(R.id.details, fragment, "details");
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    /**
     * Looks up by container id and returns null when the container holds nothing.
     */
    private DetailsFragment getDetailsFragment() {
        return (DetailsFragment) getParentFragmentManager().findFragmentById(R.id.details);
    }

    /**
     * Group 2 is filtered by the "type" argument when one was given. Any group other than 0, 1 or
     * 2 throws, which makes onCreate fail.
     */
    private LiveData createItemsSource() {
        switch (this.group) {
        case 0:
            return database.constantDao().observeAll();
        case 1:
            return database.functionDao().getAllLive();
        case 2:
            if (type == null) {
                return database.expressionDao().observeAll();
            } else {
                return database.expressionDao().observeByName(type);
            }
        default:
            throw new IllegalStateException("Invalid group: " + this.group);
        }
    }

    private void bindItems(List items) {
        // Runs on every emission of itemsSource. The adapter is cleared and refilled from scratch,
        // not merged.
        Log.i("LibraryListFragment", "onLoadFinished:" + items.size());

        // The adapter exists only after onActivityCreated. Observation also starts there, so data
        // arriving before it is not expected.
        if (adapter != null) {
            adapter.clear();

            if (items.isEmpty()) {
                // Adds the empty view only when the header count still equals its baseline: 1 with
                // the license header, 0 without. For example, showHeader plus an attached empty
                // view gives 2, so the view is not added a second time.
                if (listView.getHeaderViewsCount() == (showHeader ? 1 : 0)) {
                    // The empty row is clickable for groups 0 and 1 and in save mode. It is not
                    // clickable when browsing or opening expressions.
                    listView.addHeaderView(emptyView, null, group != 2 || saveOnly);
                }
            } else {
                // Once real rows exist, the placeholder header is removed before the rows are
                // added.
                listView.removeHeaderView(emptyView);
                adapter.addAll(items);
            }

            // From here on, list selection and details pane are kept in step, but only when the
            // details fragment shows this same group.
            if (dualPane) {
                DetailsFragment df = getDetailsFragment();
                if (df != null && group == df.getGroup()) {
                    // getCount includes headers and footers. A shrunken list therefore pulls
                    // curChoice back to the last list position, not the last data row.
                    if (curChoice >= listView.getCount()) {
                        curChoice = listView.getCount() - 1;
                    }
                    // A negative row id means the details pane is showing no row.
                    long detailsId = df.getRowId();
                    long selectedId = listView.getItemIdAtPosition(curChoice);
                    // With no row in the details pane there are three outcomes. A real row at
                    // curChoice is loaded into details. An empty adapter checks the empty view,
                    // which is the last header, at position header count minus 1: with the license
                    // header that is 2 − 1 = 1. Otherwise the selection is cleared.
                    if (detailsId < 0) {
                        if (selectedId >= 0) {
                            // we have actual selection
                            selectDetailsItem(selectedId, df);
                            listView.setItemChecked(curChoice, true);
                        } else if (adapter.isEmpty()) {
                            // show empty row view
                            curChoice = listView.getHeaderViewsCount() - 1;
                            listView.setItemChecked(curChoice, true);
                        } else {
                            // turn off selection
                            curChoice = 0;
                            // Unchecks whichever position is currently checked, and curChoice is
                            // reset to 0.
                            listView.setItemChecked(listView.getCheckedItemPosition(), false);
                        }
                        return;
                    } else if (detailsId != selectedId) {
                        // position could have changed if item has been modified
                        int count = adapter.getCount();
                        // After an edit the shown row may have moved. Adding the header count
                        // turns adapter index i into list position i + headers. If the id is no
                        // longer present, the selection is left as it was.
                        for (int position = 0; position < count; position++) {
                            if (adapter.getItemId(position) == detailsId) {
                                curChoice = position + listView.getHeaderViewsCount();
                                listView.setItemChecked(curChoice, true);
                                return;
                            }
                        }
                    } else {
                        listView.setItemChecked(curChoice, true);
                    }
                }
            }
        }
    }

    /**
     * Start an activity that displays the details of an item.
     */
    private void startDetailsActivity(long id) {
        // The fragment's arguments are copied first, so the "group" and "id" extras written after
        // them take priority.
        Intent intent = new Intent();
        intent.setClass(requireActivity(), LibraryDetailsActivity.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        intent.putExtra("group", group);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    private void selectDetailsItem(long id, DetailsFragment df) {
        // Points an existing details fragment at another row without a fragment transaction. Its
        // group and id arguments are rewritten before restoreState is called.
        Bundle arguments = df.requireArguments();
        arguments.putInt("group", group);
        arguments.putLong("id", id);
        df.restoreState(null);
    }

    /**
     * Sets selected item(s).
     */
    void selectItem(int position, long id) {
        // curChoice is recorded before either branch, so a later onSaveInstanceState keeps this
        // position even in single-pane mode.
        curChoice = position;

        if (dualPane) {
            if (position < 0) {
                listView.setItemChecked(listView.getCheckedItemPosition(), false);
            } else {
                listView.setItemChecked(position, true);
            }
            DetailsFragment df = getDetailsFragment();
            // A missing details fragment, or one for another group, is replaced entirely.
            // Otherwise only the row is switched, and only if it changed.
            if (df == null || df.getGroup() != group) {
                showDetailsFragment(id);
            } else if (df.getRowId() != id) {
                // A FunctionInputFragment showing in details is popped first. The fragment found
                // after the pop is the one that gets updated.
                if (df instanceof FunctionInputFragment) {
                    getParentFragmentManager().popBackStack();
                    df = getDetailsFragment();
                }
                selectDetailsItem(id, df);
            }
        } else {
            // Otherwise launch a new activity to display the details.
            startDetailsActivity(id);

            // Launched with an "open" or "save" action, the host activity closes once the details
            // activity has started.
            if (action != null) {
                requireActivity().finish();
            }
        }
    }

    /**
     * Helper created in onActivityCreated for one fragment instance. The listeners and background
     * tasks keep it and call its static methods with it as owner. Those methods reach the
     * fragment's database and context through outer().
     */
    class ItemActions {

        private ItemActions() {
        }

        /**
         * Update item in database.
         */
        public static void removeHistoryItem(ItemActions owner, LibraryDatabase.ItemStatus item) {
            // Writes the row's status to the constants table.
            owner.outer().database.constantDao().updateStatus(item);
        }

        /**
         * Update item in database.
         */
        public static void removeItem(ItemActions owner, LibraryDatabase.ItemStatus item) {
            // Writes the row's status to the functions table through apply.
            owner.outer().database.functionDao().apply(item);
        }

        /**
         * Opens the details activity whether or not the fragment is in dual pane. The clicked view
         * is not used.
         */
        public static void onRowClick(ItemActions owner, long id, View view) {
            owner.outer().startDetailsActivity(id);
        }

        public static void onToggleChecked(ItemActions owner, long id, CompoundButton buttonView, boolean isChecked) {
            // The status write is queued first, then the matching toast is shown. For group 2
            // setChecked writes nothing, but the toast is still shown.
            owner.setChecked(id, isChecked);
            if (isChecked) {
                Toast.makeText(owner.outer().getContext(), R.string.toast_checked, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(owner.outer().getContext(), R.string.toast_unchecked, Toast.LENGTH_SHORT).show();
            }
        }

        void bindToggle(CompoundButton actionView, int status, long id) {
            // The old listener is detached first. Otherwise, on a recycled view, setChecked would
            // fire the previous row's listener and write a status for the wrong id.
            actionView.setOnCheckedChangeListener(null);
            // Status 0 means checked. setChecked stores checked as 0 and unchecked as 1, so the
            // mapping works in both directions.
            actionView.setChecked(status == 0);
            actionView.setOnCheckedChangeListener(new LibraryCheckListener(this, id));
        }

        void bindClick(View actionView, long id) {
            actionView.setOnClickListener(new LibraryClickListener(this, id));
        }

        private void setChecked(long id, boolean isFavorite) {
            // Maps checked to status 0 and unchecked to status 1, then sends the row to the DAO
            // task for this group.
            LibraryDatabase.ItemStatus item = new LibraryDatabase.ItemStatus(id, isFavorite ? 0 : 1);
            // Each group has its own task type because each task targets a different DAO. The
            // expression group has no status to store.
            switch (group) {
            case 0:
                // constants
                database.runInBackground(new ItemRemoveTask(this, item));
                break;
            case 1:
                // functions
                database.runInBackground(new ItemUpdateTask(this, item));
                break;
            default:
                // expression
            }
        }

        private void applyIcon(ImageView icon, String type) {
            // Type codes "c", "f", "2d" and "3d" pick their own icons. Any other value, null
            // included, keeps ic_item because equals is called on the literal.
            int draw = R.drawable.ic_item;
            if ("c".equals(type)) {
                draw = R.drawable.ic_constant;
            } else if ("f".equals(type)) {
                draw = R.drawable.ic_function;
            } else if ("2d".equals(type)) {
                draw = R.drawable.ic_2d;
            } else if ("3d".equals(type)) {
                draw = R.drawable.ic_3d;
            }
            icon.setImageResource(draw);
        }

        private void applyText(TextView textView, String value) {
            // Null or empty text hides the view. VISIBLE is set again in the other branch because
            // recycled rows may arrive hidden.
            if (TextUtils.isEmpty(value)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(value);
                textView.setVisibility(View.VISIBLE);
            }
        }

        static void setIconFor(ItemActions owner, ImageView icon, String type) {
            owner.applyIcon(icon, type);
        }

        static void setTextFor(ItemActions owner, TextView textView, String value) {
            owner.applyText(textView, value);
        }

        /**
         * Gives the static methods, which receive only the helper, access to the enclosing
         * fragment.
         */
        private LibraryListFragment outer() {
            return LibraryListFragment.this;
        }
    }

    /**
     * Items are ExpressionSummary rows. Their id is the item id that hasStableIds relies on.
     */
    private static class LibraryAdapter extends ArrayAdapter {
        private final LayoutInflater inflater;
        private final int layoutRes;
        private final ItemActions actions;

        LibraryAdapter(FragmentActivity activity, int layout, ItemActions actions) {
            super(activity, layout);
            this.layoutRes = layout;
            this.actions = actions;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            // A position with no item gives -1 rather than throwing.
            ExpressionSummary item = (ExpressionSummary)getItem(position);
            return (item != null) ? item.id : -1;
        }

        @Override
        public View getView(int i, View v, ViewGroup parent) {
            // A view is inflated only when the list supplies none to recycle. Every bound field is
            // then reset below.
            if (v == null) {
                v = inflater.inflate(this.layoutRes, parent, false);
            }

            ExpressionSummary item = (ExpressionSummary)getItem(i);
            if (item != null) {
                ImageView icon = (ImageView)v.findViewById(android.R.id.icon);
                TextView title = (TextView)v.findViewById(R.id.title);
                TextView subtitle = (TextView)v.findViewById(R.id.subtitle);
                View actionView = v.findViewById(R.id.action);

                ItemActions.setIconFor(actions, icon, item.type);
                ItemActions.setTextFor(actions, title, item.name);
                ItemActions.setTextFor(actions, subtitle, item.description);

                // The layout chosen in onActivityCreated decides the action. A CompoundButton
                // becomes a status toggle, and any other action view opens details on click.
                // Layouts without an action view rely on the list's own item click.
                if (actionView instanceof CompoundButton) {
                    actions.bindToggle((CompoundButton) actionView, item.status, item.id);
                } else if (actionView != null) {
                    actions.bindClick(actionView, item.id);
                }
            }
            return v;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Headers must be added in this order. The license header goes first so that it is
        // position 0, and the empty view goes last, where bindItems expects it at header count
        // minus 1.
        View root = inflater.inflate(R.layout.library_list, container, false);
        listView = (ListView) root.findViewById(android.R.id.list);
        if (showHeader) {
            View headerView = inflater.inflate(R.layout.list_header, listView, false);
            listView.addHeaderView(headerView, null, false);
        }
        // The footer is added as non-selectable, so clicks on it are ignored.
        View footerView = inflater.inflate(R.layout.list_footer, listView, false);
        listView.addFooterView(footerView, null, false);
        // The empty placeholder reuses the plain row layout, so it looks like a row with a title
        // only.
        emptyView = inflater.inflate(R.layout.list_item, listView, false);
        TextView empty = (TextView) emptyView.findViewById(R.id.title);
        switch (group) {
        case 0:
            // constants
            empty.setText(R.string.empty_constants);
            break;
        case 1:
            // functions
            empty.setText(R.string.empty_functions);
            break;
        case 2:
            // expression
            if (saveOnly) {
                empty.setText(R.string.empty_saved);
            } else {
                empty.setText(R.string.empty_expressions);
            }
            break;
        default:
        }

        TextView desc = (TextView) emptyView.findViewById(R.id.subtitle);
        if (desc != null) {
            desc.setVisibility(View.GONE);
        }
        // The placeholder is shown from the start. bindItems removes it when the first non-empty
        // list arrives.
        listView.addHeaderView(emptyView, null, group != 2 || saveOnly);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this value back when the fragment is recreated.
        outState.putInt("curChoice", curChoice);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Open and save modes retitle the host activity. A browsing activity keeps its title.
        FragmentActivity activity = requireActivity();

        if (saveOnly) {
            activity.setTitle(R.string.title_save);
        } else if (openOnly) {
            activity.setTitle(R.string.title_open);
        }

        // A visible details frame is not used; hide it and stay in single pane mode.
        View detailsFrame = activity.findViewById(R.id.details);
        if (detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE) {
            dualPane = false;
            detailsFrame.setVisibility(View.GONE);
        }

        // Chooses the row layout. Dual pane uses activated rows. Constants or functions with no
        // action use checkable rows with a status toggle. Opening expressions uses the open
        // layout. Everything else uses the plain row.
        int layout = R.layout.list_item;
        if (dualPane) {
            layout = R.layout.list_item_activated;
        } else if ((group == 0 || group == 1) && action == null) {
            layout = R.layout.list_item_checkable;
        } else if (group == 2 && openOnly)  {
            layout = R.layout.list_item_open;
        }

        adapter = new LibraryAdapter(activity, layout, new ItemActions());

        // Observed with the view lifecycle, so updates stop when the view is destroyed and start
        // again with the next view.
        itemsSource.observe(getViewLifecycleOwner(), new FragmentListObserver(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // In dual pane, an empty details fragment (INVALID_ROW_ID) is created when none exists for
        // this group. bindItems later fills it with the checked row.
        if (dualPane) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(curChoice, true);
            if (isAdded()) {
                DetailsFragment df = getDetailsFragment();
                if (df == null || df.getGroup() != group) {
                    showDetailsFragment(AdapterView.INVALID_ROW_ID);
                }
            }
        } else {
            // Make sure our UI is in the correct state.
            DetailsFragment df = getDetailsFragment();
            // In single pane, a details fragment left from an earlier layout is removed so that it
            // does not linger.
            if (df != null) {
                getParentFragmentManager().beginTransaction().remove(df).commit();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Open mode returns the chosen expression text to the caller as the "history" extra and
        // closes the activity. It does not show details.
        if (openOnly) {
            FragmentActivity activity = requireActivity();
            if (id != AdapterView.INVALID_ROW_ID) {
                // Observed with the fragment as owner. The activity finishes on the first result,
                // so a missing row returns RESULT_CANCELED.
                database.expressionDao().observeById(id).observe(this, result -> {
                    Expression item = (Expression) result;
                    if (item != null) {
                        Intent data = new Intent();
                        data.putExtra("history", item.expression);
                        activity.setResult(Activity.RESULT_OK, data);
                    } else {
                        activity.setResult(Activity.RESULT_CANCELED);
                    }
                    activity.finish();
                });
            } else {
                // Clicks without a row id, such as the empty row, cancel the open request.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        } else {
            selectItem(position, id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing "group" argument defaults to constants, and a missing bundle leaves every
            // argument at its default.
            this.group = arguments.getInt("group", 0);
            this.type = arguments.getString("type");
            this.action = arguments.getString("action");
        }

        // Group 2 never gets the license header, whatever the license state.
        showHeader = !LicenseState.isActive() && group < 2;
        openOnly = "open".equals(action);
        saveOnly = "save".equals(action);

        // A saved position always wins. A fresh list with a header starts at 1, skipping the
        // header at 0.
        if (savedInstanceState != null) {
            curChoice = savedInstanceState.getInt("curChoice", 0);
        } else if (showHeader) {
            curChoice = 1;
        }

        // The database must be set before createItemsSource, which reads from it.
        database = LibraryDatabase.getInstance(requireContext());
        itemsSource = createItemsSource();
    }
}
