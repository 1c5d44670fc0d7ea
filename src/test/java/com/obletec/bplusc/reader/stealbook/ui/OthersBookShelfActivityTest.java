/*
 * Runs another reader's shelf screen against the stub server, covering loading, follow, the
 * recent-read link, hidden and empty shelves, each steal outcome, a steal after sessions expire,
 * the cover update, the menu and the pull refresh. setUp gives the owner three books, and the
 * second one is not stealable. Helpers open the screen with the extras the radar sends. They click
 * a row or the steal button, then wait until no loading dialog shows before the test reads toasts
 * and stub counters.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.bookshelf.BookLogoHelper;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.reader.stealbook.model.StealResult;
import com.obletec.bplusc.stubserver.BookmarkRequests;
import com.obletec.bplusc.stubserver.StealBookRequests;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.web.CommonWebPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Jobs 4 and 5: another reader's shelf (its list or toasts, follow, recent-read link, refreshes,
 * menu) and stealing a book from it onto the own shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class OthersBookShelfActivityTest
{
    private StealWorld world;
    private StealBookRequests.Reader owner;
    private StealBookRequests.Book first;
    private StealBookRequests.Book third;

    @Before
    public void setUp() throws Exception
    {
        world = new StealWorld();
        owner = world.reader("owner01", "13900000009", "Owner", 39.9);
        first = world.book(owner, "c1", "Book One");
        // Only the first book has a cover URL. The cover test later writes c1.png into the image
        // directory itself and announces it by broadcast.
        first.coverUrl = "http://127.0.0.1:9/covers/c1.png";
        world.book(owner, "c2", "Book Two").stealable = false;
        third = world.book(owner, "c3", "Book Three");
        owner.recentRead = "Book One";
        owner.recentReadUrl = "http://127.0.0.1:9/book/c1";
        world.signIn();
    }

    @After
    public void tearDown()
    {
        world.server.stop();
    }

    private OthersBookShelfActivity open(String msisdn) throws Exception
    {
        Intent intent = new Intent(world.context, OthersBookShelfActivity.class);
        intent.putExtra("othersName", "Owner");
        intent.putExtra("distance", "500米");
        intent.putExtra("msisdn", msisdn);
        OthersBookShelfActivity shelf = Robolectric.buildActivity(OthersBookShelfActivity.class, intent).setup().get();
        // shelfData is null until the shelf answer arrives; it is also set for hidden and empty
        // shelves. Waiting on it lets each test read whatever list or toast that answer produced.
        StealWorld.until(() -> shelf.shelfData != null);
        return shelf;
    }

    private static ListView list(OthersBookShelfActivity shelf)
    {
        return (ListView) shelf.findViewById(R.id.stealbook_other_book_shelf_listview);
    }

    /** Clicks the book's row and waits for the steal dialog or the answer's toast. */
    private void openBook(OthersBookShelfActivity shelf, int position) throws Exception
    {
        // Cleared first, so any bookDetail present afterwards comes from this click.
        shelf.bookDetail = null;
        list(shelf).getAdapter().getView(position, null, list(shelf)).performClick();
        StealWorld.until(() -> idle(shelf));
    }

    private static boolean idle(OthersBookShelfActivity shelf)
    {
        return shelf.loadingDialog == null || !shelf.loadingDialog.isShowing();
    }

    private void steal(OthersBookShelfActivity shelf) throws Exception
    {
        shelf.stealDialog.findViewById(R.id.stealbook_steal_button).performClick();
        StealWorld.until(() -> idle(shelf));
    }

    @Test
    public void shelfListsTheBooksRecordsTheVisitAndFollowsItsOwner() throws Exception
    {
        OthersBookShelfActivity shelf = open("13900000009");
        // Opening is expected to count one visit for the owner and put the signed-in reader first
        // among its visitors.
        assertEquals(3, list(shelf).getAdapter().getCount());
        assertEquals("Owner", ((TextView) shelf.findViewById(R.id.stealbook_others_bookshelf_name)).getText());
        assertEquals("最近在读：Book One",
            ((TextView) shelf.findViewById(R.id.stealbook_others_bookshelf_recent_read)).getText().toString());
        assertEquals(1, owner.user.visitCount);
        assertEquals(world.me, owner.visitors.get(0));

        View follow = shelf.findViewById(R.id.stealbook_others_bookshelf_attention_btn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // Follow toggles: attentionState becomes 1 and the owner joins the signed-in reader's
        // follows. A second click sets it to 0, removes the owner and shows the cancel toast.
        follow.performClick();
        StealWorld.until(() -> "1".equals(shelf.shelfData.attentionState));
        assertTrue(world.area.reader(world.me).follows.contains(owner.user));
        follow.performClick();
        StealWorld.until(() -> "0".equals(shelf.shelfData.attentionState));
        assertEquals(shelf.getString(R.string.stealbook_cancel_attention_success), ShadowToast.getTextOfLatestToast());
        assertFalse(world.area.reader(world.me).follows.contains(owner.user));

        // The recent-read line opens the web page, with the owner's recentReadUrl as its URL
        // extra.
        shelf.findViewById(R.id.stealbook_others_bookshelf_recent_read).performClick();
        Intent page = shadowOf(shelf).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/book/c1", page.getStringExtra("URL"));
    }

    @Test
    public void hiddenAndEmptyShelvesGiveTheirToasts() throws Exception
    {
        // A hidden shelf gives its toast and leaves no adapter at all, while a shelf with no books
        // gives the no-book toast.
        owner.shelfVisible = false;
        OthersBookShelfActivity shelf = open("13900000009");
        assertEquals(shelf.getString(R.string.stealbook_toast_bookshelf_invisible), ShadowToast.getTextOfLatestToast());
        assertNull(list(shelf).getAdapter());

        world.reader("empty01", "13900000010", "Empty", 39.9);
        open("13900000010");
        assertEquals(shelf.getString(R.string.stealbook_no_book), ShadowToast.getTextOfLatestToast());

        // a public shelf whose answer carries no book list shows an empty list
        world.server.on("getOthersBookShelf", true, c -> c.json("{\"userId\":\"owner01\",\"shelfVisible\":\"1\"}"));
        assertEquals(0, list(open("13900000009")).getAdapter().getCount());
    }

    @Test
    public void stealingAddsTheBookToTheOwnShelf() throws Exception
    {
        OthersBookShelfActivity shelf = open("13900000009");
        openBook(shelf, 0);
        assertTrue(shelf.stealDialog.isShowing());
        assertEquals("Book One", ((TextView) shelf.stealDialog.findViewById(R.id.stealbook_booktitle)).getText());
        // A good steal shows the success toast, closes the dialog, adds c1 to the local read
        // records and counts one steal on the book. The bookmark reaches the server later, so it
        // is polled.
        steal(shelf);
        assertTrue(ShadowToast.showedToast(shelf.getString(R.string.stealbook_toast_steal_success)));
        assertFalse(shelf.stealDialog.isShowing());
        assertTrue(ReadRecordStore.getInstance().contains("c1"));
        assertEquals(1, first.stolenTimes);
        assertEquals(2, world.area.reader(world.me).stealTimes);
        StealWorld.until(() -> world.server.area(BookmarkRequests.class).bookmarks.size() == 1);
        assertEquals("c1", world.server.area(BookmarkRequests.class).bookmarks.get(0).contentId);

        openBook(shelf, 0);
        // Toasts are reset so the checks below concern only the second steal of the same book. Its
        // stolen count stays 1, and both the already-on-shelf toast and the success toast appear.
        ShadowToast.reset();
        steal(shelf);
        assertEquals(1, first.stolenTimes);
        StealWorld.until(() -> ShadowToast.showedToast(shelf.getString(R.string.abstract_addshelfbookmark_has_exist)));
        assertTrue(ShadowToast.showedToast(shelf.getString(R.string.stealbook_toast_steal_success)));
    }

    @Test
    public void eachStealAnswerGivesItsToast() throws Exception
    {
        OthersBookShelfActivity shelf = open("13900000009");
        // Position 1 is the unstealable c2, so its toast comes straight from the click. c3 turns
        // unstealable only after its dialog opened, so the steal itself fails and c3 is not
        // recorded.
        openBook(shelf, 1);
        assertEquals(shelf.getString(R.string.stealbook_toast_cannot_steal), ShadowToast.getTextOfLatestToast());

        openBook(shelf, 2);
        third.stealable = false;
        steal(shelf);
        assertEquals(shelf.getString(R.string.stealbook_toast_steal_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ReadRecordStore.getInstance().contains("c3"));

        // With zero steal times left, the steal gives its own toast and the book's count stays 0.
        world.area.reader(world.me).stealTimes = 0;
        openBook(shelf, 0);
        steal(shelf);
        assertEquals(shelf.getString(R.string.stealbook_toast_steal_times_none), ShadowToast.getTextOfLatestToast());
        assertEquals(0, first.stolenTimes);

        StealResult other = new StealResult();
        other.resultCode = "12345";
        other.message = "-1";
        // A result code the screen has no case for is passed in directly. A message of -1 gives
        // the generic warning with the code in brackets, and any other message is shown as it is.
        shelf.onTaskResult(2, 0, other);
        assertEquals(shelf.getString(R.string.prompt_tip_or_warnning_excpt) + "(12345)",
            ShadowToast.getTextOfLatestToast());
        other.message = "from the server";
        shelf.onTaskResult(2, 0, other);
        assertEquals("from the server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSignInSignsInAgainAndSteals() throws Exception
    {
        OthersBookShelfActivity shelf = open("13900000009");
        openBook(shelf, 0);
        // Sessions expire while the dialog is open. The steal is expected to sign in again and
        // still go through, so both effects are polled.
        world.server.state.expireSessions();
        steal(shelf);
        StealWorld.until(() -> first.stolenTimes == 1);
        StealWorld.until(() -> ReadRecordStore.getInstance().contains("c1"));
    }

    @Test
    public void coverArrivesMenuAndPullRefreshReload() throws Exception
    {
        OthersBookShelfActivity shelf = open("13900000009");
        openBook(shelf, 0);
        ImageView cover = (ImageView) shelf.stealDialog.findViewById(R.id.stealbook_bigLogo);
        Drawable placeholder = cover.getDrawable();
        File file = new File(StorageUtils.getImageDir() + "c1.png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Writing a 4 by 6 PNG as c1.png and sending the update broadcast is enough to replace the
        // placeholder drawable.
        Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shelf.sendBroadcast(new Intent(BookLogoHelper.ACTION_UPDATE_IMAGE));
        StealWorld.until(() -> cover.getDrawable() != placeholder);
        shelf.stealDialog.dismiss();

        shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertNotNull(shelf.menuPopup.getParent());
        // Tag 46 turns night mode on. Tag 0 reloads the shelf, counting a second visit, and a pull
        // down from y 50 to 600 counts a third.
        shelf.menuPopup.findViewWithTag("46").performClick();
        assertTrue(AppConfig.isNightMode());
        shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shelf.menuPopup.findViewWithTag("0").performClick();
        StealWorld.until(() -> owner.user.visitCount == 2 && idle(shelf));

        View pull = (View) list(shelf).getParent();
        StealWorld.drag(pull, 50, 600);
        StealWorld.until(() -> owner.user.visitCount == 3);

        shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shelf.isFinishing());
    }
}
