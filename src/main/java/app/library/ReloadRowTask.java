/*
 * Runnable that captures a fragment and a row id so ExpressionDetailsFragment.reloadRow can be
 * posted and run later with both.
 */
package app.library;

import us.evveno.android.lib.ExpressionDetailsFragment;

public final class ReloadRowTask implements Runnable {
    public final ExpressionDetailsFragment library;
    public final long id;

    public ReloadRowTask(ExpressionDetailsFragment expressionDetailsFragment, long id) {
        this.library = expressionDetailsFragment;
        this.id = id;
    }

    @Override
    public final void run() {
        ExpressionDetailsFragment.reloadRow(this.library, this.id);
    }
}
