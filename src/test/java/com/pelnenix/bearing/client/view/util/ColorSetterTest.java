/*
 * Checks, under Robolectric, how ColorSetter picks and applies colors: a contrast color chosen
 * from the background brightness that RGBColor.isDark measures, multiply tinting of drawables, a
 * pressed and focused selector, and listener notification. JUnit creates a new instance per test
 * method, so the shared colorSetter field starts from its defaults in every test.
 */
package com.pelnenix.bearing.client.view.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.pelnenix.apple05LTIb2C.R;
import com.pelnenix.util.RGBColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorSetterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ColorSetter colorSetter = new ColorSetter();

    @Test
    public void contrastColorFollowsTheBackground() {
        // With no background set, the no-argument call gives COLOR_DARK, which equals the
        // cc_dark_grey resource, and passing false gives the opposite choice, white.
        assertEquals(app.getColor(R.color.cc_dark_grey), ColorSetter.COLOR_DARK);
        assertEquals(ColorSetter.COLOR_DARK, colorSetter.getBackgroundDependentColor());
        assertEquals(Color.WHITE, colorSetter.getBackgroundDependentColor(false));
        colorSetter.setBackgroundColor(Color.BLACK);
        assertEquals(Color.WHITE, colorSetter.getBackgroundDependentColor());
        assertEquals(ColorSetter.COLOR_DARK, colorSetter.getBackgroundDependentColor(false));
        // Black sums to 0 and is dark, so the contrast flips to white; yellow sums to 0.299*255 +
        // 0.587*255 = 225.9, above 127.5, so it counts as light and gets COLOR_DARK again.
        colorSetter.setBackgroundColor(Color.YELLOW);
        assertEquals(ColorSetter.COLOR_DARK, colorSetter.getBackgroundDependentColor());
        assertEquals(Color.WHITE, colorSetter.getBackgroundDependentColor(false));
    }

    @Test
    public void darkIsPerceivedBrightnessBelowHalf() {
        // The threshold is 127.5: grey 127 sums to exactly 127 and is dark, grey 128 is not; pure
        // red gives 0.299*255 = 76.2 (dark), pure green 0.587*255 = 149.7 (light).
        assertTrue(RGBColor.isDark(Color.rgb(127, 127, 127)));
        assertFalse(RGBColor.isDark(Color.rgb(128, 128, 128)));
        assertTrue(RGBColor.isDark(Color.RED));
        assertFalse(RGBColor.isDark(Color.GREEN));
    }

    @Test
    public void tintingMultipliesTheColorIntoDrawables() {
        ColorDrawable icon = new ColorDrawable(Color.WHITE);
        colorSetter.setIconLabelColor(Color.RED);
        colorSetter.tintWithIconLabelColor(icon);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY),
            icon.getColorFilter());
        colorSetter.setBackgroundColor(Color.BLACK);
        // tintForBackground uses the background-dependent color, so after a black background the
        // red filter is replaced by a white one.
        colorSetter.tintForBackground(icon);
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY),
            icon.getColorFilter());
        // Null drawables must pass through both tint methods without throwing.
        colorSetter.tintWithIconLabelColor(null);
        colorSetter.tintForBackground(null);
    }

    @Test
    public void selectorHighlightsPressedAndFocusedStates() {
        View view = new View(app);
        colorSetter.setBackgroundColor(0xFFFF0000);
        colorSetter.setSelectorBackground(view);
        StateListDrawable states = (StateListDrawable) view.getBackground();
        int highlight = app.getColor(R.color.button_highlight);
        states.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(highlight, ((ColorDrawable) states.getCurrent()).getColor());
        states.setState(new int[]{android.R.attr.state_focused});
        assertEquals(highlight, ((ColorDrawable) states.getCurrent()).getColor());
        states.setState(new int[0]);
        // The unpressed, unfocused state shows the background color with its alpha byte cleared,
        // so 0xFFFF0000 becomes 0x00FF0000.
        assertEquals(0x00FF0000, ((ColorDrawable) states.getCurrent()).getColor());
    }

    @Test
    public void listenerIsNotifiedOnceWhenSet() {
        colorSetter.notifyListener();
        int[] calls = {0};
        colorSetter.setListener(() -> calls[0]++);
        colorSetter.notifyListener();
        // Notifying before any listener is set must not throw, and a count of 1 after a single
        // notify shows setListener does not call the listener itself.
        assertEquals(1, calls[0]);
    }
}
