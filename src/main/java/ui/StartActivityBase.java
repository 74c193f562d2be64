/*
 * Start-screen activity base that uses the static AppState flags to run subclass initialization
 * once and to finish itself on later starts. onCreate restores started from saved state, or resets
 * it to false. onStart either runs initialize with a minimum display time, or, if already
 * initialized, finishes. finishStart consults the subclass through shouldFinish and then marks the
 * start done.
 */
package ui;

import android.os.Bundle;

import app.core.AppState;
import app.core.Logger;

public abstract class StartActivityBase extends androidx.fragment.app.FragmentActivity {
    public abstract boolean shouldFinish();
    public abstract void initialize();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("StartActivity", "onCreate: " + savedInstanceState);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppState.started = savedInstanceState.getBoolean("started", false);
        } else  {
            AppState.started = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("started", AppState.started);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppState.paused = false;
        // When already initialized, finishStart runs only if started is still false; otherwise the
        // activity finishes at once.
        if (AppState.initialized) {
            if (!AppState.started) {
                finishStart();
            } else {
                finish();
            }
        } else {
            long t = System.currentTimeMillis();
            initialize();
            AppState.initialized = true;
            // Keep the start screen up for at least 250 ms.
            t += 250 - System.currentTimeMillis();
            // E.g. if initialize takes 100 ms, t becomes 150 and the thread sleeps 150 ms; if it
            // takes 300 ms, t is -50 and there is no sleep.
            if (t > 0) {
                try {
                    Thread.sleep(t);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            finishStart();
        }
    }

    private void finishStart() {
        Logger.d("StartActivity", "finishStart");
        if (shouldFinish()) {
            finish();
        }
        AppState.started = true;
    }
}
