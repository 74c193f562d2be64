package editing;

import android.text.TextWatcher;

/** Takes the expression field's text and edits: the worksheet's side of the field. */
public interface MathInput extends TextWatcher {
    /** Binds the field's text. */
    void setText(CharSequence text);
}
