/*
 * Exercises AbsPresenter through LoginPresenter and a session-only WhoAmIPresenter against a
 * StubServer. The handler collects every reply on the main looper, and send waits until a new
 * reply arrives and returns the newest one. The tests read what, arg1, obj and data from each
 * reply. The last test expires the session to get a 7071 reply, then confirms an ErrorDialog,
 * whose callback sends the request again once the user is signed in.
 */
package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The request layer's rules: what/arg1/obj of a reply, -1 on a network failure, and the 7071
 * sign-in-again-and-resend path through ErrorDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsPresenterTest
{
    /** A request that needs a session: the server answers with the signed-in user's name. */
    static final class WhoAmIPresenter extends AbsPresenter
    {
        WhoAmIPresenter(Handler handler) { super(handler, 50, "whoAmI"); }
    }

    /**
     * Filled by the handler below, in the order the replies are delivered.
     */
    private final List<Message> replies = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) { replies.add(msg); }
    };
    private StubServer server;

    @Before
    public void setUp()
    {
        Context context = RuntimeEnvironment.getApplication();
        server = StubServer.startFor(context);
        AbsPresenter.init(context);
        server.state.addUser("reader01", "secret", "13800000001");
        // The true flag makes "whoAmI" need a session. The handler then answers with the name of
        // the session's user.
        server.on("whoAmI", true, call -> call.put("name", call.user.name));
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private Message send(AbsPresenter presenter, Bundle bundle) throws InterruptedException
    {
        // Counting beforehand means an older reply is never mistaken for this request's reply.
        int before = replies.size();
        presenter.sendRequest(bundle);
        TestWait.until(() -> replies.size() > before);
        return replies.get(replies.size() - 1);
    }

    /**
     * Builds the "userName" and "password" keys that LoginPresenter sends.
     */
    private static Bundle account(String name, String password)
    {
        Bundle bundle = new Bundle();
        bundle.putString("userName", name);
        bundle.putString("password", password);
        return bundle;
    }

    @Test
    public void replyCarriesTypeCodeAndParsedResult() throws Exception
    {
        Message ok = send(new LoginPresenter(handler), account("reader01", "secret"));
        assertEquals(LoginPresenter.TYPE, ok.what);
        assertEquals(0, ok.arg1);
        // The parsed result is read by dotted path, here the msisdn from the login response.
        assertEquals("13800000001", ((BookmarkResult) ok.obj).getValue("Response.LoginRsp.msisdn"));
        assertEquals("reader01", ok.getData().getString("userName"));
        // The reply data echoes the user name and carries a request id greater than zero.
        assertTrue(ok.getData().getLong("req_id") > 0);

        Message wrong = send(new LoginPresenter(handler), account("reader01", "bad"));
        // A wrong password gives 2007, and an unknown user gives 2006.
        assertEquals(2007, wrong.arg1);
        Message unknown = send(new LoginPresenter(handler), account("nobody", "bad"));
        assertEquals(2006, unknown.arg1);
    }

    @Test
    public void networkFailureGivesMinusOne() throws Exception
    {
        server.stop();
        Message reply = send(new LoginPresenter(handler), account("reader01", "secret"));
        // A request the server cannot receive still produces a reply, with arg1 -1 and no result
        // object.
        assertEquals(-1, reply.arg1);
        assertNull(reply.obj);
    }

    @Test
    public void expiredSessionSignsInAgainAndResends() throws Exception
    {
        send(new LoginPresenter(handler), account("reader01", "secret"));
        server.state.expireSessions();
        Message expired = send(new WhoAmIPresenter(handler), null);
        // The expired session gives 7071 and also leaves LoginInfo signed out.
        assertEquals(7071, expired.arg1);
        assertFalse(LoginInfo.isLoggedIn());

        final List<Boolean> resent = new ArrayList<Boolean>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ErrorDialog(activity).show("7071", new LoginCallback()
        {
            @Override
            public void resendRequest(boolean resend)
            {
                resent.add(resend);
                // The callback sends the request again, and the test waits for the reply this
                // produces.
                new WhoAmIPresenter(handler).sendRequest(null);
            }
        });
        assertTrue(ErrorDialog.isShowing(activity));
        int before = replies.size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestWait.until(() -> replies.size() > before);
        // The positive button called the callback exactly once, with true.
        assertEquals("[true]", resent.toString());
        Message again = replies.get(replies.size() - 1);
        assertEquals(0, again.arg1);
        assertEquals("reader01", ((BookmarkResult) again.obj).getValue("Response.WhoAmIRsp.name"));
        // The resent request succeeded, and the account is signed in again.
        assertTrue(LoginInfo.isLoggedIn());
    }
}
