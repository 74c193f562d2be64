/*
 * Builds a row of equal-width tabs, one for each keyboard the KeyboardManager holds, titled from
 * the keyboard_names array, and marks the current keyboard's tab. A tap on another tab switches
 * the manager to that keyboard. A tap on the current tab clicks the row itself, so whatever click
 * listener the row has decides what happens.
 */
package us.evveno.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.evveno.android.frac.edu.R;
import us.evveno.android.kbd.KeyboardManager;

/**
 * The row above the keyboard: one tab a keyboard; a tab picks its keyboard, the current one is
 * marked and clicks the row (which shows or hides the keyboard).
 */
public class KeyboardSwitchView extends LinearLayout {
    public KeyboardSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboard(KeyboardManager keyboard) {
        removeAllViews();
        String[] names = getResources().getStringArray(R.array.keyboard_names);
        for (int i = 0; i < keyboard.getKeyboardCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            // Tabs take the row's minimum height, and width 0 with weight 1 shares the row evenly,
            // so four tabs get a quarter each.
            tab.setMinHeight(getMinimumHeight());
            tab.setOnClickListener(v -> {
                if (keyboard.getKeyboardIndex() == index) {
                    performClick();
                } else {
                    keyboard.setKeyboard(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelected(keyboard.getKeyboardIndex());
    }

    public void setSelected(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
            // The current tab is drawn fully opaque and every other tab at half opacity.
            getChildAt(i).setAlpha(i == index ? 1f : 0.5f);
        }
    }
}
