/*
 * Checks LoginHelper.checkLogin: when signed out, it starts LoginPage from the host activity and
 * holds the task; a successful sign-in runs the task once, and leaving the page cancels it. Task
 * counts its calls to execute and onCancel, so the tests can check exact numbers. A StubServer
 * with reader01 answers the sign-in requests made by LoginPage.
 */
package com.obletec.bplusc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A task given to LoginHelper runs at once when signed in, after sign-in otherwise, and not
 * when the sign-in is left.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest
{
    static final class Task extends LoginAction
    {
        int executed;
        int cancelled;

        @Override
        public void execute() { executed++; }

        @Override
        public void onCancel() { cancelled++; }
    }

    private StubServer server;
    private Activity host;

    @Before
    public void setUp()
    {
        Context context = RuntimeEnvironment.getApplication();
        server = StubServer.startFor(context);
        AbsPresenter.init(context);
        server.state.addUser("reader01", "secret", "13800000001");
        // A plain activity that checkLogin uses to start LoginPage. Its started intents are read
        // to find the sign-in page.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private ActivityController<LoginPage> signInScreen(String name, String password)
    {
        // Consumes the intent started by checkLogin and fails unless it targets LoginPage. The
        // page is then built from that same intent, filled in and submitted.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginPage.class.getName(), next.getComponent().getClassName());
        ActivityController<LoginPage> page = Robolectric.buildActivity(LoginPage.class, next).setup();
        ((EditText) page.get().findViewById(R.id.login_name)).setText(name);
        ((EditText) page.get().findViewById(R.id.login_password)).setText(password);
        page.get().findViewById(R.id.login_button).performClick();
        return page;
    }

    @Test
    public void taskRunsAfterSignInThenAtOnce() throws Exception
    {
        final Task task = new Task();
        LoginHelper.checkLogin(host, task);
        // Signed out, checkLogin only opens the sign-in page and does not run the task yet.
        assertEquals(0, task.executed);
        ActivityController<LoginPage> page = signInScreen("reader01", "secret");
        TestWait.until(() -> task.executed == 1);
        assertTrue(page.get().isFinishing());
        assertTrue(LoginInfo.isLoggedIn());
        // The phone number comes from the server's record for reader01.
        assertEquals("13800000001", LoginInfo.getMsisdn());

        Task second = new Task();
        LoginHelper.checkLogin(host, second);
        // Already signed in, the task runs during the checkLogin call itself, and no activity is
        // started.
        assertEquals(1, second.executed);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordKeepsTaskWaitingAndLeavingCancelsIt() throws Exception
    {
        Task task = new Task();
        LoginHelper.checkLogin(host, task);
        ActivityController<LoginPage> page = signInScreen("reader01", "wrong");
        // Waits for the sign-in attempt to end before reading its toast.
        TestWait.until(() -> !LoginInfo.loginRunning);
        // A wrong password gives the 2007 message, and the page stays open.
        assertEquals(host.getString(R.string.server_response_2007), ShadowToast.getTextOfLatestToast());
        assertFalse(page.get().isFinishing());
        assertFalse(LoginInfo.isLoggedIn());

        page.get().onBackPressed();
        // Back followed by the rest of the lifecycle cancels the held task exactly once, and it is
        // never executed.
        page.pause().stop().destroy();
        assertEquals(0, task.executed);
        assertEquals(1, task.cancelled);
    }
}
