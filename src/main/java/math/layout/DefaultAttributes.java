/*
 * Style defaults: facing north, no strikes, no indent and a 0.6 size ratio.
 */
package math.layout;

import java.util.EnumSet;

public class DefaultAttributes extends StyleAttributes {

    public int indent = 0;

    public float sizeRatio = 0.6f;

    public DefaultAttributes() {
        direction = Compass.N;
        strikes = EnumSet.noneOf(Strike.class);
    }

}
