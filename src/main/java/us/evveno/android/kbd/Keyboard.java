package us.evveno.android.kbd;

import android.content.Context;
import android.util.DisplayMetrics;

import us.evveno.android.frac.edu.R;

/**
 * One keyboard xml and its toggle layers: primary 1 hides the rows of the layers (the fn key),
 * secondary 1 shows the second layer's rows instead of the first's (the shift key). A keyboard
 * has a state only when it has the key that toggles it; -1 marks none.
 */
public class Keyboard {
    private final int xmlId;
    private int primaryState = -1, secondaryState = -1;

    public Keyboard(Context context, int xmlId) {
        this.xmlId = xmlId;
        for (android.inputmethodservice.Keyboard.Key key : new android.inputmethodservice.Keyboard(context, xmlId, R.id.kbd_first).getKeys()) {
            if (key.codes[0] == android.inputmethodservice.Keyboard.KEYCODE_ALT) {
                primaryState = 0;
            } else if (key.codes[0] == android.inputmethodservice.Keyboard.KEYCODE_SHIFT) {
                secondaryState = 0;
            }
        }
    }

    /** The keys for the current layers; key heights follow the screen's height only when resizing. */
    public android.inputmethodservice.Keyboard createLayout(Context context, boolean resize) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int mode = primaryState == 1 ? 0 : secondaryState == 1 ? R.id.kbd_second : R.id.kbd_first;
        android.inputmethodservice.Keyboard layout = new android.inputmethodservice.Keyboard(context, xmlId, mode,
                dm.widthPixels, resize ? dm.heightPixels : (int) (640 * dm.density));
        for (android.inputmethodservice.Keyboard.Key key : layout.getKeys()) {
            key.on = key.codes[0] == android.inputmethodservice.Keyboard.KEYCODE_ALT ? primaryState == 1
                    : key.codes[0] == android.inputmethodservice.Keyboard.KEYCODE_SHIFT && secondaryState == 1;
        }
        return layout;
    }

    public boolean hasPrimaryState() {
        return primaryState >= 0;
    }

    public int getPrimaryState() {
        return primaryState;
    }

    public void setPrimaryState(int state) {
        primaryState = state;
    }

    public boolean hasSecondaryState() {
        return secondaryState >= 0;
    }

    public int getSecondaryState() {
        return secondaryState;
    }

    public void setSecondaryState(int state) {
        secondaryState = state;
    }
}
