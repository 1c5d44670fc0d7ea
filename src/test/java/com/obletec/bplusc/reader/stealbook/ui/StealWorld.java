package com.obletec.bplusc.reader.stealbook.ui;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.stubserver.StealBookRequests;
import com.obletec.bplusc.stubserver.StubServer;
import com.obletec.bplusc.stubserver.StubUser;
import com.obletec.bplusc.util.StorageUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The stub server with the signed-in reader "reader01" and helpers to place other readers.
 */
final class StealWorld
{
    final Context context = RuntimeEnvironment.getApplication();
    final StubServer server;
    final StealBookRequests area;
    final StubUser me;

    StealWorld()
    {
        // the radar's scan animation repeats until users are shown: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        StorageUtils.init(context);
        server = StubServer.startFor(context);
        AbsPresenter.init(context);
        area = server.area(StealBookRequests.class);
        me = server.state.addUser("reader01", "secret", "13800000001");
    }

    /** Runs the main looper, moving its clock a frame at a time, until a condition holds. */
    static void until(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Drags a finger on the view from one height to another and lifts it. */
    static void drag(View view, float fromY, float toY)
    {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** Signs in through the sign-in service with the stored account, as the app does. */
    void signIn() throws InterruptedException
    {
        LoginInfo.setAccount("reader01", "secret");
        final boolean[] done = {false};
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

    StealBookRequests.Reader reader(String name, String msisdn, String nickName, double latitude)
    {
        StealBookRequests.Reader reader = area.reader(server.state.addUser(name, "pw", msisdn));
        reader.nickName = nickName;
        reader.gender = "1";
        reader.latitude = latitude;
        reader.longitude = 116.4;
        return reader;
    }

    StealBookRequests.Book book(StealBookRequests.Reader owner, String contentId, String name)
    {
        StealBookRequests.Book book = new StealBookRequests.Book();
        book.contentId = contentId;
        book.productId = "p" + contentId;
        book.name = name;
        book.author = "author of " + name;
        owner.books.add(book);
        return book;
    }
}
