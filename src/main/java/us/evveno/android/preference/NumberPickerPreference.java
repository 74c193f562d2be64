/*
 * Stores an integer preference as decimal text and edits it in a dialog holding a centred
 * NumberPicker. The range and optional labels come from XML attributes, and the value comes from
 * what was persisted. The dialog fragment copies these from the preference on first creation or
 * restores them from its saved state. It applies them to the picker when bound and, on a positive
 * close, passes the picked number through the change listener to setValue.
 */
package us.evveno.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import us.evveno.android.frac.edu.R;

public class NumberPickerPreference extends DialogPreference {

    public static class NumberPickerPreferenceDialogFragment extends PreferenceDialogFragmentCompat {

        /**
         * Bundle keys for the fragment's copies, so a recreated dialog gets the same range, labels
         * and value from its saved state.
         */
        private static final String STATE_MIN_VALUE = "NumberPickerPreferenceDialogFragment.minValue";
        private static final String STATE_MAX_VALUE = "NumberPickerPreferenceDialogFragment.maxValue";
        private static final String STATE_VALUE = "NumberPickerPreferenceDialogFragment.value";
        private static final String STATE_ENTRIES = "NumberPickerPreferenceDialogFragment.entries";

        private int minValue;
        private int maxValue;
        private int value;
        private String[] entries;

        private NumberPicker picker;

        private NumberPickerPreference getNumberPickerPreference() {
            return (NumberPickerPreference) getPreference();
        }

        /**
         * The "key" argument lets PreferenceDialogFragmentCompat look up the preference that
         * getNumberPickerPreference() returns.
         */
        public static NumberPickerPreferenceDialogFragment newInstance(String key) {
            final NumberPickerPreferenceDialogFragment fragment = new NumberPickerPreferenceDialogFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            outState.putInt(STATE_MIN_VALUE, minValue);
            outState.putInt(STATE_MAX_VALUE, maxValue);
            outState.putInt(STATE_VALUE, value);
            outState.putStringArray(STATE_ENTRIES, entries);
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);

            // The range is set before setValue because NumberPicker clamps the value into its
            // current range; with min 1, max 10 and value 15 the picker shows 10.
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            if (entries != null) {
                // Labels replace the numbers shown; the array needs at least maxValue - minValue +
                // 1 items or NumberPicker throws.
                picker.setDisplayedValues(entries);
            }
            // Stops the wheel from rolling over from the last value back to the first.
            picker.setWrapSelectorWheel(false);
            picker.setValue(value);
        }

        @Override
        protected View onCreateDialogView(Context context) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            // Created here and configured later in onBindDialogView, which runs after this method.
            picker = new NumberPicker(context);
            picker.setLayoutParams(params);

            FrameLayout dialogView = new FrameLayout(requireContext());
            dialogView.addView(picker);

            return dialogView;
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                // Clearing focus commits any number typed into the picker's text field, so
                // getValue returns it rather than the previous wheel position.
                picker.clearFocus();
                int newValue = picker.getValue();
                final NumberPickerPreference preference = getNumberPickerPreference();
                if (preference.callChangeListener(newValue)) {
                    preference.setValue(newValue);
                }
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // A null bundle means a new dialog, so the values come from the preference; otherwise
            // they come from onSaveInstanceState.
            if (savedInstanceState == null) {
                final NumberPickerPreference preference = getNumberPickerPreference();
                minValue = preference.minValue;
                maxValue = preference.maxValue;
                value = preference.value;
                entries = preference.entries;
            } else {
                minValue = savedInstanceState.getInt(STATE_MIN_VALUE);
                maxValue = savedInstanceState.getInt(STATE_MAX_VALUE);
                value = savedInstanceState.getInt(STATE_VALUE);
                entries = savedInstanceState.getStringArray(STATE_ENTRIES);
            }
        }
    }

    /**
     * Picker range read from XML, with 0 as the default for both ends.
     */
    private int minValue;
    private int maxValue;
    /**
     * Optional labels, one per value counting up from minValue; null makes the picker show plain
     * numbers.
     */
    private String[] entries;
    private int value;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFromAttributes(context, attrs);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
        minValue = a.getInt(R.styleable.NumberPickerPreference_minValue, 0);
        maxValue = a.getInt(R.styleable.NumberPickerPreference_maxValue, 0);

        CharSequence[] entries = a.getTextArray(R.styleable.NumberPickerPreference_entries);
        if (entries != null) {
            // Copied into a String[] because NumberPicker.setDisplayedValues and
            // Bundle.putStringArray both take String arrays.
            this.entries = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                this.entries[i] = entries[i].toString();
            }
        }
        a.recycle();
    }

    public void setValue(int value) {
        this.value = value;
        // Stored as text rather than as an int, and read back with Integer.parseInt in
        // onSetInitialValue.
        persistString(Integer.toString(this.value));
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Falls back to the minValue field when the attribute has no value.
        return a.getInt(index, minValue);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // Without an XML default, the minValue field is used.
        if (defaultValue == null) {
            defaultValue = minValue;
        }
        // Persisted text wins over the default; with nothing stored and a default of 5, "5" is
        // parsed and setValue then stores "5".
        setValue(Integer.parseInt(getPersistedString(defaultValue.toString())));
    }
}
