/*
 * Drives BookReader on a chapter file given by the "PATH" extra. The first test checks that the
 * text is split into pages with no characters lost, that taps on the right and left page through
 * them, and that pausing stores a read record at the start of the current page. The second test
 * uses native graphics to draw the first page to a bitmap. It checks that the page's last line
 * fits inside the view and is actually drawn.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.bookshelf.ReadRecordManager;
import com.obletec.bplusc.util.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {
    @After
    public void tearDown() {
        // activityList is static and collects the activities built here, so it is emptied after
        // each test.
        CMActivity.activityList.clear();
    }

    /**
     * Sends a down event and then an up event at the same point, with y fixed at 10. Only x
     * decides which half of the page is tapped.
     */
    public static void tap(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void aChapterIsLaidOutIntoPagesThatTurnAndTheProgressIsRecorded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StorageUtils.init(context);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("第").append(i).append("句话写在这里。\n");
        }
        File file = new File(context.getFilesDir(), "chapter.txt");
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        ActivityController<BookReader> controller = Robolectric.buildActivity(BookReader.class, new Intent()
                .putExtra("PATH", file.getPath()).putExtra("CONTENT_ID_TAG", "b1").putExtra("BOOKNAME_TAG", "书"))
                .setup();
        BookReader reader = controller.get();
        int total = reader.pages.size();
        assertTrue(total > 1);
        // Joining all pages rebuilds the whole chapter, so the split neither drops nor repeats
        // characters.
        assertEquals(text.toString(), String.join("", reader.pages));
        TextView title = (TextView) reader.findViewById(R.id.title_bar_text);
        assertEquals("书 1/" + total, title.getText().toString());

        View page = ((ViewGroup) reader.findViewById(R.id.activity_content)).getChildAt(0);
        // Gives the page an explicit 300 by 400 size, so taps at x = 250 and x = 20 fall on
        // opposite sides.
        page.layout(0, 0, 300, 400);
        tap(page, 250);
        assertEquals("书 2/" + total, title.getText().toString());
        assertEquals(reader.pages.get(1), ((TextView) page).getText().toString());
        // From the second page, the first left tap returns to page 0, and the second left tap
        // leaves current at 0.
        tap(page, 20);
        tap(page, 20);
        assertEquals(0, reader.current);

        tap(page, 250);
        controller.pause();
        DownloadData record = ReadRecordManager.getInstance(context).getRecords(false).get(0);
        assertEquals("b1", record.contentId);
        // After one more right tap, the reader is on the second page, so the stored position is
        // the length of page 0, which is where page 1 begins.
        assertEquals(reader.pages.get(0).length(), record.lastReadPosition);
        reader.finish();
        // Finishing sets result code 1.
        assertEquals(1, shadowOf(reader).getResultCode());
    }

    /** count paragraphs of chapter, each two or three lines long on a page */
    public static String paragraphs(String chapter, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // Lines are numbered from 1, and each one is prefixed with the chapter string.
            text.append(chapter).append("第").append(i).append("段，这一段写得长一些，在页面上要占两三行。\n");
        }
        return text.toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageDrawnToAPictureShowsTheLastLineItsLayoutHolds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "chapter.txt");
        Files.write(file.toPath(), paragraphs("", 40).getBytes("UTF-8"));
        BookReader reader = Robolectric.buildActivity(BookReader.class, new Intent().putExtra("PATH", file.getPath()))
                .setup().get();
        TextView page = (TextView) ((ViewGroup) reader.findViewById(R.id.activity_content)).getChildAt(0);
        assertEquals(reader.pages.get(0), page.getText().toString());
        Bitmap picture = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(picture));
        Layout layout = page.getLayout();
        // The line holding the last character is the last line that this page's layout displays.
        int last = layout.getLineForOffset(page.length() - 1);
        int bottom = page.getTotalPaddingTop() + layout.getLineBottom(last);
        // Its bottom edge, measured from the top padding, must lie within the height minus the
        // bottom padding, so the page holds no line that is cut off.
        assertTrue(bottom <= page.getHeight() - page.getPaddingBottom());
        boolean ink = false;
        for (int y = page.getTotalPaddingTop() + layout.getLineTop(last); y < bottom; y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // Any pixel with non-zero alpha in that line's rows counts as drawn text. Native
                // graphics mode makes the bitmap hold real pixels.
                ink |= Color.alpha(picture.getPixel(x, y)) > 0;
            }
        }
        assertTrue(ink);
    }
}
