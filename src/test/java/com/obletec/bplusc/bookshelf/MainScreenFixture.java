package com.obletec.bplusc.bookshelf;

import android.app.Application;
import android.content.Intent;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.stubserver.StubServer;
import com.obletec.bplusc.stubserver.StubUser;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.web.JSWebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The main screen against the stub server; resets the statics that one start leaves for the next. */
public abstract class MainScreenFixture {
    Application app;
    StubServer server;
    ActivityController<LocalMainActivity> controller;
    LocalMainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StorageUtils.init(app);
        server = StubServer.startFor(app);
        AbsPresenter.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
        CMActivity.activityList.clear();
        LocalMainActivity.instance = null;
        VipFloatView.instance = null;
        WakeupManager.getInstance().release();
        UpgradeDialog.shown = false;
        JSWebView.vs_OpenFlag = false;
        AbsPresenter.setRunning(true);
    }

    /** Starts the app as an earlier run of this version did; the welcome is still showing. */
    LocalMainActivity launch(Intent intent) {
        AppConfig.init(app);
        AppConfig.setLastVersion("1.0");
        AppConfig.save();
        controller = Robolectric.buildActivity(LocalMainActivity.class, intent).setup();
        main = controller.get();
        return main;
    }

    /** Starts the app as an earlier run of this version did, and lets the splash time pass. */
    LocalMainActivity startMain(Intent intent) {
        launch(intent);
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        return main;
    }

    LocalMainActivity startOnShelf() {
        return startMain(new Intent().putExtra("return_local_bookshelf", false));
    }

    /** Signs reader01 (added to the server) in with a session the server opened. */
    void signIn() {
        StubUser user = server.state.addUser("reader01", "secret", "13800000001");
        LoginInfo.setAccount("reader01", "secret");
        LoginInfo.setLogin(server.state.openSession(user), user.msisdn, 1, true);
    }
}
