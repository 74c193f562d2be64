package ui.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

/**
 * Utilities related to colors in Android applications.
 */
public abstract class ColorUtils {

    /**
     * Scales the existing alpha by alpha/255 with integer truncation: base 128 and alpha 128 give
     * 64.
     */
    public static int modulateAlpha(int color, int alpha) {
        int baseAlpha = Color.alpha(color);
        int newAlpha = baseAlpha * alpha / 0xFF;
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, newAlpha);
    }

    /**
     * Resolve the theme color or else use a default.
     * @return The color from the theme or else the default.
     */
    public static int resolveColorOrDefault(Context context, int color, int defaultColor) {
        // A null result means the theme attribute was not found.
        Integer colorFromTheme = findThemeColor(context, color);
        if (colorFromTheme != null) {
            return colorFromTheme;
        }
        return defaultColor;
    }

    /**
     * Resolve a color by name.
     * @return The color from the theme.
     */
    public static int resolveColorByName(Context context, int color, String colorName) {
        TypedValue value = com.google.android.material.resources.MaterialAttributes.resolveTypedValueOrThrow(context, color, colorName);
        return resolveTypedColor(context, value);
    }

    /**
     * Resolve the theme color for a {@link View}.
     * @return The color from the theme for the given view.
     */
    public static int resolveViewThemeColor(View view, int color) {
        TypedValue value = com.google.android.material.resources.MaterialAttributes.resolveTypedValueOrThrow(view, color);
        return resolveTypedColor(view.getContext(), value);
    }

    /**
     * Resolve the theme color or else use a default for a {@link View}.
     * @return The color from the theme for the given view or else the default.
     */
    public static int resolveViewColorOrDefault(View view, int color, int defaultColor) {
        return resolveColorOrDefault(view.getContext(), color, defaultColor);
    }

    /**
     * @return The theme color, or null if not found.
     */
    public static Integer findThemeColor(Context context, int color) {
        TypedValue value = com.google.android.material.resources.MaterialAttributes.resolve(context, color);
        return value != null ? resolveTypedColor(context, value) : null;
    }

    /**
     * @return A {@link ColorStateList} of the value specified in the theme or null if not found.
     */
    public static ColorStateList resolveThemeColorStateList(Context context, int color) {
        ColorStateList result = null;

        TypedValue tv = com.google.android.material.resources.MaterialAttributes.resolve(context, color);
        if (tv != null) {
            // A resource reference wins over inline data; inline data of 0 yields null, the same
            // as not found.
            if (tv.resourceId != 0) {
                // Handle color resource references.
                result = androidx.core.content.ContextCompat.getColorStateList(context, tv.resourceId);
            } else if (tv.data != 0) {
                // Handle plain old colors.
                result = ColorStateList.valueOf(tv.data);
            }
        }

        return result;
    }

    public static boolean isLightColor(int color) {
        // Transparent is never light, whatever calculateLuminance returns for it.
        return color != Color.TRANSPARENT && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static int compositeColor(int background, int foreground) {
        // compositeColors gets the foreground first, then the background.
        return androidx.core.graphics.ColorUtils.compositeColors(foreground, background);
    }

    public static int blendWithAlpha(int bg, int fg, float alpha) {
        int alphaValue = Color.alpha(fg);
        // The foreground alpha is scaled by alpha and rounded: 255 with 0.5 gives 128.
        alphaValue = Math.round(alphaValue * alpha);
        return compositeColor(bg, androidx.core.graphics.ColorUtils.setAlphaComponent(fg, alphaValue));
    }

    public static int blendViewColors(View view, int bg, int fg, float alpha) {
        return blendWithAlpha(resolveViewThemeColor(view, bg), resolveViewThemeColor(view, fg), alpha);
    }

    /* Non-public */

    private static int resolveTypedColor(Context context, TypedValue value) {
        // A nonzero resourceId is resolved through the context; otherwise data holds the color
        // itself.
        if (value.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColor(context, value.resourceId);
        } else {
            return value.data;
        }
    }
}
