/*
 * Runs the app's main screen. On startup it shows either a static loading image or a
 * WelcomePageView, starts DownloadContentService, and builds a four-page CustomViewPager (local
 * bookshelf, comic page, bookstore web page, personal web page) switched from a bottom navigation
 * bar. A static instance and the static initComplete flag tie the lifecycle together: a second
 * launch finishes at once, and teardown in clear() runs only after refreshView or onActivityResult
 * has marked startup complete. contentChange is the single tab switch that keeps currentTab, the
 * navigation selection and the title bar in step, and the show*Tab helpers move the pager and then
 * call it. The class also turns wakeup and notification intents into reader launches, keeps the
 * listening-book state restored from PlayerPreferences, stores welcome-image info once every image
 * is on disk, and shuts down shared singletons in exitApp.
 */
package com.obletec.bplusc.bookshelf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.ImageInfoDao;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.database.WelcomeDatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.ShelfItem;
import com.obletec.bplusc.gexin.GexinSdkMsgReceiver;
import com.obletec.bplusc.gexin.PushReporter;
import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.httpservice.block.parser.WelcomeInfoParser;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.httpservice.data.ImageInfo;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.store.PluginSettingsReader;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.plugin.PluginFactory;
import com.obletec.bplusc.plugin.PluginList;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadRequest;
import com.obletec.bplusc.presenter.MainScreenPresenter;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.reader.ActivityContentTracker;
import com.obletec.bplusc.reader.ScrawlDialog;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.listeningbook.ListeningBookManager;
import com.obletec.bplusc.reader.listeningbook.PlaybackViewListener;
import com.obletec.bplusc.reader.listeningbook.PlayerEngine;
import com.obletec.bplusc.reader.listeningbook.PlayerManager;
import com.obletec.bplusc.reader.listeningbook.PlayerPreferences;
import com.obletec.bplusc.reader.listeningbook.Track;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadNotifier;
import com.obletec.bplusc.reader.theme.ReaderThemeManager;
import com.obletec.bplusc.reader.ui.ButtonDrawables;
import com.obletec.bplusc.reader.ui.mainscreen.BookshelfListener;
import com.obletec.bplusc.reader.ui.mainscreen.CustomViewPager;
import com.obletec.bplusc.reader.ui.mainscreen.MainPageBottomNavigationView;
import com.obletec.bplusc.reader.ui.mainscreen.MainPageView;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.reader.ui.mainscreen.TabSelectionListener;
import com.obletec.bplusc.reader.voicesearch.VoiceSearchHelper;
import com.obletec.bplusc.settings.SettingsHelper;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.util.VersionChecker;
import com.obletec.bplusc.view.FloatWindow;
import com.obletec.bplusc.view.WelcomeItem;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.MainWebPage;
import com.obletec.bplusc.websearch.WebSearchActivity;
import com.obletec.bplusc.websearch.WebSearchResultPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener for the three search-bar views wired in onCreate, and
 * ResultCallback so the VoiceSearchHelper created in onCreate can hand recognized keywords to
 * onResult.
 */
public class LocalMainActivity extends SuperAbstractActivity implements View.OnClickListener, ResultCallback {

    /**
     * Non-null only while the welcome page is the content view. dispatchKeyEvent and onTouchEvent
     * test it to route input, and every path that switches to the main content releases it and
     * sets it to null.
     */
    WelcomePageView welcomeView;
    private ImageView welcomeImage;
    /**
     * Backing bitmap of the static loading image. It is assigned only in the onCreate branch that
     * also creates welcomeImage, so recycleWelcomeBitmap and clear can use welcomeImage whenever
     * this is non-null.
     */
    private Bitmap welcomeBitmap;

    private View localMainView;
    private MainPageView comicView;
    MainWebPage bookWebPage;
    /**
     * Set only when onCreate shows the WelcomePageView. When it stays false, onCreate posts a
     * delayed message to MainReadyHandler so the app still moves past the static loading image.
     */
    private boolean welcomeShown;

    private ScrawlDialog bookshelfScrawlDialog;
    private ScrawlDialog storeScrawlDialog;

    WakeupManager wakeupManager;
    /**
     * Drag bounds for the advertise header, recomputed on every ACTION_MOVE from advertiseView.
     * scrollMid is the midpoint of the two and decides between expand and collapse.
     */
    private int scrollMin;//最小高度
    private int scrollMax;//最大高度
    private int scrollMid;
    /**
     * Y position of the ACTION_DOWN that began the current drag. Each move adds the offset from
     * this point to contentHeight to get the new header height.
     */
    private float touchStartY;

    /**
     * Advertise header height captured at ACTION_DOWN and replaced when a drag hits a bound. A
     * value of zero turns off drag resizing in dispatchTouchEvent.
     */
    private int contentHeight;

    /**
     * True when the launch intent asked to start TTS. onCreate clears it after starting
     * TTSManagement, and onResume will not relaunch the office reader while it is set.
     */
    private boolean startTtsFlag;
    /**
     * Set by markNeedRefresh. The next onResume reloads the personal page once and clears it.
     */
    private boolean needRefreshShelf;

    /**
     * Together with officeNoticePending and resumeFromDownload, decides whether onResume starts
     * the external office reader activity. onResume clears it after the launch.
     */
    boolean fromOfficeNotice;
    private boolean officeNoticePending;

    private View mainContentView;
    /**
     * Holds the four page views in tab order, so a list index equals the tab number passed to
     * setCurrentPage and contentChange.
     */
    private ArrayList pageViews;
    String listeningContentId;
    String listeningChapterId;
    private String pageId;
    private String blockId;
    String listeningExtra;
    Track listeningBook;
    private boolean fromOfficeFlag;
    /**
     * Set by onNewIntent branches that open a target, so the following onResume skips the office
     * reader launch. onResume resets it every time.
     */
    private boolean resumeFromDownload;
    ImageView eyeProtectionButton;
    private RelativeLayout searchLayout;//搜索
    private RelativeLayout allLayout;
    private ImageButton searchButton;
    private ImageButton voiceButton;

    private VoiceSearchHelper voiceSearch;
    /**
     * Keyword of the last voice search. onResult sets it and saveSearchHistory reads it.
     */
    private String lastSearchKeyword;
    public MainPageBottomNavigationView bottomNavigation;   //导航栏
    public CustomViewPager viewPager;
    public RelativeLayout localContentView;
    public LocalBookshelf bookshelf;              //书架
    public MainWebPage personalWebPage;            //个人中心tab的页面
    public LocalAdvertiseView advertiseView;      //广告位

    /**
     * Created once in onMainScreenReady to request the welcome images for the next launch. Its
     * replies arrive through handler.
     */
    MainScreenPresenter presenter;
    public boolean fromShare;
    public boolean fromDownloadNotice;
    Context appContext;
    /**
     * Besides logging, logTag and loadingTitle serve as class-name suffixes when
     * updateLauncherShortcuts builds the components of old shortcuts to remove.
     */
    public final String logTag = "LocalMainActivity";
    private final String uninstallShortcutAction = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    private final String installShortcutAction = "com.android.launcher.action.INSTALL_SHORTCUT";
    private final String loadingTitle = "Loading";
    private final String launcherPackage = "com.briremex.client";
    /**
     * Filled by parseWelcomeInfo with WelcomeItem entries and persisted by saveWelcomeInfo. The
     * list of the same name inside onCreate is a separate local that holds ImageInfo rows.
     */
    ArrayList welcomeInfoList = new ArrayList();

    /**
     * Taken from the welcome reply by parseWelcomeInfo and written to every row that
     * saveWelcomeInfo stores.
     */
    String pollingType = "";
    String pollingTime = "";
    /**
     * Set after onCreate builds the pages. The first showComicTabWithRefresh refreshes the comic
     * view and clears it, and later calls only switch the page.
     */
    private boolean firstBookshelfLoad = false;
    /**
     * Guards refreshView so NewFunctionRemindPageActivity starts at most once per activity.
     * contentChange also needs it before showing the bookshelf scrawl dialog.
     */
    private boolean newFunctionShown = false;
    /**
     * Both flags are set only in onActivityResult's result-code-0 branch, so scrawl dialogs appear
     * only after the new-function page returns. initScrawl and contentChange consume them.
     */
    private boolean needShowShelfScrawl = false;
    private boolean showScrawlOnReturn = false;
    /**
     * Tab index, with the same order as pageViews: 0 bookshelf, 1 comic, 2 bookstore web page, 3
     * personal page. Key routing, search and title-bar logic all branch on it.
     */
    int currentTab = 0;
    String bookstoreUrl = "http://wap.bookapp.example/rbc/p/zonghesy.jsp?vt=3";
    private String personalHomeUrl = "http://wap.bookapp.example/hbc/p/MyPHomepage.jsp?vt=3";
    String listeningChapterName = "";
    String listeningBookName = "";
    String listeningBigLogo = null;
    public boolean firstEnter = true;
    int listeningChapterNum = 0;
    /**
     * True when PlayerPreferences held a chapter name at startup. onCreate sets listeningBook from
     * the same stored values.
     */
    public boolean hasListeningBook = false;
    private final String searchUrl = "http://wap.bookapp.example/rbc/p/t_search.jsp?";
    private WelcomeCallback pageListener;
    BookshelfListener bookshelfListener;
    public Handler handler;
    private TabSelectionListener navigationListener;
    public boolean hasShownWelcome = false;
    private BroadcastReceiver listeningReceiver;
    PlaybackViewListener listeningCallback;

    /**
     * Static handle to the live activity. onCreate sets it, clear resets it to null, a second
     * onCreate finishes while it points at an activity that is not finishing, and onDestroy runs
     * clear only when it still refers to this object.
     */
    static LocalMainActivity instance;
    /** 是否全部初始化完成 */
    private static boolean initComplete;

    /**
     * Reset to true on each onCreate and sent in the offline-download broadcast from clear.
     */
    public static boolean offlineDownloadEnabled = true;

    /**
     * The helper listeners are built here with a reference to this activity, so they already exist
     * when onCreate installs the welcome page, the tab listener, the playback callback and the
     * broadcast receiver.
     */
    public LocalMainActivity() {
        pageListener = new LocalWelcomeCallback(this, this);
        bookshelfListener = new LocalMainScreenListener(this);
        handler = new LocalMainMessageHandler(this);
        navigationListener = new TabNavigateListener(this);
        listeningReceiver = new PlayInfoReceiver(this);
        listeningCallback = new ListeningBookListener(this);
    }

    /**
     * Startup runs in one pass. It sets up global helpers and config, picks the TTS, static-image
     * or welcome-page start, starts the download service, builds the pager pages and picks the
     * first tab, handles SMS or wakeup intents, copies the JS assets, restores listening state and
     * registers the listening receiver. The main content view is only inflated here and becomes
     * the content view later, in refreshView or onActivityResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so it would otherwise keep a value set during an earlier activity's life.
        offlineDownloadEnabled = true;
        // A second launch while a live instance exists finishes at once and skips all setup. Its
        // onDestroy then skips clear because instance does not point to it.
        if (instance != null && !instance.isFinishing()) {
            Logger.debug("startup", "[LocalMainActivity] onCreate finish");
            finish();
        } else {
            // Stays false until refreshView or onActivityResult finishes switching to the main
            // content. clear, onDestroy and onNewIntent check it.
            initComplete = false;
            Logger.init();
            Logger.info("lifecycle", "<LocalMainActivity>onCreate--taskId: " + getTaskId()
                    + "isTaskRoot(): " + isTaskRoot());
            // Read before startService below, so the value tells whether a service from earlier
            // was already running. PauseDownloadsTask rewrites stored download states only when it
            // was not.
            boolean serviceRunning = DownloadContentService.running;
            UpgradeDialog.shown = false;

            Analytics.getInstance();
            Analytics.onEvent(this, "start_app", "sa_start_app");
            ButtonDrawables.init(getApplicationContext());
            ErrorMessages.init(getApplicationContext());
            AbsPresenter.setRunning(true);
            NetworkManager.getInstance().startListening();
            // requestWindowFeature has to run before the first setContentView, and every
            // setContentView call in this method comes later.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFormat(PixelFormat.TRANSPARENT);

            getWindow().setBackgroundDrawableResource(R.color.white);
            AppConfig.setChannelInfo(SettingsHelper.readChannelInfo(this));
            AppConfig.setSettings(SettingsHelper.readSettings(this));

            AppConfig.save();
            // When no stored channel id exists, the one from resources is used for both AppConfig
            // and PluginSettingsReader, so both always see the same id.
            if (AppConfig.getChannelId() == null) {
                AppConfig.setChannelId(getResources().getString(R.string.channel_id));
                PluginSettingsReader.setChannelId(getResources().getString(R.string.channel_id));
            } else {
                PluginSettingsReader.setChannelId(AppConfig.getChannelId());
            }
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // PluginSettingsReader gets the raw display size in pixels, in the current
            // orientation.
            PluginSettingsReader.setScreenSize(dm.widthPixels, dm.heightPixels);

            // tts ends up true when no TTS launch happens. Only then is the static image or
            // welcome page set as content.
            boolean tts = false;

            // A recreated activity restores this flag, and a true value skips both the startup
            // screen and the service start below.
            if (savedInstanceState != null) {
                hasShownWelcome = savedInstanceState.getBoolean("mHasShowWelcomeView", false);
            }
            Intent intent = getIntent();
            startTtsFlag = intent.getBooleanExtra("tag_start_tts", false);

            fromOfficeFlag = intent.getBooleanExtra("from_office_notice", false);

            // An office notice launch overrides any TTS request and resets the pending flag, so
            // onResume can start the office reader.
            if (fromOfficeFlag) {
                fromOfficeNotice = true;
                startTtsFlag = false;
                officeNoticePending = false;
            }
            // A TTS launch starts TTSManagement straight away and leaves tts false, so no startup
            // screen is set as content. The download service is still started below unless the
            // welcome page was already shown.
            if (startTtsFlag) {
                tts = false;
                Intent mIntent = new Intent(this, TTSManagement.class);
                mIntent.putExtra("tag_start_tts", true);
                mIntent.putExtra("above_office", false);
                startActivity(mIntent);
                startTtsFlag = false;
            } else {
                tts = true;
            }
            boolean fast = hasShownWelcome;
            if (!fast) {
                if (tts) {
                    Logger.debug("startup", "[LocalMainActivity] initWelcomePage");
                    int welcomeNum = AppConfig.getWelcomeShowCount();
                    String currentVersion = ErrorMessages.getVersionName();
                    List welcomeInfoList = new ArrayList();
                    try {
                        // On the first run after a version change, stored welcome info is cleared
                        // if a LoginPage.png exists, and a version prompt is queued for
                        // checkVersionPrompt.
                        if (currentVersion != null && !currentVersion.equals(AppConfig.getLastVersion())) {
                            if (hasLoginPageImage()) {
                                Logger.debug("startup", "[LocalMainActivity] initWelcomePage clearWelcomeInfo");
                                ImageInfoDao.getInstance().clearWelcomeInfo();
                            }

                            AppConfig.setVersionPromptPending(true);
                        }

                        Logger.debug("startup", "[LocalMainActivity] initWelcomePage getWelcomeInfoList");
                        welcomeInfoList = ImageInfoDao.getInstance().getImageInfoList();

                    } catch (Exception ex) {
                        Logger.error("startup", "[LocalMainActivity] initWelcomePage Exception e = " + ex.toString());
                    }
                    // The static loading image is used when there is no stored welcome info, when
                    // the first entry's image file is missing, or when the welcome page has
                    // already been shown three times. For example, a stored count of 2 with the
                    // image on disk shows the welcome page and stores 3, and the next launch falls
                    // back to the static image.
                    if (welcomeInfoList == null || welcomeInfoList.isEmpty()
                            || !StorageUtils.fileExists(((ImageInfo) welcomeInfoList.get(0)).getImagePath())
                            || welcomeNum >= 3) {
                        welcomeImage = new ImageView(this);

                        welcomeImage.setLayoutParams(
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                        ImageView loginBG = welcomeImage;
                        // A stored LoginPage.png is used unless the config hides it. If the decode
                        // yields no background, the drawn-in loading background takes its place.
                        if (hasLoginPageImage() && !AppConfig.isLoginPageHidden()) {
                            welcomeBitmap = BitmapFactory
                                    .decodeFile(StorageUtils.getImageDir()
                                            + "LoginPage.png");

                            loginBG.setBackgroundDrawable(new BitmapDrawable(
                                    getResources(), welcomeBitmap));

                            if (loginBG.getBackground() == null) {
                                loginBG.setBackgroundDrawable(createLoadingBackground());
                            }
                        } else {
                            // Without a usable login page image, the stored login page id and data
                            // are reset before the built-in background is used.
                            AppConfig.setLoginPageId("-1");
                            AppConfig.resetLoginPage();
                            loginBG.setBackgroundDrawable(createLoadingBackground());
                        }
                        setContentView(welcomeImage);
                    } else {//显示欢迎页
                        welcomeView = new WelcomePageView(this, pageListener);
                        setContentView(welcomeView);

                        welcomeShown = true;
                        AppConfig.setWelcomeShowCount(++welcomeNum);
                    }
                    // Runs after either screen is set up, whichever branch was taken.
                    StorageUtils.cleanImages();
                }
                Intent downLoadIntent = new Intent(this, DownloadContentService.class);
                // The stop flag is cleared before startService, so the service does not see a
                // leftover stop request from an earlier session.
                DownloadContentService.stopRequested = false;
                startService(downLoadIntent);
            }

            appContext = this;
            instance = this;
            AppInitializer.initialize(this);

            AppConfig.init(appContext);
            // A font size of 0 means none has been stored yet. Both screen-size branches store 19,
            // and the value is saved at once.
            if (AppConfig.getFontSize() == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int height, width;
                width = metrics.widthPixels;
                height = metrics.heightPixels;
                float result = height * width;
                if (result != 921600 && result != 2073600) {
                    AppConfig.setFontSize(19);
                } else {
                    AppConfig.setFontSize(19);
                }
                AppConfig.save();
            }
            // Stored download states are rewritten and plugin pause requests sent on a worker
            // thread, keeping database work off the UI thread during startup.
            Thread pauseDownloadsTask = new Thread(new PauseDownloadsTask(this, serviceRunning));
            pauseDownloadsTask.start();
            WakeupManager.getInstance().prepare();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated now but not set as the content view. refreshView or onActivityResult does
            // that once the startup screen is done.
            mainContentView = inflater.inflate(R.layout.main_content_view, null);
            bottomNavigation = (MainPageBottomNavigationView) mainContentView.findViewById(R.id.bottom_navigation_view);
            bottomNavigation.setOnTabSelectedListener(navigationListener);
            viewPager = (CustomViewPager) mainContentView.findViewById(R.id.content_view);
            viewPager.init();
            // 各页还没有建：这时切到书架页，switchPage 把提示层加到 viewPager 上，出错页暂代，有页后隐藏
            HashMap startPage = new HashMap();
            // createPage reads this BOTTOM_NAVIGATION_VIEW entry to decide which page object to
            // register for the map.
            startPage.put("BOTTOM_NAVIGATION_VIEW", "TAB_TAG_BOOKSHELF");
            switchPage(startPage);

            searchLayout = (RelativeLayout) mainContentView.findViewById(R.id.bookstore_search_layout);
            searchButton = (ImageButton) mainContentView.findViewById(R.id.btn_search);
            voiceButton = (ImageButton) mainContentView.findViewById(R.id.btn_voice);
            allLayout = (RelativeLayout) mainContentView.findViewById(R.id.relativeLayout_all);
            voiceSearch = new VoiceSearchHelper(this, "LocalVoiceSearch", "");
            // Recognized keywords come back through onResult, which opens the search result page.
            voiceSearch.setResultCallback(this);

            allLayout.setOnClickListener(this);
            voiceButton.setOnClickListener(this);
            searchButton.setOnClickListener(this);

            initTitleView(mainContentView);
            localMainView = inflater.inflate(R.layout.local_main, null);
            localContentView = (RelativeLayout) localMainView.findViewById(R.id.local_content_view);

            // The bookshelf renders into localContentView, and its advertise view is kept for the
            // header-drag handling in dispatchTouchEvent.
            bookshelf = new LocalBookshelf(appContext, instance);
            localContentView.removeAllViews();
            bookshelf.setContainer(localContentView);
            advertiseView = bookshelf.getAdvertiseView();//广告位

            comicView = new MainPageView(this, instance);

            bookWebPage = new MainWebPage(this, bookstoreUrl, false, false);

            personalWebPage = new MainWebPage(this, personalHomeUrl, false, false);

            firstBookshelfLoad = true;
            // Adding order fixes the tab numbers: the bookshelf container at 0, comic at 1,
            // bookstore at 2, personal at 3.
            pageViews = new ArrayList();
            pageViews.add(localMainView);
            pageViews.add(comicView);
            pageViews.add(bookWebPage);
            pageViews.add(personalWebPage);

            viewPager.setPageAdapter(new MainPagerAdapter(pageViews));
            hideErrorView();
            // A plain launch with no extras and a network opens the comic tab and loads its page.
            // A launch with no network, or any launch with extras, opens the bookshelf tab.
            if (getIntent().getExtras() == null) {
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    Logger.debug("navigation", "[LocalMainActivity] initView() bookstore");
                    currentTab = 1;
                    bottomNavigation.selectTab("TAB_TAG_COMIC");
                    comicView.loadTabUrl("http://wap.bookapp.example/cbc/p/cartoon2.jsp?vt=3");
                } else {
                    Logger.debug("navigation", "[LocalMainActivity] initView() bookshelf1");
                    currentTab = 0;
                    bottomNavigation.selectTab("TAB_TAG_BOOKSHELF");
                }
            } else {
                Logger.debug("navigation", "[LocalMainActivity] initView() bookshelf2");
                currentTab = 0;
                bottomNavigation.selectTab("TAB_TAG_BOOKSHELF");
            }
            // The pager is moved before contentChange so the page and the title bar agree on
            // currentTab.
            viewPager.setCurrentPage(currentTab);
            contentChange(currentTab);
            eyeProtectionButton = (ImageView) localMainView.findViewById(R.id.local_eye_protection);
            eyeProtectionButton.setOnClickListener(new EyeProtectionToggleListener(this));//护眼工具
            eyeProtectionButton.setOnLongClickListener(new EyeProtectionLongClickListener(this));

            // initComplete was set to false earlier in this branch, so the block below runs on
            // every onCreate that is not a duplicate.
            if (initComplete == false) {
                Logger.debug("navigation", "[SMS_wakeup] onCreate() 14");
                needRefreshShelf = false;

                String currentVersion = ErrorMessages.getVersionName();
                // A version change resets the update count and turns tips and the new-feature flag
                // back on.
                if (currentVersion != null && !currentVersion.equals(AppConfig.getLastVersion()))
                {
                    AppConfig.setUpdateCount(String.valueOf(0));
                    AppConfig.setShowTips(true);
                    AppConfig.setShowNewFeature(true);
                }
                wakeupManager = WakeupManager.getInstance();
                Intent wakeupIntent = getIntent();
                Logger.debug("tag", "LocalMainActivity : intent.getBooleanExtra(SMS_wakeup.SMS, false) = "
                        + wakeupIntent.getBooleanExtra("SMS", false));
                // An SMS wakeup with IS_FROM_DOWNLOAD opens the notification target directly. Any
                // other SMS wakeup reads share and download flags from the nested intent, drops
                // the welcome page, and passes that intent to handleWakeup.
                if (wakeupIntent.getBooleanExtra("SMS", false)) {

                    if (wakeupIntent.getBooleanExtra("IS_FROM_DOWNLOAD", false)) {
                        Logger.debug("navigation", "[SMS_wakeup] onCreate() 16");
                        wakeupManager.startNormal();
                        // The real request travels as a nested Intent under the SMS_wakeupintent
                        // extra. The outer intent only marks the wakeup kind.
                        Intent fromDownloadWakeupIntent = (Intent) getIntent().getExtras()
                                .get("SMS_wakeupintent");
                        openNotificationTarget(fromDownloadWakeupIntent);
                    } else {
                        Logger.debug("navigation", "[SMS_wakeup] onCreate() 17");
                        Intent realWakeupIntent = (Intent) getIntent().getExtras().get("SMS_wakeupintent");
                        fromShare = realWakeupIntent.getBooleanExtra("isFromSharePage", false);
                        fromDownloadNotice = realWakeupIntent.getBooleanExtra("isFromDownloadNotice", false);

                        // The welcome page is skipped for a wakeup: refreshView moves to the main
                        // content first, then the welcome view is released.
                        if (welcomeView != null) {
                            refreshView();
                            hasShownWelcome = true;
                            welcomeView.release();
                            welcomeView = null;
                        }
                        wakeupManager.handleWakeup(realWakeupIntent);
                    }
                } else {
                    Logger.debug("navigation", "[SMS_wakeup] onCreate() 15");
                    wakeupManager.startNormal();
                    // A normal start requested from an SMS wakeup with return_bookstore goes to
                    // the comic tab if online, otherwise to the bookshelf.
                    if (wakeupIntent.getBooleanExtra("from_sms_wakeup", false)) {
                        if (wakeupIntent.getBooleanExtra("return_bookstore", false)) {
                            if (NetworkManager.getInstance().isNetworkAvailable()) {
                                showComicTabWithRefresh();
                            } else {
                                showBookshelfTab();
                            }
                        }
                    }
                }
                // 没有显示欢迎页时，3.5秒后进入主页面
                if (!welcomeShown) {
                    // A single delayed message is sent, 3500 ms later, to a MainReadyHandler bound
                    // to this activity.
                    MainReadyHandler mainReadyHandler = new MainReadyHandler(this);
                    mainReadyHandler.sendEmptyMessageDelayed(0, 3500);
                }

                Intent stopSelfIntent = new Intent();
                // Broadcasts the action the listening-book side uses to stop its own player when
                // the main screen starts fresh.
                stopSelfIntent.setAction("com.briremex.client.linsteningbook.finishliteningself");
                sendBroadcast(stopSelfIntent);

                // Each file is copied only if it is missing, so the second call after this block
                // costs just three existence checks.
                copyJsAssets(appContext, "/data/data/com.briremex.client/jquery/");

                PluginSettingsReader.init(appContext);
            }
            copyJsAssets(this, "/data/data/com.briremex.client/jquery/");
            // Set again after the setup above, so getInstance returns this activity from here on.
            instance = this;

            PlayerPreferences.init(appContext);
            listeningContentId = PlayerPreferences.getContentId();
            listeningBookName = PlayerPreferences.getBookName();
            listeningChapterId = PlayerPreferences.getChapterId();
            listeningChapterName = PlayerPreferences.getChapterName();
            listeningBigLogo = PlayerPreferences.getBigLogo();
            // The stored chapter number is cast to int, and a negative value is clamped to 0
            // before it is used as a chapter index.
            listeningChapterNum = (int) PlayerPreferences.getChapterNum();
            listeningExtra = PlayerPreferences.getExtraInfo();
            if (listeningChapterNum < 0) {
                listeningChapterNum = 0;
            }
            // A stored chapter name is what marks an existing listening book. listeningBook is
            // then built from all the stored fields.
            if (listeningChapterName != null) {
                hasListeningBook = true;
                if (listeningBook == null) {
                    listeningBook = new Track();
                }

                listeningBook.setChapterId(listeningChapterId);
                listeningBook.setContentId(listeningContentId);
                listeningBook.setBookName(listeningBookName);
                listeningBook.setChapterNum(listeningChapterNum);
                listeningBook.setExtraInfo(listeningExtra);
                listeningBook.setBigLogo(listeningBigLogo);
            } else {
                hasListeningBook = false;
            }

            // The playback callback is attached only when the engine already has a local player.
            // onListeningClickListener attaches it again before opening the player screen.
            if (getListeningPlayer().getLocalPlayer() != null) {
                PlayerManager.getInstance().setPlaybackListener(listeningCallback);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("action_update_playinfo_b+ccom.briremex.client");
            filter.addAction("com.briremex.client.listeningbook.playerstopseek");
            filter.addAction("com.briremex.client.listeningbook.beginplay");
            filter.addAction("office_onPause");
            filter.addAction("com.briremex.client.listeningbook.servicepalyedcomplete");
            // Registered on appContext, which is this activity, and unregistered in clear, where
            // the field is set to null so it cannot be unregistered twice.
            appContext.registerReceiver(listeningReceiver, filter);
        }
    }

    // 暂停未完成的内容下载和正在下载的插件
    static void pauseDownloads(LocalMainActivity activity, boolean serviceRunning) {
        // Runs only when the download service was not running before startup. Rows left in
        // starting or waiting state would then have nothing driving them, so they are stored as
        // paused, except rows whose content type is 7. The query skips type 3 rows.
        if (!serviceRunning) {
            List list = BookDatabase.getInstance().query("type <> 3 ", null, "chapter_id", false);
            if (list != null && list.size() != 0) {
                for (DownloadData data : (List<DownloadData>) list) {
                    if (!"7".equalsIgnoreCase(data.contentType)
                            && (data.downloadState == DownloadState.DOWNLOAD_STARTING.ordinal()
                            || data.downloadState == DownloadState.DOWNLOAD_WAIT.ordinal())) {
                        data.downloadState = DownloadState.DOWNLOAD_PAUSE.ordinal();
                        BookDatabase.getInstance().update(data);
                    }
                }
            }
        }
        // One request object is reused for every plugin. A separate pause bundle is sent for each
        // plugin whose stored status is "1" or "6".
        DownloadRequest downloadRequest = new DownloadRequest(null, DownloadAction.DOWNLOAD_PLUGIN_PAUSE);
        String[] pluginIds = PluginList.IDS;
        for (String pluginId : pluginIds) {
            String status = PluginSettingsReader.getValue(pluginId, "status");
            if ("1".equalsIgnoreCase(status) || "6".equalsIgnoreCase(status)) {
                PluginInfoData info = PluginFactory.get(pluginId).loadPluginInfo(activity);
                // Plugins without loadable info or an id are skipped, so every request carries a
                // content id.
                if (info == null || info.id == null) {
                    continue;
                }
                String suffix = "";
                // The file suffix follows the plugin package type. Other types send an empty
                // suffix.
                switch (info.type) {
                    case ZIP_PLUG_IN:
                        suffix = "zip";
                        break;
                    case APK_PLUG_IN:
                        suffix = "apk";
                        break;
                    default:
                        break;
                }
                Logger.verbose("DownloadContentPresenter", " 111  plugin id :" + pluginId);
                DownloadData downloadData = new DownloadData();
                // The id is the negated hashCode of the plugin id, so the same plugin always maps
                // to the same row. For example, "abc" has hashCode 96354 and gets id -96354.
                downloadData.id = -info.id.hashCode();
                downloadData.url = info.url;
                downloadData.contentId = info.id;
                downloadData.version = String.valueOf(info.versionName);
                downloadData.name = activity.getString(info.nameRes);
                // A total size that cannot be parsed becomes 0.
                downloadData.size = CodeParser.parseInt(info.totalSize, 0);
                Bundle bundle = new Bundle();
                bundle.putSerializable("downloadData", downloadData);
                bundle.putString("file_suffix", suffix);
                bundle.putString("url", info.url);
                downloadRequest.send(bundle);
            }
        }
    }

    /**
     * Switches from the startup screen to the main content and marks startup complete. After a
     * version change it instead starts NewFunctionRemindPageActivity once, with request code 0,
     * and onActivityResult's result-code-0 branch finishes the switch when that page returns.
     * Otherwise it sets the main content, handles the scrawl, updates shortcuts, checks for a
     * version prompt and recycles the loading bitmap.
     */
    final void refreshView()
    {
        Logger.debug("startup", "[LocalMainActivity] refreshView 1");
        String currentVersion = ErrorMessages.getVersionName();
        if (!initComplete) {
            initComplete = true;
        }
        if (currentVersion != null && !currentVersion.equals(AppConfig.getLastVersion())) {

            if (!newFunctionShown) {
                Logger.debug("startup", "[LocalMainActivity] refreshView 2 start NewFunctionActivity");
                NewFunctionRemindPageActivity.launched = true;
                Intent i = new Intent(appContext, NewFunctionRemindPageActivity.class);
                // Request code 0 is not one of the codes onActivityResult checks first, so this
                // page's result is handled by the result-code branches.
                startActivityForResult(i, 0);

                newFunctionShown = true;
            }
        } else {
            Logger.error("startup", "[LocalMainActivity] refreshView 3");

            setContentView(mainContentView);
            initScrawl();
            updateLauncherShortcuts();

            checkVersionPrompt();

            recycleWelcomeBitmap();
        }
    }

    /**
     * Runs only after a version change and while no SMS wakeup is in progress. It deletes cached
     * JS files, then shows the scrawl dialog on the bookshelf tab or dismisses it on the comic
     * tab, and stores the current version so the work happens once per version. On other tabs, or
     * when the flags are unset, the version is not stored and the check runs again next time.
     */
    private void initScrawl() {
        // Reloads the config first, because the version comparison reads the stored last version.
        AppConfig.init(this);

        String currentVersion = ErrorMessages.getVersionName();

        if (currentVersion != null && !currentVersion.equals(AppConfig.getLastVersion()) && !SMS_wakeup.isWakingUp()) {
            Logger.debug("startup", "[LocalMainActivity] initScrawl 1");

            try {
                // Only plain files directly in the cache directory are deleted, and any failure is
                // ignored so startup continues.
                File jsFiles = new File("/data/data/com.briremex.client/cache/vmag/js");
                if (jsFiles.exists() && jsFiles.isDirectory()) {
                    File[] files = jsFiles.listFiles();
                    if (files != null && files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i] != null && files[i].exists() && files[i].isFile())
                                files[i].delete();
                        }
                    }
                }
            } catch (Exception e) {
            }

            // On the bookshelf tab, an open bookshelf dialog is dismissed before the new one is
            // shown. needShowShelfScrawl is cleared so contentChange does not show it a second
            // time.
            if (currentTab == 0 && needShowShelfScrawl) {

                if (bookshelfScrawlDialog != null
                        && bookshelfScrawlDialog.isShowing()) {
                    bookshelfScrawlDialog.dismissDialog();
                    bookshelfScrawlDialog = null;
                }

                storeScrawlDialog = new ScrawlDialog(this, "2");
                if (storeScrawlDialog != null) {
                    storeScrawlDialog.show();
                    needShowShelfScrawl = false;
                    AppConfig.setLastVersion(currentVersion);
                    AppConfig.save();
                }

            } else if (currentTab == 1 && showScrawlOnReturn) {
                if (storeScrawlDialog != null && storeScrawlDialog.isShowing()) {
                    storeScrawlDialog.dismissDialog();
                    storeScrawlDialog = null;
                }
                AppConfig.setLastVersion(currentVersion);
                AppConfig.save();
            }
        }
    }

    /**
     * Removes two shortcuts that point at older class names, then adds one launcher shortcut for
     * this activity unless the config records that one was created. The flag is saved right after
     * the broadcast, so the shortcut is added at most once per stored config.
     */
    private void updateLauncherShortcuts() {
        // 卸载旧包launcher图标
        removeShortcut(ErrorMessages.getContext().getResources()
                        .getString(R.string.old_app_name), launcherPackage,
                loadingTitle, true);

        // The first removal targets the launcherPackage package itself. This one builds a
        // component inside this app's package whose class name is the old package name joined to
        // logTag.
        removeShortcut(ErrorMessages.getContext().getResources()
                .getString(R.string.old_app_name), "com.obletec.bplusc.bookshelf", logTag, false);
        // 没有添加过桌面快捷方式
        if (!AppConfig.isShortcutCreated()) {
            // Built with NEW_TASK and RESET_TASK_IF_NEEDED in the launcher category, so the
            // shortcut behaves like a normal launcher icon. The duplicate extra asks the launcher
            // not to add a second copy.
            Intent shortcut = new Intent(getApplicationContext(), LocalMainActivity.class);
            shortcut.setClass(this, LocalMainActivity.class);
            shortcut.setAction(Intent.ACTION_MAIN);
            shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
            Intent addShortcutIntent = new Intent(installShortcutAction);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.app_name));
            addShortcutIntent.putExtra("duplicate", false);
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
                    .fromContext(this, R.drawable.cmcc_mainmenu_mobilereader);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
            sendBroadcast(addShortcutIntent);
            AppConfig.setShortcutCreated();
            AppConfig.save();
            return;
        }
    }

    /**
     * The class name is always packageName + "." + className. needSetCom picks whether the
     * component package is packageName or this app's package. For example, launcherPackage with
     * loadingTitle and true gives a component of launcherPackage whose class is launcherPackage +
     * ".Loading".
     */
    private void removeShortcut(String name, String packageName, String className,
            boolean needSetCom) {

        Intent shortcut = new Intent("android.intent.action.MAIN");
        String packageName_className = packageName + "." + className;
        if (needSetCom) {
            shortcut.setComponent(new ComponentName(packageName,
                    packageName_className));
        } else {
            shortcut.setComponent(new ComponentName(getPackageName(),
                    packageName_className));
        }

        shortcut.setAction(Intent.ACTION_MAIN);
        shortcut.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent addShortcutIntent = new Intent(uninstallShortcutAction);

        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        sendBroadcast(addShortcutIntent);
    }

    /**
     * Copies three bundled JS files from assets/js into the given folder, each only if its target
     * file does not exist. mkdir creates just the last path level. Any exception is printed and
     * stops the remaining copies, so a later call tries the missing files again.
     */
    private static void copyJsAssets(Context context, String path){
        String jQueryJsFileName = path + "jquery-1.8.2.min.js";
        String zeptoJsFileName = path + "zepto.js";
        String b2cFileName = path + "b2c-at-client.js";

        {
            File folder = new File(path);
            if (!folder.exists())
                folder.mkdir();

            try {
                // One 7 KB buffer is shared by all three copies.
                byte[] jsbytes = new byte[1024 * 7];
                if (!new File(jQueryJsFileName).exists()) {
                    InputStream is = context.getResources().getAssets()
                            .open("js/jquery-1.8.2.min.js");
                    FileOutputStream fos = new FileOutputStream(jQueryJsFileName,
                            false);
                    int count = 0;
                    // Each chunk is written with the count that read returned, so a short final
                    // read does not write stale buffer bytes.
                    while ((count = is.read(jsbytes)) > 0) {
                        fos.write(jsbytes, 0, count);
                    }
                    fos.close();
                    is.close();
                }

                if (!new File(zeptoJsFileName).exists()) {
                    InputStream is = context.getResources().getAssets().open("js/zepto.js");
                    FileOutputStream fos = new FileOutputStream(zeptoJsFileName, false);
                    int count = 0;
                    while ((count = is.read(jsbytes)) > 0) {
                        fos.write(jsbytes, 0, count);
                    }
                    fos.close();
                    is.close();
                }

                if (!new File(b2cFileName).exists()) {
                    InputStream is = context.getResources().getAssets().open("js/b2c-at-client.js");
                    FileOutputStream fos = new FileOutputStream(b2cFileName, false);
                    int count = 0;
                    while ((count = is.read(jsbytes)) > 0) {
                        fos.write(jsbytes, 0, count);
                    }
                    fos.close();
                    is.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean hasLoginPageImage() {
        // StorageUtils is initialized first, because getImageDir depends on it.
        StorageUtils.init(getApplicationContext());
        return new File(StorageUtils.getImageDir() + "LoginPage.png").exists();
    }

    /**
     * 创建自定义启动页背景Drawable
     */
    private BitmapDrawable createLoadingBackground() {

        // Screens narrower than 480 px pass 2 instead of 1 to BitmapUtil.decodeResource. The
        // result is kept in welcomeBitmap so it gets recycled with the rest of the loading screen.
        if (ErrorMessages.getScreenWidth() < 480) {
            welcomeBitmap = BitmapUtil.decodeResource(
                    R.drawable.offline_loading_bg, 2, true);
        } else {
            welcomeBitmap = BitmapUtil.decodeResource(
                    R.drawable.offline_loading_bg, 1, true);
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(),
                welcomeBitmap);
        return drawable;
    }

    /**
     * 回收WelcomeView的Bitmap
     */
    private void recycleWelcomeBitmap() {
        // The drawables are detached before recycle, so the view never tries to draw a recycled
        // bitmap. welcomeBitmap is set to null, so a second call or clear does nothing.
        if (null != welcomeBitmap && !welcomeBitmap.isRecycled()) {
            welcomeImage.setBackgroundDrawable(null);
            welcomeImage.setImageBitmap(null);
            welcomeBitmap.recycle();
            welcomeBitmap = null;
            welcomeImage.destroyDrawingCache();
        }
    }

    @Override
    public void onResume() {
        Logger.info("lifecycle", "<LocalMainActivity>onResume--taskId: " + getTaskId()
                + "isTaskRoot(): " + isTaskRoot());
        // The shelf is reloaded only outside edit mode, so a selection being made is not thrown
        // away on resume.
        if(!bookshelf.getShelfView().isEditMode()) {//非编辑模式刷新数据
            bookshelf.getShelfView().refresh();
        }

        getBookshelf().onResume();

        checkVersionPrompt();

        if (AppConfig.isEyeProtectionOn()) {
            eyeProtectionButton.setBackgroundResource(R.drawable.eye_protection_open);
        } else {
            eyeProtectionButton.setBackgroundResource(R.drawable.eye_protection_close);
        }

        // The guide is shown at most once, only on the bookshelf tab, only after the welcome flow
        // is done, and only while the config enables it.
        if (AppConfig.isGuideEnabled()) {
            if (currentTab == 0
                    && !AppConfig.isGuideShown() && hasShownWelcome) {
                wakeupManager.showGuide(appContext);
                AppConfig.setGuideEnabled(false);
            }
        }

        try{
            // Starts the external office reader after an office-notice launch, unless the resume
            // comes from a download target, TTS is starting, or the notice is pending. A failed
            // launch, such as a missing activity, is caught and printed. resumeFromDownload is
            // reset on every resume, so it only suppresses one launch.
            if(!resumeFromDownload && fromOfficeNotice && !startTtsFlag && !officeNoticePending) {
                Intent officeIntent = new Intent();
                officeIntent.setClassName("com.ophone.reader.office","com.ophone.reader.ui.office.OfficeReader");
                officeIntent.putExtra("STARTFROMMAINAPP", true);
                startActivity(officeIntent);
                fromOfficeNotice = false;
            }

            resumeFromDownload = false;
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(needRefreshShelf)
        {
            loadPersonalPage();
            needRefreshShelf = false;
        }

        super.onResume();
    }

    /**
     * A version check starts only when the welcome flow is done, the new-function page is not
     * showing, VersionChecker wants a check, and a prompt is pending. The pending flag is cleared
     * right after, so each queued prompt triggers one check.
     */
    final void checkVersionPrompt() {
        if(hasShownWelcome) {
            if (!NewFunctionRemindPageActivity.isShowing()) {
                VersionChecker.getInstance();
                if(VersionChecker.needsCheck()) {
                    if (AppConfig.isVersionPromptPending()) {
                        VersionChecker.getInstance().check(this);
                        AppConfig.setVersionPromptPending(false);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        Logger.info("lifecycle", "<LocalMainActivity>onPause--taskId: " + getTaskId()
                + "isTaskRoot(): " + isTaskRoot());

        bookshelf.onPause();

        super.onPause();
    }

    @Override
    public void onStop() {
        // The floating window is hidden when this activity stops while the app stays in the
        // foreground, for example when another of its screens opens on top.
        if(isAppOnForeground()){
            if(null != FloatWindow.getView()){
                FloatWindow.getView().setVisibility(View.GONE);
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.info("lifecycle", "<LocalMainActivity>onDestroy--taskId: " + getTaskId()
                + "isTaskRoot(): " + isTaskRoot());
        // A duplicate that finished in onCreate, or an activity whose startup never completed,
        // skips clear. Otherwise it would release views and singletons that the live instance
        // still uses.
        if (!initComplete || instance != this) {
            Logger.debug("startup", "[LocalMainActivity] onDestroy mInitCompleteFlag = false");
            super.onDestroy();
        } else {
            // Login tasks are cancelled before clear tears down the state they report into.
            if (LoginInfo.loginRunning) {
                LoginTask.cancelAll();
            }
            clear();
            super.onDestroy();
            System.gc();
            // After teardown, every notification this app posted is cancelled.
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info("lifecycle", "<LocalMainActivity>onNewIntent--taskId: " + getTaskId()
                + "isTaskRoot(): " + isTaskRoot());
        // The share and download flags are read before any branching, so showDefaultTab sees the
        // new values on every path.
        fromShare = intent.getBooleanExtra("isFromSharePage", false);
        fromDownloadNotice = intent.getBooleanExtra("isFromDownloadNotice", false);

        // Branch order sets priority: download wakeup, notification tap, SMS return to the
        // bookstore, share page, startup not finished, and finally a plain return to the main
        // screen.
        if (intent.getBooleanExtra("IS_FROM_DOWNLOAD", false)) {
            Logger.debug("navigation", "[SMS_wakeup] onCreate() 18");
            resumeFromDownload = true;
            Intent fromDownloadWakeupIntent = (Intent) intent.getExtras()
                    .get("SMS_wakeupintent");

            openNotificationTarget(fromDownloadWakeupIntent);
        } else if (intent.getBooleanExtra("is_from_notification", false)) { //通知栏跳转
            Logger.debug("navigation", "[SMS_wakeup] onCreate() 19");
            resumeFromDownload = true;
            openNotificationTarget(intent);
        } else if (intent.getBooleanExtra("from_sms_wakeup", false)
                && intent.getBooleanExtra("return_bookstore", false)) {
            Logger.debug("navigation", "[SMS_wakeup] onCreate() 20");
            if(NetworkManager.getInstance().isNetworkAvailable()) {
                showComicTabWithRefresh();
            } else {
                showBookshelfTab();
            }
        } else if (intent.getBooleanExtra("isFromSharePage", false)) {
            Logger.debug("navigation", "[SMS_wakeup] onCreate() 21");
            String bookType = intent.getStringExtra("CONTENT_TYPE_TAG");
            String bookId = intent.getStringExtra("CONTENT_ID_TAG");
            String chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
            String bookBigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
            String bookName = intent.getStringExtra("BOOKNAME_TAG");
            DownloadData bookData = BookDatabase.getInstance()
                    .getDownloadData(bookId);
            showBookshelfTab();
            if(null == bookData && !ReadRecordStore.getInstance().contains(bookId)){
                ActivityContentTracker.record(bookType, bookId, chapterId);
                ShelfItem bookmark = new ShelfItem();
                bookmark.contentId = bookId;
                bookmark.bookName = bookName;
                bookmark.contentType = bookType;
                bookmark.chapterInfo.chapterId = chapterId;
                bookmark.bigLogo = bookBigLogoUrl;
                bookmark.source = "88888";
                ReadRecordStore.getInstance().add(bookmark);
                Toast.makeText(
                        getApplicationContext(),
                        getApplicationContext()
                                .getString(R.string.abstract_addshelfbookmark_from_bs_successed),
                        Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(
                        getApplicationContext(),
                        getApplicationContext()
                                .getString(R.string.abstract_addshelfbookmark_has_exist),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (initComplete == false) {
            Logger.debug("navigation", "[SMS_wakeup] onCreate() 22");
        } else {//回到主页，跳转到书架
            // A plain return keeps only one activity on the stack. return_local_bookshelf also
            // moves to the bookshelf tab.
            popAllActivityExceptOne();
            if (intent.getBooleanExtra("return_local_bookshelf", false)) {
                Logger.debug("navigation", "[SMS_wakeup] onCreate() 23");
                resumeFromDownload = true;
                viewPager.setCurrentPage(0);
                bottomNavigation.selectTab("TAB_TAG_BOOKSHELF");
                contentChange(0);
            }
        }

    }

    /**
     * notification_contentType picks the reader: 1 book, 2 comic, 3 magazine, 5 listening; any
     * other value builds nothing. A data Uri overrides that choice and opens the file in
     * LocalBookReader. When a target exists, the main content is set and the welcome page released
     * before the reader starts, so going back lands on the main screen.
     */
    private void openNotificationTarget(Intent sms_wakeupIntent) {
        int contentType = sms_wakeupIntent.getIntExtra("notification_contentType", 0);
        Intent intent = null;
        switch (contentType) {
            case 1:
                intent = new Intent(getApplicationContext(), BookReader.class);
                intent.putExtra("CONTENT_ID_TAG",
                        sms_wakeupIntent.getStringExtra("CONTENT_ID_TAG"));
                intent.putExtra("BOOKNAME_TAG",
                        sms_wakeupIntent.getStringExtra("BOOKNAME_TAG"));
                intent.putExtra("PATH", sms_wakeupIntent.getStringExtra("PATH"));
                // The chapter id is added only when present, so the book reader gets no null extra
                // for it.
                if (sms_wakeupIntent.getStringExtra("CHAPTER_ID_TAG") != null) {
                    intent.putExtra("CHAPTER_ID_TAG",
                            sms_wakeupIntent.getStringExtra("CHAPTER_ID_TAG"));
                }
                intent.putExtra("CHAPTER_NUM_TAG",
                        sms_wakeupIntent.getIntExtra("CHAPTER_NUM_TAG", 0));
                intent.putExtra("DOWNLOAD_FLAG", true);
                intent.putExtra("BIG_LOGO_TAG",
                        sms_wakeupIntent.getStringExtra("BIG_LOGO_TAG"));
                intent.putExtra("COME_FROM_OFFLINE", true);
                break;
            case 2:
                intent = new Intent(getApplicationContext(), ComicReader.class);
                intent.putExtra("BOOKNAME_TAG",
                        sms_wakeupIntent.getStringExtra("BOOKNAME_TAG"));
                intent.putExtra("CONTENT_ID_TAG",
                        sms_wakeupIntent.getStringExtra("CONTENT_ID_TAG"));
                intent.putExtra("CHAPTER_ID_TAG",
                        sms_wakeupIntent.getStringExtra("CHAPTER_ID_TAG"));
                intent.putExtra("CHAPTER_NAME_TAG",
                        sms_wakeupIntent.getStringExtra("CHAPTER_NAME_TAG"));
                intent.putExtra("CHAPTER_NUM_TAG",
                        sms_wakeupIntent.getIntExtra("CHAPTER_NUM_TAG", 0));
                intent.putExtra("DOWNLOAD_FLAG", true);
                intent.putExtra("BIG_LOGO_TAG",
                        sms_wakeupIntent.getStringExtra("BIG_LOGO_TAG"));
                intent.putExtra("COME_FROM_OFFLINE", true);
                intent.putExtra("NotifyFlag", true);
                break;
            case 3:
                intent = new Intent(getApplicationContext(), MagazineReader.class);
                intent.putExtra("CONTENT_ID_TAG",
                        sms_wakeupIntent.getStringExtra("CONTENT_ID_TAG"));
                intent.putExtra("BOOKNAME_TAG",
                        sms_wakeupIntent.getStringExtra("BOOKNAME_TAG"));
                intent.putExtra("CHAPTER_NUM_TAG",
                        sms_wakeupIntent.getIntExtra("CHAPTER_NUM_TAG", 0));
                intent.putExtra("DOWNLOAD_FLAG", true);
                intent.putExtra("BIG_LOGO_TAG",
                        sms_wakeupIntent.getStringExtra("BIG_LOGO_TAG"));
                intent.putExtra("COME_FROM_OFFLINE", true);
                break;
            case 5:
                intent = new Intent(getApplicationContext(), ListeningBookActivity.class);
                intent.putExtra("CONTENT_ID_TAG",
                        sms_wakeupIntent.getStringExtra("CONTENT_ID_TAG"));
                intent.putExtra("CHAPTER_ID_TAG",
                        sms_wakeupIntent.getStringExtra("CHAPTER_ID_TAG"));
                intent.putExtra("CHAPTER_NAME_TAG",
                        sms_wakeupIntent.getStringExtra("CHAPTER_NAME_TAG"));
                intent.putExtra("CHAPTER_NUM_TAG",
                        sms_wakeupIntent.getIntExtra("CHAPTER_NUM_TAG", 0));
                intent.putExtra("BOOKNAME_TAG",
                        sms_wakeupIntent.getStringExtra("BOOKNAME_TAG"));
                intent.putExtra("DOWNLOAD_FLAG", true);
                intent.putExtra("BIG_LOGO_TAG",
                        sms_wakeupIntent.getStringExtra("BIG_LOGO_TAG"));
                intent.putExtra("COME_FROM_OFFLINE", true);
                String intro = sms_wakeupIntent.getStringExtra("BOOK_DESC_TAG");
                // The description is passed only when non-empty.
                if (intro != null && !intro.equals("")) {
                    intent.putExtra("BOOK_DESC_TAG", intro);
                }
                break;
            default:
                break;
        }

        Uri uri = sms_wakeupIntent.getData();
        if (uri != null) {
            intent = new Intent(getApplicationContext(), LocalBookReader.class);
            intent.putExtra(LocalBookReader.KEY_OPEN_MODE,
                    LocalBookReader.MODE_LOCAL_FILE);
            intent.putExtra(LocalBookReader.KEY_FILE_PATH, uri.getPath());
            // Only the local-file path uses REORDER_TO_FRONT, so an existing LocalBookReader is
            // brought forward instead of stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        if (intent != null) {
            refreshView();
            if (welcomeView != null) {
                welcomeView.release();
                welcomeView = null;
            }
            startActivity(intent);
        }
    }

    public final void showDefaultTab() {
        // Share and download-notice launches land on the bookshelf, and every other launch goes to
        // the comic tab.
        if (fromShare || fromDownloadNotice) {
            showBookshelfTab();
        } else {
            showComicTabWithRefresh();
        }
    }

    public final void showComicTabWithRefresh() {
        // Only the first call after onCreate refreshes the comic view and selects its tab
        // directly. Later calls still get the tab selected through contentChange(1).
        if (firstBookshelfLoad) {
            comicView.refresh();
            viewPager.setCurrentPage(1);
            bottomNavigation.selectTab("TAB_TAG_COMIC");
            contentChange(1);
            firstBookshelfLoad = false;
        } else {
            viewPager.setCurrentPage(1);
            contentChange(1);
        }
    }

    /**
     * show comic tab
     */
    public final void showComicTab() {
        viewPager.setCurrentPage(1);
        bottomNavigation.selectTab("TAB_TAG_COMIC");
        contentChange(1);
    }

    public final void showBookshelfTab() {
        viewPager.setCurrentPage(0);
        bottomNavigation.selectTab("TAB_TAG_BOOKSHELF");
        contentChange(0);
    }

    public final void showBookTab() {
        currentTab = 2;
        // The bookstore page is reloaded from bookstoreUrl every time this runs, with true as the
        // second loadUrl argument.
        bookWebPage.loadUrl(bookstoreUrl, true);
        viewPager.setCurrentPage(currentTab);
        contentChange(currentTab);
    }

    /**
     * load personal page for current user
     */
    public final void loadPersonalPage() {
        // The personal home URL gets the current login type via appendLoginType before loading,
        // with true as the second loadUrl argument.
        String loadingUrl = personalHomeUrl;

        // 加上当前登录状态
        loadingUrl = appendLoginType(loadingUrl);

        personalWebPage.setPersonalView();
        personalWebPage.loadUrl(loadingUrl, true);
    }

    @SuppressWarnings("deprecation")
    public final void contentChange(int number) {
        Logger.debug("navigation", "[LocalMainActivity] contentChange() flag =" + number);
        switch (number) {
        case 0:
            currentTab = 0;
            bottomNavigation.selectTab("TAB_TAG_BOOKSHELF");
            Logger.debug("startup", "[LocalMainActivity] showBookShelfScrawl isNeedShowBookShelfScrawl = "
                    + needShowShelfScrawl
                    + " , isStartActivity = " + newFunctionShown);
            // The bookshelf scrawl dialog appears only when onActivityResult flagged it and the
            // new-function page was started. An open bookshelf dialog is dismissed first, so only
            // one is shown.
            if (needShowShelfScrawl && newFunctionShown) {
                if (bookshelfScrawlDialog != null
                        && bookshelfScrawlDialog.isShowing()) {
                    Logger.debug("startup", "[LocalMainActivity] showBookShelfScrawl mLoadingBookStoreScrawlDialog != null, dismissScrawlDialog");
                    bookshelfScrawlDialog.dismissDialog();
                    bookshelfScrawlDialog = null;
                }

                storeScrawlDialog = new ScrawlDialog(this, "2");

                if (storeScrawlDialog != null) {
                    storeScrawlDialog.show();
                    needShowShelfScrawl = false;
                }
            }
            // The title bar follows the shelf's edit mode: manage bar while editing, normal
            // bookshelf bar otherwise.
            if (bookshelf.getShelfView().isEditMode()) {
                showManageTitleBar();
            } else {
                showBookshelfTitleBar();
            }

            getBookshelf().switchLocalAdvertiseView();

            // The VIP float view is dismissed when going to tabs 0, 2 and 3, but not tab 1.
            if (VipFloatView.isShowing()) {
                VipFloatView.instance.dismiss();
            }

            break;
        case 1:
            // The comic page is reloaded on every switch to tab 1, and the title bar is hidden on
            // this tab.
            if (comicView != null) {
                comicView.loadTabUrl("http://wap.bookapp.example/cbc/p/cartoon2.jsp?vt=3");
            }

            currentTab = 1;
            bottomNavigation.selectTab("TAB_TAG_COMIC");
            setTitleBarVisibility(View.GONE);

            BookshelfView shelfView = bookshelf.getShelfView();
            // Leaving the bookshelf while it is in edit mode ends editing and restores the
            // navigation bar and the eye-protection button hidden during editing.
            if (shelfView.isEditMode()) {
                shelfView.exitEditMode();
                shelfView.refresh();

                showBottomNavigation();

                showEyeProtection();
            }

            // A guide still on screen is dismissed when leaving for the comic tab.
            if (WakeupManager.getInstance().guideShowing) {
                WakeupManager.getInstance().dismissGuide();
            }

            break;
        case 2:
            currentTab = 2;
            // The bookstore tab shows only the title and search icon. The separate search layout
            // stays hidden.
            bottomNavigation.selectTab("TAB_TAG_BOOK");
            setTitleBarText(R.string.bottom_navigation_book_text);
            setTitleBarSearchVisibility(View.VISIBLE);
            setTitleBarMenuVisibility(View.GONE);
            setTitleBarSettingVisibility(View.GONE);
            setTitleBarListeningVisibility(View.GONE);
            setTitleBarBackVisibility(View.GONE);
            setTitleBarVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            if (VipFloatView.isShowing()) {
                VipFloatView.instance.dismiss();
            }
            break;
        case 3:
            currentTab = 3;
            // The personal tab shows the title and settings icon only.
            bottomNavigation.selectTab("TAB_TAG_PERSONAL");
            setTitleBarText(R.string.cm_title_bar_personpage_text);
            setTitleBarSettingVisibility(View.VISIBLE);
            setTitleBarSearchVisibility(View.GONE);
            setTitleBarMenuVisibility(View.GONE);
            setTitleBarListeningVisibility(View.GONE);
            setTitleBarBackVisibility(View.GONE);
            setTitleBarVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);

            if (VipFloatView.isShowing()) {
                VipFloatView.instance.dismiss();
            }
            break;
        default:
            break;
        }
    }

    public static LocalMainActivity getInstance() {
        // Null before the first onCreate and after clear.
        return instance;
    }

    public final int getCurrentTab() {
        return currentTab;
    }

    /** 主界面已显示：取下次启动的欢迎图 */
    final void onMainScreenReady() {
        // The request is sent once, even if the main screen reports ready again, and the reply
        // comes back through handler.
        if (presenter == null) {
            presenter = new MainScreenPresenter(handler);
            presenter.sendRequest(null);
        }
    }

    /** 欢迎图信息的回复 */
    final void handleWelcomeInfo(BookmarkResult result) {
        // A null reply is ignored and the previous list is kept.
        if (result != null) {
            parseWelcomeInfo(this, result);
        }
    }

    /** 欢迎图都已下载 */
    final void onWelcomeImagesReady() {
        saveWelcomeInfo(this);
    }

    static void releaseWelcomeView(LocalMainActivity activity) {
        if (activity.welcomeView != null) {
            activity.welcomeView.release();
            activity.welcomeView = null;
        }
    }

    final void onBookshelfTabSelected() {
        // Only records the index. The pager and title bar are left as they are.
        currentTab = 0;
    }

    static void parseWelcomeInfo(LocalMainActivity activity, BookmarkResult data) {
        // Replaces welcomeInfoList with the parsed items. The polling type and time from the same
        // reply are kept for saveWelcomeInfo.
        WelcomeInfoParser parser = new WelcomeInfoParser(activity.handler);
        activity.pollingType = WelcomeInfoParser.getPollingType(data);
        activity.pollingTime = WelcomeInfoParser.getPollingTime(data);
        activity.welcomeInfoList = parser.parse(data);
    }

    // 所有欢迎页图片都已下载时才写入数据库
    static void saveWelcomeInfo(LocalMainActivity activity) {
        // allImagesReady ends true only when the list is non-empty and every item has an existing
        // image file. For example, with three items where the second file is missing, the loop
        // breaks with false and nothing is written. An empty list also returns early.
        boolean allImagesReady = false;
        if (activity.welcomeInfoList != null && activity.welcomeInfoList.size() != 0) {
            for (int i = 0; i < activity.welcomeInfoList.size(); i++) {
                String imagePath = ((WelcomeItem) activity.welcomeInfoList.get(i)).imagePath;
                if (imagePath == null || !new File(imagePath).exists()) {
                    allImagesReady = false;
                    break;
                }
                allImagesReady = true;
            }
        }
        if (!allImagesReady) {
            return;
        }
        // All row values are built before the database opens, so the write phase does only
        // database calls.
        List list = new ArrayList();
        for (int i = 0; i < activity.welcomeInfoList.size(); i++) {
            WelcomeItem item = (WelcomeItem) activity.welcomeInfoList.get(i);
            ContentValues values = new ContentValues();
            values.clear();
            values.put("show_type", item.showType);
            values.put("detail_url", item.detailUrl);
            values.put("image_url", item.imagePath);
            values.put("share_text", item.shareText);
            values.put("polling_type", activity.pollingType);
            values.put("polling_time", activity.pollingTime);
            values.put("online_url", item.onlineUrl);
            list.add(values);
        }
        WelcomeDatabaseHelper helper = null;
        SQLiteDatabase database = null;
        // Deleting every old row and inserting the new ones happens in one transaction. If
        // anything throws, endTransaction runs without setTransactionSuccessful, which rolls back
        // the delete, so the old welcome rows remain.
        try {
            helper = new WelcomeDatabaseHelper(instance);
            database = helper.getWritableDatabase();
            database.beginTransaction();
            database.delete("paperwelcome", null, null);
            for (int i = 0; i < activity.welcomeInfoList.size(); i++) {
                database.insert("paperwelcome", null, (ContentValues) list.get(i));
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction is ended before close, and the database and helper are closed even
            // after a failure.
            if (database != null && database.isOpen()) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                database.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    public final void showPersonalTab() {
        currentTab = 3;
        // Logged-in users get the personal page with their login type and false as the second
        // loadUrl argument. A load error is only printed. Logged-out users get the login prompt
        // view.
        if (LoginInfo.isLoggedIn()) {
            try {
                personalWebPage.setPersonalView();
                String loadingUrl = personalHomeUrl;
                loadingUrl = appendLoginType(loadingUrl);
                personalWebPage.loadUrl(loadingUrl, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            personalWebPage.setUnloginView();
        }
        viewPager.setCurrentPage(currentTab);
        contentChange(currentTab);
    }

    @Override
    protected final void createPage(HashMap parameters) {
        String pageTag = (String) parameters.get("BOTTOM_NAVIGATION_VIEW");

        if (pageTag.equalsIgnoreCase("TAB_TAG_BOOKSHELF")) {
            pageMap.put(parameters, bookshelf);
        } else if (pageTag.equalsIgnoreCase("TAB_TAG_BOOK")) {
            pageMap.put(parameters, bookWebPage);
        } else {
            pageMap.put(parameters, comicView);
        }
    }

    @Override
    protected final ViewGroup getContainer() {
        return viewPager;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // MENU and BACK key-down events are consumed, and while the welcome page is up they are
        // dropped. Once it is gone, MENU goes to the current tab's page. BACK reaches the
        // superclass only while the bottom navigation is shown, and on the bookshelf tab it also
        // goes to the shelf.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (welcomeView == null) {
                if(currentTab == 0) {
                    getBookshelf().dispatchKeyEvent(event);
                } else if (currentTab == 3) {
                    personalWebPage.dispatchKeyEvent(event);
                } else if (currentTab == 2) {
                    bookWebPage.dispatchKeyEvent(event);
                } else {
                    if (comicView != null) {
                        comicView.dispatchKeyEvent(event);
                    }
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (welcomeView == null) {
                if(getLocalBottomNavigationVisible().isShown()){
                    super.dispatchKeyEvent(event);
                }

                if (currentTab != 0) {
                    if (AppConfig.isGuideEnabled()) {
                        if (currentTab == 0
                                && !AppConfig.isGuideShown()) {
                            wakeupManager.showGuide(appContext);
                            AppConfig.setGuideEnabled(false);
                        }
                    }
                } else {
                    getBookshelf().dispatchKeyEvent(event);
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (currentTab == 2 || currentTab == 1 || currentTab == 3) {
                showBookshelfAfterBack();
            }

        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    public final void showBookshelfAfterBack() {
        // The navigation selection is updated through contentChange(0).
        viewPager.setCurrentPage(0);
        contentChange(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Lets the advertise header above the shelf be resized by dragging. Every event is still
        // passed to super at the end, so child views get it as usual.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The header's current height at touch-down is the base for this drag.
            if (advertiseView != null) {
                contentHeight = advertiseView.getHeight();
            }

            // A drag starts only when the shelf allows touch. The starting Y is kept for the move
            // offsets.
            if(bookshelf.getShelfView().touchEnabled) {
                bookshelf.getShelfView().dragging = true;
                touchStartY = ev.getY();
            }
            break;

        case MotionEvent.ACTION_UP:
            // Every touch-up broadcasts the recover-intercept action to whatever registered for
            // it.
            appContext.sendBroadcast(new Intent("MAIN_SCREEN_RECOVER_INTERCEPT_ACTIONcom.briremex.client"));
            break;

        case MotionEvent.ACTION_MOVE:
            // Resizing needs a non-zero base height and an active drag. Reaching a bound ends the
            // drag until the next touch-down.
            if (contentHeight != 0 && bookshelf.getShelfView().dragging) {
                    boolean listIsTop = advertiseView.isListAtTop();
                    boolean headIsShowing = advertiseView.isHeaderShowing();
                    // The header is resized when it is hidden or the list is scrolled to the top.
                    // Otherwise an upward move only collapses it.
                    if (!headIsShowing || listIsTop) {
                        if (advertiseView != null) {
                            scrollMin = advertiseView.getMinHeight();
                            if (listIsTop) {
                                // With the list at the top the upper bound is getTopMaxHeight;
                                // otherwise it is getMaxHeight.
                                scrollMax = advertiseView.getTopMaxHeight();
                            } else {
                                scrollMax = advertiseView.getMaxHeight();
                            }

                            scrollMid = (scrollMin + scrollMax) / 2;
                        }

                        // For example, base 200, start Y 300 and current Y 350 give 250. With
                        // bounds 100 and 240 it is clamped to 240, the base becomes 240 and the
                        // drag stops. Then 240 is above the midpoint 170, so the header expands.
                        int px = (int)(contentHeight + (ev.getY() - touchStartY));

                        if (px > scrollMax) {
                            px = scrollMax;
                            contentHeight = px;
                            bookshelf.getShelfView().dragging = false;
                        }

                        if (px < scrollMin) {
                            px = scrollMin;
                            contentHeight = px;
                            bookshelf.getShelfView().dragging = false;
                        }

                        if (px > scrollMid) {
                            advertiseView.expand();
                        } else {
                            advertiseView.collapse();
                        }

                        // The new height is written straight into the layout params, and
                        // requestLayout on the shelf content makes it take effect.
                        advertiseView.getLayoutParams().height = px;
                        bookshelf.getShelfView().contentView.requestLayout();
                    } else {
                        if (ev.getY() - touchStartY < 0f) {
                            advertiseView.collapse();
                        }
                    }
                }
            break;

        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private long lastBackPressTime = 0;

    public final void handleBackExit() {
        // Two calls less than 2000 ms apart exit the app. For example, a first call at 10000 ms
        // stores the time and shows the toast, and a second call at 11500 ms gives 1500 and calls
        // exitApp. A slower second call just starts a new window.
        long currentTime = System.currentTimeMillis();
        if (lastBackPressTime != 0) {
            if ((currentTime - lastBackPressTime) < 2 * 1000) {
                exitApp();
                return;
            }
        }
        lastBackPressTime = currentTime;
        Toast.makeText(appContext, R.string.toast_quit, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent)
    {
        // Request codes 37, 15 and 16 belong to the bookshelf and are forwarded to it.
        if (requestCode == 37 || requestCode == 15 || requestCode == 16) {
            bookshelf.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 321) {
            if (currentTab == 3) {  //个人中心
                loadPersonalPage();
            }
        } else if (resultCode == 0){
            setContentView(mainContentView);
            if (!initComplete) {
                initComplete = true;
            }
            needShowShelfScrawl = true;

            showScrawlOnReturn = true;
            initScrawl();

            updateLauncherShortcuts();
            recycleWelcomeBitmap();

            if (welcomeView != null) {
                welcomeView.release();
                welcomeView = null;
            }

            wakeupManager.dismissGuide();
        } else if (resultCode == 2 && null != comicView){
            comicView.refresh();
        } else {
            // Any other result goes to WakeupManager, which is fetched again if clear has reset
            // the field.
            if (wakeupManager == null) {
                wakeupManager = WakeupManager.getInstance();
            }
            wakeupManager.handleResult(resultCode);
        }
    }

    public static boolean isInitComplete() {
        return initComplete;
    }

    public final LocalBookshelf getBookshelf() {
        // Builds a new bookshelf if clear or anything else left it null, so callers always get an
        // object.
        if (null == bookshelf) {
            bookshelf = new LocalBookshelf(appContext, instance);
        }
        return bookshelf;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the welcome page is up, it gets every touch that reaches the activity.
        if (welcomeView != null) {
            return welcomeView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public final View getLocalMainView() {
        return this.localMainView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 表示展示过图片启动页面了
        outState.putBoolean("mHasShowWelcomeView", hasShownWelcome);
    }

    public static boolean isEnabled() {
        return true;
    }

    public final void hideBottomNavigation() {
        bottomNavigation.setVisibility(View.GONE);
    }

    public final void showBottomNavigation() {

        bottomNavigation.setVisibility(View.VISIBLE);
    }

    static PlayerEngine getListeningPlayer() {
        // Returns null when no PlayerManager exists.
        return PlayerManager.getInstance() != null ? PlayerManager.getInstance().getEngine()
                : null;
    }

    static void updateListeningBook(LocalMainActivity activity, Track track) {
        // Copies all listening fields from the track except listeningChapterNum and
        // hasListeningBook, which keep their earlier values.
        activity.listeningBook = track;
        activity.listeningContentId = track.getContentId();
        activity.listeningChapterName = track.getChapterName();
        activity.listeningBookName = track.getBookName();
        activity.listeningBigLogo = track.getBigLogo();
        activity.listeningChapterId = track.getChapterId();
        activity.listeningBookName = track.getBookName();
        activity.listeningExtra = track.getExtraInfo();
    }

    public final void showBookshelfTitleBar(){
        // Bookshelf tab in normal mode: title, search and menu icons. Settings, listening, back
        // and the search layout are hidden.
        setTitleBarText(R.string.bottom_navigation_bookshelf_text);
        setTitleBarSearchVisibility(View.VISIBLE);
        setTitleBarMenuVisibility(View.VISIBLE);
        setTitleBarSettingVisibility(View.GONE);
        setTitleBarListeningVisibility(View.GONE);
        setTitleBarBackVisibility(View.GONE);
        setTitleBarVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
    }

    public final void showManageTitleBar(){
        // Edit mode shows only the title and a back icon, and onBackClickListener uses that icon
        // to leave edit mode.
        setTitleBarText(R.string.manage_bookshelf);
        setTitleBarSettingVisibility(View.GONE);
        setTitleBarSearchVisibility(View.GONE);
        setTitleBarMenuVisibility(View.GONE);
        setTitleBarListeningVisibility(View.GONE);
        setTitleBarBackVisibility(View.VISIBLE);
        setTitleBarVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
    }

    @Override
    public void onMenuClickListener(){
        startTrackOnEvent("bs_click_menuIcon","");
        // An analytics event is logged before the bookshelf popup menu opens.
        bookshelf.showPopupMenu(false);
    }

    @Override
    public void onSearchClickListener(){
        // The bookshelf searches inside the shelf, the comic tab opens web search on channel "1",
        // and the other tabs use the superclass search.
        switch (currentTab){
            case 0:
                bookshelf.showSearch();
                break;
            case 1:
                Intent intent = new Intent(this,WebSearchActivity.class);
                intent.putExtra("channel", "1");
                startActivity(intent);
                break;
            case 2:
                super.onSearchClickListener();
                break;
            default:
                super.onSearchClickListener();
                break;
        }
    }

    @Override
    public void onListeningClickListener(){
        // Playing offline with a prepared local player shows a network error toast. Otherwise the
        // playback callback is attached and the player screen opens with the stored listening
        // fields, started through appContext.
        if (getListeningPlayer().getLocalPlayer() != null && getListeningPlayer().getLocalPlayer().isPrepared()
                && !NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(appContext, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        } else {
            PlayerManager.getInstance().setPlaybackListener(listeningCallback);

            Intent intent = new Intent(appContext, ListeningBookActivity.class);
            // 图书信息
            intent.putExtra("CONTENT_ID_TAG", listeningContentId);
            intent.putExtra("CHAPTER_ID_TAG", listeningChapterId);
            intent.putExtra("CHAPTER_NAME_TAG", listeningChapterName);
            intent.putExtra("BOOKNAME_TAG", listeningBookName);
            intent.putExtra("BIG_LOGO_TAG", listeningBigLogo);
            intent.putExtra("RECENTLYREAD_FLAG", true);
            intent.putExtra("PAGE_ID_TAG", pageId);
            intent.putExtra("CHAPTER_NUM_TAG", listeningChapterNum);
            intent.putExtra("BLOCK_ID_TAG", blockId);
            intent.putExtra("MINIVIEWVIEW_FLAG", true);

            appContext.startActivity(intent);
        }
    }

    /**退出编辑模式*/
    @Override
    public void onBackClickListener(){
        // The back icon only acts in edit mode. It ends editing, refreshes the shelf and restores
        // the navigation bar, title bar and eye-protection button.
        BookshelfView shelfView = getBookshelf().getShelfView();
        if (shelfView.isEditMode()) {
            shelfView.exitEditMode();
            shelfView.refresh();
            showBottomNavigation();
            showBookshelfTitleBar();

            instance.showEyeProtection();

        }
    }

    @Override
    public void clear() {
        // Before startup completes, only a log line is written, so an unfinished activity never
        // releases shared singletons.
        if (!initComplete) {
            Logger.debug("startup", "[LocalMainActivity] clear mInitCompleteFlag = false");
        } else {
            // The pager's views are removed first, then every page, manager, player and receiver
            // is released, and each field is set to null, so a repeated call skips the released
            // parts.
            if (null != viewPager) {
                viewPager.removeAllViews();
                viewPager.setBackgroundDrawable(null);
                viewPager = null;
            }
            localContentView = null;
            if (VipFloatView.isShowing()) {
                if (null != WakeupManager.getInstance().vipFloatView) {
                    WakeupManager.getInstance().vipFloatView.dismiss();
                }
            }
            if (null != bookshelf) {
                bookshelf.onDestroy();
                bookshelf = null;
            }
            if (null != comicView) {
                comicView.clear();
                comicView = null;
            }
            if (null != personalWebPage) {
                personalWebPage.stopLoading();
                personalWebPage.clear();
                personalWebPage = null;
            }
            if (null != bookWebPage){
                bookWebPage.stopLoading();
                bookWebPage.clear();
                bookWebPage = null;
            }
            if(null != bottomNavigation){
                bottomNavigation.release();
                bottomNavigation = null;
            }
            if(null != localMainView){
                localMainView = null;
            }
            if (null != welcomeView) {
                welcomeView.release();
                welcomeView = null;
            }
            if (null != wakeupManager) {
                wakeupManager.release();
                wakeupManager = null;
            }
            if(null != presenter){
                presenter.release();
                presenter = null;
            }
            if (null != welcomeBitmap && !welcomeBitmap.isRecycled()) {
                welcomeImage.setBackgroundDrawable(null);
                welcomeImage.setImageBitmap(null);
                welcomeBitmap.recycle();
                welcomeBitmap = null;
            }
            if (PlayerManager.getInstance() != null && PlayerManager.getInstance().getEngine() != null) {
                PlayerManager.getInstance().getEngine().release();
            }
            if (ListeningBookManager.isCreated()) {
                ListeningBookManager.getInstance().release();
            }

            // Unregistered once, and the field is set to null, so a second call cannot unregister
            // it again.
            if (null != listeningReceiver && null != appContext) {
                appContext.unregisterReceiver(listeningReceiver);
                listeningReceiver = null;
            }
            ReaderThemeManager.getInstance().release();
            StorageUtils.release(getApplicationContext());
            NetworkManager.getInstance().stopListening();

            // Sends the current offlineDownloadEnabled value to any receiver of the offline
            // download action.
            Intent offlineDownloadIntent = new Intent("OFFLINE_DOWNLOAD_BROADCASTcom.briremex.client");
            offlineDownloadIntent.putExtra("OFFLINE_DOWNLOAD_FLAG", offlineDownloadEnabled);
            sendBroadcast(offlineDownloadIntent);

            // Resetting instance to null lets the next onCreate run a full startup instead of
            // finishing as a duplicate.
            handler = null;
            appContext = null;
            instance = null;
        }
    }

    public final void resetOfficeNotice() {
        this.officeNoticePending = false;
    }

    /**
     * Puts the current login type into the URL as ftl_loginType. An existing parameter is replaced
     * up to the next "&": "a?x=1&ftl_loginType=0&y=2" with type 2 becomes
     * "a?x=1&ftl_loginType=2&y=2". Without one, "?" or "&" is added first: "a?vt=3" becomes
     * "a?vt=3&ftl_loginType=2", and "a" becomes "a?ftl_loginType=2".
     */
    private static String appendLoginType(String loadingUrl) {
        // 加上当前登录状态
        int loginType = LoginInfo.getInstance(PluginSettingsReader.getContext()).getLoginType();
        String identifyString = "ftl_loginType=";
        if (loadingUrl.contains(identifyString)) {
            int searchIndex = loadingUrl.indexOf(identifyString);
            int andIndex = loadingUrl.indexOf("&", searchIndex);
            String urlItem = "";
            if (andIndex == -1) {
                urlItem = loadingUrl.substring(searchIndex);
            } else {
                urlItem = loadingUrl.substring(searchIndex, andIndex);
            }
            if (!urlItem.equalsIgnoreCase(identifyString + loginType)) {
                loadingUrl = loadingUrl.replace(urlItem, identifyString
                        + loginType);
            }
        } else {
            if (!loadingUrl.contains("?")) {
                loadingUrl = loadingUrl + "?";
            } else if (!loadingUrl.endsWith("?")) {
                loadingUrl = loadingUrl + "&";
            }
            loadingUrl = loadingUrl + identifyString + loginType;
        }
        return loadingUrl;
    }

    public final void showEyeProtection() {
        eyeProtectionButton.setVisibility(View.VISIBLE);
    }

    public final void hideEyeProtection() {
        eyeProtectionButton.setVisibility(View.GONE);
    }

    @Override
    public final void onResult(String keyword) {
        // Empty keywords are ignored. The keyword is URL-encoded as UTF-8, which every Java
        // platform supports, so the URL extra is never left empty in practice. The result page
        // gets the keyword, channel "1" and the URL, and the keyword is then added to the search
        // history.
        if (!CodeParser.isEmpty(keyword)) {
            lastSearchKeyword = keyword;
            String urlTemp = "";
            try {
                urlTemp = "http://wap.bookapp.example/rbc/p/t_search.jsp?&kw=" + URLEncoder.encode(keyword, "UTF-8") + "&ot=1&it=1&st=6&vt=3";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(LocalMainActivity.this,WebSearchResultPage.class);
            intent.putExtra("Keyword",keyword); intent.putExtra("channel", "1");
            intent.putExtra("URL",urlTemp);
            intent.putExtra("VoiceText",keyword);
            startActivity(intent);

            saveSearchHistory();
        }
    }

    @Override
    public void onClick(View view) {
        // The search layout and the search button both open web search on channel "1" with the
        // same slide animation. The voice button starts recognition, and other ids are ignored.
        switch (view.getId()){
            case R.id.relativeLayout_all:
                Intent intent = new Intent(LocalMainActivity.this,WebSearchActivity.class);
                intent.putExtra("channel", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.websearch_in_from_right, R.anim.websearch_out_to_left);
                break;
            case R.id.btn_voice:
                voiceSearch.startListening();
                break;
            case R.id.btn_search:
                intent = new Intent(LocalMainActivity.this,WebSearchActivity.class);
                intent.putExtra("channel", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.websearch_in_from_right, R.anim.websearch_out_to_left);
                break;
        }

    }

    /**
     * History is one comma-joined string under the history key. Up to four entries, a keyword
     * already present is not stored again. From five entries on, only the last four are checked:
     * with six entries, indices 5 to 2.
     */
    private void saveSearchHistory() {
        if (!CodeParser.isEmpty(lastSearchKeyword)) {
            SharedPreferences sp = appContext.getSharedPreferences("history_strs", Context.MODE_PRIVATE);
            String str = sp.getString("history", "");
            String[] words = str.split(",");
            int historySize = words.length;
            if (historySize > 0 && historySize <= 4) {
                for (int i = historySize - 1; i >= 0; i--) {
                    if (lastSearchKeyword.equals(words[i])){
                        return;
                    }
                }
            } else if (historySize >= 5){
                for (int i = historySize - 1; i > historySize - 5; i--) {
                    if (lastSearchKeyword.equals(words[i])){
                        return;
                    }
                }
            }
            StringBuilder stringBuilder = new StringBuilder(str);
            // A first save writes "kw," into the empty string. Splitting "kw," then gives one
            // element, so the next keyword is appended without a comma, giving "kw,next". From
            // then on each keyword is appended after a comma.
            if (1 == historySize && "" == words[0]) {
                stringBuilder.append(lastSearchKeyword + ",");
            } else if(1 == historySize && "" != words[0]) {
                stringBuilder.append(lastSearchKeyword);
            } else {
                stringBuilder.append("," + lastSearchKeyword);
            }
            sp.edit().putString("history", stringBuilder.toString()).commit();
        }
    }

    public final MainPageBottomNavigationView getBottomNavigation(){
        return this.bottomNavigation;
    }

    public final void markNeedRefresh(){
        // Read by onResume, which reloads the personal page once.
        needRefreshShelf = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Compares today's date, formatted as yyyy-MM-dd, with the stored last launch day. A missing
     * or different day stores today and returns true. The same day returns the stored first-launch
     * flag. AppConfig is initialized from the static instance if nobody has done it yet.
     */
    public static boolean isFirstLaunchToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date(System.currentTimeMillis()));

        if(!AppConfig.isInitialized()){
            AppConfig.init(instance);
        }

        String lastLaunchDay = AppConfig.getLastLaunchDay();

        boolean isfirst = AppConfig.isFirstLaunchOfDay();
        if (CodeParser.isEmpty(lastLaunchDay) || !today.equalsIgnoreCase(lastLaunchDay)) {
            isfirst = true;
            AppConfig.setLastLaunchDay(today);
            AppConfig.save();
        } else {
            isfirst = AppConfig.isFirstLaunchOfDay();
        }

        return isfirst;

    }

    public final void exitApp(){

        // Presenters are marked as no longer running before shutdown begins.
        AbsPresenter.setRunning(false);

        NetworkType networkType = NetworkManager.getNetworkType();
        boolean pauseDownloadOnExit = AppConfig.isPauseDownloadOnExit();

        // && binds before ||, so downloads are paused when on a known non-WiFi network, or
        // whenever pause-on-exit is off. For example, WiFi with the setting on leaves downloads
        // running, WiFi with the setting off pauses them, and an unknown network with the setting
        // on leaves them running.
        if (networkType != null && NetworkType.WIFI != networkType || !pauseDownloadOnExit) {

            new DownloadRequest(null, DownloadAction.DOWNLOAD_ALL_PAUSE).send(null);

            new DownloadRequest(null, DownloadAction.DOWNLOAD_PLUGIN_ALL_PAUSE).send(null);
        }

        // A push status report is sent only when the push SDK is not initialized or the client is
        // bound. The code pair sent depends on whether a push client id is stored, whether a user
        // is logged in, and whether both flags are set.
        if (!GexinSdkMsgReceiver.sdkInitialized || GexinSdkMsgReceiver.clientBound) {

            if (!CodeParser.isEmpty(AppConfig.getPushClientId())){
                if (LoginInfo.hasLoginUser()) { // 登录用户
                    if (GexinSdkMsgReceiver.clientBound && GexinSdkMsgReceiver.sdkInitialized){
                        PushReporter.report(appContext, 1, -2);
                    } else {
                        PushReporter.report(appContext, 2, -1);
                    }
                } else {
                    PushReporter.report(appContext, 3, -1);
                }
            } else {
                if (LoginInfo.hasLoginUser()) { // 登录用户
                    if (GexinSdkMsgReceiver.clientBound && GexinSdkMsgReceiver.sdkInitialized){
                        PushReporter.report(appContext, 1, -2);
                    } else {
                        PushReporter.report(appContext, 6, -1);
                    }
                } else { // 未登录用户
                    PushReporter.report(appContext, 7, -1);
                }
            }
        }

        LocalAdvertiseView.clearCache();

        LocalFileActivity.reset();

        // The shelf category goes back to its default and the recently-read notice is updated
        // before the config is reloaded, marked as exited, reset for the session and saved.
        AppConfig.setShelfCategory("electronicbook");
        RecentlyReadNotifier.update(appContext);

        AppConfig.init(appContext);
        AppConfig.setExited(true);
        AppConfig.resetSession();

        AppConfig.save();

        JSWebView.clearHTTPCache();
        LoginInfo.getInstance(appContext).release();

        // The player engine is released and the listening manager marked inactive before settings
        // are saved and every database is closed.
        PlayerManager.getInstance().getEngine().release();
        ListeningBookManager.getInstance().setActive(false);

        Analytics.getInstance().flush();

        SettingsHelper.saveSettings(appContext,
                AppConfig.getSettings());
        DatabaseManager.closeAll();

        // Every activity is popped last, after all state above has been saved.
        CMActivity.popAllActivity();

    }
}
