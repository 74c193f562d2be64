/*
 * Keeps the sheet state, the back callback and the listener in step. Taps on the switch view, the
 * keyboard controller and Back all go through showKeyboard or hideKeyboard, which set the sheet
 * state and then call shown. A drag ends in onStateChanged, which calls shown only when the back
 * callback's enabled flag disagrees with the new state, so that flag records whether the keyboard
 * shows. Every layout, slide and state change reports the covered height again. The switch view,
 * inset view and listener are read at each layout, so later setters take effect from the next one.
 */
package sheet;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ui.KeyboardStateController;
import us.evveno.android.view.KeyboardSwitchView;

/**
 * The bottom sheet that holds the in-app keyboard: expanded while the keyboard shows, collapsed to the
 * switch row otherwise. Back collapses it. Reports the height it covers to the listener.
 */
public class BottomSheetController extends BottomSheetBehavior.BottomSheetCallback implements KeyboardStateController.KeyboardListener {
    public interface BottomSheetListener {
        void onOffsetChanged(int height, int offsetY);

        void showKeyboard();

        void hideKeyboard();
    }

    private final View sheet;
    private final KeyboardSwitchView switchView;
    private final BottomSheetBehavior<View> behavior;
    private KeyboardStateController keyboard;
    private BottomSheetListener listener;
    private View navBarInset;
    /**
     * Starts disabled. shown turns it on while the sheet is expanded, so Back collapses the sheet
     * instead of leaving the screen.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            hideKeyboard();
        }
    };

    public BottomSheetController(View sheet, KeyboardSwitchView switchView) {
        this.sheet = sheet;
        this.switchView = switchView;
        behavior = BottomSheetBehavior.from(sheet);
        behavior.addBottomSheetCallback(this);
        if (switchView != null) {
            switchView.setOnClickListener(v -> toggleKeyboard());
        }
        // after the behavior has placed the sheet: the peek shows the switch row, the math view learns what is covered
        sheet.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The peek is the switch row plus the nav bar inset, each 0 when absent: a 48 px row
            // over a 24 px bar peeks 72 px.
            behavior.setPeekHeight(height(switchView) + height(navBarInset));
            report();
        });
    }

    private static int height(View view) {
        return view != null ? view.getHeight() : 0;
    }

    private void report() {
        View parent = (View) sheet.getParent();
        if (listener != null && parent != null) {
            int inset = height(navBarInset);
            // The parent's height below the sheet's top, minus the inset, floored at 0: a parent
            // of 1000, a sheet top of 600 and an inset of 24 give 376.
            listener.onOffsetChanged(Math.max(0, parent.getHeight() - sheet.getTop() - inset), inset);
        }
    }

    public void setKeyboard(KeyboardStateController keyboard) {
        this.keyboard = keyboard;
        keyboard.setListener(this);
        if (switchView != null) {
            switchView.setKeyboard(keyboard);
        }
    }

    public void setListener(BottomSheetListener listener) {
        this.listener = listener;
    }

    public void setNavBarInset(View navBarInset) {
        this.navBarInset = navBarInset;
    }

    public OnBackPressedCallback getBackCallback() {
        return backCallback;
    }

    @Override
    public KeyboardStateController getKeyboardController() {
        return keyboard;
    }

    @Override
    public void toggleKeyboard() {
        // Any state other than expanded, dragging and settling included, counts as hidden, so the
        // tap shows the keyboard.
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            hideKeyboard();
        } else {
            showKeyboard();
        }
    }

    /** The back callback is on while the keyboard shows. */
    private void shown(boolean shown) {
        backCallback.setEnabled(shown);
        if (listener != null) {
            if (shown) {
                listener.showKeyboard();
            } else {
                listener.hideKeyboard();
            }
        }
    }

    @Override
    public void showKeyboard() {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        shown(true);
    }

    @Override
    public void hideKeyboard() {
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        shown(false);
    }

    @Override
    public void onKeyboardChanged(int type) {
        if (switchView != null) {
            switchView.setSelected(type);
        }
    }

    /**
     * A programmatic show or hide has already enabled or disabled the callback, so the flag check
     * keeps the listener from hearing the change twice.
     */
    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // dragged open or shut
        if (newState == BottomSheetBehavior.STATE_EXPANDED && !backCallback.isEnabled()) {
            shown(true);
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED && backCallback.isEnabled()) {
            shown(false);
        }
        report();
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        report();
    }
}
