/*
 * Validates and normalizes a comma-separated tag list typed into an EditText, where each tag must
 * parse to a variable in the expression parser. The constructor registers the watcher on the
 * field, so every edit runs validateText. That method parses each non-empty segment, flattens
 * products into separate tags through appendTag, and rejects duplicates or other node kinds by
 * setting an error on the field. When the text is valid it is rewritten into normalized form if
 * that differs. The static isValid checks a plain string the same way, without touching any view
 * and without splitting products.
 */
package us.evveno.android.lib;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import calc.CalcException;
import calc.Node;
import calc.Variable;

import expr.BinaryNode;
import expr.Product;

import parser.ExpressionParser;

import us.evveno.android.frac.edu.R;

import java.util.HashSet;
import java.util.Set;

public class TagListWatcher implements TextWatcher {

    private final EditText editText;

    /**
     * Registering here means validation runs on every later edit of the field, not on its current
     * text.
     */
    TagListWatcher(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(this);
    }

    /**
     * Null or empty text counts as valid, and empty segments from consecutive commas are skipped,
     * so "a,,b" passes. A segment that parses to a Product is rejected here, because only a bare
     * Variable is accepted, although validateText would split it into tags.
     */
    public static boolean isValid(String text) {
        if (!TextUtils.isEmpty(text)) {
            String tags[] = text.split(",");
            ExpressionParser parser = new ExpressionParser();
            Set<String> unique = new HashSet<>();
            for (String tag : tags) {
                if (tag.length() != 0) {
                    if (!addUniqueTag(parser, tag, unique)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns false on a parse failure, a non-variable node, or a tag whose printed form is
     * already in the set; otherwise it records the tag. Duplicates are compared by
     * node.toString(), so two spellings that print the same count as one tag.
     */
    private static boolean addUniqueTag(ExpressionParser parser, String text, Set<String> unique) {
        try {
            Node node = parser.parse(text);
            if (!(node instanceof Variable)) {
                return false;
            }
            String tag = node.toString();
            if (unique.contains(tag)) {
                return false;
            }
            unique.add(tag);
            return true;
        } catch (CalcException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Walks a Product tree left then right and appends each Variable leaf with a comma separator,
     * so one segment can add several tags. The && stops the walk at the first failing leaf. Any
     * other node type sets errorInvalidTag on the field.
     */
    private boolean appendTag(Node node, StringBuilder sb, Set<String> unique){
        if (node instanceof Product) {
            BinaryNode exp = (Product) node;
            return appendTag(exp.getLeft(), sb, unique) && appendTag(exp.getRight(), sb, unique);
        } else if (node instanceof Variable) {
            String tag = node.toString();
            if (unique.contains(tag)) {
                editText.setError(editText.getContext().getString(R.string.errorDuplicateTag, node.toString()));
                return false;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(tag);
            unique.add(tag);
            return true;
        } else {
            editText.setError(editText.getContext().getString(R.string.errorInvalidTag, node.toString()));
            return false;
        }
    }

    /**
     * Runs the same validation on the field's current text, with the same side effects of setting
     * errors and rewriting the text.
     */
    public boolean validate() {
        return validateText(editText.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateText(s);
    }

    /**
     * Returns false at the first bad segment, leaving the text as typed and the error shown. On
     * success the joined tags replace the text only when they differ; for example, "a,,b," is
     * split into "a", "", "b" and becomes "a,b". The replace fires afterTextChanged again, but
     * that pass yields the same string, so nothing is replaced a second time.
     */
    protected boolean validateText(Editable s) {
        if (s.length() > 0) {
            String text = s.toString();
            StringBuilder sb = new StringBuilder();
            String tags[] = text.split(",");
            ExpressionParser parser = new ExpressionParser();
            Set<String> unique = new HashSet<>();
            for (String tag : tags) {
                if (tag.length() != 0) {
                    boolean valid;
                    try {
                        Node node = parser.parse(tag);
                        valid = appendTag(node, sb, unique);
                    } catch (CalcException e) {
                        e.printStackTrace();
                        editText.setError(editText.getContext().getString(R.string.errorInvalidTag, tag));
                        valid = false;
                        // Exit on the first error
                    }
                    if (!valid) {
                        return false;
                    }
                }
            }
            String newText = sb.toString();
            if (!newText.equals(text)) {
                s.replace(0, s.length(), sb);
            }
        }
        // An empty field skips parsing and comes straight here, so clearing the text also clears
        // any earlier error.
        if (editText.getError() != null) {
            editText.setError(null);
        }
        return true;
    }
}
