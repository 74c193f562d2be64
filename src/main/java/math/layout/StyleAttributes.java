/*
 * Attributes with a compass direction and a set of strike kinds, plus a name lookup for strikes.
 */
package math.layout;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StyleAttributes extends Attributes {

    public enum Strike {
        None,
        UpDiagonalStrike,
        DownDiagonalStrike,
        VerticalStrike,
        HorizontalStrike
        ;

        /**
         * Strikes by their lower-case name
         */
        public static Map BY_NAME = new HashMap();
        static {
            Strike[] all = values();
            for (Strike ds : all) {
                // Keys are lower-cased with Locale.US, so UpDiagonalStrike is found under
                // updiagonalstrike whatever the default locale is.
                BY_NAME.put(ds.name().toLowerCase(Locale.US), ds);
            }
        }
    }

    public enum Compass {
        W,
        NW,
        N,
        NE,
        E,
        SE,
        S,
        SW
    }

    public Compass direction;
    public EnumSet strikes;
}
