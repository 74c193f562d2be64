/*
 * Shows the details editor for one library row above the in-app keyboard and passes the launching
 * intent's extras on to the fragment.
 */
package us.evveno.android.lib;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import us.evveno.android.frac.edu.R;

/**
 * Hosts one details editor under the tag "details", with the in-app keyboard below it.
 */
public class LibraryDetailsActivity extends LibraryBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setupKeyboard();

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // tagged fragment itself and adding another would stack a second editor.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // group defaults to 0 and id to -1 when the extras lack them; putAll then copies every
            // extra into the fragment's arguments as well.
            DetailsFragment details = DetailsFragment.newInstance(extras.getInt("group", 0), extras.getLong("id", -1));
            details.requireArguments().putAll(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.contentFrame, details, "details").commit();
        }
    }
}
