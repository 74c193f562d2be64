/*
 * Mutable, public-field attributes shared by layout elements: fonts, colours, and optional text or
 * label.
 */
package math.layout;

import app.color.ArgbColor;
import editing.ElementInfo;
import editing.IndexRange;

/**
 * Attributes shared by layout elements; {@link #copy()} returns a shallow copy.
 */
public class Attributes implements Cloneable {


    public enum Alignment {Left, Center, Right}

    public String text = null;

    public String label = null;

    public IndexRange font;


    public ElementInfo fontFamily;

    public ArgbColor background = null;

    public ArgbColor borderColor = ArgbColor.DEFAULT;

    public Attributes copy() {
        try {
            return (Attributes) clone();
        } catch (CloneNotSupportedException cnse) {
            // Callers receive null instead of an exception when cloning fails.
            return null;
        }
    }
}
