package us.evveno.android.frac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.core.LoaderInfo;
import app.mathview.MathViewModel;
import us.evveno.android.frac.edu.R;

/**
 * The app's start under Robolectric, its host here (README "Start"): starts StartActivity as Android would,
 * follows the activities it starts, types the lines of -Dlines (separated by "@@") into the calculator, each on
 * a line of its own, and writes the screen to target/screen.png (or -Dpng).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppStart {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is queued on the main thread, giving background work time to post its results. */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** Runs the action, then waits until the worksheet has shown the render it caused (or, with none pending, the last). */
    static void settle(FracActivity calculator, Runnable action) {
        LiveData status = new ViewModelProvider(calculator).get(MathViewModel.class).getError();
        Object before = action == null ? null : status.getValue();
        if (action != null) {
            action.run();
        }
        for (int i = 0; i < 1000; i++) {
            idle();
            Object now = status.getValue();
            if (now != before && now instanceof LoaderInfo && !((LoaderInfo) now).running) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("the worksheet shows no result");
    }

    public static FracActivity startApp() {
        return launch().get();
    }

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Closes what the earlier starts left open, so that no later change of theme or language recreates it. */
    public static void closeAll() {
        idle(); // a recreate still queued
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
        idle();
    }

    /** Clicks the calculator's menu item and opens the screen it starts. */
    public static <A extends Activity> A openFromMenu(FracActivity calculator, Class<A> screen, int menuItem) {
        shadowOf(calculator).clickMenuItem(menuItem);
        Intent intent = shadowOf(calculator).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent).get();
    }

    /** Builds and starts an activity that closeAll closes again. */
    static <A extends Activity> ActivityController<A> open(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Starts the launcher activity and every activity started from there on; returns the calculator's. */
    static ActivityController<FracActivity> launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        open(StartActivity.class, launch);
        ActivityController<FracActivity> calculator = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = open(type, next);
                if (controller.get() instanceof FracActivity) {
                    calculator = (ActivityController<FracActivity>) controller;
                    settle(calculator.get(), null);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        return calculator;
    }

    /** Types as the keyboard does: the text takes the place of the field's selection. */
    static void type(FracActivity calculator, String text) {
        settle(calculator, () -> {
            Editable e = ((EditText) calculator.findViewById(R.id.exprText)).getText();
            e.replace(Selection.getSelectionStart(e), Selection.getSelectionEnd(e), text);
        });
    }

    @Test
    public void start() throws Exception {
        FracActivity calculator = startApp();
        String lines = System.getProperty("lines", "");
        for (String line : lines.isEmpty() ? new String[0] : lines.split("@@")) {
            settle(calculator, () -> calculator.findViewById(R.id.fabAdd).performClick());
            type(calculator, line);
        }
        View screen = calculator.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
