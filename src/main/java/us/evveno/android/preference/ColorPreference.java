/*
 * Stores a colour preference as "#RRGGBB" text, tints a swatch in the preference row with it, and
 * lets the user edit the text in a dialog. When bound, the dialog fragment reads the preference's
 * current colour. On a positive close it parses the text and hands the result to setColor, which
 * persists it and triggers a rebind that retints the swatch. The XML default is kept in savedColor
 * and is stored as null whenever it is chosen again.
 */
package us.evveno.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceViewHolder;

import us.evveno.android.frac.edu.R;

public class ColorPreference extends DialogPreference {

    /** The dialog of colorPreferenceDialog: the colour as "#RRGGBB" text. */
    public static class ColorPreferenceDialogFragment extends PreferenceDialogFragmentCompat {
        private EditText text;

        /**
         * The "key" argument is how PreferenceDialogFragmentCompat finds its preference, so every
         * getPreference() call below depends on it.
         */
        public static ColorPreferenceDialogFragment newInstance(String key) {
            ColorPreferenceDialogFragment fragment = new ColorPreferenceDialogFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            text = view.findViewById(R.id.colorText);
            // Shows the colour without its alpha byte, so 0xFF00FF00 appears as #00FF00.
            text.setText("#" + toHex(((ColorPreference) getPreference()).color));
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                ColorPreference preference = (ColorPreference) getPreference();
                try {
                    // Color.parseColor accepts #RRGGBB, #AARRGGBB and colour names, and gives
                    // six-digit input an alpha of FF; trimming lets surrounding spaces pass.
                    int color = Color.parseColor(text.getText().toString().trim());
                    // A listener that returns false vetoes the change, so nothing is stored.
                    if (preference.callChangeListener(color)) {
                        preference.setColor(color);
                    }
                } catch (IllegalArgumentException e) {
                    // not a colour: the preference keeps its value
                }
            }
        }
    }

    private int color;

    private String savedColor;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyDefaults();
    }

    private static String toHex(int color) {
        // Masks off the alpha byte and zero-pads to six uppercase digits, so 0xFF0000FF gives
        // "0000FF".
        return String.format("%06X", color & 0xFFFFFF);
    }

    private void applyColorFilter(@Nullable View view) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setColorFilter(color);
        }
    }

    protected void applyDefaults() {
        setDialogLayoutResource(R.layout.color_preference_dialog);
        setWidgetLayoutResource(R.layout.color_preference_widget);
    }

    public void setColor(int color) {
        this.color = color;
        // This is an exact text comparison with the XML default, so it matches only when that
        // default is written in the same uppercase #RRGGBB form.
        String newColor = "#" + toHex(color);
        String value = savedColor;

        // the default color is stored as null
        if (newColor.equals(value)) {
            persistString(null);
        } else {
            persistString(newColor);
        }
        // notifyChanged makes the list rebind this row, so onBindViewHolder retints the swatch
        // with the new colour.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View colorView = holder.findViewById(R.id.colorSwatch);
        applyColorFilter(colorView);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Keeps the XML default text so that setColor can recognise it later.
        savedColor = a.getString(index);
        return savedColor;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // getPersistedString returns the stored text, or the XML default when nothing is stored;
        // setColor then persists the parsed result again.
        setColor(Color.parseColor(getPersistedString((String) defaultValue)));
    }
}
