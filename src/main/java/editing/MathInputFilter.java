package editing;

import android.text.InputFilter;
import android.text.Spanned;

/** Drops control characters other than the new line, which the MathInput takes as a new entry. */
public class MathInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isISOControl(c) && c != '\n') {
                if (sb == null) {
                    sb = new StringBuilder(source.subSequence(start, i));
                }
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb;
    }
}
