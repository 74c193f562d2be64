package model;

import app.config.DisplaySettings;
import us.evveno.android.CommonApplication;

/** The calculator screen's loader, on the application's context. */
public class MathLoader extends app.mathview.MathLoader {
    public MathLoader(DisplaySettings settings) {
        super(settings, CommonApplication.getInstance());
    }
}
