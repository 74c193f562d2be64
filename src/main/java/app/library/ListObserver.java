/*
 * Observer that casts each emitted value to List and hands it to DetailsFragment.setMathItems for
 * the captured fragment; other types fail the cast.
 */
package app.library;

import androidx.lifecycle.Observer;

import java.util.List;

import us.evveno.android.lib.DetailsFragment;

public final class ListObserver
implements Observer {
    public ListObserver(DetailsFragment deta) {
        owner = deta;
    }

    @Override
    public final void onChanged(Object aobj) {
        DetailsFragment.setMathItems(owner, (List)aobj);
    }

    public final DetailsFragment owner;
}
