/*
 * Supplies a ViewPager2 with one LibraryListFragment page per entry in groupIds. Each page's
 * arguments are a copy of the shared extras plus its own group value, and titleFor gives the
 * matching tab label.
 */
package app.library;

import android.content.Context;
import android.os.Bundle;

import us.evveno.android.frac.edu.R;
import us.evveno.android.lib.LibraryListFragment;

public class LibraryPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
    /**
     * Copied into each new page's arguments; null means the page gets no extra arguments.
     */
    private Bundle extras;
    private final Context context;
    /**
     * Starts as groups 0, 1 and 2, and position p shows group groupIds[p].
     */
    private int[] groupIds;

    public LibraryPagerAdapter(androidx.fragment.app.FragmentActivity activity) {
        super(activity);
        this.context = activity;
        this.groupIds = new int[]{0, 1, 2};
    }

    @Override
    public androidx.fragment.app.Fragment createFragment(int position) {
        LibraryListFragment libraryListFragment = new LibraryListFragment();
        Bundle bundle = new Bundle();
        Bundle extras = this.extras;
        if (extras != null) {
            bundle.putAll(extras);
        }
        // Put after putAll, so the page's own group wins over any group key in extras: with extras
        // holding group 2, position 0 still gets group 0.
        bundle.putInt("group", this.groupIds[position]);
        libraryListFragment.setArguments(bundle);
        return libraryListFragment;
    }

    @Override
    public int getItemCount() {
        return this.groupIds.length;
    }

    public CharSequence titleFor(int position) {
        int group = this.groupIds[position];
        if (group == 0) {
            return this.context.getString(R.string.firstGroupTitle);
        }
        if (group == 1) {
            return this.context.getString(R.string.secondGroupTitle);
        }
        // Any group other than 0, 1 and 2 gets an empty title.
        if (group != 2) {
            return "";
        }
        return this.context.getString(R.string.thirdGroupTitle);
    }

    public void setExtras(Bundle bundle) {
        // Read only when createFragment runs, so pages that already exist keep their old
        // arguments.
        this.extras = bundle;
    }

    /**
     * The array is kept by reference and getItemCount() follows its length, so {2} gives one page.
     */
    public void setGroupIds(int[] groupIds) {
        this.groupIds = groupIds;
    }
}
