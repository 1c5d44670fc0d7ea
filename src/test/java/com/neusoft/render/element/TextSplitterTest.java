/*
 * Checks how TextSplitter.split cuts a SourceSegment into layout elements: text with no picture
 * stays one TextElement, and an IMG tag becomes an ImageElement that takes one content position
 * between the text around it. Each element is checked for its class, its source text, its offset
 * into the source and its content length, and image sizes missing from the tag are read from the
 * picture file.
 */
package com.neusoft.render.element;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TextSplitterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a 7x3 PNG and returns its path. */
    public static String png(TemporaryFolder tmp) throws Exception {
        // The name is fixed, so each test can call this once per TemporaryFolder, because newFile
        // fails when the name already exists.
        File file = tmp.newFile("p.png");
        ImageIO.write(new BufferedImage(7, 3, BufferedImage.TYPE_INT_ARGB), "png", file);
        return file.getPath();
    }

    /**
     * Offset counts characters of the source text, while content length counts display positions,
     * so the two differ for an image.
     */
    private static void assertPart(Object part, Class<?> type, String text, int offset, int length) {
        LayoutElement e = (LayoutElement) part;
        assertEquals(type, e.getClass());
        assertEquals(text, e.getText());
        assertEquals(offset, e.getOffset());
        assertEquals(length, e.getContentLength());
    }

    @Test
    public void textWithoutPicturesIsOneElementOverTheWholeText() {
        String text = "第一章\n\u3000\u3000正文。";
        List parts = TextSplitter.split(new SourceSegment(text, true, true), false);
        assertEquals(1, parts.size());
        assertPart(parts.get(0), TextElement.class, text, 0, text.length());
    }

    @Test
    public void aPictureTakesOnePlaceAndMissingSizesComeFromItsFile() throws Exception {
        String img = "<IMG src=\"" + png(tmp) + "\" width=\"5\" />";
        List parts = TextSplitter.split(new SourceSegment("ab" + img + "cd", true, true), true);
        assertEquals(3, parts.size());
        assertPart(parts.get(0), TextElement.class, "ab", 0, 2);
        assertPart(parts.get(1), ImageElement.class, img, 2, 1);
        // The trailing text starts after the whole tag in the source, at 2 plus the tag's length,
        // even though the image counts as length 1.
        assertPart(parts.get(2), TextElement.class, "cd", 2 + img.length(), 2);
        ImageElement image = (ImageElement) parts.get(1);
        assertEquals("5", image.attr("width"));
        // Height is absent from the tag, so it comes from the 7x3 file and is 3, while width keeps
        // the tag's 5.
        assertEquals("3", image.attr("height"));

        // With the width attribute removed and only a space and a newline around it, the tag makes
        // a single ImageElement over the whole source, and its width falls back to the file's 7.
        String alone = " " + img.replace(" width=\"5\"", "") + "\n";
        parts = TextSplitter.split(new SourceSegment(alone, true, true), true);
        assertEquals(1, parts.size());
        assertPart(parts.get(0), ImageElement.class, alone, 0, 1);
        assertEquals("7", ((ImageElement) parts.get(0)).attr("width"));
    }
}
