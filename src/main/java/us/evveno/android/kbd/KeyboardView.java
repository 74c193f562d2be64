package us.evveno.android.kbd;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The in-app keyboard's view: the platform keyboard view showing a Keyboard's current layers.
 */
public class KeyboardView extends android.inputmethodservice.KeyboardView {
    private Keyboard keys;
    private boolean resizeKeyboard;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPreviewEnabled(false);
    }

    public void setKeys(Keyboard keys) {
        this.keys = keys;
        invalidateKeys();
    }

    /** Lays the keys out again after a layer or size change. */
    public void invalidateKeys() {
        if (keys != null) {
            setKeyboard(keys.createLayout(getContext(), resizeKeyboard));
        }
    }

    public void setResizeKeyboard(boolean resize) {
        resizeKeyboard = resize;
        invalidateKeys();
    }
}
