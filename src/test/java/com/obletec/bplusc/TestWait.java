package com.obletec.bplusc;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginInfo;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, so replies from the request threads arrive.
 */
public final class TestWait
{
    private TestWait()
    {
    }

    public static void until(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Signs in quietly as reader01/secret (a user the test's stub server holds), as the app does. */
    public static void signIn(Context context) throws InterruptedException
    {
        LoginInfo.setAccount("reader01", "secret");
        final boolean[] done = new boolean[1];
        LoginHelper.login(context, new LoginAction()
        {
            @Override
            public void execute()
            {
                done[0] = true;
            }
        });
        until(() -> done[0]);
    }
}
