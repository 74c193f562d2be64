package editing;

import android.text.InputFilter;
import android.text.Spanned;

/** Keeps the expression on one line: line breaks and other control characters are dropped. */
public class MathInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = null;
        for (int i = start; i < end; i++) {
            if (Character.isISOControl(source.charAt(i))) {
                if (sb == null) {
                    sb = new StringBuilder(source.subSequence(start, i));
                }
            } else if (sb != null) {
                sb.append(source.charAt(i));
            }
        }
        return sb;
    }
}
