/*
 * Checks ColorParser. Server colours parse to full-alpha ARGB ints with or without '#' and in
 * either letter case, and bad strings throw IllegalArgumentException. shade moves each colour
 * channel towards black or white and keeps alpha.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorParserTest {
    @Test
    public void serverColoursParseWithOrWithoutHashAndBadOnesAreRejected() {
        assertEquals(0xFF00897B, ColorParser.parse("#00897B"));
        assertEquals(0xFF00897B, ColorParser.parseColor("00897b"));
        for (String bad : new String[]{"", "teal-ish"}) {
            try {
                ColorParser.parse(bad);
                // Reached only if parse accepted the string; AssertionError is not an
                // IllegalArgumentException, so it escapes the catch and fails the test.
                throw new AssertionError(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void shadesMoveTowardsBlackOrWhiteAndKeepAlpha() {
        // -0.5 halves each colour channel, 0x80 to 0x40, and alpha 0x80 is kept. +0.5 below takes
        // 0x80 up to 0xC0, and 0 leaves the colour as it is.
        assertEquals(0x80404040, ColorParser.shade(0x80808080, -0.5f));
        assertEquals(0xFFC0C0C0, ColorParser.shade(0xFF808080, 0.5f));
        assertEquals(0xFF123456, ColorParser.shade(0xFF123456, 0f));
    }
}
