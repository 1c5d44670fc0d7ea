/*
 * Ties downloading to a running service. Creating it sets running and initialises the controller
 * with the service context. Destroying it pauses both content and plugin downloads, since each
 * pauseAll() call covers only one kind. onStartCommand() stops the service when stopRequested is
 * set. It returns START_NOT_STICKY, so the system does not recreate the service after killing it.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务：运行期间由 DownloadContentController 下载，服务结束时暂停全部下载
 */
public class DownloadContentService extends Service
{
    /** 服务是否在运行 */
    public static boolean running;

    /** 为 true 时再次启动服务即停止它 */
    public static boolean stopRequested;

    @Override
    public void onCreate()
    {
        super.onCreate();
        running = true;
        DownloadContentController.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (stopRequested)
        {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        running = false;
        DownloadContentController controller = DownloadContentController.getInstance(this);
        controller.pauseAll(false);
        controller.pauseAll(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
