package us.evveno.android.frac;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import us.evveno.android.frac.edu.R;

/**
 * The app's start under Robolectric, its host here (README "Start"): starts StartActivity as Android would,
 * follows the activities it starts, types the lines of -Dlines (separated by "@@") into the calculator, each on
 * a line of its own, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppStart {
    /** Runs what is queued on the main thread, giving the worksheet's background work time to post its results. */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity and every activity started from there on; returns the calculator. */
    static FracActivity startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        FracActivity calculator = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                if (activity instanceof FracActivity) {
                    calculator = (FracActivity) activity;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            settle();
        }
        return calculator;
    }

    static void type(FracActivity calculator, String line) {
        ((EditText) calculator.findViewById(R.id.exprText)).getText().append(line);
        settle();
    }

    @Test
    public void start() throws Exception {
        FracActivity calculator = startApp();
        settle();
        String lines = System.getProperty("lines", "");
        for (String line : lines.isEmpty() ? new String[0] : lines.split("@@")) {
            calculator.findViewById(R.id.fabAdd).performClick();
            settle();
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
