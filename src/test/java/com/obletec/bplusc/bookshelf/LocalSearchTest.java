/*
 * Exercises the bookshelf's local search popup end to end under Robolectric, starting from
 * download records seeded straight into the book database. Each search result is checked through
 * the popup's own fields: the input box, the result grid, the not-found layout and the record
 * count. Typing, clearing and a simulated voice result all drive the same filter. A comic result
 * is then followed into its chapter list and on to the comic reader by reading the intents the
 * activities start. The test finishes with the back arrow and the bookstore button, so it depends
 * on the popup reopening from the title bar each time.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.reader.comic.ComicReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/** The shelf's local search: typing, not found, voice, clear, back, the bookstore; a comic's downloaded chapters. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest extends MainScreenFixture {
    /**
     * Seeds one finished download through the shared database singleton; chapterName is built from
     * the chapter id and left null when there is none, and the state is stored as the enum's
     * ordinal.
     */
    private static void book(String id, String name, String type, String chapter) {
        DownloadData d = new DownloadData();
        d.contentId = id;
        d.contentName = name;
        d.contentType = type;
        d.chapterId = chapter;
        d.chapterName = chapter == null ? null : "第" + chapter + "话";
        d.downloadState = DownloadState.DOWNLOAD_FINISH.ordinal();
        BookDatabase.getInstance().insert(d);
    }

    /**
     * Opens the popup from the title bar and fetches it as the application's most recent popup
     * window, failing at once if it did not appear.
     */
    private LocalSearchPopup openSearch() {
        main.findViewById(R.id.title_bar_search).performClick();
        LocalSearchPopup popup = (LocalSearchPopup) shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void typingFiltersTheShelfByNameAndTheResultsOpenTheirBooks() {
        // Two plain books plus one comic stored as two chapter rows under the same content id.
        book("b1", "Fortress Besieged", "1", null);
        book("b2", "Ordinary World", "1", null);
        book("c1", "Comic Days", "2", "1");
        book("c1", "Comic Days", "2", "2");
        startOnShelf();

        LocalSearchPopup popup = openSearch();
        // "OR" matches "Fortress" and "Ordinary World" but not "Comic Days", so the expected count
        // of 2 shows matching ignores case; the grid still holds three cells, the third being a
        // hidden filler.
        popup.searchInput.setText("OR");
        assertEquals(View.VISIBLE, popup.resultGrid.getVisibility());
        assertEquals(2, popup.totalRecordCount);
        assertEquals(3, popup.resultGrid.getAdapter().getCount());
        assertFalse(((BookshelfItem) popup.resultGrid.getAdapter().getItem(2)).book.visible);

        popup.searchInput.setText("xyz");
        assertEquals(View.VISIBLE, popup.notSearchLayout.getVisibility());
        assertEquals("书架上没有找到\"xyz\"，去书城看看", popup.notSearchText.getText().toString());

        // Clearing empties the box, hides the results area and brings back the voice button.
        popup.cleanButton.performClick();
        assertEquals("", popup.searchInput.getText().toString());
        assertEquals(View.GONE, popup.localSearchLayout.getVisibility());
        assertEquals(View.VISIBLE, popup.voiceButton.getVisibility());

        // voice input fills the box and searches
        popup.voiceButton.performClick();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("comic")));
        // The first recognised phrase becomes the query; the comic's two chapter rows count as one
        // record.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        assertEquals("comic", popup.searchInput.getText().toString());
        assertEquals(1, popup.totalRecordCount);

        // a comic downloaded by chapters lists them, and a chapter opens the comic reader
        popup.resultGrid.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        Intent chapters = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalSearchResultFascicleActivity.class.getName(), chapters.getComponent().getClassName());
        LocalSearchResultFascicleActivity list = Robolectric.buildActivity(LocalSearchResultFascicleActivity.class,
                chapters).setup().get();
        assertEquals("Comic Days", ((TextView) list.findViewById(R.id.title_bar_text)).getText().toString());
        ListView fascicles = (ListView) list.findViewById(R.id.fascicle_list);
        assertEquals(2, fascicles.getAdapter().getCount());
        // Chapters are listed in insertion order, so position 1 is chapter "2", which the reader
        // intent carries with the content id.
        fascicles.performItemClick(null, 1, 1);
        Intent reader = shadowOf(list).getNextStartedActivity();
        assertEquals(ComicReader.class.getName(), reader.getComponent().getClassName());
        assertEquals("c1", reader.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("2", reader.getStringExtra("CHAPTER_ID_TAG"));

        // back closes; the bookstore button goes to the bookstore tab
        openSearch().getContentView().findViewById(R.id.back_arrowhead).performClick();
        assertFalse(main.bookshelf.isSearchShowing());
        popup = openSearch();
        popup.searchInput.setText("world");
        popup.gotoBookstoreButton.performClick();
        assertFalse(popup.isShowing());
        // Tab index 2 is the bookstore tab.
        assertEquals(2, main.getCurrentTab());
    }
}
