package wb;

import java.io.Serializable;

/**
 * The five edit or display style flags handed to the renderer.
 */
public class ViewFlags implements Serializable {
    private final boolean[] flags;

    public ViewFlags(boolean f0, boolean f1, boolean f2, boolean f3, boolean f4) {
        flags = new boolean[] {f0, f1, f2, f3, f4};
    }

    public boolean get(int i) {
        return flags[i];
    }
}
