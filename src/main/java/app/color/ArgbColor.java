package app.color;

/**
 * An immutable ARGB color. DEFAULT and NONE are transparent.
 */
public class ArgbColor {

    public static final ArgbColor NONE = new ArgbColor(0);
    public static final ArgbColor DEFAULT = NONE;
    public static final ArgbColor BLACK = new ArgbColor(0xFF000000);

    private final int argb;

    public ArgbColor(int argb) {
        this.argb = argb;
    }

    public int getArgb() {
        return argb;
    }
}
