/*
 * Lays a chapter out into a single page through the helper below. The helper splits the source
 * into layout elements, runs stage one on each element that accepts layout info and stage two on
 * the page, and the tests then check which slice of the chapter the page covers. One test checks
 * character offsets and text around a picture. The other checks that a chapter too long for a
 * small page stops part way, and that a page started at that end offset continues the text.
 */
package com.neusoft.render.block.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.Character;
import com.neusoft.render.element.LayoutElement;
import com.neusoft.render.element.SourceSegment;
import com.neusoft.render.element.TextSplitter;
import com.neusoft.render.element.TextSplitterTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageEntryImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Lays the chapter's elements out into a page of width x height that starts at start. */
    private static PageEntryImpl page(String chapter, float width, float height, int start) {
        LayoutContext context = new LayoutContext();
        context.setParameter(Parameter.LAYOUT_WIDTH, width);
        context.setParameter(Parameter.LAYOUT_HEIGHT, height);
        // Text size 10 fixes the glyph size, so the page sizes in the tests limit how much text
        // fits.
        context.getPaint().setTextSize(10);
        // The page's own layout info has no parent, while each element gets info whose parent is
        // the page.
        PageEntryImpl page = new PageEntryImpl(new LayoutInfoImpl(null), context);
        page.setOffset(start);
        page.setLayoutOrder(true);
        for (Object o : TextSplitter.split(new SourceSegment(chapter, true, true), true)) {
            LayoutElement element = (LayoutElement) o;
            LayoutInfo info = new LayoutInfoImpl(page);
            // Elements that refuse layout info are skipped and never get stage one.
            if (element.setLayoutInformation(page, info, context)) {
                element.layoutStage1(page, info, LayoutStage.STAGE1, context);
            }
        }
        page.layoutStage2(page, page.getLayoutInfo(), context);
        return page;
    }

    @Test
    public void aPageCoversItsTextAndPictureAndNumbersItsCharactersFromZero() throws Exception {
        // The picture path comes from a helper given the temporary folder, which JUnit deletes
        // after the test.
        String chapter = "ab<img src=\"" + TextSplitterTest.png(tmp) + "\"/>cd";
        PageEntryImpl page = page(chapter, 100f, 100f, 0);
        assertEquals(0, page.getOffset());
        // Content length counts the whole source string, tag included, while the character list
        // holds only a, b, c and d.
        assertEquals(chapter.length(), page.getContentLength());
        assertEquals(chapter, page.getPageText());

        List chars = page.getSequenceCharacters();
        // Offset 2 is missing between b and c, where the picture sits, so c and d get 3 and 4.
        int[] offsets = {0, 1, 3, 4};
        assertEquals(4, chars.size());
        for (int i = 0; i < 4; i++) {
            Character c = (Character) chars.get(i);
            assertEquals("abcd".substring(i, i + 1), c.getText());
            assertEquals(offsets[i], c.getOffset());
        }
    }

    @Test
    public void aLongChapterGoesOnOnTheNextPage() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            sb.append("第").append(i).append("句话。\n");
        }
        String chapter = sb.toString();
        PageEntryImpl first = page(chapter, 50f, 30f, 0);
        int end = first.getContentLength();
        assertEquals(0, first.getOffset());
        // An end strictly inside the chapter shows the 50 by 30 page filled before the text ran
        // out.
        assertTrue(end > 0 && end < chapter.length());
        assertEquals(chapter.substring(0, end), first.getPageText());

        // Starting the second page at the first page's end must give the text that follows, with
        // no gap or overlap.
        PageEntryImpl second = page(chapter, 50f, 30f, end);
        assertEquals(end, second.getOffset());
        assertEquals(chapter.substring(end, end + second.getContentLength()), second.getPageText());
    }
}
