/*
 * Runs the audiobook player screen: it closes any other open reader, starts PlayerService, builds
 * a three-page pager whose middle page is the disc/player fragment, and wires the play, previous,
 * next, bitrate and back controls. loadIntentData turns launch extras into a Track and asks
 * ListeningBookManager to load that chapter, or resumes the shared player from PlayerManager when
 * it already holds the same chapter. Player state arrives through registered broadcasts handled in
 * handlePlayerIntent, and presenter replies reach handleServiceResult through presenterHandler.
 * Static helpers such as updatePlayInfo and updateListeningUI take the activity as an argument and
 * write its package-visible fields directly, so updatePlayInfo must run before the UI is redrawn.
 * The chosen bitrate sets PlayerConstants.bytesPerUnit, which also turns an online file size into
 * a duration.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookmarkManager;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.AddBookmarkPresenter;
import com.obletec.bplusc.presenter.BookmarkDeletePresenter;
import com.obletec.bplusc.presenter.DetailPresenter;
import com.obletec.bplusc.presenter.FavoritePresenter;
import com.obletec.bplusc.presenter.PromotionPresenter;
import com.obletec.bplusc.presenter.parser.BookmarkConverter;
import com.obletec.bplusc.presenter.bookmark.BookmarkItem;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp_Stream;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ListeningBookReaderView;
import com.obletec.bplusc.reader.PlaybackListener;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.CommentDialog;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.playmedia.PEPlayerActivity;
import com.obletec.bplusc.reader.ui.ButtonDrawables;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.view.DisplayUtil;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.FileHelper;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.view.FloatingMenuConfig;
import com.obletec.bplusc.view.FloatingMenuView;
import com.obletec.bplusc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 听书播放器界面.
 */
public class ListeningBookActivity extends CMActivity implements
        PlaybackListener {
    /** Activity 实例，用于外部销毁Activity */
    static ListeningBookActivity sInstance;

    /** 播放广播接收者是否已注册. */
    private static boolean receiverRegistered;

    /** 音量提示条. */
    ListeningBookVoiceBar voiceBar;

    /** 播放进度条. */
    SeekBar progressBar;

    /** 播放控制区域. */
    private LinearLayout lastPartLayout;

    /** 播放按钮. */
    Button playButton;

    /** 上一首按钮. */
    Button prevButton;

    /** 下一首按钮. */
    Button nextButton;

    /** 下载按钮. */
    private Button downloadButton;

    /** 码流按钮. */
    Button hqButton;

    /** 普通码流选项. */
    private RelativeLayout rateFormalView;

    /** 清晰码流选项. */
    private RelativeLayout rateClearView;

    /** 高品码流选项. */
    private RelativeLayout rateBigView;

    /**
     * Chosen bitrate as one of the option values 32, 64 or 128. onCreate seeds it from
     * defaultBitrate, updatePlayInfo overwrites it from the track, and showRateSelector may move
     * it to the nearest available option. applyBitrateSpeed, updateRateButtons and switchBitrate
     * all switch on it.
     */
    int currentBitrate;

    /**
     * Position of currentBitrate within rateOptions, or -1 when nothing matches. switchBitrate
     * uses the same position to pick from chapterStreams, so both lists must list bitrates in the
     * same order.
     */
    int bitrateIndex;

    /**
     * Last value written by updateSeekProgress. Online it is the raw seek-bar value, which the
     * code treats as thousandths of the track. switchBitrate turns it back into a position: an
     * onlineDuration of 600000 ms with seekMillis 250 gives an offset of 150000.
     */
    long seekMillis;

    /**
     * Intent that loadIntentData is parsing: the one passed to onNewIntent, or getIntent() when
     * onCreate passes null. It is cleared only on the path that reaches the final loadChapter
     * call.
     */
    private Intent intentData;

    /**
     * The activity itself, set in onCreate and nulled in onDestroy. showLoadingDialog checks it,
     * so no dialog is built after destroy.
     */
    Context appContext;

    /** 返回区域. */
    private RelativeLayout backLayout;

    /** 返回键. */
    private Button backButton;

    /** 界面标题. */
    private TextView titleText;

    /** 分享区域. */
    private RelativeLayout shareLayout;

    /** 分享. */
    private ImageView shareIcon;

    /**
     * Header area that opens abstractClick together with abstractIcon. onDestroy strips its
     * children and background.
     */
    private RelativeLayout abstractLayout;

    private ImageView abstractIcon;

    private int requestCounter;

    private String simSerial;

    private String sessionToken;

    /** 听书主界面. */
    private ListeningBookReaderView readerView;

    /** 播放进度控件. */
    ListeningBookScrollableIndicatorBar indicatorBar;

    /**
     * Bookmarks converted from the last successful add-bookmark reply. deleteDuplicateBookmark
     * searches it for an entry on the same chapter at bookmarkOffset.
     */
    private ArrayList bookmarkList;

    /**
     * Position sent with the last add-bookmark request. deleteDuplicateBookmark matches list
     * entries against it exactly.
     */
    int bookmarkOffset;

    /**
     * Online, the stream URL for the current bitrate, set by switchBitrate. Offline, the track's
     * play URL, copied in updatePlayInfo.
     */
    String playUrl;

    /**
     * Book id of the chapter on screen, copied from the track in updatePlayInfo. Favorites,
     * bookmarks, read records and shelf checks are all keyed by it.
     */
    String contentId;

    private String remainingFetchTag;

    String chapterId;

    /**
     * Book id from the launch intent. loadIntentData compares it with the player's current track
     * to decide whether the book changed, so it must be present whenever the player already holds
     * a track with an id.
     */
    private String intentContentId;

    private String bookNameExtra;

    /**
     * Chapter id from the launch intent. It is compared with the player's track chapter to choose
     * between resuming and reloading, so it must be non-null on those paths.
     */
    private String chapterIdExtra;

    private String pageId;

    private String blockId;

    private String bigLogo;

    private String smallLogo;

    private FloatingMenuView popupHolder;

    private FloatingMenuConfig tipHolder;

    /** 上一章节ID. */
    String prevChapterId;

    /** 下一章节ID. */
    String nextChapterId;

    /**
     * Sends add-bookmark requests. Its replies come back through presenterHandler, like those of
     * the other presenters built in onCreate.
     */
    AddBookmarkPresenter bookmarkAddPresenter;

    private DetailPresenter detailPresenter;

    FavoritePresenter favoritePresenter;

    private PromotionPresenter promotionPresenter;

    private BookmarkDeletePresenter bookmarkDeletePresenter;

    /**
     * Top of the control bar in window coordinates, refreshed on every touch in
     * dispatchTouchEvent. It anchors the vertical band that turns touches into seeking.
     */
    private int seekBarTop;

    /**
     * Recorded only on ACTION_DOWN. Later move and up events are tested against the down point, so
     * a drag that began inside the seek band keeps seeking even after the finger leaves the band.
     */
    private int touchDownX;

    private int touchDownY;

    /**
     * seekLeft, seekRightInset and seekWidth are reset on every touch to 0, 0 and screenWidth. The
     * seek area therefore always spans the whole screen width, and touch x maps straight to
     * progress.
     */
    private int seekLeft;

    private int seekRightInset;

    private int seekWidth;

    private Dialog rateDialog;

    /** 码率选项. */
    List rateOptions;

    /**
     * Online file size from the track. Dividing it by PlayerConstants.bytesPerUnit gives
     * onlineDuration in ms.
     */
    long fileSize;

    /**
     * Receives every touch outside the seek band while viewMode is modeSingle. When it consumes an
     * event, normal dispatch to child views is skipped.
     */
    private GestureDetector gestureDetector;

    /**
     * Created lazily by loadChapterAsync before the first ChapterLoadTask starts, and nulled in
     * onDestroy.
     */
    ChapterLoadHandler chapterLoader;

    /**
     * Display name of the offline bitrate, chosen from the track's bitrate code in
     * updateListeningUI.
     */
    String rateLabel;

    protected AudioManager audioManager;

    /**
     * Maximum of progressBar, read on each touch. Touch x is scaled into the range 0 to seekMax.
     */
    private int seekMax;

    /** 时间文本. */
    public TextView timeLabel;

    /** 时长文本. */
    public TextView durationLabel;

    protected String chapterName;

    protected String bookName;

    protected String bookDesc;

    DisplayMetrics displayMetrics;

    public ReaderDialog alertDialog;

    public ReaderDialog confirmDialog;

    /**
     * In-screen chapter list that showChapterList fills. updateListeningUI and updatePlayInfo keep
     * its chapter and content ids in step with playback.
     */
    protected ChapterListView chapterListView;

    private final String logPrefix = "ListeningBookActivity.";

    /**
     * Current-time text shown after a chapter finishes playing.
     */
    private final String zeroTime = "00:00";

    /** 播放完成后是否自动播放下一章. */
    boolean autoPlayNext = true;

    public boolean active = true;

    /** 是否来自书签列表. */
    private boolean fromBookmarkList = false;

    /** 来自离线. */
    private boolean fromOffline = false;

    /**
     * Player position captured in addBookmark before login. After a successful add, the bookmark
     * button is marked only if the player still reports exactly this position.
     */
    private long bookmarkCheckOffset = 0L;

    /** 保存开始调节时的音量值. */
    int savedVolumeIndex = -1;

    /**
     * Opaque record text from the track, passed unchanged to ReadRecordStore.saveRecord.
     */
    protected String recordInfo = null;

    private String authorNameExtra = null;

    /**
     * Fallback source of chapterId, chapterName and orderNum when those are missing; each use is
     * guarded by a null check.
     */
    protected ChapterInfoRsp chapterInfo = null;

    CommentDialog commentDialog = null;

    /**
     * Chapter position. It comes from the intent with negatives clamped to 0, is refreshed from
     * the active player in onPause and saveReadRecord, and is returned to the caller as
     * CHAPTER_NUM_TAG.
     */
    protected int chapterOffset = 0;

    public int playbackPosition = 0;

    /**
     * True for streamed tracks and false for local ones. Copied from the track, it decides which
     * player, streaming or local, every position read uses.
     */
    protected boolean isOnline = true;

    /** 章节码率. */
    String bitrateCode = "32";

    protected String chargeMode = null;

    private int pageMode = 0;

    /**
     * Set when a previous or next chapter load starts, and cleared whenever an intent is parsed.
     */
    protected boolean refreshPending = false;

    /** 标识下载听书章节. */
    boolean downloadFlag = false;

    protected String coverUrl = null;

    /** 书籍信息给出的封面地址，显示在播放页的唱片上 */
    String extraInfo = null;

    protected String authorName = null;

    /** Loading 视图对象. */
    protected LoadingDialog loadingDialog = null;

    private boolean cancelFlag = false;

    /** 返回键标识. */
    private boolean backPressed = false;

    /**
     * Down point of the last non-seek touch, -1 until the first one. On ACTION_UP it decides
     * whether the volume bar hides.
     */
    private float touchStartX = -1.0F;

    private float touchStartY = -1.0F;

    private int bottomMargin = 0;// 底部声音控件与底部的高度差

    private int volumeBarWidth = 0;// 声音控件宽度

    private int volumeBarHeight = 0;// 声音控件长度

    private int screenWidth = 0;// 屏幕宽度

    private int screenHeight = 0;// 屏幕长度

    /** 表明是否拖曳. */
    boolean seekDragging = false;

    protected boolean loadFlag = false;

    /** 标识是否由书架进来. */
    private boolean fromBookshelf = false;

    /**
     * Price returned with a successful subscription result, forwarded to ListeningBookManager.
     */
    private String subscribePrice = null;

    /**
     * Copied from productInfo in openProductInfo. Values "3" or "4" make onSubscribeSuccess
     * include the product name in its toast.
     */
    String productType = null;

    /** 听书显示产品包. */
    ContentProductInfo productInfo = null;

    /**
     * promotionType and catalogId are copied from productInfo in openProductInfo and sent by
     * requestPromotion.
     */
    String promotionType = null;

    String catalogId = null;

    /**
     * Id of the bookmark that deleteDuplicateBookmark asks the server to delete.
     */
    protected String bookmarkId = null;

    /**
     * Ids favorited while this screen lives. The list is created on the first success, an id is
     * added at most once, and the id is removed when an unfavorite succeeds.
     */
    private List favoriteIds = null;

    /**
     * Entry-point flag from the intent. Together with isOnline it chooses which duration event
     * onDestroy ends.
     */
    Boolean fromDetailTrack = false;

    /**
     * Bookshelf entry-point flag. Besides choosing the onDestroy event, it exempts onCreate's
     * no-network check for online tracks.
     */
    Boolean fromBookshelfTrack = false;

    /**
     * Starting bitrate: onCreate sets 128 on Wi-Fi, and every other network type ends at 32.
     */
    private int defaultBitrate = 32;

    /** 当前章节码流列表. */
    ArrayList chapterStreams = null;

    /**
     * Track for the chapter on screen. loadIntentData creates an empty one if none exists,
     * updatePlayInfo replaces it with the player's track, and chapter switches reuse it as a
     * template with offset 0.
     */
    Track currentPlayInfo = null;

    /**
     * Track built afresh from the extras on every loadIntentData call.
     */
    private Track intentPlayInfo = null;

    /**
     * Offline duration in ms, taken from the track. The UI divides it by 1000 before formatting.
     */
    long offlineDuration = 0L;

    /**
     * Online duration in ms, derived from fileSize and bytesPerUnit. It keeps its old value when a
     * track reports a file size of 0.
     */
    long onlineDuration = 0L;

    /**
     * Gate for loadChapterAsync. showChapterList clears it, so no load thread starts while the
     * list is in use; a book change, a first launch or onDestroy sets it back to true.
     */
    boolean autoPlay = true;

    LinearLayout director = null;

    private final int modeSingle = 1;

    private final int modeDouble = 2;

    /**
     * Starts as modeSingle; the gesture detector and the volume bar act only in this mode.
     */
    int viewMode = modeSingle;

    boolean ratePopupSign = false;

    /**
     * Holds three fragments in the order intro, disc player, chapters. The code reaches the player
     * through getFragment(1) and the chapters through getFragment(2) with casts, so this order
     * must not change.
     */
    protected ListeningPagerAdapter pagerAdapter = null;

    /** 码流列表弹层. */
    PopupWindow ratePopup = null;

    /** 码流列表页面. */
    private ListeningBookRate rateView = null;

    boolean canAutoSwitch = true;

    boolean skipFlag = false;

    /** 播放结束对话框. */
    ReadAgainDialogFragment endDialog = null;

    /**
     * adjustVolume turns paging off while a volume gesture runs.
     */
    ListenViewPager viewPager = null;

    /**
     * True when the book is in read records or the local book database, and always true offline.
     * addFavorite refuses while it is set.
     */
    protected boolean inBookshelf = false;

    /**
     * Drives the bookmark button on the player page. It is cleared whenever the chapter changes or
     * the user seeks.
     */
    protected boolean hasBookmark = false;

    /**
     * Receives player broadcasts and is unregistered in onDestroy. The static receiverRegistered
     * flag mirrors its registration.
     */
    protected BroadcastReceiver playerReceiver = null;

    /** 关闭自身接收者. */
    protected BroadcastReceiver finishReceiver = null;

    private IntroFragment introFragment = null;

    private ListeningDiskFragment playerFragment = null;

    private ChapterFragment chapterFragment = null;

    private PageChangeListener pageListener = null;

    /** Presenter消息处理. */
    private Handler presenterHandler = new PresenterResultHandler(this);

    /**
     * Registered with PlayerManager in onResume and cleared in onPause, so player events reach
     * only the visible screen. It also listens to progressBar changes.
     */
    PlaybackViewListener playerCallback = new PlaybackViewCallback(this);

    /**
     * Given to ListeningBookManager for request errors. handleRetryStatus forwards certain
     * statuses to it.
     */
    private PlayerRequestCallback serviceCallback = new ServiceRequestCallback(this);

    private View.OnClickListener shareClick = new ShareClickListener(this);

    private View.OnClickListener abstractClick = new AbstractClickListener(this);

    private View.OnClickListener backClick = new BackClickListener(this);

    /**
     * Runs once LoginHelper.checkLogin succeeds in addBookmark.
     */
    private LoginAction bookmarkLoginCallback = new AddBookmarkLoginAction(this);

    private View.OnClickListener prevClick = new PrevClickListener(this);

    private View.OnClickListener nextClick = new NextClickListener(this);

    private View.OnClickListener playClick = new PlayClickListener(this);

    /**
     * Runs once LoginHelper.checkLogin succeeds in addFavorite.
     */
    LoginAction favLoginCallback = new FavoriteLoginAction(this);

    /**
     * The seek band reaches 25 dp above and 15 dp below the control bar top. At density 2.0 with
     * the bar top at 1600 px, a touch that goes down at y 1551 to 1629 seeks.
     */
    private final int touchDownMarginDp = 15;

    private final int touchUpMarginDp = 25;

    /**
     * scheduleUiRefresh posts message 0 here with a delay. onDestroy removes pending messages and
     * nulls the field, which turns later calls into no-ops.
     */
    private Handler refreshHandler = new RefreshHandler(this);

    /** 音量. */
    private Handler volumeHideHandler = new VolumeHideHandler(this);

    /**
     * Set on hqButton for online tracks in updateListeningUI.
     */
    View.OnClickListener rateClick = new RateClickListener(this);

    /**
     * Set on hqButton for offline tracks, and on rate items that have no matching stream.
     */
    View.OnClickListener rateNoopClick = new RateDisabledClickListener(this);

    public ListeningBookActivity() {
        super();
    }

    /**
     * Shortcut to the player owned by the PlayerManager singleton, the same object for every
     * instance of this screen.
     */
    static ListeningPlayer getListeningPlayer() {
        return PlayerManager.getInstance().getPlayer();
    }

    /**
     * Dispatches a presenter reply by action code. Every action except 5 first passes through
     * handleRetryStatus, which reports error statuses to serviceCallback. Actions 4, 7 and 83 call
     * equalsIgnoreCase on status, so they need it non-null. Actions 6 and 38 parse it with -1 as
     * the fallback. Action 5 treats null as a reason to leave the screen. Action 83 does not
     * dismiss the loading dialog.
     */
    public final void handleServiceResult(String status, int action,
            Object data) {
        // Action 5 is excluded here; a null status for it leads only to backToLastView below.
        if (action != 5) {
            handleRetryStatus(action, status);
        }

        switch (action) {
        case 1:
            // Action 1 only prepares a file in the cache directory, named from coverUrl.
            FileHelper.prepareFile(StorageUtils.getCachePath()
                    + StorageUtils.getFileName(coverUrl));
            break;

        case 4:
            Logger.debug("ListeningBook", "status = " + status);
            dismissLoadingDialog();
            // Status 3125 shows a confirm dialog and nothing else; OverwriteBookmarkListener acts
            // on the user's choice.
            if (status.equalsIgnoreCase("3125")) {
                // 弹窗提示，是否覆盖旧的书签
                final ReaderDialog localAlertDialog = new ReaderDialog(this, 0);
                localAlertDialog.withTitle(R.string.default_title_text)
                        .withMessage(R.string.abstract_addbookmark_overwrite)
                        .withPositiveButton(R.string.button_confirm,
                                new OverwriteBookmarkListener(this, localAlertDialog)).show();
                break;
            }
            // Status 3109 ends silently. 3124 goes to deleteDuplicateBookmark, 0 refreshes the
            // list and the button, and any other status toasts its mapped message.
            if (!status.equalsIgnoreCase("3109")) {
                if (status.equalsIgnoreCase("3124")) {
                    Logger.debug("ListeningBook", "handlerAddUserBookmark 3124 entered");
                    deleteDuplicateBookmark();
                    break;
                }
                // The reply becomes bookmarkList and is then cleared. The button is recomputed by
                // comparing the player position with bookmarkCheckOffset: a tap at 42000 with
                // playback paused at 42000 marks the bookmark, while a player that has moved on
                // does not.
                if (status.equalsIgnoreCase("0")) {
                    // 添加书签成功，刷新书签列表
                    BookmarkResult objOut = (BookmarkResult) data;
                    if (objOut != null) {
                        BookmarkConverter.getInstance();
                        bookmarkList = BookmarkConverter.toBookmarkList(objOut);
                        objOut.clear();
                    }
                    String info = getString(R.string.abstract_addbookmark_from_bs_successed);
                    Toast.makeText(appContext, info, Toast.LENGTH_SHORT).show();
                    // Online, the button is recomputed only while the streaming player is paused;
                    // during playback hasBookmark keeps its previous value.
                    if (isOnline) {
                        if (PlayerManager.getInstance().getPlayer().getStreamingPlayer() != null
                                && PlayerManager.getInstance().getPlayer().getStreamingPlayer()
                                        .state == PlayState.PAUSE) {
                            if (PlayerManager.getInstance().getPlayer().getStreamingPlayer()
                                    .getCurrentPosition() == bookmarkCheckOffset) {
                                hasBookmark = true;
                            } else {
                                hasBookmark = false;
                            }
                            ((ListeningDiskFragment) pagerAdapter.getFragment(1)).refreshBookmarkButton();
                        }
                        break;
                    }
                    // Offline, the local player's position is compared whatever its play state.
                    if (PlayerManager.getInstance().getPlayer().getLocalPlayer() != null) {
                        if (PlayerManager.getInstance().getPlayer().getLocalPlayer()
                                .getCurrentPosition() == bookmarkCheckOffset) {
                            hasBookmark = true;
                        } else {
                            hasBookmark = false;
                        }
                        ((ListeningDiskFragment) pagerAdapter.getFragment(1)).refreshBookmarkButton();
                    }
                    break;
                }
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            }
            break;

        case 5:
            if (status == null) {
                Logger.info("ListeningBook", logPrefix
                        + "handleResult, status==null!!!!");
                backToLastView();
            }
            break;

        // Status 0 adds contentId to favoriteIds at most once. 2019 resends the favorite request
        // with the same contentID. 7018 opens a dialog whose button FavoriteFullListener handles.
        case 6:
            dismissLoadingDialog();
            switch (CodeParser.parseInt(status, -1)) {
            case 0:
                if (favoriteIds == null) {
                    favoriteIds = new ArrayList<>();
                }
                if (contentId != null && !favoriteIds.contains(contentId)) {
                    favoriteIds.add(contentId);
                }
                Toast.makeText(
                        this,
                        getString(R.string.abstract_favoriate_toast)
                                + getString(R.string.success),
                        Toast.LENGTH_SHORT).show();
                break;
            case 2019:
                Bundle bundle = new Bundle();
                bundle.putString("contentID", contentId);
                favoritePresenter.sendRequest(bundle);
                break;
            case 7018:
                final ReaderDialog localAlertDialogReqFavFull = new ReaderDialog(this, 1);
                localAlertDialogReqFavFull.withTitle(R.string.abstract_favoriate_full)
                        .withPositiveButton(R.string.button_confirm,
                                new FavoriteFullListener(this, localAlertDialogReqFavFull)).show();
                break;
            default:
                Toast.makeText(this, ErrorMessages.getMessage(status),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            break;

        // Action 7 only toasts: a success text built from two string resources, or the mapped
        // error.
        case 7:
            dismissLoadingDialog();
            if (!status.equalsIgnoreCase("0")) {
                Toast.makeText(this, ErrorMessages.getMessage(status),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            Toast.makeText(
                    this,
                    getString(R.string.uilit_send_flower)
                            + getString(R.string.success),
                    Toast.LENGTH_SHORT).show();
            break;

        // Status 0 clears hasBookmark and redraws the player page's bookmark button.
        case 38:
            dismissLoadingDialog();
            switch (CodeParser.parseInt(status, -1)) {
            case 0:
                Toast.makeText(this, getString(R.string.delete_bookmark_sucess), Toast.LENGTH_SHORT).show();
                hasBookmark = false;
                ((ListeningDiskFragment) pagerAdapter.getFragment(1)).refreshBookmarkButton();
                break;
            default:
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                break;
            }
            break;

        // On status 0, contentId is removed from favoriteIds when that list exists, then a success
        // toast is shown.
        case 83:
            if (!status.equalsIgnoreCase("0")) {
                Toast.makeText(this, ErrorMessages.getMessage(status),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            if (contentId != null && favoriteIds != null) {
                favoriteIds.remove(contentId);
            }
            Toast.makeText(
                    this,
                    getString(R.string.abstract_delete_favoriate_toast)
                            + getString(R.string.success),
                    Toast.LENGTH_SHORT).show();
            break;

        default:
            break;
        }
    }

    /**
     * Builds the screen in a fixed order. Any open text, paper or local reader and the media
     * player screen are closed, the view is set, and PlayerService is started. Then the pager,
     * controls and presenters are built, the default bitrate is chosen, and loadIntentData starts
     * loading the chapter. The two receivers are registered only after that, and last comes the
     * network check that may finish the screen at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("ListeningBook", "onCreate,id:" + this);

        // 关闭其他阅读器
        if (BookReader.getInstance() != null) {
            BookReader.getInstance().exit();
        }
        if (MnPaperReader.getInstance() != null) {
            MnPaperReader.getInstance().exit();
        }
        if (LocalBookReader.getInstance() != null) {
            LocalBookReader.getInstance().exit();
        }
        if (PEPlayerActivity.Instance() != null) {
            PEPlayerActivity.Instance().finish();
        }

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is the custom reader view; every findViewById below depends on it being set
        // first.
        readerView = new ListeningBookReaderView(this);
        setContentView(readerView);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // appContext is this activity, so the null check below always passes.
        appContext = this;
        // 开启播放服务
        if (appContext != null) {
            Intent intent = new Intent(appContext, PlayerService.class);
            intent.setAction("start");
            appContext.startService(intent);
        }
        /* 听书事件时长统计. */
        onKVEventStart("time_onlineListen", "tol_onlineListen");

        /* 听书进界面事件统计. */
        Analytics.getInstance();
        Analytics.onEvent(appContext, "start_listenReader", "slr_start_listeningReader");

        // playerReceiver is still null on a fresh instance, so this block cannot run here even
        // when the static flag is true.
        if (playerReceiver != null && receiverRegistered) {
            unregisterReceiver(playerReceiver);
            receiverRegistered = false;
        }

        // getInstance exposes this screen. onDestroy clears the reference only while it still
        // points here, so a newer screen's reference survives an older screen's destroy.
        sInstance = this;

        refreshPending = false;
        pageMode = 1;

        PlayerManager.getInstance().init(ErrorMessages.getContext());

        rateView = new ListeningBookRate(this);

        FragmentManager fm = ((FragmentActivity) appContext)
                .getSupportFragmentManager();
        // appContext was just set to this activity, so the FragmentActivity cast holds. The order
        // of the addFragment calls below fixes page indices 0, 1 and 2.
        pagerAdapter = new ListeningPagerAdapter(fm);
        if (introFragment == null) {
            introFragment = new IntroFragment();
        }
        if (playerFragment == null) {
            playerFragment = new ListeningDiskFragment();
        }
        if (chapterFragment == null) {
            chapterFragment = new ChapterFragment();
        }

        // 绑定到页面管理器
        pagerAdapter.addFragment(introFragment);
        pagerAdapter.addFragment(playerFragment);
        pagerAdapter.addFragment(chapterFragment);

        director = (LinearLayout) findViewById(R.id.director);
        viewPager = (ListenViewPager) findViewById(R.id.viewPager);
        viewPager.initPaging();
        viewPager.initIndicator();
        viewPager.setPageCount(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        if (pageListener == null) {
            pageListener = new PageChangeListener(this);
        }
        viewPager.setOnPageChangeListener(pageListener);
        // Opens on the player page, index 1.
        viewPager.setCurrentItem(1);

        chapterListView = new ChapterListView(this);

        // 获取音量条底部的高度
        bottomMargin = (int) getResources().getDimension(
                R.dimen.vertical_seekbar_marginBottom);
        // 获取音量条的长宽
        volumeBarWidth = (int) getResources().getDimension(
                R.dimen.vertical_seekbar_width);
        volumeBarHeight = (int) getResources().getDimension(
                R.dimen.vertical_seekbar_height);

        // 获取屏幕长宽
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        displayMetrics = getResources().getDisplayMetrics();

        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        backButton = (Button) findViewById(R.id.list_go_back);

        titleText = (TextView) findViewById(R.id.title_text);
        shareLayout = (RelativeLayout) findViewById(R.id.share_layout);
        shareIcon = (ImageView) findViewById(R.id.share);

        abstractLayout = (RelativeLayout) findViewById(R.id.abstract_layout);
        abstractIcon = (ImageView) findViewById(R.id.abstract_);

        titleText.setText(R.string.listening_title);
        backLayout.setOnClickListener(backClick);
        backButton.setOnClickListener(backClick);
        shareLayout.setOnClickListener(shareClick);
        shareIcon.setOnClickListener(shareClick);
        abstractLayout.setOnClickListener(abstractClick);
        abstractIcon.setOnClickListener(abstractClick);

        rateFormalView = rateView.getFormalView();
        rateClearView = rateView.getClearView();
        rateBigView = rateView.getBigView();

        // 播放进度.
        indicatorBar = (ListeningBookScrollableIndicatorBar) findViewById(R.id.listeningbook_scrollable);
        timeLabel = indicatorBar.getTimeLabel();
        durationLabel = indicatorBar.getDurationLabel();
        progressBar = indicatorBar.getSeekBar();

        // Drags are also handled directly in dispatchTouchEvent, which intercepts touches near the
        // bar before they reach it.
        progressBar.setOnSeekBarChangeListener(playerCallback);
        // 只有当播放的时候设置可以拖动
        progressBar.setEnabled(false);

        lastPartLayout = (LinearLayout) findViewById(R.id.lastpart);

        // 播放按钮
        playButton = (Button) findViewById(R.id.play);
        playButton.setOnClickListener(playClick);
        // 上一曲
        prevButton = (Button) findViewById(R.id.prev_image);
        prevButton.setOnClickListener(prevClick);
        // 下一曲
        nextButton = (Button) findViewById(R.id.next_image);
        nextButton.setOnClickListener(nextClick);

        voiceBar = (ListeningBookVoiceBar) findViewById(R.id.listenbook_vertical_voicebar);

        downloadButton = (Button) findViewById(R.id.download_image);
        downloadButton.setOnClickListener(new DownloadClickListener(this));

        // 码流.
        hqButton = (Button) findViewById(R.id.hq_image);
        hqButton.setOnClickListener(rateClick);
        // hqButton stays disabled until updateListeningUI enables it once playback information
        // arrives.
        hqButton.setEnabled(false);

        // On a fresh instance these presenter fields are still null, so only the new presenters
        // are built. All of them post replies to presenterHandler.
        if (bookmarkAddPresenter != null) {
            bookmarkAddPresenter.release();
            bookmarkAddPresenter = null;
        }
        bookmarkAddPresenter = new AddBookmarkPresenter(presenterHandler);
        if (detailPresenter != null) {
            detailPresenter.release();
            detailPresenter = null;
        }
        detailPresenter = new DetailPresenter(presenterHandler);
        if (favoritePresenter != null) {
            favoritePresenter.release();
            favoritePresenter = null;
        }
        favoritePresenter = new FavoritePresenter(presenterHandler);
        if (promotionPresenter != null) {
            promotionPresenter.release();
            promotionPresenter = null;
        }
        promotionPresenter = new PromotionPresenter(presenterHandler);

        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

        // 判别网络并以此决定默认播放码流
        NetworkManager.getInstance();
        // Wi-Fi picks 128; mobile net and mobile WAP pick 32, and any other type keeps the initial
        // 32.
        if (NetworkManager.getNetworkType() == NetworkType.WIFI) {
            defaultBitrate = 128;
        } else {
            NetworkManager.getInstance();
            if (NetworkManager.getNetworkType() == NetworkType.MOBILE_NET) {
                defaultBitrate = 32;
            } else {
                NetworkManager.getInstance();
                if (NetworkManager.getNetworkType() == NetworkType.MOBILE_WAP) {
                    defaultBitrate = 32;
                }
            }
        }
        currentBitrate = defaultBitrate;

        // null makes loadIntentData read getIntent().
        loadIntentData(null);

        // 建立广播接受者来接受消息
        IntentFilter filter = new IntentFilter();
        // These action strings must match the player side's broadcasts character for character,
        // including their spelling.
        filter.addAction("com.briremex.client.listeningbook.metachanged");
        filter.addAction("com.briremex.client.listeningbook.preparedcomplete");
        filter.addAction("com.briremex.client.listeningbook.EXCEPTION");
        filter.addAction("com.briremex.client.listeningbook.palyedcomplete");
        filter.addAction("action_update_playinfo_b+ccom.briremex.client");
        filter.addAction("com.briremex.client.listeningbook.beginplay");

        playerReceiver = new PlayerBroadcastReceiver(this);
        registerReceiver(playerReceiver, filter);

        // Records the registration in the static flag that the check earlier in onCreate reads.
        receiverRegistered = true;

        IntentFilter tFilter = new IntentFilter();
        // A separate filter and receiver; onDestroy unregisters it together with playerReceiver.
        tFilter.addAction("com.briremex.client.linsteningbook.finishliteningself");
        finishReceiver = new FinishBroadcastReceiver(this);
        registerReceiver(finishReceiver, tFilter);

        GestureHandler progressGestureHandler = new GestureHandler(this);
        gestureDetector = new GestureDetector(this, progressGestureHandler);

        // When the shared player already holds an online track and no network is available, the
        // screen toasts and finishes right after creation, unless the intent marked a bookshelf
        // entry.
        Track t = PlayerManager.getInstance().getPlayer().getTrack();
        boolean canRead = true;
        if (t != null && t.isOnline() && !fromBookshelfTrack
                && !NetworkManager.getInstance().isNetworkAvailable()) {
            // 在线内容且无网络时不能收听
            canRead = false;
        }
        if (!canRead) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Turns intent extras into intentPlayInfo and compares them with the shared player's track to
     * choose one of three paths. For an offline-launched chapter that is already loaded, it
     * reloads at the streaming position. For the same chapter launched from anywhere but the
     * bookmark list, it resumes without reloading. Otherwise it loads the chapter. The manager
     * receives this screen's context and callback first, so replies to the load come back here.
     */
    private void loadIntentData(Intent intent) {
        Logger.info("ListeningBook", "getIntentData");
        refreshPending = false;
        if (intent != null) {
            intentData = intent;
        } else {
            intentData = getIntent();
        }

        if (currentPlayInfo == null) {
            currentPlayInfo = new Track();
        }

        // 清空播放信息
        intentPlayInfo = null;

        ListeningBookManager.getInstance().setContext(appContext);
        ListeningBookManager.getInstance().setRequestCallback(serviceCallback);

        // fromDetailTrack, fromBookshelfTrack and the other flags are reread on every intent, so
        // values from a previous launch do not carry over.
        fromDetailTrack = intentData.getBooleanExtra("TAG_FROM_DETAIL_FORTRACK", false);
        // 统计用，标识从书架进入听书阅读页面
        fromBookshelfTrack = intentData
                .getBooleanExtra("TAG_FROM_BOOKSHELF_FROTRACK", false);

        chargeMode = intentData.getStringExtra("CHARGEMODE");

        fromBookshelf = intentData.getBooleanExtra("BSVIEW_FLAG", false);// 从书架进来
        downloadFlag = intentData.getBooleanExtra("DOWNLOAD_FLAG", false);

        remainingFetchTag = intentData.getStringExtra("CHAPTER_FETCHREMAINING_TAG");
        authorNameExtra = intentData.getStringExtra("AUTHOR_NAME_TAG");
        pageId = intentData.getStringExtra("PAGE_ID_TAG");
        // Missing or empty page and block ids become "-99" and "-1" before they are copied into
        // the track.
        if (pageId == null || pageId.equals("")) {
            pageId = "-99";
        }
        blockId = intentData.getStringExtra("BLOCK_ID_TAG");
        if (blockId == null || blockId.equals("")) {
            blockId = "-1";
        }

        intentContentId = intentData.getStringExtra("CONTENT_ID_TAG");
        chapterIdExtra = intentData.getStringExtra("CHAPTER_ID_TAG");
        bookNameExtra = intentData.getStringExtra("BOOKNAME_TAG");

        smallLogo = intentData.getStringExtra("SMALL_LOGO_TAG");
        bookDesc = intentData.getStringExtra("BOOK_DESC_TAG");
        // A negative chapter position is clamped to 0, so -500 becomes 0.
        chapterOffset = intentData.getIntExtra("CHAPTER_NUM_TAG", 0);
        chapterOffset = intentData.getIntExtra("CHAPTER_NUM_TAG", 0);
        if ((chapterOffset < 0)) {
            chapterOffset = 0;
        }
        Logger.verbose("ListeningBook", "got mOffset  = " + chapterOffset);

        fromBookmarkList = intentData.getBooleanExtra("isFromBookMarkList", false);
        fromOffline = intentData.getBooleanExtra("COME_FROM_OFFLINE", false);
        bigLogo = intentData.getStringExtra("BIG_LOGO_TAG");

        if (intentPlayInfo == null) {
            intentPlayInfo = new Track();
        }

        intentPlayInfo.setSmallLogo(smallLogo);
        intentPlayInfo.setChapterId(chapterIdExtra);
        // No chapter-name extra is read, so this copies the field, which holds the last track's
        // name or null.
        intentPlayInfo.setChapterName(chapterName);
        intentPlayInfo.setBookName(bookNameExtra);
        intentPlayInfo.setBigLogo(bigLogo);
        intentPlayInfo.setContentId(intentContentId);
        intentPlayInfo.setPageId(pageId);
        intentPlayInfo.setBlockId(blockId);
        intentPlayInfo.setOffset(chapterOffset);
        intentPlayInfo.setAuthorName(authorNameExtra);

        // A change of book is decided by content id alone. A different id turns autoPlay back on
        // and resets the manager's paused and play-enabled flags.
        if (PlayerManager.getInstance().getPlayer().getTrack() != null) {
            if (PlayerManager.getInstance().getPlayer().getTrack().getContentId() != null) {
                if (intentContentId
                        .equals(PlayerManager.getInstance().getPlayer().getTrack()
                                .getContentId())) {
                    ListeningBookManager.getInstance().setBookChanged(false);
                } else {
                    // 换了书籍
                    autoPlay = true;
                    ListeningBookManager.getInstance().setBookChanged(true);
                    ListeningBookManager.getInstance().setPaused(false);
                    ListeningBookManager.getInstance().setPlayEnabled(false);
                }
            }
            // Offline launch of the chapter already in the player: the position comes from the
            // streaming player if one exists, otherwise the intent's position is kept, and the
            // chapter reloads from there.
            if (fromOffline
                    && PlayerManager.getInstance().getPlayer().getTrack().getChapterId() != null) {
                if (PlayerManager.getInstance().getPlayer().getTrack() != null) {
                    playerCallback.onChapterPlaying(PlayerManager.getInstance().getPlayer()
                            .getTrack());
                }
                if (chapterIdExtra.equals(PlayerManager.getInstance().getPlayer().getTrack().getChapterId())) {
                    if (PlayerManager.getInstance().getPlayer().getStreamingPlayer() != null) {
                        chapterOffset = (int) PlayerManager.getInstance().getPlayer().getStreamingPlayer()
                                .getCurrentPosition();
                    }
                    intentPlayInfo.setOffset(chapterOffset);
                    ListeningBookManager.getInstance().loadChapter(
                            intentPlayInfo,
                            chapterIdExtra);
                    return;
                }
            }
            // The bookmark-list case skips this branch, so the intent's offset is loaded even when
            // the chapter is already playing. Otherwise a matching chapter just refreshes its info
            // on a background thread and resumes.
            if (!fromBookmarkList && PlayerManager.getInstance().getPlayer().getTrack().getChapterId() != null) {
                if (PlayerManager.getInstance().getPlayer().getTrack() != null) {
                    playerCallback.onChapterPlaying(PlayerManager.getInstance().getPlayer().getTrack());
                }

                // 当前播放章节和新传送过来的章节重复
                if (chapterIdExtra.equals(PlayerManager.getInstance().getPlayer().getTrack().getChapterId())) {
                    loadChapterAsync(PlayerManager.getInstance().getPlayer().getTrack());

                    if (!PlayerManager.getInstance().getPlayer().isPlaying()) {
                        PlayerManager.getInstance().getPlayer().play();
                    }
                    // 停止等待
                    dismissLoadingDialog();
                    return;
                }
            }
        } else {
            // No track in the player means nothing is loaded yet, so the book counts as changed.
            autoPlay = true;
            ListeningBookManager.getInstance().setBookChanged(true);
        }

        ListeningBookManager
                .getInstance()
                .loadChapter(intentPlayInfo,
                        chapterIdExtra);
        // Reached only after the normal load request; the early-return paths keep intentData set.
        intentData = null;
    }

    /**
     * Finishes the first BookChapterList in CMActivity's activityList and stops. A null list does
     * nothing.
     */
    static void finishChapterList() {
        if (activityList != null) {
            int size = activityList.size();
            for (int i = 0; i < size; i++) {
                CMActivity activity = (CMActivity) activityList.get(i);
                if (activity instanceof BookChapterList) {
                    activity.finish();
                    return;
                }
            }
            return;
        }
    }

    /**
     * Drops the track, then stops and detaches whichever of the local and streaming players is
     * attached. stop runs on the shared player once for each attached player.
     */
    private static void resetPlayers() {
        if (PlayerManager.getInstance().getPlayer().getTrack() != null) {
            PlayerManager.getInstance().getPlayer().setTrack(null);
        }
        if (PlayerManager.getInstance().getPlayer().getLocalPlayer() != null) {
            PlayerManager.getInstance().getPlayer().stop();
            PlayerManager.getInstance().getPlayer().setLocalPlayer(null);
        }
        if (PlayerManager.getInstance().getPlayer().getStreamingPlayer() != null) {
            PlayerManager.getInstance().getPlayer().stop();
            PlayerManager.getInstance().getPlayer().setStreamingPlayer(null);
        }
    }

    /**
     * A relaunch into the running screen closes any open alert or confirm dialog, then parses the
     * new intent through loadIntentData before handing it to the superclass.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug("ListeningBook", "on new intent enter");

        pageMode = 1;

        if (alertDialog != null && alertDialog.isShowing()) {
            Logger.error("ListeningBook", "dismiss alert dialog");
            alertDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        loadIntentData(intent);
        super.onNewIntent(intent);
        Logger.error("ListeningBook", "into listeningBook onNewIntent");
    }

    /**
     * Reclaims the manager callback and the player view listener that onPause released. It resyncs
     * the volume bar with the system music volume, rereads the auto-play-next setting and redraws
     * the player page from the current track.
     */
    @Override
    protected void onResume() {
        Logger.error("ListeningBook", "ListeningBookActivity. onResume");
        ListeningBookManager.getInstance().setContext(appContext);
        ListeningBookManager.getInstance().setRequestCallback(serviceCallback);

        // 更换Callback.
        PlayerManager.getInstance().setPlaybackViewListener(playerCallback);

        // 音量设置
        voiceBar.currentVolume = voiceBar.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The value just read is written back with flag 0, which keeps the bar and the system in
        // step without showing the system volume panel.
        voiceBar.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                voiceBar.currentVolume, 0);
        voiceBar.volumeSeekBar.setProgress(voiceBar.currentVolume);
        autoPlayNext = AppConfig.isAutoPlayNext();
        // On API 19 and up, an open menu popup on the player page is closed on resume.
        if (Build.VERSION.SDK_INT >= 19
                && ((ListeningDiskFragment) pagerAdapter.getFragment(1)).popupWindow != null
                && ((ListeningDiskFragment) pagerAdapter.getFragment(1)).popupWindow.isShowing()) {
            ((ListeningDiskFragment) pagerAdapter.getFragment(1)).dismissMenu();
        }

        ((ListeningDiskFragment) pagerAdapter.getFragment(1)).refreshPlayState();

        // Redraws the screen from whatever track the player already holds, so returning to the
        // screen shows current playback.
        if (PlayerManager.getInstance().getPlayer().getTrack() != null) {
            playerCallback.onChapterPlaying(PlayerManager.getInstance().getPlayer().getTrack());
        }

        super.onResume();
    }

    /**
     * Redraws every control from the activity's fields, so updatePlayInfo should run first; once
     * onDestroy has nulled playButton, nothing happens. A chapter id holding the literal text
     * "null" counts as missing. Online, the rate selector is rebuilt and hqButton opens the
     * picker. Offline, the bitrate is fixed and the button shows a gray icon.
     */
    static void updateListeningUI(ListeningBookActivity activity) {
        Logger.error("ListeningBook", "updateListeingUI !!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        if (activity.playButton != null) {
            activity.playButton.setBackgroundDrawable(activity.getResources().getDrawable(
                    PlayerManager.getInstance().getPlayer().isPlaying()
                            ? R.drawable.listenbook_pause
                            : R.drawable.listenbook_play));
            activity.playButton.setEnabled(true);
            activity.progressBar.setEnabled(true);
            activity.progressBar.setSecondaryProgress(0);
            if (activity.prevChapterId != null && !activity.prevChapterId.equals("null")) {
                activity.prevButton.setEnabled(true);
                activity.prevButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_pre));
            } else {
                activity.prevButton.setEnabled(false);
                activity.prevButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listening_book_prev_disable));
            }
            // By operator precedence this reads (next id present) || isOnline, so online tracks
            // always keep next enabled.
            if (activity.nextChapterId != null && !activity.nextChapterId.equalsIgnoreCase("null")
                    || activity.isOnline) {
                activity.nextButton.setEnabled(true);
                activity.nextButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_next));
            } else {
                activity.nextButton.setEnabled(false);
                activity.nextButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listening_book_next_disabled));
            }
            activity.hqButton.setEnabled(true);
            if (activity.isOnline) {
                if (activity.ratePopup != null && activity.ratePopup.isShowing()) {
                    activity.hqButton.setSelected(true);
                } else {
                    activity.hqButton.setSelected(false);
                }
                // Runs on every online refresh; it rebuilds rateOptions and may snap
                // currentBitrate to an available stream.
                activity.showRateSelector();
                activity.hqButton.setOnClickListener(activity.rateClick);
                // onlineDuration is in ms, so dividing by 1000 gives seconds for formatting:
                // 120000 becomes 120.
                activity.indicatorBar.setTotalTime(TimeFormatter.formatSecondsAlt(activity.onlineDuration / 1000L));
            } else {
                // Offline the popup is closed. Code "64" and "128" get their own gray icons and
                // labels, while "32" and any other code show the normal-quality ones.
                if (activity.ratePopup != null && activity.ratePopup.isShowing()) {
                    activity.ratePopup.dismiss();
                    activity.hqButton.setSelected(false);
                }
                String code = activity.bitrateCode;
                if (!code.equalsIgnoreCase("32")) {
                    if (code.equalsIgnoreCase("64")) {
                        activity.hqButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listening_book_hq_gray));
                        activity.rateLabel = activity.appContext.getString(R.string.listen_book_malv_clear);
                    } else if (code.equalsIgnoreCase("128")) {
                        activity.hqButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listening_book_sq_gray));
                        activity.rateLabel = activity.appContext.getString(R.string.listen_book_malv_big);
                    } else {
                        activity.hqButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listening_book_lq_gray));
                        activity.rateLabel = activity.appContext.getString(R.string.listen_book_malv_fomal);
                    }
                } else {
                    activity.hqButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listening_book_lq_gray));
                    activity.rateLabel = activity.appContext.getString(R.string.listen_book_malv_fomal);
                }
                activity.hqButton.setOnClickListener(activity.rateNoopClick);
                activity.indicatorBar.setTotalTime(TimeFormatter.formatSecondsAlt(activity.offlineDuration / 1000L));
            }
            if (activity.endDialog != null) {
                activity.endDialog.refreshButtons();
            }
            ((ListeningDiskFragment) activity.pagerAdapter.getFragment(1)).refreshPlayState();
            ((ListeningDiskFragment) activity.pagerAdapter.getFragment(1)).refreshBookmarkButton();
            activity.refreshChapterPage();
            activity.refreshPlayerPage();
            if (activity.chapterListView != null) {
                activity.chapterListView.setChapterId(activity.chapterId);
            }
        }
    }

    /**
     * Static entry point into loadChapterAsync for code that holds only the activity.
     */
    static void startChapterLoad(ListeningBookActivity activity, Track track) {
        activity.loadChapterAsync(track);
    }

    /**
     * Starts a new ChapterLoadTask thread on each call, but only while autoPlay is true. The
     * handler is created here on the calling thread before any task starts.
     */
    private void loadChapterAsync(Track t) {
        if (chapterLoader == null) {
            chapterLoader = new ChapterLoadHandler(this);
        }

        if (autoPlay) {
            new Thread(new ChapterLoadTask(this, t)).start();
        }
    }

    /**
     * Page index 2 must be the ChapterFragment, or this cast fails.
     */
    protected final void refreshChapterPage() {
        ((ChapterFragment) pagerAdapter.getFragment(2)).refreshChapters();
    }

    /**
     * Online, shelf state comes from read records and the book database; offline, the book always
     * counts as on the shelf. Book and chapter names are shown only when non-empty.
     */
    protected final void refreshPlayerPage() {
        if (isOnline) {
            refreshShelfFlag();
        } else {
            inBookshelf = true;
            ((ListeningDiskFragment) pagerAdapter.getFragment(1)).refreshShelfButton();
        }
        ((ListeningDiskFragment) pagerAdapter.getFragment(1)).refreshTitle();
        if (bookName != null && (!bookName.equals(""))) {
            ((ListeningDiskFragment) pagerAdapter.getFragment(1)).showBookName();
        }
        if (chapterName != null && (!chapterName.equals(""))) {
            ((ListeningDiskFragment) pagerAdapter.getFragment(1)).showChapterName();
        }
    }

    /**
     * Copies a track into the activity's fields. hasBookmark is cleared when either the book or
     * the chapter id differs; both ids must be non-null for the comparison. Online, the duration
     * is recomputed only for a non-zero file size. Offline, the URL and duration come straight
     * from the track.
     */
    static void updatePlayInfo(ListeningBookActivity activity, Track track) {
        if (!track.getContentId().equalsIgnoreCase(activity.contentId)
                || !track.getChapterId().equalsIgnoreCase(activity.chapterId)) {
            activity.hasBookmark = false;
        }
        activity.currentPlayInfo = track;
        activity.contentId = track.getContentId();
        activity.chapterId = track.getChapterId();
        activity.bookDesc = track.getDescription();
        activity.bookName = track.getBookName();
        activity.coverUrl = track.getBigLogo();
        activity.authorName = track.getAuthorName();
        activity.nextChapterId = track.getNextChapterId();
        activity.prevChapterId = track.getPrevChapterId();
        activity.chapterName = track.getChapterName();
        activity.coverUrl = track.getBigLogo();
        activity.chapterStreams = track.getStreams();
        // buildRateOptions reads chapterStreams, so it must follow the assignment above.
        activity.rateOptions = activity.buildRateOptions();
        activity.currentBitrate = track.getBitrate();
        activity.recordInfo = track.getRecordInfo();
        activity.isOnline = track.isOnline();
        activity.bitrateCode = track.getBitrateCode();
        if (activity.chapterListView != null) {
            activity.chapterListView.setContentId(activity.contentId);
        }
        // A file size of 0, as switchBitrate sets, keeps the previous fileSize and onlineDuration
        // until a real size arrives.
        if (activity.isOnline) {
            if (track.getFileSize() != 0L) {
                activity.fileSize = track.getFileSize();
                // Duration in ms is file size divided by bytesPerUnit: 1920000 bytes at 16.0 bytes per
                // ms gives 120000 ms. bytesPerUnit must already match this stream's bitrate.
                activity.onlineDuration = (long) (activity.fileSize / PlayerConstants.bytesPerUnit);
            }
        } else {
            activity.playUrl = track.getPlayUrl();
            activity.offlineDuration = track.getDuration();
        }
    }

    public final Track getCurrentPlayInfo() {
        return currentPlayInfo;
    }

    protected final void setSkipFlag(boolean b) {
        skipFlag = b;
    }

    /**
     * Captures the current position into bookmarkCheckOffset before the login check, so the
     * success handler can tell whether playback moved since the tap. The bookmark itself is sent
     * later through bookmarkLoginCallback.
     */
    protected final void addBookmark() {
        startTrackOnEvent("list_click_boMaIco", "");

        if (isOnline) {
            if (PlayerManager.getInstance().getPlayer().getStreamingPlayer() != null) {
                bookmarkCheckOffset = PlayerManager.getInstance().getPlayer().getStreamingPlayer()
                        .getCurrentPosition();
            }
        } else if (PlayerManager.getInstance().getPlayer().getLocalPlayer() != null) {
            bookmarkCheckOffset = PlayerManager.getInstance().getPlayer().getLocalPlayer()
                    .getCurrentPosition();
        }

        // Without a network, any loading dialog is hidden and a long toast is shown; no request is
        // made.
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            LoginHelper.checkLogin(this, bookmarkLoginCallback);
        } else {
            dismissLoadingDialog();
            Toast.makeText(appContext, getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refuses when the book is already on the shelf. Otherwise it needs a network and continues
     * through favLoginCallback after the login check.
     */
    protected final void addFavorite() {
        startTrackOnEvent("list_click_favIcon", "");

        if (inBookshelf) {
            Toast.makeText(appContext,
                    R.string.abstract_addshelfbookmark_has_exist, Toast.LENGTH_SHORT).show();
        } else if (NetworkManager.getInstance().isNetworkAvailable()) {
            LoginHelper.checkLogin(this, favLoginCallback);
        } else {
            Toast.makeText(appContext,
                    getString(R.string.network_error_hint), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Builds a new CommentDialog from the current book and chapter fields on each call, replacing
     * the previous reference.
     */
    static void showCommentDialog(ListeningBookActivity activity) {
        activity.commentDialog = new CommentDialog(activity.appContext, null, activity.bookName,
                activity.coverUrl, "1", activity.contentId, activity.chapterId, activity.chapterName, "5");
        activity.commentDialog.show();
    }

    /**
     * Reads the position from the player that matches isOnline, using 0 when that player is
     * absent, and falls back to chapterInfo for a missing chapter id. It then sends contentID,
     * chapterID and position. The loading dialog is shown here, and reply handling in
     * handleServiceResult hides it.
     */
    static void requestAddBookmark(ListeningBookActivity activity) {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(activity, activity.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        } else {
            activity.showLoadingDialog();
            int offset = 0;
            if (PlayerManager.getInstance().getPlayer().getStreamingPlayer() != null && activity.isOnline) {
                offset = (int) PlayerManager.getInstance().getPlayer().getStreamingPlayer().getCurrentPosition();
            }
            if (PlayerManager.getInstance().getPlayer().getLocalPlayer() != null && !activity.isOnline) {
                offset = (int) PlayerManager.getInstance().getPlayer().getLocalPlayer().getCurrentPosition();
            }
            if (activity.chapterId == null && activity.chapterInfo != null) {
                activity.chapterId = activity.chapterInfo.getChapterId();
            }
            Logger.error("ListeningBook", "userbook mark offset:" + offset);
            Bundle bundle = new Bundle();
            bundle.putString("contentID", activity.contentId);
            bundle.putString("chapterID", activity.chapterId);
            bundle.putInt("position", offset);
            activity.bookmarkAddPresenter.sendRequest(bundle);
            // Kept so deleteDuplicateBookmark can find this same entry if the server reports a
            // duplicate.
            activity.bookmarkOffset = offset;
        }
    }

    /**
     * Shows the loading dialog. Only when the manager allows switching and a real previous id
     * exists does it stop current playback and load that chapter from offset 0, reusing
     * currentPlayInfo as the template. Every other case hides the dialog at once.
     */
    final void playPreviousChapter() {
        indicatorBar.hideSeekHint();
        refreshPending = true;
        showLoadingDialog();
        if (!ListeningBookManager.getInstance().canSwitchChapter()) {
            dismissLoadingDialog();
        } else if (prevChapterId != null && !prevChapterId.equalsIgnoreCase("null")) {
            ListeningBookManager.getInstance().stopCurrent();
            currentPlayInfo.setOffset(0);
            ListeningBookManager.getInstance()
                    .loadChapter(currentPlayInfo, prevChapterId);
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Mirrors playPreviousChapter for the next id. When there is no next chapter, the screen
     * closes if offline, or if online and the manager reports all chapters played.
     */
    final void playNextChapter() {
        indicatorBar.hideSeekHint();
        refreshPending = true;
        showLoadingDialog();
        if (!ListeningBookManager.getInstance().canSwitchChapter()) {
            dismissLoadingDialog();
        } else if (nextChapterId != null && !nextChapterId.equalsIgnoreCase("null")) {
            ListeningBookManager.getInstance().stopCurrent();
            currentPlayInfo.setOffset(0);
            ListeningBookManager.getInstance()
                    .loadChapter(currentPlayInfo, nextChapterId);
        } else {
            dismissLoadingDialog();
            // Online with unplayed chapters left, the screen stays open on the current chapter.
            if (!isOnline || ListeningBookManager.getInstance().isAllChaptersPlayed(contentId)) {
                finish();
            }
        }
    }

    /**
     * Back acts only on a key-up that follows this screen's own key-down, which set backPressed.
     * Open popups close first, the rate popup and then the player-page menu; only when neither is
     * open does the screen go back. Volume key-ups restart the bar's hide timer.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && backPressed) {
                if (ratePopup != null && ratePopup.isShowing()) {
                    ratePopup.dismiss();
                    hqButton.setSelected(false);
                    return result;
                }
                if (((ListeningDiskFragment) pagerAdapter.getFragment(1)).popupWindow != null
                        && ((ListeningDiskFragment) pagerAdapter.getFragment(1)).popupWindow.isShowing()) {
                    ((ListeningDiskFragment) pagerAdapter.getFragment(1)).dismissMenu();
                    return result;
                } else {
                    backPressed = false;
                    backToLastView();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            scheduleVolumeHide();
            return result;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Volume keys are handled here and not by the system. The bar is shown, the stored level moves
     * by one step within 0 to maxVolume, and the music stream is set with flag 0. At 15 of 15,
     * volume-up changes nothing; at 0, volume-down changes nothing. A back key-down only sets
     * backPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            startTrackOnEvent("list_adjustVolume", "");
            voiceBar.scheduleHide();
            voiceBar.refreshVolume();
            voiceBar.refreshLayout();
            if (viewMode == modeSingle) {
                // The outer check already ensures single mode, so this always sets VISIBLE.
                voiceBar
                        .setVisibility(viewMode == modeSingle ? View.VISIBLE
                                : View.INVISIBLE);
            }
            // The level is changed only from inside the valid range, so it cannot step below 0.
            if (voiceBar.currentVolume > 0
                    && voiceBar.currentVolume <= voiceBar.maxVolume) {
                voiceBar.currentVolume--;
                voiceBar.volumeSeekBar.setProgress(voiceBar.currentVolume);
                voiceBar.refreshVolume();
                voiceBar.audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        voiceBar.currentVolume, 0);
            }
            return result;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            startTrackOnEvent("list_adjustVolume", "");

            voiceBar.scheduleHide();
            voiceBar.refreshVolume();
            voiceBar.refreshLayout();
            voiceBar
                    .setVisibility(viewMode == modeSingle ? View.VISIBLE
                            : View.INVISIBLE);

            if (voiceBar.currentVolume >= 0
                    && voiceBar.currentVolume < voiceBar.maxVolume) {
                voiceBar.currentVolume++;
                voiceBar.volumeSeekBar.setProgress(voiceBar.currentVolume);
                voiceBar.refreshVolume();
                voiceBar.audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        voiceBar.currentVolume, 0);
            }
            return result;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                backPressed = true;
                return result;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Routes player broadcasts by action. A play-info update rebinds playerCallback and, online,
     * recomputes the duration from file size. An exception broadcast leaves the screen. Begin-play
     * switches the button to pause. Completion resets positions and then either moves on, shows
     * the end dialog or closes.
     */
    static void handlePlayerIntent(ListeningBookActivity activity, Intent intent) {
        String action = intent.getAction();
        Logger.debug("ListeningBook", "handleIntent(Context context, Intent intent: action" + action);
        if (action.equals("action_update_playinfo_b+ccom.briremex.client")) {
            activity.dismissLoadingDialog();
            if (PlayerManager.getInstance().getPlayer().getTrack() != null) {
                if (PlayerManager.getInstance().getPlayer().getTrack().isOnline()) {
                    if (PlayerManager.getInstance().getPlayer().getTrack() != null) {
                        PlayerManager.getInstance().setPlaybackViewListener(activity.playerCallback);
                        activity.playerCallback.onChapterPlaying(PlayerManager.getInstance().getPlayer().getTrack());
                    }
                    // At the 32 setting bytesPerUnit is 4.0, so a 960000-byte file gives 240000
                    // ms, shown as 240 s.
                    activity.fileSize = PlayerManager.getInstance().getPlayer().getTrack().getFileSize();
                    activity.onlineDuration = (long) (activity.fileSize / PlayerConstants.bytesPerUnit);
                    activity.indicatorBar.setTotalTime(TimeFormatter.formatSecondsAlt(activity.onlineDuration / 1000L));
                } else {
                    activity.playerCallback.onChapterPlaying(PlayerManager.getInstance().getPlayer().getTrack());
                }
            }
        } else if (action.equals("com.briremex.client.listeningbook.EXCEPTION")) {
            activity.backToLastView();
        } else if (action.equals("com.briremex.client.listeningbook.beginplay")) {
            activity.playButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_pause));
            if (activity.pagerAdapter != null) {
                ((ListeningDiskFragment) activity.pagerAdapter.getFragment(1)).onPlayBegin();
            }
        } else if (action.equals("com.briremex.client.listeningbook.palyedcomplete")) {
            // Positions are cleared before deciding what comes next, so a replay or the next
            // chapter starts from 0.
            activity.playbackPosition = 0;
            ListeningBookManager.getInstance().setLeaving(false);
            if (PlayerManager.getInstance().getPlayer().getStreamingPlayer() != null) {
                PlayerManager.getInstance().getPlayer().getStreamingPlayer().reset();
            }
            if (PlayerManager.getInstance().getPlayer().getLocalPlayer() != null) {
                PlayerManager.getInstance().getPlayer().getLocalPlayer().reset();
            }
            if (PlayerManager.getInstance().getPlayer().getTrack() != null) {
                PlayerManager.getInstance().getPlayer().getTrack().setOffset(0);
            }
            activity.playButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_play));
            activity.indicatorBar.setCurrentTime(activity.zeroTime);
            activity.progressBar.setEnabled(true);
            activity.progressBar.setProgress(0);
            activity.progressBar.setSecondaryProgress(0);
            ((ListeningDiskFragment) activity.pagerAdapter.getFragment(1)).resetProgress();
            // With auto-play on: offline, play next or close; online, play next, or close only
            // when every chapter has been played, otherwise stay.
            if (activity.autoPlayNext) {
                if (!activity.isOnline) {
                    if (activity.nextChapterId != null && !activity.nextChapterId.equalsIgnoreCase("null")) {
                        activity.playNextChapter();
                    } else {
                        ListeningBookManager.getInstance().setLeaving(true);
                        activity.finish();
                    }
                } else if (activity.nextChapterId != null && !activity.nextChapterId.equalsIgnoreCase("null")) {
                    activity.playNextChapter();
                } else if (ListeningBookManager.getInstance().isAllChaptersPlayed(activity.contentId)) {
                    ListeningBookManager.getInstance().setLeaving(true);
                    activity.finish();
                }
            } else if (!activity.isOnline) {
                // With auto-play off, the end dialog appears offline always, and online only when
                // a next chapter exists.
                activity.showEndDialog();
            } else if (activity.nextChapterId != null && !activity.nextChapterId.equalsIgnoreCase("null")) {
                activity.showEndDialog();
            } else if (ListeningBookManager.getInstance().isAllChaptersPlayed(activity.contentId)) {
                ListeningBookManager.getInstance().setLeaving(true);
                activity.finish();
            }
        }
    }

    /**
     * 显示结束页面.
     */
    final void showEndDialog() {
        // A new fragment is added under the tag dialogForListening on each call. endDialog keeps
        // the latest one, so updateListeningUI can refresh its buttons.
        endDialog = ReadAgainDialogFragment.newInstance();
        final FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.add(endDialog, "dialogForListening");
        tx.commit();
    }

    /**
     * 播放上一章.
     */
    public final void onEndDialogPrevChapter() {
        startTrackOnEvent("list_endDia_preChap", "");
        playPreviousChapter();
    }

    /**
     * 播放下一章.
     */
    public final void onEndDialogNextChapter() {
        startTrackOnEvent("list_endDia_nexChap", "");
        playNextChapter();
    }

    /**
     * 离开听书.
     */
    public final void onEndDialogExit() {
        // resetPlayers stops playback first; backToLastView alone stops the player only when it is
        // not playing.
        resetPlayers();
        backToLastView();
    }

    /**
     * 从头开始听.
     */
    public final void onEndDialogReplay() {
        startTrackOnEvent("list_endDia_reaAgai", "");

        // Offset 0 on the player's track makes the reload start from the beginning.
        // onEndDialogReadAgain reloads without this step.
        if (PlayerManager.getInstance().getPlayer().getTrack() != null) {
            PlayerManager.getInstance().getPlayer().getTrack().setOffset(0);
        }
        if (!isOnline) {
            ListeningBookManager.getInstance().reloadLocal();
        } else {
            ListeningBookManager.getInstance().reloadOnline();
        }
    }

    /**
     * 离开听书.
     */
    public final void onEndDialogClose() {
        resetPlayers();
        backToLastView();
    }

    /**
     * 从头开始听.
     */
    public final void onEndDialogReadAgain() {
        startTrackOnEvent("list_endDia_reaAgai", "");

        // Reloads with whatever offset the track currently holds, choosing the local or online
        // reload by isOnline.
        if (!isOnline) {
            ListeningBookManager.getInstance().reloadLocal();
        } else {
            ListeningBookManager.getInstance().reloadOnline();
        }
    }

    /**
     * Tears down in order: loading dialog, disc view, the duration event picked by isOnline and
     * the entry flags, sInstance, and the manager callback. Then come handler messages, both
     * receivers, views, fragments and presenters. Afterwards updateListeningUI returns early
     * because playButton is null.
     */
    @Override
    protected void onDestroy() {
        Logger.error("ListeningBook", "into ListeningBook onDestroy: this:" + this);
        dismissLoadingDialog();

        if (pagerAdapter != null && ((ListeningDiskFragment) pagerAdapter.getFragment(1)).diskView != null) {
            ((ListeningDiskFragment) pagerAdapter.getFragment(1)).diskView.release();
        }

        seekDragging = false;
        fromOffline = false;

        // With neither entry flag set, no end event is sent here.
        if (isOnline) {
            if (fromDetailTrack) {
                onKVEventEnd("time_dtListOnlineRea",
                        "tdlor_dtListOnlineRea");
            }
            if (fromBookshelfTrack) {
                onKVEventEnd("time_bsListOnlineRea",
                        "tlor_bsListOnlineRea");
            }
        } else {
            if (fromDetailTrack) {
                onKVEventEnd("time_dtListOflineRea",
                        "tdlofr_dtListOflineRea");
            }
            if (fromBookshelfTrack) {
                onKVEventEnd("time_bsListOflineRea",
                        "tlofr_bsListOflineRea");
            }
        }

        appContext = null;
        // Another instance may have replaced sInstance already; that reference is left alone.
        if (sInstance == this) {
            sInstance = null;
        }
        serviceCallback = null;
        // Detaching stops the manager from calling back into a destroyed screen.
        ListeningBookManager.getInstance().setRequestCallback(null);

        playerCallback = null;

        onlineDuration = 0L;
        offlineDuration = 0L;
        pageMode = 0;
        titleText = null;

        if (voiceBar != null) {
            voiceBar.release();
            voiceBar.removeAllViews();
            voiceBar.setBackgroundDrawable(null);
            voiceBar = null;
        }
        recordInfo = null;
        chapterInfo = null;

        if (abstractLayout != null) {
            abstractLayout.removeAllViews();
            abstractLayout.setBackgroundDrawable(null);
            abstractLayout = null;
        }

        if (progressBar != null) {
            progressBar.clearAnimation();
            progressBar = null;
        }

        // Message 0 is the only one the handlers use, so removing it cancels any pending refresh
        // or hide.
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
            refreshHandler = null;
        }

        if (volumeHideHandler != null) {
            volumeHideHandler.removeMessages(0);
            volumeHideHandler = null;
        }

        prevClick = null;
        nextClick = null;
        playClick = null;

        lastPartLayout = null;
        playButton = null;
        timeLabel = null;
        durationLabel = null;
        prevButton = null;
        nextButton = null;
        downloadButton = null;
        hqButton = null;
        rateFormalView = null;
        rateClearView = null;
        rateBigView = null;
        commentDialog = null;
        playUrl = null;
        contentId = null;
        remainingFetchTag = null;
        chapterId = null;
        chapterName = null;
        bookName = null;
        chargeMode = null;
        intentContentId = null;
        chapterIdExtra = null;
        pageId = null;
        blockId = null;
        bigLogo = null;
        smallLogo = null;
        bookDesc = null;
        coverUrl = null;
        authorName = null;

        bookmarkLoginCallback = null;
        backClick = null;
        abstractClick = null;
        shareClick = null;
        playerCallback = null;
        pageListener = null;
        presenterHandler = null;

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (popupHolder != null) {
            popupHolder.release();
            popupHolder = null;
        }

        if (tipHolder != null) {
            tipHolder.release();
            tipHolder = null;
        }

        prevChapterId = null;
        nextChapterId = null;
        subscribePrice = null;
        productType = null;
        productInfo = null;
        backLayout = null;
        backButton = null;
        shareLayout = null;
        abstractIcon = null;

        if (alertDialog != null) {
            alertDialog.release();
            alertDialog = null;
        }

        if (confirmDialog != null) {
            confirmDialog.release();
            confirmDialog = null;
        }

        promotionType = null;
        catalogId = null;
        simSerial = null;
        sessionToken = null;
        shareIcon = null;

        if (chapterLoader != null) {
            chapterLoader = null;
        }

        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }

        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }

        if (chapterListView != null) {
            chapterListView.release();
            chapterListView.removeAllViews();
            chapterListView.setBackgroundDrawable(null);
            chapterListView = null;
        }

        autoPlay = true;

        if (readerView != null) {
            readerView.release();
            readerView.removeAllViews();
            readerView.setBackgroundDrawable(null);
            readerView = null;
        }

        if (indicatorBar != null) {
            indicatorBar.release();
            indicatorBar.removeAllViews();
            indicatorBar.setBackgroundDrawable(null);
            indicatorBar = null;
        }

        bookmarkId = null;

        if (favoriteIds != null) {
            favoriteIds.clear();
            favoriteIds = null;
        }

        rateDialog = null;

        if (rateOptions != null) {
            rateOptions.clear();
            rateOptions = null;
        }

        if (chapterStreams != null) {
            chapterStreams = null;
        }

        intentPlayInfo = null;

        if (director != null) {
            director.removeAllViews();
            director.setBackgroundDrawable(null);
            director = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter.clearFragments();
            pagerAdapter = null;
        }

        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
            viewPager.removeAllViews();
            viewPager.setPageMarginDrawable(null);
            viewPager.setBackgroundDrawable(null);
            viewPager = null;
        }

        if (ratePopup != null) {
            ratePopup.setBackgroundDrawable(null);
            ratePopup = null;
        }

        if (rateView != null) {
            rateView.release();
            rateView = null;
        }

        chapterLoader = null;
        endDialog = null;

        if (introFragment != null) {
            introFragment.release();
            introFragment = null;
        }

        if (playerFragment != null) {
            playerFragment.release();
        }

        if (chapterFragment != null) {
            chapterFragment.release();
            chapterFragment = null;
        }

        if (bookmarkDeletePresenter != null) {
            bookmarkDeletePresenter.release();
            bookmarkDeletePresenter = null;
        }

        if (bookmarkAddPresenter != null) {
            bookmarkAddPresenter.release();
            bookmarkAddPresenter = null;
        }

        if (detailPresenter != null) {
            detailPresenter.release();
            detailPresenter = null;
        }

        if (favoritePresenter != null) {
            favoritePresenter.release();
            favoritePresenter = null;
        }

        if (promotionPresenter != null) {
            promotionPresenter.release();
            promotionPresenter = null;
        }

        rateClick = null;
        rateNoopClick = null;
        favLoginCallback = null;
        gestureDetector = null;

        getWindow().getDecorView().setBackgroundDrawable(null);

        super.onDestroy();
    }

    /**
     * Detaches the player view listener, marks the manager as leaving and closes the rate popup.
     * When a chapter is known, it reads the position from the matching player and sets RESULT_OK
     * with a copy of the launch intent carrying the chapter id, name and position, giving the
     * caller the resume point.
     */
    @Override
    protected void onPause() {
        Logger.error("ListeningBook", "into ListeningBook onPause");
        super.onPause();
        PlayerManager.getInstance().setPlaybackViewListener(null);
        ListeningBookManager.getInstance().setLeaving(true);
        if (ratePopup != null
                && ratePopup.isShowing()) {
            ratePopup.dismiss();
            hqButton.setSelected(false);
        }

        // 记录当前章节及播放位置
        if (chapterName != null) {
            // When the matching player is absent, chapterOffset keeps its last value.
            if (!isOnline) {
                if (PlayerManager.getInstance().getPlayer().getLocalPlayer() != null) {
                    chapterOffset = (int) PlayerManager.getInstance()
                            .getPlayer().getLocalPlayer().getCurrentPosition();
                }
            } else if (PlayerManager.getInstance().getPlayer().getStreamingPlayer() != null) {
                chapterOffset = (int) PlayerManager.getInstance()
                        .getPlayer().getStreamingPlayer().getCurrentPosition();
            }

            // The clone keeps all original extras; only the three keys below are overwritten.
            Intent result = (Intent) getIntent().clone();
            result.putExtra("CHAPTER_ID_TAG", chapterId);
            result.putExtra("CHAPTER_NAME_TAG", chapterName);
            result.putExtra("CHAPTER_NUM_TAG", chapterOffset);

            setResult(Activity.RESULT_OK, result);
        }
    }

    /**
     * Null before the first onCreate and after the current screen is destroyed.
     */
    public static ListeningBookActivity getInstance() {
        return sInstance;
    }

    /**
     * 取消异步任务.
     *
     * @return boolean 总是返回true
     */
    public final boolean isCanceled() {
        if (cancelFlag) {
            Logger.verbose("ListeningBook", "ListeningBookActivity. mCancled...///..//");
        }
        return true;
    }

    /**
     * 通用的code处理方法.
     *
     * @param status
     *            状态码.
     * @return boolean 状态码不为空时返回true
     */
    public final boolean handleStatusCode(String status) {
        // null shows an error dialog, leaves the screen and returns false. "-2" toasts, leaves and
        // returns true. Any other status returns true without further action.
        boolean result = false;
        if (status == null) {
            Logger.info("ListeningBook", logPrefix + "handleResult, status==null!!!!");
            new ErrorDialog(this).showDialog();
            backToLastView();
        } else if (status != null && status.equals("-2")) {
            Logger.verbose("ListeningBook", "CM_POSTREQUEST_ADD_SYSTEMBOOKMARK...///..//");
            Toast.makeText(this, ErrorMessages.getMessage(status),
                    Toast.LENGTH_SHORT).show();
            backToLastView();
            result = true;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 当前书籍是否已在书架或阅读记录中.
     */
    public final void refreshShelfFlag() {
        // Read records are checked before the book database. With a null contentId nothing
        // changes, not even the button.
        if (contentId != null) {
            if (ReadRecordStore.getInstance().contains(contentId)) {
                inBookshelf = true;
            } else if (BookDatabase.getInstance().containsBook(contentId)) {
                inBookshelf = true;
            } else {
                inBookshelf = false;
            }
            ((ListeningDiskFragment) pagerAdapter.getFragment(1)).refreshShelfButton();
        }
    }

    /**
     * 显示等待框.
     */
    protected final void showLoadingDialog() {
        // Creates the dialog lazily and shows it only when hidden, so repeated calls do not stack
        // dialogs.
        if (loadingDialog == null && appContext != null) {
            loadingDialog = new LoadingDialog(appContext, false);
        }

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏等待框.
     */
    final void dismissLoadingDialog() {
        // Acts only while the dialog is showing, then nulls the field so the next
        // showLoadingDialog builds a fresh one. An IllegalArgumentException from dismiss is logged
        // and swallowed, and the field stays set.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog.setCancelCallback(null);
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (IllegalArgumentException e) {
                Logger.debug("ListeningBook", "IllegalArgumentException" + e.toString());
            }
        }
    }

    /**
     * Closes the popup when it is open; otherwise opens it when at least one stream exists. It is
     * built once and reused: a quarter of the visible height plus 4 px. With several streams it
     * spans the visible width and lists all rates; with one stream it is a narrow box showing the
     * current rate.
     */
    @SuppressLint("NewApi")
    public final void toggleRatePopup() {
        if ((ratePopup != null) && ratePopup.isShowing()) {
            ratePopup.dismiss();
            hqButton.setSelected(false);
        } else if (chapterStreams != null && (chapterStreams == null || chapterStreams.size() != 0)) {
            // Chosen once per call, but the popup width is fixed when the popup is first built.
            boolean hasMoreOptions = (chapterStreams.size() > 1);
            int height = getDisplayHeight();
            int width = getDisplayWidth();

            if (ratePopup == null) {
                ratePopup = new PopupWindow(appContext);
                if (hasMoreOptions) {
                    ratePopup.setWidth(getDisplayWidth());
                } else {
                    ratePopup.setWidth(getDisplayWidth() / 3
                            + (int) getResources().getDimension(
                                    R.dimen.listeningbook_rate_button_margin) / 3);
                }
                // A visible height of 1920 px gives 480 + 4 = 484 px.
                ratePopup.setHeight((int) (height * 0.25) + 4);
                ratePopup.setBackgroundDrawable(ButtonDrawables
                        .getDrawable(R.drawable.listening_popup_bg_up));
                ratePopup.setOutsideTouchable(true);
                ratePopup.setTouchInterceptor(new RatePopupTouchInterceptor(this));
            }

            if (rateView != null) {
                if (!hasMoreOptions) {
                    rateView.selectBitrate(currentBitrate);
                } else {
                    rateView.showAllRates();
                }
                ratePopup.setContentView(rateView);
                if (PlayerManager.getInstance().getPlayer().getTrack() != null
                        && PlayerManager.getInstance().getPlayer().getTrack().isOnline()) {
                    showRateSelector();
                }
            }
            int[] location = new int[2];
            hqButton.getLocationInWindow(location);
            int adjustY = (int) getResources().getDimension(R.dimen.listeningbook_rate_button_adjust);

            if (hasMoreOptions) {
                // With Gravity.BOTTOM the y offset is measured from the bottom, so the popup sits
                // above hqButton. A height of 1920, a button top of 1700 and an adjustment of 0
                // give 196 px.
                ratePopup.showAtLocation(hqButton, Gravity.BOTTOM, 0, height
                        - location[1] - 24 + adjustY);
            } else {
                // With a width of 1080 and a button margin of 30, the one-stream popup is 360 + 10
                // = 370 px wide and placed at x = 720 - 10 = 710.
                ratePopup.showAtLocation(hqButton, Gravity.BOTTOM, width * 2
                        / 3 - (int) getResources()
                        .getDimension(R.dimen.listeningbook_rate_button_margin)
                        / 3, height - location[1] - 24 + adjustY);
            }
            hqButton.setSelected(true);
        }
    }

    /**
     * Right edge of the visible window frame, which equals the visible width when the frame starts
     * at x 0.
     */
    final int getDisplayWidth() {
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.right;
    }

    /**
     * Bottom edge of the visible window frame, used as the visible height for popup placement.
     */
    final int getDisplayHeight() {
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    /**
     * Turns a seek-bar value into a time hint, treating cur as thousandths of the track. Offline
     * the time is offlineDuration × cur / 1000, so 300000 ms at 250 gives 75000 ms, shown as 75 s.
     * Online it uses the streaming player's duration the same way, while seekMillis keeps the raw
     * value.
     */
    private void updateSeekProgress(int cur) {
        long duration = 0L;

        if (!isOnline) {
            seekMillis = offlineDuration * cur / 1000L;
            duration = seekMillis;
        } else if (PlayerManager.getInstance().getPlayer().getStreamingPlayer() != null) {
            seekMillis = cur;
            duration = (int) PlayerManager.getInstance().getPlayer().getStreamingPlayer().duration
                    * (long) cur / 1000;
            // 拖到末尾时结束播放
            if (seekMillis >= 1000L) {
                // The threshold is raw value 1000, which the code treats as the whole track. The
                // bar is disabled before the player's completion handler runs.
                progressBar.setEnabled(false);
                PlayerManager.getInstance().getPlayer().getStreamingPlayer().onPlaybackComplete();
            }
        }

        String tmpS = TimeFormatter.formatSecondsAlt(duration / 1000L);
        indicatorBar.showSeekProgress(cur, tmpS);
    }

    /**
     * Touches that go down inside the band around the control bar are consumed as seeking and
     * never reach child views. x maps linearly: on a 1080 px screen with max 1000, x 540 gives
     * 500, and out-of-range x clamps to 0 or max. Other touches go first to the gesture detector
     * in single mode, then to normal dispatch, where ACTION_UP may hide the volume bar.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (lastPartLayout != null) {
            int[] location = new int[2];
            lastPartLayout.getLocationInWindow(location);
            // Geometry is reread on every event, so layout changes are picked up without extra
            // bookkeeping.
            seekBarTop = location[1];
            seekWidth = screenWidth;
            seekLeft = 0;
            seekRightInset = 0;
            seekMax = progressBar.getMax();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownY = (int) event.getY();
            }
            // 在进度条附近的触摸直接用于拖动进度
            if (touchDownY > (seekBarTop - DisplayUtil.dipToPx(this, touchUpMarginDp))
                    && touchDownY < (seekBarTop + DisplayUtil.dipToPx(this, touchDownMarginDp))) {
                // Progress follows the current x, but whether it is applied depends on the down
                // point below.
                int xx = (int) event.getX();
                int progressx;
                if (xx >= seekLeft && xx <= (screenWidth - seekRightInset)) {
                    Logger.debug(
                            "ListeningBook",
                            "left = "
                                    + seekLeft
                                    + ", maxLenght = "
                                    + seekMax
                                    + ", seekbarWidth = "
                                    + seekWidth);
                    progressx = ((xx - seekLeft) * seekMax) / seekWidth;
                } else if (xx < seekLeft) {
                    progressx = 0;
                } else {
                    progressx = seekMax;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = (int) event.getX();
                }
                // Progress and the hint update on every event of an accepted gesture, moves
                // included; the seek itself happens on ACTION_UP.
                if (touchDownX >= seekLeft && touchDownX <= (screenWidth - seekRightInset)) {
                    updateSeekProgress(progressx);
                    progressBar.setProgress(progressx);

                    switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        updateSeekProgress(progressx);
                        seekDragging = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        indicatorBar.hideSeekHint();
                        // Any seek clears the bookmark marker, because the new position no longer
                        // matches a saved one.
                        hasBookmark = false;
                        ((ListeningDiskFragment) pagerAdapter.getFragment(1)).refreshBookmarkButton();

                        seekDragging = false;
                        long jumpPosInMS;
                        if (!isOnline) {
                            // 跳转的实际毫秒
                            jumpPosInMS = offlineDuration * progressx / 1000L;

                            // Offline, a paused local player is started so the seek resumes
                            // playback, and its seekFlag is cleared.
                            if (PlayerManager.getInstance().getPlayer().getLocalPlayer() != null) {
                                if (!PlayerManager.getInstance().getPlayer().getLocalPlayer().isPlaying()) {
                                    timeLabel.setVisibility(View.VISIBLE);
                                    PlayerManager.getInstance().getPlayer().getLocalPlayer().play();
                                }
                                if (PlayerManager.getInstance().getPlayer().getLocalPlayer().seekFlag) {
                                    PlayerManager.getInstance().getPlayer().getLocalPlayer().seekFlag = false;
                                }
                            }
                        } else {
                            // Online, the raw seek-bar value is passed to seekTo unchanged.
                            jumpPosInMS = progressx;

                            // 当前正在缓冲的情况，不做处理
                            if (PlayerManager.getInstance().getPlayer().getStreamingPlayer() != null
                                    && (PlayerManager.getInstance().getPlayer().getStreamingPlayer().state == PlayState.BUFFERING
                                    || PlayerManager.getInstance().getPlayer().getStreamingPlayer().state == PlayState.CONTINUE_BUFFERING)) {
                                // While the streaming player buffers, the release only hides the
                                // hint; no seek is sent.
                                indicatorBar.hideSeekHint();
                                break;
                            }
                        }

                        // A non-zero result resets the bar to 0 and disables it, and the stop-seek
                        // broadcast is skipped.
                        if (PlayerManager.getInstance().getPlayer().seekTo((int) jumpPosInMS) != 0) {
                            progressBar.setProgress(0);
                            progressBar.setEnabled(false);
                            indicatorBar.setCurrentTime(TimeFormatter.formatSecondsAlt(0L));
                            indicatorBar.hideSeekHint();
                            break;
                        }

                        playButton.setBackgroundDrawable(getResources().getDrawable(
                                PlayerManager.getInstance().getPlayer().isPlaying()
                                        ? R.drawable.listenbook_pause
                                        : R.drawable.listenbook_play));
                        indicatorBar.hideSeekHint();

                        // Sent only after a successful seek.
                        sendBroadcast(new Intent(
                                "com.briremex.client.listeningbook.playerstopseek"));
                        break;

                    default:
                        break;
                    }
                }
                return true;
            }
        }
        // The gesture detector sees only non-seek touches, and only in single mode.
        if (viewMode == modeSingle && gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                scheduleVolumeHide();

                // The bar hides when the touch began in its vertical band but left of its column,
                // or anywhere above or below that band on screen. A touch that began on the bar
                // itself keeps it visible. On a 1080x1920 screen with margin 100, bar height 400
                // and width 80, (1040, 1600) keeps the bar and (500, 1600) hides it.
                if ((touchStartY > (screenHeight - bottomMargin - volumeBarHeight)
                        && touchStartY < (screenHeight - bottomMargin) && touchStartX < (screenWidth - volumeBarWidth))
                        || ((touchStartY < (screenHeight - bottomMargin - volumeBarHeight)
                        || touchStartY > (screenHeight - bottomMargin)) && touchStartX <= screenWidth && touchStartX > 0)) {
                    voiceBar.scheduleHide();
                }
                break;

            default:
                break;
            }
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Static helper: resets the player page's progress display, then schedules a delayed UI
     * refresh.
     */
    static void resetAndRefresh(ListeningBookActivity activity) {
        ((ListeningDiskFragment) activity.pagerAdapter.getFragment(1)).resetProgress();
        activity.scheduleUiRefresh();
    }

    /**
     * Removing the pending message first restarts the 500 ms delay, so a burst of calls yields one
     * refresh 500 ms after the last call.
     */
    final void scheduleUiRefresh() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessageDelayed(0, 500L);
        }
    }

    /**
     * 延时隐藏音量条.
     */
    private void scheduleVolumeHide() {
        // Resets savedVolumeIndex to -1 so the next adjustVolume gesture captures a fresh base
        // level, then restarts the 300 ms hide timer.
        savedVolumeIndex = -1;
        volumeHideHandler.removeMessages(0);
        volumeHideHandler.sendEmptyMessageDelayed(0, 300L);
    }

    /**
     * Sets the volume to base + maxVolume × percent, where base is the stream level captured at
     * the start of the gesture. With max 15 and base 5, percent 0.4 gives 5 + 6 = 11; percent 0.9
     * gives 5 + 13 = 18, clamped to 15. Paging stays off during the gesture.
     */
    static void adjustVolume(ListeningBookActivity activity, float percent) {
        if (activity.viewPager != null) {
            activity.viewPager.setPagingEnabled(false);
        }
        activity.startTrackOnEvent("list_adjustVolume", "");
        Logger.error("ListenVolume", "percent = " + percent);
        // The base is read only while savedVolumeIndex is -1, so every call in one gesture
        // measures from the same starting level.
        if (activity.savedVolumeIndex == -1) {
            activity.savedVolumeIndex = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (activity.savedVolumeIndex < 0) {
                activity.savedVolumeIndex = 0;
            }
        }
        if (activity.voiceBar.getVisibility() != View.VISIBLE) {
            activity.voiceBar.setVisibility(View.VISIBLE);
        }
        if (activity.voiceBar.currentVolume >= 0 && activity.voiceBar.currentVolume <= activity.voiceBar.maxVolume) {
            // The int cast truncates, so 15 × 0.45 contributes 6 and not 7.
            int index = (int) (activity.voiceBar.maxVolume * percent) + activity.savedVolumeIndex;
            if (index > activity.voiceBar.maxVolume) {
                index = activity.voiceBar.maxVolume;
            }
            Logger.error("ListenVolume", "index = " + index);
            activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            activity.voiceBar.volumeSeekBar.setProgress(index);
        }
        if (activity.voiceBar.currentVolume > activity.voiceBar.maxVolume) {
            activity.voiceBar.currentVolume = activity.voiceBar.maxVolume;
        }
        if (activity.voiceBar.currentVolume < 0) {
            activity.voiceBar.currentVolume = 0;
        }
    }

    /**
     * 返回上一界面.
     */
    protected final void backToLastView() {
        // Marks the manager as leaving and finishes the screen. Playback that is running keeps
        // going after the screen closes, because only a stopped or paused player is stopped here.
        Logger.debug("ListeningBook", "enter backToLastView, from BSView: " + fromBookshelf);
        ListeningBookManager.getInstance().setLeaving(true);

        if (!PlayerManager.getInstance().getPlayer().isPlaying()) {
            PlayerManager.getInstance().getPlayer().stop();
        }
        // When chapter info exists, its orderNum is broadcast before finishing.
        if (chapterInfo != null) {
            Intent i = new Intent("BROADCAST_ORDER_NUM");
            i.putExtra("ORDER_NUM", chapterInfo.orderNum);
            sendBroadcast(i);
        }
        finish();
    }

    /**
     * Needs productInfo non-null. It copies the product's type, catalog and promotion fields,
     * which onSubscribeSuccess and requestPromotion read later, disables play in the manager and
     * opens ChapterProductRichInfo for the target chapter with request code 0. The result arrives
     * in onActivityResult.
     */
    static void openProductInfo(ListeningBookActivity activity, Track track, String targetChapterId) {
        if (ListeningBookManager.getInstance().isPaused()) {
            ListeningBookManager.getInstance().setPaused(true);
        }
        ListeningBookManager.getInstance().setPlayEnabled(false);
        activity.productType = activity.productInfo.getProductType();
        activity.catalogId = activity.productInfo.getCatalogId();
        activity.promotionType = activity.productInfo.getPromotionType();
        Intent intent = new Intent(activity, ChapterProductRichInfo.class);
        intent.putExtra("CONTENT_ID_TAG", track.getContentId());
        intent.putExtra("CHAPTER_ID_TAG", targetChapterId);
        intent.putExtra("CONTENT_TYPE_TAG", "5");
        intent.putExtra("REQUEST_TAG", 14);
        intent.putExtra("BOOKNAME_TAG", activity.bookName);
        intent.putExtra("CHAPTER_FETCHREMAINING_TAG", track.getFetchRemainingTag());
        intent.putExtra("PAGE_ID_TAG", track.getPageId());
        intent.putExtra("BLOCK_ID_TAG", track.getBlockId());
        intent.putExtra("CATALOG_ID_TAG", "5");
        intent.putExtra("CONTENT_PRODUCT_INFO", activity.productInfo);
        intent.putExtra("CHARGEMODE", activity.chargeMode);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Switches on resultCode, not requestCode. 0 does nothing. 1 while playing reloads chapter
     * info and redraws; 1 while not playing falls through to default and leaves the screen. 2
     * stores the subscription price. 3 and any other code leave the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("ListeningBook", logPrefix + "onActivityResult,resultCode:" + resultCode);

        switch (resultCode) {
        case 0:
            break;
        case 1:
            if (PlayerManager.getInstance().getPlayer().isPlaying()) {
                if (PlayerManager.getInstance().getPlayer().getTrack() != null) {
                    loadChapterAsync(PlayerManager.getInstance().getPlayer().getTrack());
                    playerCallback.onChapterPlaying(PlayerManager.getInstance().getPlayer().getTrack());
                }
                break;
            }
        default:
            backToLastView();
            break;
        // The price is forwarded only when result data came back.
        case 2:
            // 订购成功
            if (data != null) {
                subscribePrice = data.getStringExtra("PRODUCT_PRICE");
                ListeningBookManager.getInstance().setSubscribePrice(subscribePrice);
                Logger.info("ListeningBook", logPrefix + "onActivityResult, to subscribe price:"
                        + subscribePrice);
            }
            break;
        case 3:
            backToLastView();
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds rateOptions and snaps a missing currentBitrate to an available option: from 32 it
     * tries 64 then 128, from anything else 64 then 32. With only a 128 stream and current 32, 64
     * is missing, so 128 is chosen at index 0. The second fallback is taken unchecked, so
     * bitrateIndex can still be -1, and then nothing below runs.
     */
    final void showRateSelector() {
        rateDialog = new Dialog(appContext, R.style.fontsize_dialog);
        rateDialog.setCanceledOnTouchOutside(true);

        rateOptions = buildRateOptions();
        bitrateIndex = findRateOptionIndex(currentBitrate);
        // The fallback changes currentBitrate, so bytesPerUnit and the button icon follow the
        // substitute rate.
        if (bitrateIndex == -1) {
            if (currentBitrate == 32) {
                bitrateIndex = findRateOptionIndex(64);
                if (bitrateIndex != -1) {
                    currentBitrate = 64;
                } else {
                    bitrateIndex = findRateOptionIndex(128);
                    currentBitrate = 128;
                }
            } else {
                bitrateIndex = findRateOptionIndex(64);
                if (bitrateIndex != -1) {
                    currentBitrate = 64;
                } else {
                    bitrateIndex = findRateOptionIndex(32);
                    currentBitrate = 32;
                }
            }
        }

        // With a valid option, bytesPerUnit and the button colours are updated before the rate
        // items are wired.
        if (bitrateIndex != -1) {
            applyBitrateSpeed();
            updateRateButtons();

            if (chapterStreams != null) {
                // 码流多选
                if (chapterStreams.size() > 1) {
                    // Each item gets a listener bound to its option index, or the no-op listener
                    // when no stream has that rate.
                    if (findRateOptionIndex(32) != -1) {
                        rateFormalView.setEnabled(true);
                        rateFormalView.setOnClickListener(new ChapterItemClickListener(
                                this, findRateOptionIndex(32)));
                    } else {
                        rateFormalView.setOnClickListener(rateNoopClick);
                    }

                    if (findRateOptionIndex(64) != -1) {
                        rateClearView.setEnabled(true);
                        rateClearView.setOnClickListener(new ChapterItemClickListener(
                                this, findRateOptionIndex(64)));
                    } else {
                        rateClearView.setOnClickListener(rateNoopClick);
                    }

                    if (findRateOptionIndex(128) != -1) {
                        rateBigView.setEnabled(true);
                        rateBigView.setOnClickListener(new ChapterItemClickListener(
                                this, findRateOptionIndex(128)));
                    } else {
                        rateBigView.setOnClickListener(rateNoopClick);
                    }
                } else {
                    rateView.selectBitrate(currentBitrate);
                }
            }
        }
    }

    /**
     * 根据码率设置每毫秒字节数.
     */
    final void applyBitrateSpeed() {
        // bytesPerUnit is global in PlayerConstants and scales with the rate: 4, 8 or 16 for 32,
        // 64 or 128, with unknown rates treated as 32. Every later duration derived from a file
        // size depends on it.
        switch (currentBitrate) {
        case 32:
            PlayerConstants.bytesPerUnit = 4.0;
            break;
        case 64:
            PlayerConstants.bytesPerUnit = 8.0;
            break;
        case 128:
            PlayerConstants.bytesPerUnit = 16.0;
            break;
        default:
            PlayerConstants.bytesPerUnit = 4.0;
            break;
        }
    }

    /**
     * Highlights the chosen rate item with the click colour and the others with the title colour,
     * and sets the matching hqButton icon. An unknown rate highlights no item and shows the 128
     * icon.
     */
    final void updateRateButtons() {
        switch (currentBitrate) {

        case 32:
            rateFormalView.setBackgroundColor(getResources().getColor(
                    R.color.booklist_title_click_color));
            rateClearView.setBackgroundColor(getResources().getColor(
                    R.color.booklist_title_text_color));
            rateBigView.setBackgroundColor(getResources().getColor(
                    R.color.booklist_title_text_color));

            hqButton.setBackgroundDrawable(ButtonDrawables
                    .getDrawable(R.drawable.listenbook_lq));
            break;

        case 64:
            rateFormalView.setBackgroundColor(getResources().getColor(
                    R.color.booklist_title_text_color));
            rateClearView.setBackgroundColor(getResources().getColor(
                    R.color.booklist_title_click_color));
            rateBigView.setBackgroundColor(getResources().getColor(
                    R.color.booklist_title_text_color));

            hqButton.setBackgroundDrawable(ButtonDrawables
                    .getDrawable(R.drawable.listenbook_hq));
            break;

        case 128:
            rateFormalView.setBackgroundColor(getResources().getColor(
                    R.color.booklist_title_text_color));
            rateClearView.setBackgroundColor(getResources().getColor(
                    R.color.booklist_title_text_color));
            rateBigView.setBackgroundColor(getResources().getColor(
                    R.color.booklist_title_click_color));

            hqButton.setBackgroundDrawable(ButtonDrawables
                    .getDrawable(R.drawable.listenbook_sq));
            break;

        default:
            rateFormalView.setBackgroundColor(getResources().getColor(
                    R.color.booklist_title_text_color));
            rateClearView.setBackgroundColor(getResources().getColor(
                    R.color.booklist_title_text_color));
            rateBigView.setBackgroundColor(getResources().getColor(
                    R.color.booklist_title_text_color));

            hqButton.setBackgroundDrawable(ButtonDrawables
                    .getDrawable(R.drawable.listenbook_sq));
            break;
        }
    }

    /**
     * Switches to the stream for currentBitrate and restarts online playback at the same relative
     * point. currentBitrate must match an option, or the stream lookup fails.
     */
    static void switchBitrate(ListeningBookActivity activity) {
        if (activity.chapterStreams != null) {
            PlayerManager.getInstance().getPlayer().setStreamingPlayer(null);
            // Computed before applyBitrateSpeed changes bytesPerUnit, so the old duration applies:
            // 300000 ms with seekMillis 400 gives 120000.
            long offset = activity.onlineDuration * activity.seekMillis / 1000L;
            activity.applyBitrateSpeed();
            int index = activity.findRateOptionIndex(activity.currentBitrate);
            // The rateOptions position indexes chapterStreams directly, which relies on both lists
            // being in the same order.
            ChapterInfoRsp_Stream stream = (ChapterInfoRsp_Stream) activity.chapterStreams.get(index);
            activity.bitrateIndex = index;
            activity.playUrl = stream.url;
            if (PlayerManager.getInstance().getPlayer().getTrack() != null) {
                PlayerManager.getInstance().getPlayer().getTrack().setBitrate(activity.currentBitrate);
                PlayerManager.getInstance().getPlayer().getTrack().setPlayUrl(activity.playUrl);
                PlayerManager.getInstance().getPlayer().getTrack().setOffset((int) offset);
                // File size 0 makes updatePlayInfo keep the old duration until the new stream
                // reports its size.
                PlayerManager.getInstance().getPlayer().getTrack().setFileSize(0L);
            }
            activity.currentPlayInfo.setBitrate(activity.currentBitrate);
            activity.currentPlayInfo.setPlayUrl(activity.playUrl);
            activity.currentPlayInfo.setOffset((int) offset);
            ListeningBookManager.getInstance().reloadOnline();
        }
    }

    /**
     * 查找码率对应的码流序号.
     */
    private int findChapterStreamIndex(int bitrate) {
        // Linear search that parses each stream's bitrate string as an int and returns the first
        // match, or -1 when nothing matches or there are no streams. A non-numeric bitrate string
        // throws NumberFormatException.
        if (chapterStreams != null) {
            for (int i = 0; i < chapterStreams.size(); i++) {
                if (Integer.parseInt(((ChapterInfoRsp_Stream) chapterStreams
                        .get(i)).getBitrate()) == bitrate) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 查找码率对应的选项序号.
     */
    final int findRateOptionIndex(int bitrate) {
        // Each option is a one-entry map from label to bitrate, and it matches when its values
        // contain the bitrate boxed as Integer. rateOptions must be non-null.
        int i;
        for (i = 0; i < rateOptions.size(); i++) {
            if (((HashMap) rateOptions.get(i)).values().contains(bitrate)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 生成可选的码率列表.
     */
    final List buildRateOptions() {
        // Options come out in fixed order 32, 64, 128, each only when a stream with that rate
        // exists: streams 128 and 32 give [normal→32, big→128]. Labels come from string resources,
        // so appContext must be set.
        List rates = new ArrayList<>();
        if (findChapterStreamIndex(32) != -1) {
            HashMap map = new HashMap<>();
            map.put(appContext.getResources().getString(
                    R.string.listen_book_malv_fomal), 32);
            rates.add(map);
        }
        if (findChapterStreamIndex(64) != -1) {
            HashMap map = new HashMap<>();
            map.put(appContext.getResources().getString(
                    R.string.listen_book_malv_clear), 64);
            rates.add(map);
        }
        if (findChapterStreamIndex(128) != -1) {
            HashMap map = new HashMap<>();
            map.put(appContext.getResources().getString(
                    R.string.listen_book_malv_big), 128);
            rates.add(map);
        }
        return rates;
    }

    /**
     * Forwards null, "-2", "-1", "7071", "9003" and "9002" to serviceCallback with currentPlayInfo
     * and the action; other statuses pass silently. It always returns false, and
     * handleServiceResult ignores the result.
     */
    final boolean handleRetryStatus(int action, String status) {
        if (status == null) {
            serviceCallback.onRequestError(currentPlayInfo, action, status);
        }
        if (status != null && status.equals("-2")) {
            serviceCallback.onRequestError(currentPlayInfo, action, status);
        }
        if (status != null
                && (status.equalsIgnoreCase("-1")
                        || status.equalsIgnoreCase("7071")
                        || status.equalsIgnoreCase("9003")
                        || status.equalsIgnoreCase("9002"))) {
            serviceCallback.onRequestError(currentPlayInfo, action, status);
        }
        return false;
    }

    /**
     * Broadcasts a refresh action, toasts with the product name when productType is "3" or "4" and
     * the product screen still exists, and starts playback of the track's chapter through the
     * manager. It always returns true.
     */
    static boolean onSubscribeSuccess(ListeningBookActivity activity, Track track) {
        activity.sendBroadcast(new Intent("com.briremex.client.BOUTIQUEMONTHDETAIL_NEW"));
        if (ChapterProductRichInfo.getInstance() != null
                && ("3".equals(activity.productType) || "4".equals(activity.productType))) {
            Toast.makeText(activity,
                    activity.getString(R.string.boutique_reserve_success1)
                            + ChapterProductRichInfo.getInstance().getProductName()
                            + activity.getString(R.string.boutique_reserve_success2),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.boutique_reserve_success),
                    Toast.LENGTH_SHORT).show();
        }
        ListeningBookManager.getInstance().playAfterSubscribe(track, track.getChapterId());
        return true;
    }

    /**
     * @return the contentId
     */
    public final String getContentId() {
        return contentId;
    }

    /**
     * Looks in bookmarkList for an entry on the current chapter at bookmarkOffset. When one is
     * found, a fresh BookmarkDeletePresenter sends its id and the reply arrives on
     * presenterHandler. With no match or no list, the loading dialog is hidden and a failure toast
     * shown.
     */
    final void deleteDuplicateBookmark() {
        if (bookmarkList != null) {
            // The loop does not stop at a match, so the last matching item wins; an earlier
            // call's id is not kept.
            bookmarkId = null;
            for (int i = 0; i < bookmarkList.size(); i++) {
                String chapterBookmarkId = ((BookmarkItem) bookmarkList.get(i)).getChapterId();
                int chapterBookmarkOffset = ((BookmarkItem) bookmarkList.get(i)).getOffset();
                if (chapterId != null && chapterBookmarkId != null && chapterId.equalsIgnoreCase(chapterBookmarkId)
                        && bookmarkOffset == chapterBookmarkOffset) {
                    bookmarkId = ((BookmarkItem) bookmarkList.get(i)).getBookmarkId();
                }
            }

            // A previous delete presenter is released before a new one is built, so only the
            // latest request reports back.
            if (bookmarkId != null) {
                if (bookmarkDeletePresenter != null) {
                    bookmarkDeletePresenter.release();
                    bookmarkDeletePresenter = null;
                }
                bookmarkDeletePresenter = new BookmarkDeletePresenter(presenterHandler);
                final Bundle para = new Bundle();
                para.putString("bookmarkId", bookmarkId);
                bookmarkDeletePresenter.sendRequest(para);
                return;
            }
            // 删除书签失败
            dismissLoadingDialog();
            Toast.makeText(this, getResources().getString(R.string.delete_duplicate_bookmark_fail),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // 删除书签失败
        dismissLoadingDialog();
        Toast.makeText(this, getResources().getString(R.string.delete_duplicate_bookmark_fail),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Saves the listening position, online only and only when a chapter name is known. The
     * position comes from the matching player, and progress is computed with whole-number
     * division. With a network and a login, a server bookmark is added as well; the local read
     * record is written either way, and the book is then marked as on the shelf.
     */
    static void saveReadRecord(ListeningBookActivity activity) {
        float progress = 0.0F;
        if (!activity.isOnline) {
            if (PlayerManager.getInstance().getPlayer().getLocalPlayer() != null) {
                activity.chapterOffset = (int) PlayerManager.getInstance().getPlayer().getLocalPlayer().getCurrentPosition();
                // A duration of 0 skips the division, so progress stays 0.
                if (PlayerManager.getInstance().getPlayer().getLocalPlayer().getDuration() > 0L) {
                    progress = activity.chapterOffset * 100
                            / PlayerManager.getInstance().getPlayer().getLocalPlayer().getDuration();
                }
            }
        } else if (PlayerManager.getInstance().getPlayer().getStreamingPlayer() != null) {
            activity.chapterOffset = (int) PlayerManager.getInstance().getPlayer().getStreamingPlayer().getCurrentPosition();
            if (PlayerManager.getInstance().getPlayer().getStreamingPlayer().duration > 0L) {
                progress = activity.chapterOffset * 100
                        / PlayerManager.getInstance().getPlayer().getStreamingPlayer().duration;
            }
        }
        Logger.verbose("ListeningBook", "mark offset = " + activity.chapterOffset);
        if (activity.chapterId == null && activity.chapterInfo != null) {
            activity.chapterId = activity.chapterInfo.getChapterId();
        }
        if (activity.chapterName == null && activity.chapterInfo != null) {
            activity.chapterName = activity.chapterInfo.getChapterName();
        }
        // Offline tracks save nothing, though chapterOffset and the fallback ids were still
        // updated above.
        if (activity.chapterName != null && activity.isOnline) {
            if (NetworkManager.getInstance().isNetworkAvailable() && LoginInfo.isLoggedIn()) {
                new BookmarkManager(activity.getApplicationContext())
                        .addBookmark(activity.contentId, activity.chapterOffset, activity.chapterId, true);
            }
            // 接近末尾时视为已听完
            if ((int) progress == 99) {
                // Because progress comes from whole-number division, 59400 of 60000 gives 99 and
                // becomes 100 with position 0, while 60000 of 60000 gives 100 and keeps its
                // position.
                progress = 100.0F;
                activity.chapterOffset = 0;
            }
            // Progress is stored as text such as "99.0%" or "100.0%".
            ReadRecordStore.getInstance()
                    .saveRecord(activity.contentId, activity.bookName, 5, activity.chapterId, activity.chapterName,
                            activity.authorName, activity.coverUrl, activity.chapterOffset,
                            String.valueOf(progress) + "%", activity.recordInfo,
                            Integer.valueOf(0));
            activity.inBookshelf = true;
            ((ListeningDiskFragment) activity.pagerAdapter.getFragment(1)).refreshShelfButton();
        }
    }

    public final void requestPromotion() {
        final Bundle para = new Bundle();
        para.putString("catalogId", catalogId);
        para.putInt("counter", requestCounter);
        para.putString("simsi", simSerial);
        para.putString("stoken", sessionToken);
        para.putString("promotionType", promotionType);
        final HashMap headers = new HashMap<>();
        headers.put("x-obletec-msisdn", LoginInfo.getMsisdn());
        // The header map travels under the key "hesders" exactly as spelled, so the presenter must
        // read that same key.
        para.putSerializable("hesders", headers);

        promotionPresenter.sendRequest(para);
    }

    /**
     * Does nothing for a null track. Otherwise it builds an intent with the track's ids and the
     * current position from the matching player, using 0 when absent, and feeds it to the
     * in-screen chapterListView instead of starting an activity. It then broadcasts the
     * chapter-list action and clears autoPlay.
     */
    static void showChapterList(ListeningBookActivity activity, Track track) {
        if (track != null) {
            Intent intent = new Intent();
            intent.putExtra("CONTENT_ID_TAG", track.getContentId());
            intent.putExtra("BOOK_NAME_TAG", track.getBookName());
            intent.putExtra("CONTENT_TYPE_TAG", "5");
            intent.putExtra("DOWNLOAD_FLAG", activity.downloadFlag);
            intent.putExtra("BIG_LOGO_TAG", track.getBigLogo());
            intent.putExtra("PAGE_ID_TAG", track.getPageId());
            intent.putExtra("BLOCK_ID_TAG", track.getBlockId());
            intent.putExtra("CHAPTER_ID_TAG", track.getChapterId());
            intent.putExtra("CHAPTER_NAME_TAG", track.getChapterName());
            intent.putExtra("isonline", track.isOnline());
            int offset;
            if (!activity.isOnline) {
                if (PlayerManager.getInstance().getPlayer().getLocalPlayer() != null) {
                    offset = (int) PlayerManager.getInstance().getPlayer().getLocalPlayer().getCurrentPosition();
                } else {
                    offset = 0;
                }
            } else if (PlayerManager.getInstance().getPlayer().getStreamingPlayer() != null) {
                offset = (int) PlayerManager.getInstance().getPlayer().getStreamingPlayer().getCurrentPosition();
            } else {
                offset = 0;
            }
            // tempOffset carries the live position, so the list can show where playback stands.
            intent.putExtra("tempOffset", offset);
            if (track != null) {
                intent.putExtra("ORDER_NUM", track.orderNum);
            }
            activity.chapterListView.loadChapters(intent);
            if (activity.appContext != null) {
                activity.appContext.sendBroadcast(new Intent("CHAPTER_LIST_PAGEcom.briremex.client"));
            }
            // With autoPlay false, loadChapterAsync starts no more load threads until a book
            // change or a new instance turns it back on.
            activity.autoPlay = false;
        }
    }

    /**
     * Starts BookChapterList as a separate activity with the track's ids but no position or
     * download flag; finishChapterList can close it later.
     */
    static void openChapterList(ListeningBookActivity activity, Track track) {
        Intent intent = new Intent(activity.appContext, BookChapterList.class);
        intent.putExtra("CONTENT_ID_TAG", track.getContentId());
        intent.putExtra("CONTENT_TYPE_TAG", "5");
        intent.putExtra("BOOK_NAME_TAG", track.getBookName());
        intent.putExtra("BIG_LOGO_TAG", track.getBigLogo());
        intent.putExtra("PAGE_ID_TAG", track.getPageId());
        intent.putExtra("BLOCK_ID_TAG", track.getBlockId());
        intent.putExtra("CHAPTER_ID_TAG", track.getChapterId());
        intent.putExtra("CHAPTER_NAME_TAG", track.getChapterName());
        intent.putExtra("isonline", track.isOnline());
        activity.startActivity(intent);
    }

    /**
     * The PlaybackListener start and stop events need no action here.
     */
    @Override
    public final void onListenStart() {
    }

    /**
     * Handles a listener-delivered intent like a relaunch: the bookmark marker is cleared, then
     * onNewIntent reparses it.
     */
    @Override
    public final void onListenIntent(Intent intent) {
        hasBookmark = false;
        onNewIntent(intent);
    }

    @Override
    public final void onListenStop() {
    }
}
