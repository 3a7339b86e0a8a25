/*
 * Holds one icon/label color and one background color for a view and derives tints and a
 * pressed/focused selector background from them. setBackgroundColor also records whether the
 * background is dark, and getBackgroundDependentColor reads that flag to choose Color.WHITE or
 * COLOR_DARK. Neither setter notifies anyone, so callers push changes to the registered listener
 * by calling notifyListener afterwards.
 */
package com.pelnenix.bearing.client.view.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.pelnenix.apple05LTIb2C.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.RGBColor;

public class ColorSetter {
    /**
     * Resolved once when the class is loaded, so ApplicationDelegate.getContext() must already
     * return a context with resources at that point.
     */
    public static final int COLOR_DARK = ApplicationDelegate.getContext().getResources().getColor(R.color.cc_dark_grey);

    private ColorSetterListener listener;

    private int iconLabelColor = COLOR_DARK;
    private int backgroundColor = Color.WHITE;
    /**
     * Stays false until setBackgroundColor runs, because the default white background is never
     * passed through RGBColor.isDark.
     */
    private boolean hasDarkBackground;

    public void setListener(ColorSetterListener listener) {
        this.listener = listener;
    }

    public void notifyListener() {
        if (listener != null) listener.notifyColorsUpdated();
    }

    public void setIconLabelColor(int iconLabelColor) {
        this.iconLabelColor = iconLabelColor;
    }

    public int getIconLabelColor() {
        return iconLabelColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.hasDarkBackground = RGBColor.isDark(backgroundColor);
    }
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void tintWithIconLabelColor(Drawable image) {
        if (image != null) {
            // MULTIPLY scales each pixel by the color, so white areas take iconLabelColor and
            // black areas stay black; a null drawable is skipped.
            image.setColorFilter(iconLabelColor, PorterDuff.Mode.MULTIPLY);
        }
    }
    public void tintForBackground(Drawable image) {
        if (image != null) {
            image.setColorFilter(getBackgroundDependentColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setSelectorBackground(View view){
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, ApplicationDelegate.getContext()
            .getResources().getDrawable(R.color.button_highlight));
        states.addState(new int[]{android.R.attr.state_focused}, ApplicationDelegate.getContext()
            .getResources().getDrawable(R.color.button_highlight));
        // The mask clears the alpha byte, so the idle state is fully transparent; for example, a
        // white background 0xFFFFFFFF becomes 0x00FFFFFF.
        states.addState(new int[]{}, new ColorDrawable(getBackgroundColor() & 0x00FFFFFF));

        view.setBackground(states);
    }

    /**
     * Returns maximum contrast color for the background
     */
    public int getBackgroundDependentColor() {
        return getBackgroundDependentColor(true);
    }

    /**
     * Returns maximum contrast color for the background if contrast is true,
     * otherwise the minimum contrast color (white on light, dark on dark backgrounds)
     */
    public int getBackgroundDependentColor(boolean contrast) {
        if (contrast) {
            // Example: after setBackgroundColor with a color that RGBColor.isDark reports as dark,
            // contrast true gives Color.WHITE and contrast false gives COLOR_DARK.
            return hasDarkBackground ? Color.WHITE : COLOR_DARK;
        } else {
            return hasDarkBackground ? COLOR_DARK : Color.WHITE;
        }
    }

    public interface ColorSetterListener {
        public void notifyColorsUpdated();
    }
}
