/*
 * These Robolectric tests drive the main screen's shelf against the stub server. Each test seeds
 * BookDatabase rows, ReadRecordStore records and server bookmarks, then starts on the shelf and
 * works its ListView through the adapter, building each row view anew for a click or long click.
 * Dialogs are read back through the Robolectric shadows' latest dialog. Deletes and folder moves
 * finish later, so the tests wait on TestWait.until for the shelf, the files or the server to
 * change.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.bookshelf.folder.FolderPickerDialog;
import com.obletec.bplusc.bookshelf.folder.NewFolderDialog;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.LocalBookmarkDb;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.ShelfItem;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.reader.book.CommentDialog;
import com.obletec.bplusc.stubserver.BookmarkRequests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A shelf book's long press: its details, sharing, folders and deleting; deleting several; leaving folders. */
@RunWith(RobolectricTestRunner.class)
public class ShelfBookActionsTest extends MainScreenFixture {
    /**
     * The stub server's bookmark area: bookmark() seeds it, and the delete tests wait for it to
     * empty, which shows that deleting on the shelf reaches the server.
     */
    private BookmarkRequests bookmarks;

    /**
     * JUnit runs the fixture's setUp first, so the server already exists here; signIn adds
     * reader01, the owner that bookmark() writes into each seeded entry.
     */
    @Before
    public void signInWithBookmarks() {
        bookmarks = server.area(BookmarkRequests.class);
        signIn();
    }

    /**
     * Inserts a finished download at once and returns it, so a caller can read a derived name, as
     * with the imported file. Id "b1" is shown as "书b1", which is the name the tests look rows up
     * by. Two rows sharing id c1 with chapters "1" and "2" make a single shelf row.
     */
    private static DownloadData book(String id, String type, String chapter, String path) {
        DownloadData d = new DownloadData();
        d.contentId = id;
        d.contentName = "书" + id;
        d.authorName = "作者" + id;
        d.contentType = type;
        d.chapterId = chapter;
        d.downloadState = DownloadState.DOWNLOAD_FINISH.ordinal();
        d.filePath = path;
        BookDatabase.getInstance().insert(d);
        return d;
    }

    /**
     * createNewFile returns false if the name already exists, so the assertion fails the test
     * rather than letting it reuse a file left from earlier.
     */
    private File file(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        assertTrue(f.createNewFile());
        return f;
    }

    /**
     * The id has to be the one that updateBookmarkId stored locally for the same content, because
     * that link is the only thing joining the local book to its server bookmark.
     */
    private void bookmark(String id, String contentId) {
        BookmarkRequests.Bookmark b = new BookmarkRequests.Bookmark();
        b.id = id;
        b.user = "reader01";
        b.contentId = contentId;
        b.chapterId = "1";
        bookmarks.bookmarks.add(b);
    }

    /**
     * Looked up anew on each call; the ListView is taken to be the second child of the shelf's
     * content view.
     */
    private ListView list() {
        return (ListView) ((android.view.ViewGroup) main.bookshelf.getShelfView().contentView).getChildAt(1);
    }

    /**
     * Copies the adapter's items in adapter order, so a position found through names().indexOf is
     * one the adapter can be given directly.
     */
    private List<BookshelfItem> shelf() {
        List<BookshelfItem> items = new ArrayList<BookshelfItem>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            items.add((BookshelfItem) list().getAdapter().getItem(i));
        }
        return items;
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (BookshelfItem item : shelf()) {
            names.add(item.book.contentName);
        }
        return names;
    }

    /**
     * Asks the adapter for a new view at the row's position and long-clicks it, asserting that the
     * click was handled; the dialog it opened is then the latest one.
     */
    private Dialog longPress(String name) {
        assertTrue(list().getAdapter().getView(names().indexOf(name), null, list()).performLongClick());
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Joins the text of every folder tab, so a single folder 小说 holding one book reads "小说（1）".
     */
    private String folderBar() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < main.bookshelf.getShelfView().folderBar.getChildCount(); i++) {
            s.append(((TextView) main.bookshelf.getShelfView().folderBar.getChildAt(i)).getText());
        }
        return s.toString();
    }

    /** Long press, delete row, tick the file box when asked, confirm, and wait for the shelf. */
    private void delete(String name, boolean alsoFile) throws Exception {
        longPress(name).findViewById(R.id.delete_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        View fileRow = confirm.findViewById(R.id.DialogLinearLayout_checkbox);
        // The file checkbox row is only there when asked for: for the imported book it must show,
        // and for every other kind it must stay hidden.
        assertEquals(alsoFile, fileRow.getVisibility() == View.VISIBLE);
        if (alsoFile) {
            fileRow.performClick();
        }
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting finishes later, so this waits until the row has left the shelf instead of
        // checking right away.
        TestWait.until(() -> !names().contains(name));
    }

    @Test
    public void longPressShowsTheBookAndSharesItAndPutsItIntoFolders() {
        book("b1", "1", null, null);
        book("b2", "1", null, null);
        ShelfItem record = new ShelfItem();
        record.contentId = "r1";
        record.bookName = "书r1";
        record.contentType = "1";
        ReadRecordStore.getInstance().add(record);
        startOnShelf();
        // No book is in a folder yet, so the folder bar stays hidden.
        assertEquals(View.GONE, main.bookshelf.getShelfView().folderBar.getVisibility());

        Dialog detail = longPress("书b1");
        assertTrue(detail instanceof LocalBookDetailDialog);
        assertEquals("书b1", text(detail, R.id.bookname));
        assertEquals("作者b1", text(detail, R.id.author));
        // The book has never been opened, so its progress reads 0.0%.
        assertEquals("0.0%", text(detail, R.id.progress_text));
        detail.findViewById(R.id.share_layout).performClick();
        // Share closes the detail dialog before opening the CommentDialog.
        assertFalse(detail.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommentDialog);

        // the first folder is made new, the next book picks it
        longPress("书b1").findViewById(R.id.folder_layout).performClick();
        // While no folder exists, the folder row opens a dialog for naming a new folder instead of
        // a picker.
        NewFolderDialog newFolder = (NewFolderDialog) ShadowDialog.getLatestDialog();
        ((TextView) newFolder.findViewById(android.R.id.edit)).setText("小说");
        newFolder.findViewById(android.R.id.button1).performClick();
        // The tab shows the folder name with its book count, one for now; it becomes two after b2
        // joins.
        assertEquals("小说（1）", folderBar());
        longPress("书b2").findViewById(R.id.folder_layout).performClick();
        FolderPickerDialog picker = (FolderPickerDialog) ShadowDialog.getLatestDialog();
        ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        assertEquals("小说（2）", folderBar());
        assertEquals("小说", BookDatabase.getInstance().getDownloadData("b2").folderName);

        // a read record has no folder row
        assertEquals(View.GONE, longPress("书r1").findViewById(R.id.folder_layout).getVisibility());
    }

    /**
     * Seeds one of each kind: a read record with server bookmark bm1, a plain book with a file and
     * bookmark bm2, a comic with two chapter files, and an imported local file.
     */
    @Test
    public void deleteRemovesEachKindOfBookWithItsFilesAndServerBookmark() throws Exception {
        ShelfItem record = new ShelfItem();
        record.contentId = "r1";
        record.bookName = "书r1";
        record.contentType = "1";
        ReadRecordStore.getInstance().add(record);
        ReadRecordStore.getInstance().updateBookmarkId("r1", "bm1");
        bookmark("bm1", "r1");
        File b1 = file("b1.txt");
        book("b1", "1", null, b1.getPath());
        LocalBookmarkDb.getInstance().updateBookmarkId("b1", "bm2");
        bookmark("bm2", "b1");
        File ch1 = file("c1_1.jpg");
        File ch2 = file("c1_2.jpg");
        book("c1", "2", "1", ch1.getPath());
        book("c1", "2", "2", ch2.getPath());
        File local = file("l1.txt");
        DownloadData imported = book("local:" + local.getPath(), LocalFileActivity.CONTENT_TYPE, null, local.getPath());
        startOnShelf();
        // There are five entries but four rows, because the comic's two chapters show as one row.
        assertEquals(4, shelf().size());

        delete("书r1", false);
        assertFalse(ReadRecordStore.getInstance().contains("r1"));
        delete("书b1", false);
        assertFalse(b1.exists());
        delete("书c1", false);
        assertFalse(ch1.exists() || ch2.exists());
        // Only the imported file asks whether to delete the file as well, so it alone ticks the
        // box.
        delete(imported.contentName, true);
        assertFalse(local.exists());
        // Every download row is gone, both comic chapters among them.
        assertTrue(BookDatabase.getInstance().query(null, null, null).isEmpty());
        // Both bm1 and bm2 are removed on the server after the local delete has finished.
        TestWait.until(() -> bookmarks.bookmarks.isEmpty());
    }

    /** Manage shelf from the menu; a tap on a row ticks or unticks it. */
    private void manage() {
        main.findViewById(R.id.title_bar_menu).performClick();
        main.bookshelf.popupMenu.findViewWithTag("83").performClick();
    }

    /**
     * Returns the box from a freshly built view, so its checked state comes from what the adapter
     * holds and not from the view that was clicked.
     */
    private CheckBox tick(String name) {
        list().getAdapter().getView(names().indexOf(name), null, list()).performClick();
        return check(name);
    }

    private CheckBox check(String name) {
        return (CheckBox) list().getAdapter().getView(names().indexOf(name), null, list()).findViewById(R.id.shelf_item_check);
    }

    /**
     * Asserts the button is shown, so the test fails here if the manage bar is not up.
     */
    private void press(int button) {
        View view = main.bookshelf.getShelfView().contentView.findViewById(button);
        assertTrue(view.isShown());
        view.performClick();
    }

    @Test
    public void manageModeDeletesTheTickedBooksWithTheirFilesAndServerBookmarks() throws Exception {
        File b1 = file("b1.txt");
        book("b1", "1", null, b1.getPath());
        LocalBookmarkDb.getInstance().updateBookmarkId("b1", "bm1");
        bookmark("bm1", "b1");
        File local = file("l1.txt");
        DownloadData imported = book("local:" + local.getPath(), LocalFileActivity.CONTENT_TYPE, null, local.getPath());
        book("b3", "1", null, null);
        startOnShelf();
        manage();
        assertTrue(tick("书b1").isChecked());
        assertTrue(tick(imported.contentName).isChecked());
        tick("书b3");
        // A second tap unticks b3, so only b1 and the imported file are deleted.
        assertFalse(tick("书b3").isChecked());

        press(R.id.shelf_manage_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        View fileRow = confirm.findViewById(R.id.DialogLinearLayout_checkbox);
        // The file row shows because the imported book is among the ticked ones.
        assertEquals(View.VISIBLE, fileRow.getVisibility());
        fileRow.performClick();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestWait.until(() -> names().equals(java.util.Arrays.asList("书b3")));
        assertFalse(b1.exists() || local.exists());
        // Only b3's row is left in the database.
        assertEquals(1, BookDatabase.getInstance().query(null, null, null).size());
        TestWait.until(() -> bookmarks.bookmarks.isEmpty());
    }

    @Test
    public void manageModeTakesTheTickedBooksOutOfTheirFolder() throws Exception {
        for (String id : new String[] {"b1", "b2", "b3"}) {
            DownloadData d = book(id, "1", null, null);
            d.folderName = "小说";
            BookDatabase.getInstance().update(d);
        }
        startOnShelf();
        manage();
        tick("书b1");
        tick("书b2");
        press(R.id.shelf_manage_reset);
        // The progress indicator shows while the reset is running and is checked again once the
        // folder count has dropped.
        assertTrue(BookshelfActions.isProgressShowing());
        // Of three books in 小说, b1 and b2 are taken out, so one is left.
        TestWait.until(() -> "小说（1）".equals(folderBar()));
        assertFalse(BookshelfActions.isProgressShowing());
        // Leaving a folder sets folderName to an empty string, not null.
        assertEquals("", BookDatabase.getInstance().getDownloadData("b2").folderName);

        // leaving manage mode hides the boxes and drops the choice
        tick("书b3");
        // The back key leaves manage mode; re-entering it shows that b3's tick was dropped.
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, check("书b3").getVisibility());
        manage();
        assertFalse(check("书b3").isChecked());
    }
}
