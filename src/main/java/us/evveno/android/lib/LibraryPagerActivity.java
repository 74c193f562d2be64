/*
 * Shows library groups as tabs in a ViewPager2, driven by intent extras. With an "action" extra,
 * only the group named by "group" is shown and the share menu is skipped. Without one, groups 0
 * and 1 are shown and "group" selects the starting page. A missing extras bundle finishes the
 * activity at once. The reset button clears the selection in each resumed LibraryListFragment, and
 * a banner ad container follows the activity's lifecycle.
 */
package us.evveno.android.lib;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import adapi.AdContainer;
import app.core.AppState;
import app.library.LibraryPagerAdapter;
import app.library.TabConfigurator;
import us.evveno.android.frac.edu.R;

import us.evveno.android.ads.AdUtils;

public class LibraryPagerActivity extends LibraryBaseActivity implements View.OnClickListener {

    /**
     * Hidden for the open action, and for group 2 unless the action is save; otherwise its clicks
     * arrive in onClick.
     */
    private View resetButton;

    private AdContainer adBanner;

    private LibraryPagerAdapter pagerAdapter;
    /**
     * True when an action extra was given; onCreateOptionsMenu then leaves the share and open-file
     * items hidden.
     */
    private boolean hasAction;

    /**
     * Each tab's label is the adapter's title for that page position.
     */
    public static void configureTab(LibraryPagerActivity activity, TabLayout.Tab tab, int position) {
        tab.setText(activity.pagerAdapter.titleFor(position));
    }

    @Override
    public void onClick(View view) {
        // Only LibraryListFragments that are resumed receive selectItem(-1, -1L); fragments that
        // are not resumed keep their selection.
        if (view == resetButton) {
            List<androidx.fragment.app.Fragment> fragments = getSupportFragmentManager().getFragments();
            for (androidx.fragment.app.Fragment fragment : fragments) {
                if (fragment.isResumed() && fragment instanceof LibraryListFragment) {
                    ((LibraryListFragment) fragment).selectItem(-1, -1L);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.library_pager);
        setTitle(R.string.libraryTitle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.home_icon);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        int offset = 0;
        int item = extras.getInt("group", 0);
        String action = extras.getString("action");

        int[] groups;

        if (action != null) {
            // An action shows only the requested group
            hasAction = true;
            groups = new int[]{item};
        } else {
            // Without an action both groups are paged and the requested group becomes the start
            // page, so group 1 opens on the second tab.
            groups = new int[]{0, 1};
            offset = item;
        }

        pagerAdapter = new LibraryPagerAdapter(this);
        pagerAdapter.setGroupIds(groups);

        // The adapter gets a new Bundle copied from the extras, so changing it leaves the intent's
        // extras as they were.
        Bundle arguments = new Bundle(extras);

        pagerAdapter.setExtras(arguments);

        ViewPager2 pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(offset);
        // A limit of three pages per side exceeds the at most two pages here, so the fragment for
        // every tab stays created.
        pager.setOffscreenPageLimit(3);

        TabLayout tabs = findViewById(R.id.tabs);
        if (tabs != null) {
            new com.google.android.material.tabs.TabLayoutMediator(tabs, pager, new TabConfigurator(this)).attach();
        }

        resetButton = findViewById(R.id.resetButton);
        final boolean isOpenAction = "open".equals(action);
        final boolean isSaveAction = "save".equals(action);

        // For example, action "open" hides the button, no action with group 2 hides it, and action
        // "save" with group 2 keeps it.
        if (isOpenAction || (!isSaveAction && item == 2) ) {
            resetButton.setVisibility(View.GONE);
        } else {
            resetButton.setOnClickListener(this);
        }

        adBanner = AdUtils.createAdContainer2(findViewById(R.id.adContainer));
        adBanner.onCreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The superclass has already inflated the menu with both items hidden; they are shown only
        // when no action was requested.
        if (!hasAction) {
            setupShareMenu(menu);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // The null checks cover onCreate returning early on missing extras, before the ad
        // container was created.
        if (adBanner != null) {
            adBanner.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adBanner != null) {
            adBanner.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adBanner != null) {
            adBanner.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (adBanner != null) {
            // The placement value is set in shared AppState before each load on start.
            AppState.adPlacement = 1;
            adBanner.loadAd();
        }
    }
}
