package us.evveno.android.frac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

import editor.EditorState;

/**
 * The options menu of the main screen's base (WorkspaceActivity), on a bare screen holding one expression, until
 * FracActivity itself can be started here: opens a screen as its menu item does.
 */
public class MenuHost extends WorkspaceActivity {
    static String expression = "1/2+1 2/3";

    public static Intent click(int menuItem) {
        MenuHost host = Robolectric.buildActivity(MenuHost.class).setup().get();
        shadowOf(host).clickMenuItem(menuItem);
        return shadowOf(host).getNextStartedActivity();
    }

    public static <T extends Activity> T open(Class<T> screen, int menuItem) {
        Intent intent = click(menuItem);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void deleteLast() {
    }

    @Override
    public String getExpression() {
        return expression;
    }

    @Override
    public EditorState getInputModel() {
        return null;
    }

    @Override
    public void onWorkspaceSelected(int ws) {
    }

    @Override
    public void onOffsetChanged(int height, int offsetY) {
    }

    @Override
    public void showKeyboard() {
    }

    @Override
    public void hideKeyboard() {
    }
}
