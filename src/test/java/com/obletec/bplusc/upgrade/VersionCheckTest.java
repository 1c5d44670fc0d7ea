/*
 * A Robolectric test runs VersionChecker against a stub server. With the server's default version,
 * the check starts nothing. After the server's latest version is set to "2.0" with update type
 * "2", the check opens UpgradeDialog with the type and the download URL. That dialog hides its
 * cancel button, and its OK button starts an ACTION_VIEW on the download URL and finishes. setUp
 * resets the static UpgradeDialog.shown flag so the later check sees only this test.
 */
package com.obletec.bplusc.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.briremex.client.R;
import com.obletec.bplusc.TestWait;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.stubserver.MainScreenRequests;
import com.obletec.bplusc.stubserver.StubServer;
import com.obletec.bplusc.util.VersionChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private StubServer server;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        server = StubServer.startFor(context);
        AbsPresenter.init(context);
        // Resetting the static flag means a true value later can only come from this test's
        // dialog.
        UpgradeDialog.shown = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewerVersionOnTheServerOpensTheUpgradePrompt() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VersionChecker.getInstance().check(activity);
        // needsCheck becoming true again marks the first check as done; with the server's default
        // version, no activity starts.
        TestWait.until(() -> VersionChecker.needsCheck());
        assertNull(shadowOf(activity).getNextStartedActivity());

        server.area(MainScreenRequests.class).latestVersion = "2.0";
        server.area(MainScreenRequests.class).updateType = "2";
        VersionChecker.getInstance().check(activity);
        TestWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpgradeDialog.class.getName(), prompt.getComponent().getClassName());
        assertEquals(2, prompt.getIntExtra(UpgradeDialog.EXTRA_UPDATE_TYPE, 0));
        // The download URL is the server's base URL followed by "files/client-2.0.apk".
        assertEquals(server.getUrl() + "files/client-2.0.apk", prompt.getStringExtra("update_url"));

        UpgradeDialog dialog = Robolectric.buildActivity(UpgradeDialog.class, prompt).setup().get();
        assertTrue(UpgradeDialog.shown);
        // With update type 2 the cancel button is hidden, leaving OK as the only way on.
        assertEquals(View.GONE, dialog.findViewById(R.id.upgrade_cancel).getVisibility());
        dialog.findViewById(R.id.upgrade_ok).performClick();
        Intent view = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.getUrl() + "files/client-2.0.apk", view.getDataString());
        assertTrue(dialog.isFinishing());
    }
}
