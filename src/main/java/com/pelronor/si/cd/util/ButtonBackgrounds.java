package com.pelronor.si.cd.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Button backgrounds: blue while a button can be pressed, gray while it is disabled or counting
 * down.
 */
public class ButtonBackgrounds {

    public static Drawable enabledBackground() {
        return rounded("#003f98");
    }

    public static Drawable disabledBackground() {
        return rounded("#A7A7A7");
    }

    /**
     * A new drawable on every call, so buttons never share one mutable background.
     */
    private static Drawable rounded(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        // The radius is 8 pixels, not dp, so corners look smaller on denser screens.
        drawable.setCornerRadius(8);
        return drawable;
    }
}
