/*
 * Asks the server for an update through BookshelfUpdatePresenter, and opens UpgradeDialog with the
 * update type and URL when there is one. check sets the static checking flag, and the handler
 * clears it when the reply arrives. needsCheck combines that flag with UpgradeDialog.shown, so
 * callers consult it before calling check.
 */
package com.obletec.bplusc.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.BookshelfUpdatePresenter;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.upgrade.UpgradeDialog;

/**
 * 启动后的版本检查：向服务器询问新版本，有时打开升级提示。同一时间只做一次检查。
 */
public final class VersionChecker
{
    private static VersionChecker instance;

    private static boolean checking;

    private VersionChecker()
    {
    }

    public static synchronized VersionChecker getInstance()
    {
        if (instance == null)
        {
            instance = new VersionChecker();
        }
        return instance;
    }

    /** 没有进行中的检查，且本次运行还没提示过升级 */
    public static boolean needsCheck()
    {
        return !checking && !UpgradeDialog.shown;
    }

    public void check(final Activity activity)
    {
        checking = true;
        // new Handler() binds to the looper of the calling thread, so check must run on a thread
        // with a looper, and handleMessage runs on that thread.
        new BookshelfUpdatePresenter(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                checking = false;
                BookmarkResult result = (BookmarkResult) msg.obj;
                // An arg1 of 0 with a non-null result is read as success. Any other arg1, a null
                // result or an unparsable updateType gives 0, and no dialog opens. An updateType
                // of "2" opens the forced prompt, and "1" opens the optional one.
                int type = msg.arg1 == 0 && result != null
                    ? CodeParser.parseInt(result.getValue("Response.CheckUpdateRsp.updateType"), 0) : 0;
                // The reply can arrive after the activity has started closing, and in that case no
                // dialog is started from it.
                if (type > 0 && !activity.isFinishing())
                {
                    Intent intent = new Intent(activity, UpgradeDialog.class);
                    intent.putExtra(UpgradeDialog.EXTRA_UPDATE_TYPE, type);
                    intent.putExtra("update_url", result.getValue("Response.CheckUpdateRsp.url"));
                    activity.startActivity(intent);
                }
            }
        }).sendRequest(null);
    }
}
