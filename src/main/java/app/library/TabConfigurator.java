/*
 * TabLayoutMediator strategy that delegates each tab's setup, given the tab and its page position,
 * to LibraryPagerActivity.configureTab with the captured activity.
 */
package app.library;

import com.google.android.material.tabs.TabLayout;

import us.evveno.android.lib.LibraryPagerActivity;

public final class TabConfigurator implements com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy {
    public final LibraryPagerActivity activity;

    public TabConfigurator(LibraryPagerActivity libraryPagerActivity) {
        this.activity = libraryPagerActivity;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        LibraryPagerActivity.configureTab(this.activity, tab, position);
    }
}
