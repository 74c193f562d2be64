/*
 * Routes WorkspaceActivity's hooks to the names that subclasses implement. Saving and restoring
 * state go through saveSettings and restoreSettings, which call back into WorkspaceActivity's
 * versions. The expression text and the input model come from the abstract getters, and confirm
 * and delete act on the MathInput.
 */
package us.evveno.android.frac;

import android.content.SharedPreferences;
import android.widget.EditText;

import editing.MathInput;
import editor.EditorState;

/**
 * The calculator screen's base: joins FracActivity's hook names to WorkspaceActivity's.
 */
public abstract class BaseFracActivity extends WorkspaceActivity {
    @Override
    protected void restoreState(SharedPreferences prefs) {
        restoreSettings(prefs);
    }

    /**
     * Subclasses that override this must call super, or WorkspaceActivity's restore never runs.
     */
    protected void restoreSettings(SharedPreferences prefs) {
        super.restoreState(prefs);
    }

    @Override
    protected void saveState(SharedPreferences prefs) {
        saveSettings(prefs);
    }

    protected void saveSettings(SharedPreferences prefs) {
        super.saveState(prefs);
    }

    public abstract String getExpressionText();

    @Override
    public String getExpression() {
        return getExpressionText();
    }

    public abstract MathInput getMathInput();

    @Override
    public EditorState getInputModel() {
        return getMathInput();
    }

    void bindExprInput(EditText editText) {
        setupKeyboard(editText);
    }

    void setupDefaults() {
        setupDeleteButton();
    }

    @Override
    public void onConfirm() {
        getMathInput().clear();
    }

    @Override
    public void deleteLast() {
        getMathInput().deleteLast();
    }
}
