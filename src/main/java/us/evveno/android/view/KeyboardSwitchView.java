package us.evveno.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row above the keyboard that picks a keyboard. Its tabs: issue 13.
 */
public class KeyboardSwitchView extends LinearLayout {
    public KeyboardSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
