/*
 * Holds the user's options for formatting values: output target, number and complex notation,
 * angle unit, sign and rounding policy, digit counts, separators and two ViewFlags styles. Every
 * field starts at a default, and the setters store whatever they are given without checks. Callers
 * read each option back through its getter when formatting. The output format is chosen only
 * through the constructor. The separators and precision have no initializer, so they stay null and
 * 0 until set.
 */
package app.config;

import java.io.Serializable;

import wb.ViewFlags;

public class DisplaySettings implements Serializable {
    /**
     * Selects the kind of output produced. NONE is a value of its own, separate from the three
     * real formats.
     */
    public enum OutputFormat {
        TEXT,
        UTF,  // unicode
        MATHML, // w3c mathml
        NONE
    }
    /**
     * AUTO leaves the notation to be picked per value. The other constants fix either a base-10
     * notation or a radix.
     */
    public enum NumberFormat {
        AUTO,               // automatically decide based on value
        DECIMAL,            // plain decimal
        /**
         * For example, 12345 would be written as 12.345e3, because the exponent must be a multiple
         * of 3.
         */
        ENGINEERING,        // base-10 exponents that are multiples of 3
        SCIENTIFIC,          // base-10 exponents, unrestricted
        BINARY,         // base-2 digits
        OCTAL,          // base-8 digits
        HEXADECIMAL  // base-16 digits
    }
    /**
     * AUTO leaves the choice per value. RECT and POLAR force rectangular or polar form.
     */
    public enum ComplexFormat {
        AUTO,   // automatically decide based on value
        RECT,
        POLAR
    }
    public enum AngleUnit {
        RADIANS, DEGREES
    }
    /**
     * Two-state value used by the toggle field, which starts OFF.
     */
    public enum OnOff {
        OFF, ON
    }
    /**
     * The default in this class is POS, so 5 shows as +5 until setSignPolicy(NEG) is called.
     */
    public enum SignPolicy {
        NEG,        // display sign only if negative
        POS         // always display a sign
    }
    /**
     * Worked ties for 2.5: HALFTOEVEN gives 2, HALFTOODD gives 3, HALFDOWN gives 2 and HALFUP
     * gives 3. For -2.5, HALFTOZERO gives -2 and HALFTOINFINITY gives -3. Without a tie, TRUNCATE
     * turns -2.7 into -2.
     */
    public enum RoundingPolicy {
        OFF,            // don't use a rounding policy
        CEILING,        // round towards positive infinity
        FLOOR,          // round towards negative infinity
        HALFDOWN,       // round towards nearest neighbor or negative infinity on tie
        HALFTOEVEN,     // round towards nearest neighbor or even number on tie
        HALFTOINFINITY, // round towards nearest neighbor or infinity on tie
        HALFTOODD,      // round towards nearest neighbor or odd number on tie
        HALFTOZERO,     // round towards nearest neighbor or zero on tie
        HALFUP,         // round towards nearest neighbor or positive infinity on tie
        TRUNCATE        // round towards 0
    }
    /**
     * None of these three fields has an initializer. The getters therefore return null, null and 0
     * until the matching setters are called.
     */
    private String groupingSeparator;
    private String decimalSeparator;
    private int precision;

    private OutputFormat outputFormat = OutputFormat.TEXT;
    private NumberFormat numberFormat = NumberFormat.AUTO;
    private ComplexFormat complexFormat = ComplexFormat.AUTO;
    private AngleUnit angleUnit = AngleUnit.RADIANS;
    private OnOff toggle = OnOff.OFF;
    private SignPolicy signPolicy = SignPolicy.POS;

    private boolean groupDigits = true;
    private boolean fixedFraction = false;
    private boolean trailingZeros = false;
    private boolean strict = false;
    private boolean showUnits = true;
    private boolean verbose = false;
    private RoundingPolicy roundingPolicy = RoundingPolicy.OFF;
    /**
     * The setters take any int, including zero or negative values. Nothing here keeps
     * displayDigits at or below maxDigits.
     */
    private int maxDigits = 17;
    private int displayDigits = 16;
    /**
     * Each settings object gets its own two flag sets. The getters return these same objects, not
     * copies.
     */
    private ViewFlags editStyle = new ViewFlags(true,false,true,true,true);
    private ViewFlags displayStyle = new ViewFlags(false, true, false,false,false);


    /**
     * Keeps every field default, including OutputFormat.TEXT.
     */
    public DisplaySettings() {}

    /**
     * The only way to choose the output format. A null argument is stored as given.
     */
    public DisplaySettings(OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    public void setShowUnits(boolean showUnits) {
        this.showUnits = showUnits;
    }

    public void setToggle(OnOff toggle) {
        this.toggle = toggle;
    }

    public void setSignPolicy(SignPolicy signPolicy) {
        this.signPolicy = signPolicy;
    }

    public void setMaxDigits(int maxDigits) {
        this.maxDigits = maxDigits;
    }

    public void setRoundingPolicy(RoundingPolicy roundingPolicy) {
        this.roundingPolicy = roundingPolicy;
    }

    public void setDisplayDigits(int displayDigits) {
        this.displayDigits = displayDigits;
    }

    public void setGroupDigits(boolean groupDigits) {
        this.groupDigits = groupDigits;
    }

    public void setFixedFraction(boolean fixedFraction) {
        this.fixedFraction = fixedFraction;
    }

    public void setAngleUnit(AngleUnit angleUnit) {
        this.angleUnit = angleUnit;
    }

    public void setTrailingZeros(boolean trailingZeros) {
        this.trailingZeros = trailingZeros;
    }

    public ComplexFormat getComplexFormat() {
        return complexFormat;
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public String getGroupingSeparator() {
        return groupingSeparator;
    }

    public int getPrecision() {
        return precision;
    }

    public ViewFlags getEditStyle() {
        return editStyle;
    }

    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    public OnOff getToggle() {
        return toggle;
    }

    public SignPolicy getSignPolicy() {
        return signPolicy;
    }

    public ViewFlags getDisplayStyle() {
        return displayStyle;
    }

    public int getMaxDigits() {
        return maxDigits;
    }

    public RoundingPolicy getRoundingPolicy() {
        return roundingPolicy;
    }

    public int getDisplayDigits() {
        return displayDigits;
    }

    public AngleUnit getAngleUnit() {
        return angleUnit;
    }

    public boolean isStrict() { return strict; }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isShowUnits() {
        return showUnits;
    }

    public boolean isGroupDigits() {
        return groupDigits;
    }

    public boolean isFixedFraction() {
        return fixedFraction;
    }

    public boolean isTrailingZeros() {
        return trailingZeros;
    }

    /**
     * Like the other enum setters, this accepts null, and the getter then returns null.
     */
    public void setComplexFormat(ComplexFormat complexFormat) {
        this.complexFormat = complexFormat;
    }

    public void setDecimalSeparator(String decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    public void setGroupingSeparator(String groupingSeparator) {
        this.groupingSeparator = groupingSeparator;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Stores the given reference itself. displayStyle has no setter, so it keeps the flags it was
     * built with.
     */
    public void setEditStyle(ViewFlags editStyle) {
        this.editStyle = editStyle;
    }

    public void setStrict(boolean strict) { this.strict = strict; }
}
