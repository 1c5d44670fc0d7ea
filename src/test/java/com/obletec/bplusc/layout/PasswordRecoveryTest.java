/*
 * Walks the password-recovery screens against a StubServer: reader01 has a security question and
 * answer, and reader02 has neither. Each step is built directly with Robolectric from the intent
 * the step before it started, or from a hand-made intent. The helper type fills a field and marks
 * it focused. toastAfter clicks the confirm button and waits for a new toast. The tests cover the
 * name checks done before any request, the codes that the server or the network produces, and the
 * back key restoring the saved account.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.login.LoginPage;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.stubserver.StubServer;
import com.obletec.bplusc.stubserver.StubUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the sign-in screen's link, the name's checks, the security question, the
 * answer, the new password and a sign-in with it; then the codes each screen answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest
{
    /**
     * The question stored for reader01. Step two receives it as the "question" extra and must show
     * it unchanged.
     */
    private static final String QUESTION = "你最喜欢的书？";

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp()
    {
        // The stub server is started for the application before the presenter layer is initialised
        // with that same application.
        server = StubServer.startFor(app);
        AbsPresenter.init(app);
        StubUser user = server.state.addUser("reader01", "secret", "13800000001");
        user.question = QUESTION;
        user.answer = "红楼梦";
        // reader02 gets no question or answer, and step one answers it with the 7155 message.
        server.state.addUser("reader02", "secret", "13800000002");
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /** Types into a field; Robolectric's activity reports the focused field only when told. */
    private static void type(Activity screen, int id, String text)
    {
        EditText edit = (EditText) screen.findViewById(id);
        edit.setText(text);
        shadowOf(screen).setCurrentFocus(edit);
    }

    private static String toastAfter(Activity screen) throws InterruptedException
    {
        // Clearing first ensures the toast returned was caused by this click and not left over
        // from an earlier one.
        ShadowToast.reset();
        screen.findViewById(R.id.confirm_button).performClick();
        TestWait.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private ActivityController<NonMobileUserRetrievePassword> stepOne(String name)
    {
        Intent intent = new Intent(app, NonMobileUserRetrievePassword.class).putExtra("Username", name);
        ActivityController<NonMobileUserRetrievePassword> step = Robolectric
                .buildActivity(NonMobileUserRetrievePassword.class, intent).setup();
        // Sets focus the same way type does, for a screen whose name field was filled only from
        // the "Username" extra.
        shadowOf(step.get()).setCurrentFocus(step.get().findViewById(R.id.user_name_edittext));
        return step;
    }

    private ActivityController<PasswordSecurityQuestionValidate> stepTwo()
    {
        Intent intent = new Intent(app, PasswordSecurityQuestionValidate.class).putExtra("question", QUESTION);
        return Robolectric.buildActivity(PasswordSecurityQuestionValidate.class, intent).setup();
    }

    @Test
    public void signInLinkLeadsToTheUsersQuestion() throws Exception
    {
        ActivityController<LoginPage> login = Robolectric.buildActivity(LoginPage.class).setup();
        type(login.get(), R.id.login_name, "reader01");
        login.get().findViewById(R.id.login_forget_password).performClick();
        // Taking the intent consumes it, so a later lookup only sees activities started after this
        // point.
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(NonMobileUserRetrievePassword.class.getName(), next.getComponent().getClassName());

        ActivityController<NonMobileUserRetrievePassword> step = Robolectric
                .buildActivity(NonMobileUserRetrievePassword.class, next).setup();
        assertEquals("reader01", ((EditText) step.get().findViewById(R.id.user_name_edittext)).getText().toString());
        shadowOf(step.get()).setCurrentFocus(step.get().findViewById(R.id.user_name_edittext));
        step.get().findViewById(R.id.confirm_button).performClick();
        // peek does not consume the intent, so the wait leaves it in place for
        // getNextStartedActivity below.
        TestWait.until(() -> shadowOf(step.get()).peekNextStartedActivity() != null);
        Intent question = shadowOf(step.get()).getNextStartedActivity();
        assertEquals(PasswordSecurityQuestionValidate.class.getName(), question.getComponent().getClassName());
        assertEquals(QUESTION, question.getStringExtra("question"));
        step.destroy();
        login.destroy();
    }

    @Test
    public void rightAnswerSetsPasswordThatSignInTakes() throws Exception
    {
        // The account name is set before step two is built. The stepTwo test with nobody01 shows
        // that the checked user comes from LoginInfo and not from the intent.
        LoginInfo.setAccount("reader01", null);
        ActivityController<PasswordSecurityQuestionValidate> step = stepTwo();
        assertEquals(QUESTION, ((TextView) step.get().findViewById(R.id.code_question_content)).getText().toString());
        type(step.get(), R.id.answer_edittext, "西游记");
        assertEquals("安全问题的答案不正确", toastAfter(step.get()));

        type(step.get(), R.id.answer_edittext, "红楼梦");
        step.get().findViewById(R.id.confirm_button).performClick();
        TestWait.until(() -> shadowOf(step.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(step.get()).getNextStartedActivity();
        assertEquals(SetPassword.class.getName(), next.getComponent().getClassName());
        // The accepted answer is carried to SetPassword as the "answer" extra.
        assertEquals("红楼梦", next.getStringExtra("answer"));

        ActivityController<SetPassword> set = Robolectric.buildActivity(SetPassword.class, next).setup();
        type(set.get(), R.id.new_password_edittext, "newsecret");
        assertEquals(app.getString(R.string.set_password_success), toastAfter(set.get()));
        assertTrue(set.get().isFinishing());
        // Success closes both the password screen and the question screen.
        assertTrue(step.get().isFinishing());

        ActivityController<LoginPage> login = Robolectric.buildActivity(LoginPage.class).setup();
        type(login.get(), R.id.login_name, "reader01");
        type(login.get(), R.id.login_password, "newsecret");
        login.get().findViewById(R.id.login_button).performClick();
        // Signing in with the new password proves that the stub server stored it.
        TestWait.until(LoginInfo::isLoggedIn);
        step.destroy();
        set.destroy();
        login.destroy();
    }

    @Test
    public void eachNameRuleToastsAndSendsNothing() throws Exception
    {
        ActivityController<NonMobileUserRetrievePassword> step = stepOne(null);
        NonMobileUserRetrievePassword screen = step.get();
        // Each row is an input and the toast it must produce: an empty name, a four-character
        // name, a name with a space and '#', and a name of digits only.
        String[][] cases = {
            { "", app.getString(R.string.input_user_name_hint) },
            { "abcd", app.getString(R.string.register_username_counterror) },
            { "ab cd#1", app.getString(R.string.register_username_text_hint) },
            { "1234567", app.getString(R.string.register_username_numbererror) },
        };
        for (String[] c : cases)
        {
            type(screen, R.id.user_name_edittext, c[0]);
            // The input is used as the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], toastAfter(screen));
            // No progress dialog means no request was started for a name that failed a check.
            assertNull(screen.progressDialog);
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes a valid name stop at the network hint, again without a
        // progress dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(screen, R.id.user_name_edittext, "reader01");
        assertEquals(app.getString(R.string.network_error_hint), toastAfter(screen));
        assertNull(screen.progressDialog);
        step.destroy();
    }

    @Test
    public void stepOneAnswersServerCodesAndBackRestoresAccount() throws Exception
    {
        LoginInfo.setAccount("reader01", "secret");
        ActivityController<NonMobileUserRetrievePassword> step = stepOne("nobody01");
        NonMobileUserRetrievePassword screen = step.get();
        assertEquals(app.getString(R.string.server_response_2006), toastAfter(screen));
        // During step one, LoginInfo holds the name that was typed.
        assertEquals("nobody01", LoginInfo.getUserName());
        // The back key puts back both the name and the password saved before step one.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("reader01", LoginInfo.getUserName());
        assertEquals("secret", LoginInfo.getPassword());

        type(screen, R.id.user_name_edittext, "reader02");
        assertEquals(app.getString(R.string.server_response_7155), toastAfter(screen));

        int dialogs = ShadowDialog.getShownDialogs().size();
        // Two 7071 replies in a row open only one dialog, which the size check below confirms.
        screen.handleResponse("7071", null);
        screen.handleResponse("7071", null);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ErrorDialog.isShowing(screen));
        ShadowDialog.getLatestDialog().dismiss();

        // With the server gone, the request fails and the network hint is shown.
        server.stop();
        assertEquals(app.getString(R.string.network_error_hint), toastAfter(screen));
        step.destroy();
    }

    @Test
    public void stepTwoAnswersEmptyAnswerAndUnknownUser() throws Exception
    {
        LoginInfo.setAccount("nobody01", null);
        ActivityController<PasswordSecurityQuestionValidate> step = stepTwo();
        // An answer of only spaces counts as empty, so the input_key toast appears and no request
        // is started.
        type(step.get(), R.id.answer_edittext, "  ");
        assertEquals(app.getString(R.string.input_key), toastAfter(step.get()));
        assertNull(step.get().progressDialog);
        type(step.get(), R.id.answer_edittext, "红楼梦");
        // nobody01 is not a known user, so the server's answer is shown with the 7121 message.
        assertEquals(app.getString(R.string.server_response_7121), toastAfter(step.get()));
        step.destroy();
    }
}
