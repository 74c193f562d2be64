package us.evveno.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import preferenceres.LayoutIds;
import preferenceres.ViewIds;

public class ColorPreference extends DialogPreference {

    private int color;

    private String savedColor;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyDefaults();
    }

    /**
     * Drops the alpha byte and always yields six uppercase hex digits, e.g. 0xFF3366CC gives
     * "3366CC".
     */
    private static String toHex(int color) {
        return String.format("%06X", color & 0xFFFFFF);
    }

    private void applyColorFilter(@Nullable View view) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setColorFilter(color);
        }
    }

    protected void applyDefaults() {
        C0(LayoutIds.colorPreferenceDialog);
        O0(LayoutIds.colorPreferenceWidget);
    }

    /**
     * The comparison is a case-sensitive string match against the raw default text, so a default
     * written as "#3366cc" never equals "#3366CC".
     */
    public void setColor(int color) {
        this.color = color;
        String newColor = "#" + toHex(color);
        String value = savedColor;

        // the default color is stored as null
        if (newColor.equals(value)) {
            i0(null);
        } else {
            i0(newColor);
        }
        N();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View colorView = holder.findViewById(ViewIds.colorSwatch);
        applyColorFilter(colorView);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        savedColor = a.getString(index);
        return savedColor;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse as a color.
        setColor(Color.parseColor(y((String) defaultValue)));
    }
}
