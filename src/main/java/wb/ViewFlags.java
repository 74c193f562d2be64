package wb;

import java.io.Serializable;

/** Five style switches of the formula view, kept in the order they are given. */
public class ViewFlags implements Serializable {
    private final boolean[] flags;

    public ViewFlags(boolean a, boolean b, boolean c, boolean d, boolean e) {
        this.flags = new boolean[] {a, b, c, d, e};
    }
}
