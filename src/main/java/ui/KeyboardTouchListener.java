/*
 * Touch listener that bindEditText creates for fields using the in-app keyboard. It forwards each
 * touch, with the stored controller, context and field, to KeyboardStateController.handleTouch,
 * whose false result leaves the touch for the EditText to process.
 */
package ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public final class KeyboardTouchListener implements View.OnTouchListener {
    public final KeyboardStateController keyboard;
    public final Context context;
    public final EditText editText;

    public KeyboardTouchListener(KeyboardStateController keyboard, Context context, EditText editText) {
        this.keyboard = keyboard;
        this.context = context;
        this.editText = editText;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return KeyboardStateController.handleTouch(keyboard, context, editText, view, motionEvent);
    }
}
