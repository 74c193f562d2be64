package ui;

import java.util.Objects;

/**
 * Holder for static helpers only; keeps no state.
 */
public abstract class ObjectUtils {
    /**
     * Returns obj if it is not null, otherwise defaultObj; throws
     * NullPointerException if both are null.
     */
    public static Object firstNonNull(Object obj, Object defaultObj) {
        return obj != null ? obj : Objects.requireNonNull(defaultObj, "defaultObj");
    }
}
