/*
 * Builds a PluginInfoData snapshot of one plugin. Subclasses supply its fixed attributes through
 * the abstract getters, and loadPluginInfo joins them with what it finds on the device and with
 * values stored under the plugin id through PluginSettingsReader. getPluginType decides how
 * installation is detected: a ZIP plugin needs a non-empty folder, a FONT plugin needs a .ttf file
 * in its folder, and an APK plugin needs an installed package of the same name. The state then
 * follows from installation, isInUse, and the stored download sizes and status. versionCode and
 * versionName are instance fields used as scratch state during one call.
 */
package com.obletec.bplusc.plugin.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.obletec.bplusc.httpservice.store.PluginSettingsReader;
import com.obletec.bplusc.plugin.PluginState;
import com.obletec.bplusc.plugin.PluginType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 插件工厂
 */
public abstract class AbsPluginBuilder {
    

    /**
     * Nothing is cached, so every call redoes the detection. The Context is used only in the APK
     * branch, to reach the PackageManager.
     */
    public final PluginInfoData loadPluginInfo(Context cxt) {

        PluginInfoData info = new PluginInfoData();
        //基本属性
        info.id = getPluginId();
        info.packageName = getPackageName();
        info.sizeText = getSizeText();
        info.path = getPluginPath();
        info.iconRes= getIconRes();
        info.disabledIconRes = getDisabledIconRes();
        info.nameRes = getNameRes();
        info.type = getPluginType();

        //版本号，是否安装
        versionCode = -1;
        // Both version fields are reset before detection so that values from a previous call
        // cannot leak into this one. The ZIP and FONT branches never set versionCode, so it stays
        // -1 for them.
        versionName = null;
        boolean installed = false;
        switch (getPluginType()) {
        case ZIP_PLUG_IN:
            String path = getPluginPath();
            if (path != null) {
                File root = new File(path);
                // listFiles returns null when the path is not a readable directory, so a missing
                // folder and an empty folder both leave the plugin not installed.
                File[] files = root.listFiles();

                if (files != null && files.length > 0) {
                    // The plugin counts as installed even when manifest.xml is missing or
                    // unreadable; versionName then stays null.
                    readManifestVersion();
                    installed = true;
                }
            }
            break;
        case APK_PLUG_IN:
            PackageManager pm = cxt.getPackageManager();
            // Scans every installed package. If getPackageName returns null, the equals test is
            // always false and the plugin is never seen as installed.
            List<PackageInfo> pis = pm.getInstalledPackages(0);
            for (PackageInfo pi : pis) {
                if (pi.packageName.equals(getPackageName())) {
                    versionName = pi.versionName;
                    versionCode = pi.versionCode;
                    installed = true;
                    break;
                }
            }
            break;
        case FONT:
            String fontPath = getPluginPath();
            if (fontPath != null) {
                File root = new File(fontPath);
                File[] files = root.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        // Only files directly inside the folder are checked, and the suffix test
                        // is case-sensitive. The first match ends the scan.
                        if (f.getName().endsWith(".ttf")) {
                            readManifestVersion();
                            installed = true;
                            break;
                        }
                    }
                }
            }

            break;
        default:
            break;
        }

        info.installed = installed;
        info.versionName = versionName;
        info.versionCode = versionCode;

        //其它属性
        info.totalSize = PluginSettingsReader.getValue(getPluginId(), "totalSize");
        info.downloadSize = PluginSettingsReader.getValue(getPluginId(), "downloadSize");
        info.localPath = PluginSettingsReader.getValue(getPluginId(), "localPath");
        info.url = PluginSettingsReader.getValue(getPluginId(), "url");

        //当前状态
        if (info.installed) {
            // An installed plugin ignores any stored status, and only isInUse chooses between
            // USING and CAN_USE.
            if (this.isInUse()) {
                info.state = PluginState.USING;
            } else {
                info.state = PluginState.CAN_USE;
            }
        } else if (info.totalSize != null && info.downloadSize != null) {
            // The sizes are compared as text. For example, if totalSize and downloadSize are both
            // "5.35" and the localPath file exists, the result is CAN_INSTALL. If localPath is
            // null or its file is gone, downloadSize is reset to "0.0" in the returned info only
            // and the state becomes CAN_DOWNLOAD.
            if (info.totalSize.equals(info.downloadSize)) {
                if (info.localPath == null) {
                    info.downloadSize = "0.0";
                    info.state = PluginState.CAN_DOWNLOAD;
                } else if (new File(info.localPath).exists()) {
                    info.state = PluginState.CAN_INSTALL;
                } else {
                    info.downloadSize = "0.0";
                    info.state = PluginState.CAN_DOWNLOAD;
                }
            } else {
                // A partial download takes its state from the stored status code "0" to "8". A
                // null or unknown code leaves info.state as PluginInfoData initialises it.
                String status = PluginSettingsReader.getValue(getPluginId(), "status");
                if (status != null) {
                    if (status.equals("0")) {
                        if (info.totalSize == null || info.downloadSize == null) {
                            info.state = PluginState.CAN_DOWNLOAD;
                        } else {
                            info.state = PluginState.PAUSE;
                        }
                    } else if (status.equals("1")) {
                        info.state = PluginState.DOWNLOADING;
                    } else if (status.equals("2")) {
                        info.state = PluginState.INSTALLING;
                    } else if (status.equals("3")) {
                        info.state = PluginState.CAN_USE;
                    } else if (status.equals("4")) {
                        info.state = PluginState.CAN_UPDATE;
                    } else if (status.equals("5")) {
                        info.state = PluginState.PAUSE;
                    } else if(status.equals("6")){
                        info.state = PluginState.WAITING;
                    } else if(status.equals("7")){
                        info.state = PluginState.USING;
                    } else if(status.equals("8")){
                        info.state = PluginState.CAN_INSTALL;
                    }
                }
            }
        } else {
            // The plugin is not installed and no sizes are stored, so nothing has been fetched
            // yet.
            info.state = PluginState.CAN_DOWNLOAD;
        }
        return info;
    }

    /**
     * Both fields are meaningful only inside one loadPluginInfo call, which copies them into the
     * returned info.
     */
    private int versionCode;
    private String versionName;

    protected int getDisabledIconRes() {
        return 0;
    }

    /**
     * 读取插件包manifest.xml的版本号
     */
    private void readManifestVersion() {
        String path = getPluginPath();
        if (path == null) {
            return;
        }
        // The plugin path must end with a separator because the file name is appended directly:
        // ".../video/" gives ".../video/manifest.xml".
        String manifestPath = path + "manifest.xml";

        XmlPullParser parser = Xml.newPullParser();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try {
            fis = new FileInputStream(manifestPath);
            isr = new InputStreamReader(fis);
            parser.setInput(isr);
            int eventType = parser.getEventType();
            // Stops at the first updateVersion start tag and takes its text as versionName. The
            // return still runs the finally block, so both streams get closed.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("updateVersion")) {
                        versionName = parser.nextText();
                        return;
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
        		if(fis != null) {fis.close();}
        		if(isr != null) {isr.close();}
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    // 需要实现的方法
    /** 获取PluginID */
    protected abstract String getPluginId();

    /** 获取包名 */
    protected abstract String getPackageName();

    /** 获取插件绝对路径 */
    protected abstract String getPluginPath();

    /** 获取显示插件大小的字符串 */
    protected abstract String getSizeText();

    /** 获取插件图标资源ID */
    protected abstract int getIconRes();

    /** 获取插件名称StringID */
    protected abstract int getNameRes();

    /** 获取插件类型 */
    protected abstract PluginType getPluginType();

    /** 插件是否正在被启用 */
    protected abstract boolean isInUse();
}
