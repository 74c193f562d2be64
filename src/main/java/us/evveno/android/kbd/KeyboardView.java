package us.evveno.android.kbd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The in-app keyboard's view. Drawing and touching keys: issue 13.
 */
public class KeyboardView extends View {
    private boolean resizeKeyboard;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void invalidateKeys() {
        invalidate();
    }

    public void setResizeKeyboard(boolean resize) {
        resizeKeyboard = resize;
    }
}
