/*
 * Robolectric tests drive the CommentIssue screen against a stub server that is started fresh for
 * each test. setUp starts the server, points the presenters at it, keeps its CommentRequests area
 * (where sent feedback and comments are recorded) and signs in reader01. Each test opens the
 * screen with different intent extras: none for feedback, CONTENTID with COMMENTID and COMMENTTYPE
 * for a comment, and ISPHYBOOK for a paper book. It then types and sends, or presses back, and
 * checks what the server kept, the toasts and the dialogs. tearDown stops the server and empties
 * the static activity list.
 */
package com.obletec.bplusc.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.CommentPresenter;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ResultNode;
import com.obletec.bplusc.stubserver.CommentRequests;
import com.obletec.bplusc.stubserver.StubServer;
import com.obletec.bplusc.util.ClientInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Feedback and comments from their screen, as sent to and kept by the server; leaving the screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentIssueTest {
    private Application app;
    private StubServer server;
    private CommentRequests kept;

    /**
     * The server must be running before the presenters are initialised against it and before
     * signIn adds the account to its state.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.startFor(app);
        AbsPresenter.init(app);
        kept = server.area(CommentRequests.class);
        signIn(server);
    }

    /**
     * CMActivity.activityList is static, so clearing it keeps one test's activities from being
     * seen by the next.
     */
    @After
    public void tearDown() {
        server.stop();
        CMActivity.activityList.clear();
    }

    /** Signs in quietly as reader01 (added to the server). */
    public static void signIn(StubServer server) throws Exception {
        server.state.addUser("reader01", "secret", "13800000001");
        TestWait.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out when
     * this returns.
     */
    private CommentIssue open(Intent intent) {
        return Robolectric.buildActivity(CommentIssue.class, intent).setup().get();
    }

    private static String title(CommentIssue page) {
        return ((TextView) page.findViewById(R.id.title_bar_text)).getText().toString();
    }

    private static EditText edit(CommentIssue page) {
        return (EditText) page.findViewById(R.id.commentissue_info);
    }

    /**
     * Appends one character at a time until the length is reached, so longText(500) is exactly 500
     * characters; a length of 0 or less gives an empty string.
     */
    private static String longText(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append('字');
        }
        return text.toString();
    }

    /**
     * Waiting for isFinishing is how the caller knows the send completed, because the screen
     * closes after a successful send.
     */
    private static void send(CommentIssue page, String text) throws Exception {
        edit(page).setText(text);
        page.findViewById(R.id.commentissue_issue).performClick();
        TestWait.until(page::isFinishing);
    }

    @Test
    public void feedbackGoesWithTheClientInfoAndSignsInAgainWhenTheSessionIsLost() throws Exception {
        CommentIssue page = open(new Intent());
        assertEquals("意见反馈", title(page));
        // 500 characters are typed but only 462 are kept, which shows the limit on the feedback
        // box.
        edit(page).setText(longText(500));
        assertEquals(462, edit(page).getText().length());
        // the keyboard takes the lower part: the edit area moves up over the description, then back
        View root = page.findViewById(R.id.commentissue);
        View editArea = page.findViewById(R.id.comment_edit_content_layout);
        // The full height is saved so the root can be laid out at its normal size again after the
        // shorter layout.
        int height = root.getHeight();
        root.layout(0, 0, root.getWidth(), height - 300);
        // The description must have a nonzero height; otherwise the padding check below would pass
        // with 0.
        assertTrue(page.findViewById(R.id.commentissue_desc).getHeight() > 0);
        assertEquals(-page.findViewById(R.id.commentissue_desc).getHeight(), editArea.getPaddingTop());
        root.layout(0, 0, root.getWidth(), height);
        assertEquals(0, editArea.getPaddingTop());

        // With the session expired, the first send fails: an ErrorDialog shows and nothing is
        // stored. Pressing its positive button signs in again, and the feedback then goes through.
        server.state.expireSessions();
        edit(page).setText("很好用");
        page.findViewById(R.id.commentissue_issue).performClick();
        TestWait.until(() -> ErrorDialog.isShowing(page));
        assertTrue(kept.feedbacks.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestWait.until(page::isFinishing);

        assertEquals(1, kept.feedbacks.size());
        // The stored text is the typed text with the client info in parentheses after it, as in
        // "很好用(" + info + ")".
        assertEquals("很好用(" + ClientInfo.getInfo() + ")", kept.feedbacks.get(0).content);
        assertEquals("reader01", kept.feedbacks.get(0).user);
        assertEquals("反馈已提交，谢谢您的意见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsOnABookAndOnAPaperBookAreKeptAndReadBack() throws Exception {
        // COMMENTID c7 comes back as the comment's srcCommentId, and COMMENTTYPE "2" comes back as
        // its commentType.
        CommentIssue page = open(new Intent().putExtra("CONTENTID", "b1").putExtra("COMMENTID", "c7")
                .putExtra("COMMENTTYPE", "2"));
        assertEquals("发表评论", title(page));
        edit(page).setText(longText(600));
        // 600 characters are typed and 512 kept, so the comment box allows more text than the
        // feedback box.
        assertEquals(512, edit(page).getText().length());
        send(page, "精彩");
        assertEquals("评论已发表", ShadowToast.getTextOfLatestToast());
        // This paper-book page has no COMMENTTYPE; the server stores its type as "phy".
        send(open(new Intent().putExtra("CONTENTID", "b1").putExtra("ISPHYBOOK", true)), "纸书印得好");

        // The handler copies the message with Message.obtain(msg) because the looper recycles the
        // original once handleMessage returns.
        final Message[] reply = new Message[1];
        Bundle request = new Bundle();
        request.putString("contentID", "b1");
        new CommentPresenter(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        }).sendRequest(request);
        TestWait.until(() -> reply[0] != null);
        // An arg1 of 0 is the success result this test expects from the comment list request.
        assertEquals(0, reply[0].arg1);
        List<ResultNode> comments = ((BookmarkResult) reply[0].obj)
                .getNodes("Response.GetCommentListRsp.CommentList.Comment");
        // The comments come back in the order they were sent: the book comment first, then the
        // paper-book one.
        assertEquals(2, comments.size());
        assertEquals("精彩", comments.get(0).getNodes("content").get(0).getValue());
        assertEquals("2", comments.get(0).getNodes("commentType").get(0).getValue());
        assertEquals("c7", comments.get(0).getNodes("srcCommentId").get(0).getValue());
        assertEquals("纸书印得好", comments.get(1).getNodes("content").get(0).getValue());
        assertEquals("phy", comments.get(1).getNodes("commentType").get(0).getValue());
    }

    @Test
    public void leavingWithTypedTextAsksFirstAndWithNoneLeavesAtOnce() {
        CommentIssue page = open(new Intent().putExtra("CONTENTID", "b1"));
        // With text typed, back does not leave the screen; it shows a ReaderDialog asking first.
        edit(page).setText("还没写完");
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ReaderDialog ask = (ReaderDialog) ShadowDialog.getLatestDialog();
        assertEquals("评论还没有发表，确定退出吗？",
                ((TextView) ask.findViewById(R.id.DialogText)).getText().toString());
        clickButton(ask, "取消");
        assertFalse(ask.isShowing());
        assertFalse(page.isFinishing());
        // The title-bar back handler asks the same question; pressing 确定 finishes the page.
        page.onBackClickListener();
        clickButton((ReaderDialog) ShadowDialog.getLatestDialog(), "确定");
        assertTrue(page.isFinishing());

        CommentIssue empty = open(new Intent());
        // Whitespace-only text counts as nothing typed. Key down alone does not leave the screen;
        // the page finishes on key up.
        edit(empty).setText("  ");
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(empty.isFinishing());
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(empty.isFinishing());
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case, and
     * only Buttons among them are clicked. If none match, nothing happens; if several match, each
     * one is clicked.
     */
    private static void clickButton(ReaderDialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
    }
}
