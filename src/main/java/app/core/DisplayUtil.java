package app.core;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

public abstract class DisplayUtil {
    /** Makes the scaled density follow the configuration's font scale. */
    public static void applyConfiguration(DisplayMetrics metrics, Configuration config) {
        metrics.scaledDensity = metrics.density * config.fontScale;
    }
}
