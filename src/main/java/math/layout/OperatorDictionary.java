/*
 * Loads per-operator layout attributes from an XML resource and answers lookups by operator and
 * form. The constructor walks the whole document and turns each Attributes start tag into one
 * LayoutAttributes, stored in a three-slot array under the operator's name and indexed by form
 * ordinal. lookup falls back across forms and then to default attributes, and always hands back a
 * copy.
 */
package math.layout;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import us.evveno.android.frac.edu.R;

/**
 * Operator attributes read from an XML resource, kept per operator and per operator form.
 */
public class OperatorDictionary {

    /**
     * Maps each operator name to an array of LayoutAttributes with one slot per form ordinal;
     * slots stay null for forms that were never read.
     */
    protected Map entries = new HashMap();
    protected LayoutAttributes fallback = new LayoutAttributes();


    public OperatorDictionary(Resources application, XmlResourceParser parser) {
        final String MODULE = "MDictionary";
        int k = 0;
        try {
            while (true) {
                int next = parser.next();
                if (next == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (next == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (!"Attributes".equals(name)) {
                        // Other tags, including any wrapping element, are skipped.
                        continue;
                    }
                    readEntry(application, parser);
                    k++;
                }

            }
        } catch(XmlPullParserException e) {
            // A parse or read failure ends loading; entries read before it stay in the map.
            Log.e(MODULE, e.getMessage(), e);
        } catch(IOException e) {
            Log.e(MODULE, e.getMessage(), e);
        }
        Log.i(MODULE, "Loaded "+k+" ops");
    }

    private void readEntry(Resources application, XmlResourceParser parser) {
        AttributeSet attrset = Xml.asAttributeSet(parser);
        TypedArray array = application.obtainAttributes(attrset, R.styleable.MathOperator);
        String key = array.getString(R.styleable.MathOperator_name);
        OperatorAtom.OperatorForm index = OperatorAtom.OperatorForm.values()[array.getInt(R.styleable.MathOperator_form, -1)];

        LayoutAttributes next = new LayoutAttributes(array);

        // A second entry with the same name and form overwrites the first one's slot.
        LayoutAttributes[] existing = (LayoutAttributes[]) entries.get(key);
        if (existing == null) {
            existing = new LayoutAttributes[3]; // one slot per operator form
            entries.put(key, existing);
        }
        existing[index.ordinal()] = next;

        // The typed array is recycled only after LayoutAttributes has read from it.
        array.recycle();
    }

    public LayoutAttributes lookup(String operator, OperatorAtom.OperatorForm form) {
        LayoutAttributes[] existing = (LayoutAttributes[]) entries.get(operator);
        if (existing == null) {
            final LayoutAttributes rv = (LayoutAttributes) fallback.copy();
            return rv;
        }

        // For example, an operator defined only as postfix and asked for as prefix finds its
        // prefix and infix slots empty and returns the postfix entry.
        Attributes result = existing[form.ordinal()];
        // not defined so do manual selection
        // infix > postfix > prefix
        // first
        if (result == null)
        {
            result = existing[OperatorAtom.OperatorForm.Infix.ordinal()];
            // second
            if (result == null)
            {
                result = existing[OperatorAtom.OperatorForm.Postfix.ordinal()];
                // third
                if (result == null)
                    result = existing[OperatorAtom.OperatorForm.Prefix.ordinal()];
            }
        }

        if (result == null )
            result = fallback;
        final LayoutAttributes rv = (LayoutAttributes) result.copy();

        return rv;

    }

}
