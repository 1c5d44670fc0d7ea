/*
 * Checks that a FontColor set on a FontPaint comes back unchanged as the paint's colour value.
 */
package com.neusoft.paint;

import static org.junit.Assert.assertEquals;

import com.neusoft.html.elements.support.font.FontColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontPaintTest {
    @Test
    public void theFontColorBecomesThePaintColor() {
        FontPaint paint = new FontPaint();
        paint.setFontColor(new FontColor(0xFF336699));
        assertEquals(0xFF336699, paint.getColor());
    }
}
