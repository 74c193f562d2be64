package editing;

import android.text.InputFilter;
import android.widget.EditText;

/** Puts the filters on the expression field and hands its text and edits to a MathInput. */
public class ExprTextWatcher {
    private final EditText editText;
    private MathInput input;

    public ExprTextWatcher(EditText editText, InputFilter[] filters) {
        this.editText = editText;
        editText.setFilters(filters);
    }

    public void setMathInput(MathInput input) {
        this.input = input;
        editText.addTextChangedListener(input);
        input.setText(editText.getText());
    }

    /** The field took focus: its text goes to the input again. */
    public void onFocus(EditText editText) {
        if (input != null) {
            input.setText(editText.getText());
        }
    }
}
