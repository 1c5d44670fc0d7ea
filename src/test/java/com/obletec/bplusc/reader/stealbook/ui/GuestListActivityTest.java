/*
 * Runs the visitor list screen against the stub server. Visitors are written straight into the
 * signed-in reader's stub record, newest at the front, so each test fixes the order the server
 * answers with. Rows are read by asking the adapter for a view and taking its name text.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.stubserver.StealBookRequests;
import com.obletec.bplusc.stubserver.StubUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job 3: the visitor list shows the first page, refreshes on a pull down, loads more on a pull up,
 * leaves when its first load is cancelled, and has the refresh and day/night menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestListActivityTest
{
    private StealWorld world;
    private StealBookRequests.Reader mine;

    @Before
    public void setUp() throws Exception
    {
        world = new StealWorld();
        mine = world.area.reader(world.me);
        // Counting down and inserting each at the front leaves guest0 first and guest11 last,
        // twelve in all. The nameless user then goes in at index 3, making 13.
        for (int i = 11; i >= 0; i--)
        {
            visit(world.server.state.addUser("guest" + i, "pw", "1370000000" + i), "nick" + i);
        }
        // This user has an empty name, no number and no nickname, and it is expected never to
        // appear as a row. Position 3 still reads nick3, and 14 visitors after the newcomer end as
        // 13 rows.
        StubUser nameless = world.server.state.addUser("", "pw", null);
        mine.visitors.add(3, nameless);
        world.signIn();
    }

    @After
    public void tearDown()
    {
        world.server.stop();
    }

    private void visit(StubUser guest, String nickName)
    {
        world.area.reader(guest).nickName = nickName;
        mine.visitors.add(0, guest);
        // The day digit is the list size mod 9 plus 1, so it stays between 1 and 9. For example,
        // the first visit, at size 1, gets 2.
        mine.visitTimes.put(guest, "2024-05-0" + (mine.visitors.size() % 9 + 1) + " 10:00");
    }

    private static ListView list(GuestListActivity activity)
    {
        return (ListView) activity.findViewById(R.id.pull_to_refresh_list);
    }

    private static String name(GuestListActivity activity, int position)
    {
        View row = list(activity).getAdapter().getView(position, null, list(activity));
        return ((TextView) row.findViewById(R.id.guest_item_name)).getText().toString();
    }

    @Test
    public void firstPageThenPullDownRefreshesAndPullUpLoadsMore() throws Exception
    {
        GuestListActivity activity = Robolectric.buildActivity(GuestListActivity.class).setup().get();
        // The adapter stays null until the first answer is shown, so the test polls for it.
        StealWorld.until(() -> list(activity).getAdapter() != null);
        assertEquals(9, list(activity).getAdapter().getCount());
        assertEquals("nick0", name(activity, 0));
        assertEquals("nick3", name(activity, 3));

        // The newcomer has an empty nickname, and its row is expected to show the user name
        // instead.
        visit(world.server.state.addUser("newcomer", "pw", "13600000000"), "");
        View pull = activity.findViewById(R.id.main_pull_to_refresh_view);
        // Dragging down from y 50 to 600 refreshes. Dragging up from 600 to 50 once the last row
        // is visible loads the next page, making 13 rows and setting pageIndex to 2.
        StealWorld.drag(pull, 50, 600);
        StealWorld.until(() -> "newcomer".equals(name(activity, 0)));
        assertEquals(9, list(activity).getAdapter().getCount());

        list(activity).setSelection(8);
        StealWorld.until(() -> list(activity).getLastVisiblePosition() == 8);
        StealWorld.drag(pull, 600, 50);
        StealWorld.until(() -> list(activity).getAdapter().getCount() == 13);
        assertEquals("nick11", name(activity, 12));
        assertEquals(2, activity.pageIndex);
    }

    @Test
    public void cancellingTheFirstLoadLeavesTheScreen() throws Exception
    {
        ActivityController<GuestListActivity> controller;
        // The server state's monitor is held while the screen starts and its loading dialog is
        // cancelled, so any server code locking the same object waits until after the cancel.
        synchronized (world.server.state)
        {
            controller = Robolectric.buildActivity(GuestListActivity.class).setup();
            ShadowDialog.getLatestDialog().cancel();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            assertTrue(controller.get().isFinishing());
        }
        // After the lock is released the held answer can arrive, yet the adapter must stay null: a
        // late answer is not shown on a finishing screen.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        assertEquals(null, list(controller.get()).getAdapter());
    }

    @Test
    public void menuSwitchesToNightAndRefreshes() throws Exception
    {
        GuestListActivity activity = Robolectric.buildActivity(GuestListActivity.class).setup().get();
        StealWorld.until(() -> list(activity).getAdapter() != null);
        assertFalse(AppConfig.isNightMode());

        // The menu key attaches the popup. Tag 46 turns night mode on and closes the popup, and
        // when reopened the same entry carries the day-mode label.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertNotNull(activity.popupMenu.getParent());
        activity.popupMenu.findViewWithTag("46").performClick();
        assertTrue(AppConfig.isNightMode());
        assertEquals(null, activity.popupMenu.getParent());

        visit(world.server.state.addUser("newcomer", "pw", "13600000000"), "late");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(activity.getString(R.string.menu_day_mode),
            ((TextView) activity.popupMenu.findViewWithTag("46")).getText().toString());
        // Tag 0 reloads, so the visitor added after the first load shows at the top.
        activity.popupMenu.findViewWithTag("0").performClick();
        StealWorld.until(() -> "late".equals(name(activity, 0)));
    }
}
