/*
 * A Runnable that tells the MathView handle drawable given at construction to fade out each time
 * it runs.
 */
package us.evveno.android.math;

public final class MathViewRefresher implements Runnable {
    public final MathView.HandleDrawable handle;

    public MathViewRefresher(MathView.HandleDrawable handle) {
        this.handle = handle;
    }

    @Override
    public final void run() {
        this.handle.fadeOut();
    }
}
