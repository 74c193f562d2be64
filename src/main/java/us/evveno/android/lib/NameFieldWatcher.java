/*
 * Checks a name field on every edit. On the first rule that fails, it sets an error message and
 * moves focus to the field. The rules run in order: not empty, no longer than maxLength, not in
 * the forbidden set, and letters only unless non-letters are allowed. isValid re-runs the same
 * checks on demand. The static isValidName applies the length and letter rules to a plain string,
 * without the forbidden set or any UI.
 */
package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

import us.evveno.android.frac.edu.R;

public class NameFieldWatcher
        implements TextWatcher
 {
    public static final Set reservedNames = new HashSet();

    static {
        reservedNames.add("x");
        reservedNames.add("y");
    }
    private final EditText field;
    private final int maxLength;
    private boolean allowNonLetters = false;
    /**
     * Stays null with the second constructor, so that check is skipped. Matching is exact and
     * case-sensitive.
     */
    private Set forbiddenNames;

    NameFieldWatcher(EditText field, int maxLength, Set forbiddenNames) {
        this.field = field;
        this.maxLength = maxLength;
        this.forbiddenNames = forbiddenNames;
        // Registers itself at once, so checking starts with the next edit to the field.
        field.addTextChangedListener(this);
    }

    NameFieldWatcher(EditText field, int maxLength, boolean allowNonLetters) {
        this.field = field;
        this.maxLength = maxLength;
        this.allowNonLetters = allowNonLetters;
        field.addTextChangedListener(this);
    }

    public boolean isValid() {
        Editable text = field.getText();
        return validate(text);
    }

    @Override
    public void afterTextChanged(Editable s) {
        validate(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    protected boolean validate(Editable s) {
        if (s.length() == 0) {
            field.setError(field.getContext().getString(R.string.error_name_empty));
            field.requestFocus();
            return false;
        }
        if (s.length() > this.maxLength) {
            field.setError(field.getContext().getString(R.string.error_name_too_long));
            field.requestFocus();
            return false;
        }

        if (this.forbiddenNames != null) {
            String word = s.toString();
            if (this.forbiddenNames.contains(word)) {
                field.setError(field.getContext().getString(R.string.error_name_reserved));
                field.requestFocus();
                return false;
            }
        }

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // With allowNonLetters true every character passes. Example: "ab1" fails only when
            // non-letters are not allowed.
            if (Character.isLetter(ch) || allowNonLetters) {
                continue;
            }
            field.setError(field.getContext().getString(R.string.error_name_letters));
            field.requestFocus();
            return false;
        }

        // The error is cleared only if one is set, so a valid field is left untouched.
        if (field.getError() != null) {
            field.setError(null);
        }
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public static boolean isValidName(String name, int maxLength, boolean nonLetters) {
        // A null name is invalid, as is any length outside 1 to maxLength.
        if (name == null || name.length() == 0 || name.length() > maxLength) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (Character.isLetter(name.charAt(i)) || nonLetters) {
                continue;
            }
            return false;
        }
        return true;
    }
}
