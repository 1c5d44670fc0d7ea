/*
 * Runs audiobook playback as a background Android service that other code reaches through the
 * static instance and start commands named by action strings. onCreate wires the pieces together:
 * it registers receivers for headset, audio-focus and notification-control broadcasts, creates the
 * playback engine and sleep timer, publishes them to PlayerManager, and pulls the view listeners
 * back from it. Static helpers take the service as an explicit argument and change its
 * package-private track, product and notification state, so that code holding only a service
 * reference can act on it. The chapter fields that setCurrentTrack fills drive the ongoing
 * notification, the previous and next chapter moves and the order screen. onDestroy reverses the
 * registrations, releases the players and bitmaps, and clears the static instance only if it still
 * points at this object.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterProductRichInfo;

/**
 * To play tracks in background, and send progress status to UI
 * 
 * UI component can get the reference of this service by calling static function PlayerService.getInstance()
 * in order to control the player
 * 
 */
@SuppressLint("NewApi") 
public class PlayerService extends Service {

	/**
	 * Log tag passed to every Logger call in this service.
	 */
	private static final String TAG = "PlayerService";

	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to the service being
	 * destroyed, so getInstance returns null before creation or after destruction.
	 */
	private static PlayerService instance;

	/**
	 * Both receivers are set to null after unregistering, so the null checks in onDestroy keep
	 * them from being unregistered twice.
	 */
	BroadcastReceiver focusReceiver;
	BroadcastReceiver headsetReceiver;
	/**
	 * Refreshed from PlayerManager's player on every start command that reaches the playback
	 * branch.
	 */
	private Track nowPlaying;
	/**
	 * The chapter ids treat the literal text "null" the same as a null reference, meaning there is
	 * no neighbouring chapter.
	 */
	String prevChapterId = null;
	String nextChapterId = null;
	String bookName = null;
	String chapterName = null;
	/**
	 * Filled only for chargeable tracks: durationSeconds is durationMs divided by
	 * ListenConstants.TIME_UNIT.
	 */
	long durationMs;
	long durationSeconds;
	/**
	 * When true, the notification keeps the next button enabled and playNextChapter may load more
	 * chapters even without a next chapter id.
	 */
	boolean isChargeable;
	Track notifiedTrack;
	String artistName;
	String contentId;
	String pageId;
	String blockId;

	/**
	 * Built as bookName + "-" + chapterName when the notification is refreshed.
	 */
	String notificationTitle;

	/**
	 * localImagePath is resolved from logoUrl through ListeningBookManager, and the text "false"
	 * selects the bundled icon instead of a file.
	 */
	String logoUrl = null;
	String localImagePath = null;
	int chapterOffset = 0;
	/**
	 * Must be set before startOrder runs, because that method reads the product type, category and
	 * id from it.
	 */
	ContentProductInfo productInfo = null;
	private boolean unusedFlag = false;
	private String unusedText = null;
	/**
	 * Filled only for tracks that are not chargeable; chargeable tracks record a duration instead.
	 */
	long positionMs = 0;
	private String unusedName = null;
	/**
	 * Copied from productInfo in startOrder; a type of "3" or "4" makes onOrderSuccess name the
	 * product in its toast.
	 */
	String productType = null;
	String productId = null;
	String productCategory = null;

	boolean autoPlayNext = true;

	/**
	 * Parsed from the string form of the SDK level; a value of 11 or less hides the notification's
	 * play and next buttons.
	 */
	int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

	Context context;
	/**
	 * Created in onCreate, shared with PlayerManager, and stopped and released in onDestroy.
	 */
	private PlayStateInfo sleepTimer;
	/**
	 * Last value received with the "changeclock" command, in the "time_clock" extra.
	 */
	private long clockTime;
	/**
	 * Track that chapter navigation changes; set by setCurrentTrack or re-read from PlayerManager
	 * by syncCurrentTrack.
	 */
	Track currentTrack;

	/** Indicates whether music playback was stopped by a incoming phone call    来电事件**/   
	boolean pausedByPhone  = false;
	/** Indicates whether music playback was stopped by audio focus loss    **/
	boolean pausedByFocus = false;

	/**
	 * Dropping the RemoteViews makes the next onTrackChangeNotification build a fresh layout.
	 */
	static void clearNotificationView(PlayerService service) {
		service.notificationView = null;
	}

	/**
	 * Clearing the flag stops onPhoneIdle from resuming playback on its own.
	 */
	static void clearPausedByPhone(PlayerService service) {
		service.pausedByPhone = false;
	}

	/**
	 * Clearing the flag stops a later focus gain from resuming playback on its own.
	 */
	static void clearPausedByFocus(PlayerService service) {
		service.pausedByFocus = false;
	}

	/**
	 * Binding is not supported; clients control the player through getInstance or start commands.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	public static PlayerService getInstance() {
		return instance;
	}

	private Bitmap albumArt = null;
	private Bitmap processedArt = null;

	/**
	 * Order matters: the engine and sleep timer must exist before their listeners are set and
	 * before they are handed to PlayerManager, and the phone listener is attached last.
	 */
	@Override
	public void onCreate() {
		com.obletec.bplusc.util.Logger.info(TAG, "Player Service onCreate");
		context = PlayerService.this;
		instance = PlayerService.this;

		//用于监听封帽
		IntentFilter iFilter =  new IntentFilter(); 
		// Headset plug changes and the becoming-noisy broadcast both go to NoisyHeadsetReceiver.
		iFilter.addAction("android.intent.action.HEADSET_PLUG");
		iFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
		if(headsetReceiver==null) {
			headsetReceiver = new NoisyHeadsetReceiver(this);
			this.registerReceiver(headsetReceiver, iFilter);
		}

		PlayerManager.getInstance().init(com.obletec.bplusc.util.ErrorMessages.getContext());
		//与ListeningBookMananger相关
		ListeningBookManager.getInstance().init(context);
		ListeningBookManager.getInstance().setListener(progressCallback);
		// A new engine is created for each service instance; it replaces PlayerManager's reference
		// further down and is cleared from it in onDestroy.
		player = new PlayerEngineImpl();
		sleepTimer = new PlayStateInfo();
		
		//监听丢失audio focus事件
		IntentFilter iFilter2 =  new IntentFilter(); 
		iFilter2.addAction("com.briremex.client.linsteningbook.audiofocusManager.losefocus_bplusc");
		iFilter2.addAction("com.briremex.client.linsteningbook.audiofocusManager.getfocus_bplusc");
		iFilter2.addAction("action_audiofucusmanager_lostcom.briremex.client");
		iFilter2.addAction("action_audiofucusnamager_getcom.briremex.client");
		focusReceiver = new PlayerIntentReceiver(this);
		this.registerReceiver(focusReceiver, iFilter2);
		registerListener(serviceListener);
		
		player.setViewListener(playerCallback);
		sleepTimer.setListener(timerCallback);
		// The same NotificationManager is used for showNotification and for cancelling
		// notification id 60 in onDestroy.
		notificationManager = (NotificationManager)
		getSystemService(Context.NOTIFICATION_SERVICE);
		PlayerManager.getInstance().setSleepTimer(sleepTimer);
		PlayerManager.getInstance().player = player;
		// These listeners may still be null at this point; onStart checks each one before calling
		// it and can re-fetch them with "bind_listener".
		playerListener = PlayerManager.getInstance().getPlayerListener();
		statusListener = PlayerManager.getInstance().getStatusListener();
		progressListener = PlayerManager.getInstance().getProgressListener();
		timerListener = PlayerManager.getInstance().getTimerListener();
		progressListener = PlayerManager.getInstance().getProgressListener();
		registerListener(serviceListener);
		// The filter is reused for the control receiver, which takes notification button presses
		// and playback lifecycle broadcasts.
		iFilter2 =  new IntentFilter(); 
		iFilter2.addAction("action_notifaction_play_b+c" + "com.briremex.client");
		iFilter2.addAction("action_notifaction_next_b+c" + "com.briremex.client");
		iFilter2.addAction("action_notifaction_pre_b+c" + "com.briremex.client");
		iFilter2.addAction("com.briremex.client.listeningbook.servicepalyedcomplete");
		iFilter2.addAction("action_notifaction_b+c" + "com.briremex.client");
		iFilter2.addAction("com.briremex.client.linsteningbook.finishliteningself");
		iFilter2.addAction("com.briremex.client.listeningbook.EXCEPTION");// 播放异常
		iFilter2.addAction("com.briremex.client.listeningbook.palyedcomplete");
		iFilter2.addAction("com.briremex.client.listeningbook.beginplay");
		iFilter2.addAction("com.briremex.client.listeningbook.playerstopseek");
		iFilter2.addAction("com.briremex.client.listeningbook.palyedcomplete");
		iFilter2.addAction("WEB_VIEW_REFRESH_ACTION" + "com.briremex.client");
		// controlReceiver is a field initialiser, so it already exists when onCreate runs.
		registerReceiver(controlReceiver, iFilter2);
		listenToCalls(PhoneStateListener.LISTEN_CALL_STATE);
	}

	/** 来电状态（需要读电话状态的权限，没有时只靠音频焦点暂停） */
	@SuppressWarnings("deprecation")
	private void listenToCalls(int events) {
		// Without permission to read phone state, listen throws SecurityException; the failure is
		// logged and only audio-focus broadcasts pause playback.
		try {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, events);
		} catch (SecurityException e) {
			com.obletec.bplusc.util.Logger.warn(TAG, "no call state: " + e);
		}
	}

	/**
	 * Created during field initialisation with this service, before onCreate runs.
	 */
	private final PhoneStateListener callListener = new CallStateListener(this);

	/**
	 * Returns whatever ListenerRegistry.updateState reports for the given flag.
	 */
	static boolean notifyRegistry(boolean flag) {
		return ListenerRegistry.getInstance(com.obletec.bplusc.util.ErrorMessages.getContext()).updateState(flag);
	}

	/**
	 * Passing null, as onDestroy does, detaches the service's listener from the registry.
	 */
	private static void registerListener(ServiceCallback listener) {
		ListenerRegistry.getInstance(com.obletec.bplusc.util.ErrorMessages.getContext()).setListener(listener);
	}
	/**
	 * A null intent is ignored. "stop" and "stopService" tell the three view listeners that
	 * playback stopped and then end the service, and any other action first aligns the engine's
	 * players with PlayerManager's.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		com.obletec.bplusc.util.Logger.debug(TAG, "PlayerService onStart");
		super.onStart(intent, startId);
		if (null == intent) {
			return;
		}
		String action = intent.getAction();
		com.obletec.bplusc.util.Logger.info(TAG, "Player Service onStart - " + action);
		if (action.equals("changeclock")) {
			com.obletec.bplusc.util.Logger.debug(TAG, "ACTION_CHANGE_TIMER");

			// The new sleep time comes from the "time_clock" long extra and is applied to the
			// sleep timer at once.
			clockTime = intent.getExtras().getLong("time_clock");

			sleepTimer.setTime(clockTime);
		} else if (action.equals("start")) {
			ListeningBookManager.getInstance().setListener(progressCallback);
		} else if (action.equals("startclock")) {
			com.obletec.bplusc.util.Logger.debug(TAG, "ACTION_START_CLOCK");
			timerListener  = PlayerManager.getInstance().getTimerListener();
			sleepTimer.setListener(timerCallback);
		} else if(action.equals("stop")){
			com.obletec.bplusc.util.Logger.debug(TAG, "ACTION_STOP");
			if (playerListener != null) {
				playerListener.onPlaybackStopped(); 
			}
			if (statusListener != null) {
				statusListener.onPlaybackStopped();
			}
			if (progressListener != null) {
				progressListener.onPlaybackStopped();
			}
			// stopSelfResult stops the service only when startId is the most recent start request,
			// so a newer command keeps it running.
			stopSelfResult(startId);
		} else if(action.equals("bind_listener")){//从PlayerManager获得listener绑定到Service上面
			com.obletec.bplusc.util.Logger.debug(TAG, "ACTION_BIND_LISTENER");
			playerListener  = PlayerManager.getInstance().getPlayerListener();
			statusListener  = PlayerManager.getInstance().getStatusListener();
			progressListener = PlayerManager.getInstance().getProgressListener();
		}else if (action.equals("stopService")) {
			if (playerListener != null) {
				playerListener.onPlaybackStopped();
			}
			if (statusListener != null) {
				statusListener.onPlaybackStopped();
			}
			if (progressListener != null) {
				progressListener.onPlaybackStopped();
			}
			// Unlike "stop", this ends the service whatever later start requests exist.
			stopSelf();
		} else {
			// The engine's local and online players are compared by reference with PlayerManager's
			// and replaced when they differ; actions that match none of play, next or prev still
			// run this sync.
			if (player.getLocalPlayer() != PlayerManager.getInstance().getPlayer().getLocalPlayer()) {
				player.setLocalPlayer(PlayerManager.getInstance().getPlayer().getLocalPlayer());
			}
			if (player.getOnlinePlayer() != PlayerManager.getInstance().getPlayer().getOnlinePlayer()) {
				player.setOnlinePlayer(PlayerManager.getInstance().getPlayer().getOnlinePlayer());
			}
			nowPlaying = PlayerManager.getInstance().getPlayer().getChapterInfo();

			if (action.equals("play")) {
				com.obletec.bplusc.util.Logger.debug(TAG, "ACTION_PLAY");
				// A user-issued play overrides both automatic pauses, so a later call end or focus
				// gain will not restart playback a second time.
				this.pausedByPhone = false;
				this.pausedByFocus = false;
				player.play();
			} else if (action.equals("next")) {
				com.obletec.bplusc.util.Logger.debug(TAG, "ACTION_NEXT");
				player.playNext();
			} else if (action.equals("prev")) {
				com.obletec.bplusc.util.Logger.debug(TAG, "ACTION_PREV");
				player.playPrevious();
			}
		}
	}

	// 订购成功后提示并播放该章节
	static boolean onOrderSuccess(PlayerService service, Track track) {
		// Broadcasts a refresh, shows a toast, then starts the ordered chapter; the method always
		// returns true.
		service.sendBroadcast(new Intent("com.briremex.client.BOUTIQUEMONTHDETAIL_NEW"));
		// Product types "3" and "4" produce a message that includes the product name; every other
		// case shows the generic success text.
		if (ChapterProductRichInfo.getProductInfo() != null
				&& ("3".equals(service.productType) || "4".equals(service.productType))) {
			Toast.makeText(service.context,
					service.getString(R.string.boutique_reserve_success1)
							+ ChapterProductRichInfo.getProductInfo().getName()
							+ service.getString(R.string.boutique_reserve_success2),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(service.context, service.getString(R.string.boutique_reserve_success),
					Toast.LENGTH_SHORT).show();
		}
		ListeningBookManager.getInstance().startChapter(track, track.getChapterId());
		return true;
	}

	// 打开章节订购页面
	static void startOrder(PlayerService service, Track track, String chapterId) {
		// Copies the product fields from productInfo, then opens ChapterProductRichInfo as a new
		// task with the book, chapter and page extras.
		if (ListeningBookManager.getInstance().isActive()) {
			ListeningBookManager.getInstance().setKeepScreenOn(true);
		}
		service.productType = service.productInfo.getProductType();
		service.productCategory = service.productInfo.getProductCategory();
		service.productId = service.productInfo.getProductId();
		Intent intent = new Intent(service.context, ChapterProductRichInfo.class);
		ListeningBookManager.getInstance().setWifiOnly(false);
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
		// context rather than an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("CONTENT_ID_TAG", track.getContentId());
		intent.putExtra("CHAPTER_ID_TAG", chapterId);
		intent.putExtra("CONTENT_TYPE_TAG", "5");
		intent.putExtra("REQUEST_TAG", 14);
		intent.putExtra("BOOKNAME_TAG", track.getBookName());
		intent.putExtra("CHAPTER_FETCHREMAINING_TAG", 0);
		intent.putExtra("PAGE_ID_TAG", track.getPageId());
		intent.putExtra("BLOCK_ID_TAG", track.getBlockId());
		intent.putExtra("CATALOG_ID_TAG", "5");
		intent.putExtra("CONTENT_PRODUCT_INFO", service.productInfo);
		service.context.startActivity(intent);
	}

	/**
	 * Copies the track's fields into the service: a chargeable track records its duration in
	 * milliseconds and seconds, while any other track records its current position.
	 */
	static void setCurrentTrack(PlayerService service, Track track) {
		service.currentTrack = track;
		service.contentId = track.getContentId();
		service.bookName = track.getBookName();
		service.logoUrl = track.getBigLogo();
		service.pageId = track.getPageId();
		service.blockId = track.getBlockId();
		service.nextChapterId = track.getNextChapterId();
		service.prevChapterId = track.getPrevChapterId();
		service.chapterName = track.getChapterName();
		service.artistName = track.getArtistName();
		service.isChargeable = track.isChargeable();
		if (service.isChargeable) {
			service.durationMs = track.getDuration();
			service.durationSeconds = service.durationMs / ListenConstants.TIME_UNIT;
		} else {
			service.positionMs = track.getPosition();
		}
	}

	// 切换章节时刷新通知栏
	static void onTrackChangeNotification(PlayerService service, Track track) {
		// A null track does nothing. Otherwise it rebuilds the notification from the fields that
		// setCurrentTrack filled, so that method must run first, or the title becomes "null-null".
		com.obletec.bplusc.util.Logger.debug(TAG, "PlayerService onTrackChangeNotifcation");
		if (track != null) {
			service.notifiedTrack = track;
			service.notificationTitle = service.bookName + "-" + service.chapterName;
			com.obletec.bplusc.util.Logger.debug(TAG, "PlayerService initNotification");
			Intent intent = new Intent(service, ListeningBookActivity.class);
			// The content intent reopens ListeningBookActivity on the chapter PlayerManager's
			// player holds; if no chapter is loaded, it opens with no extras.
			if (getPlayer().getChapterInfo() != null) {
				intent.putExtra("CONTENT_ID_TAG", getPlayer().getChapterInfo().getContentId());
				intent.putExtra("CHAPTER_ID_TAG", getPlayer().getChapterInfo().getChapterId());
				intent.putExtra("CHAPTER_NAME_TAG", getPlayer().getChapterInfo().getChapterName());
				intent.putExtra("CHAPTER_NUM_TAG", 0);
				intent.putExtra("BOOKNAME_TAG", getPlayer().getChapterInfo().getBookName());
				intent.putExtra("BIG_LOGO_TAG", getPlayer().getChapterInfo().getBigLogo());
				intent.putExtra("RECENTLYREAD_FLAG", true);
				intent.putExtra("PAGE_ID_TAG", getPlayer().getChapterInfo().getPageId());
				intent.putExtra("BLOCK_ID_TAG", getPlayer().getChapterInfo().getBlockId());
				intent.putExtra("LISTENI_NOTIFACATION", true);
			}
			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
			// request code, so tapping the notification opens the latest chapter.
			PendingIntent contentIntent = PendingIntent.getActivity(service, R.string.app_name, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			service.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// From API 26 a notification needs a channel; the "listening" channel uses low
			// importance, and creating it again has no effect.
			if (Build.VERSION.SDK_INT >= 26) {
				service.notificationManager.createNotificationChannel(new NotificationChannel("listening",
						service.getString(R.string.listening_title), NotificationManager.IMPORTANCE_LOW));
				builder = new Notification.Builder(service, "listening");
			} else {
				builder = new Notification.Builder(service);
			}
			service.notification = builder.setSmallIcon(R.drawable.cmcc_mainmenu_mobilereader)
					.setTicker(service.notificationTitle).setWhen(System.currentTimeMillis())
					.setContentTitle(service.notificationTitle).setContentText(service.notificationTitle)
					.setContentIntent(contentIntent).build();
			if (service.notificationView != null) {
				service.notification.contentView = service.notificationView;
			}
			service.notification.icon = R.drawable.icon;
			service.notification.flags = Notification.FLAG_ONGOING_EVENT;
			service.notification.contentIntent = contentIntent;
			// Id 60 is shared with showNotification and with the cancel in onDestroy, so all three
			// act on the same notification.
			service.startForeground(60, service.notification);
			// All four broadcast PendingIntents use request code 0 but carry different actions, so
			// they remain separate intents.
			service.playPendingIntent = PendingIntent.getBroadcast(service, 0,
					new Intent("action_notifaction_play_b+c" + "com.briremex.client"), 0);
			service.notifyPendingIntent = PendingIntent.getBroadcast(service, 0,
					new Intent("action_notifaction_b+c" + "com.briremex.client"), 0);
			service.nextPendingIntent = PendingIntent.getBroadcast(service, 0,
					new Intent("action_notifaction_next_b+c" + "com.briremex.client"), 0);
			service.prevPendingIntent = PendingIntent.getBroadcast(service, 0,
					new Intent("action_notifaction_pre_b+c" + "com.briremex.client"), 0);
			// The layout is built only once per view; later calls only update the icons, texts and
			// click targets.
			if (service.notificationView == null) {
				com.obletec.bplusc.util.Logger.debug(TAG, "PLayerService contentView");
				service.notificationView = new RemoteViews(service.context.getPackageName(), R.layout.status_bar);
				service.setAlbumArtResource(R.drawable.cmcc_mainmenu_mobilereader);
				service.notificationView.setTextViewText(R.id.status_bar_track_name, service.notificationTitle);
				service.notificationView.setTextViewText(R.id.status_bar_artist_name, "");
				service.notificationView.setImageViewResource(R.id.status_bar_next,
						R.drawable.listenbook_next_notification);
				service.notificationView.setImageViewResource(R.id.status_bar_play,
						R.drawable.listenbook_pause_notification);
				if (service.sdkVersion <= 11) {
					service.notificationView.setViewVisibility(R.id.status_bar_next, View.GONE);
					service.notificationView.setViewVisibility(R.id.status_bar_play, View.GONE);
				}
				service.notification.contentView = service.notificationView;
			}
			// The play button shows the pause icon while playing and the play icon otherwise.
			service.notificationView.setImageViewResource(R.id.status_bar_play,
					getPlayer().isPlaying() ? R.drawable.listenbook_pause_notification
							: R.drawable.listenbook_play_notification);
			service.notificationView.setOnClickPendingIntent(R.id.status_bar_play, service.playPendingIntent);
			service.notificationView.setTextViewText(R.id.status_bar_artist_name, service.artistName);
			service.notificationView.setTextViewText(R.id.status_bar_track_name,
					service.bookName + "-" + service.chapterName);
			service.notificationView.setOnClickPendingIntent(R.id.status_bar_next, service.nextPendingIntent);
			service.notificationView.setImageViewResource(R.id.status_bar_next,
					R.drawable.listenbook_next_notification);
			service.localImagePath = ListeningBookManager.getInstance().getLocalImagePath(service.logoUrl);
			// With no next chapter, the next button stays active only for chargeable tracks, which
			// can load more chapters.
			if (service.nextChapterId == null || service.nextChapterId.equalsIgnoreCase("null")) {
				if (service.isChargeable) {
					service.notificationView.setImageViewResource(R.id.status_bar_next,
							R.drawable.listenbook_next_notification);
				} else {
					service.notificationView.setImageViewResource(R.id.status_bar_next,
							R.drawable.listening_notifacation_next_disabled);
				}
			}
			if (!service.isChargeable) {
				service.notificationView.setImageViewResource(R.id.status_bar_play,
						R.drawable.listenbook_pause_notification);
			}
			// A path of "false" selects the bundled icon; any other path is decoded as an image
			// file.
			if (!service.localImagePath.equalsIgnoreCase("false")) {
				service.setAlbumArt(service.localImagePath);
			} else {
				service.setAlbumArtResource(R.drawable.icon);
			}
			service.notification.contentView = service.notificationView;
			service.showNotification();
		}
	}

//获得PlayerManager中的播放器
	static ListeningPlayer getPlayer() {
		// Returns null when PlayerManager has no instance; callers in this service dereference the
		// result without checking it.
		return (PlayerManager.getInstance() != null) ? PlayerManager.getInstance().getPlayer() : null;
	}

	/**
	 * Pauses only a loaded chapter that is playing, and marks the pause so onPhoneIdle resumes
	 * only playback the call interrupted.
	 */
	public final void onPhoneRing() {
		com.obletec.bplusc.util.Logger.debug(TAG, "PLayerService onPhoneRing");
		if (player != null && getPlayer().getChapterInfo() != null && player.isPlaying()) {
			player.pause();
			pausedByPhone = true;
		}
	}

	public final void onPhoneIdle() {
		com.obletec.bplusc.util.Logger.debug(TAG, "PLayerService onPhoneIdle");
		// Resumes only when a chapter and at least one underlying player exist, and playback was
		// paused by the phone.
		if (player != null && getPlayer().getChapterInfo() != null && (getPlayer().getOnlinePlayer() != null ||getPlayer().getLocalPlayer() != null)) {
			if (pausedByPhone && !player.isPlaying()) {
				player.play();
				pausedByPhone = false;
			}
		}
	}

	/**
	 * Like the other callbacks, this is built during field initialisation and holds this service.
	 */
	private ServiceCallback serviceListener = new ServicePauseListener(this);

	PlayerEngine player;

	private PlayerRequestCallback progressCallback = new PlayerRequestHandler(this);

	/**
	 * Collapses the status bar and clears the pending flag. It acts only when the manager is ready
	 * and a previous chapter id exists, stopping the current chapter and starting the new one from
	 * position 0.
	 */
	static void playPrevChapter(PlayerService service) {
		collapseStatusBar(service.context);
		ListeningBookManager.getInstance().setPending(false);
		if (ListeningBookManager.getInstance().isReady() && service.prevChapterId != null
				&& !service.prevChapterId.equalsIgnoreCase("null")) {
			ListeningBookManager.getInstance().stopCurrent();
			service.currentTrack.setPosition(0);
			ListeningBookManager.getInstance().changeChapter(service.currentTrack, service.prevChapterId);
		}
	}

	/**
	 * A valid next id switches chapters; with no id but a chargeable track, more chapters are
	 * loaded when canLoadMore allows it. For example, nextChapterId "null" with isChargeable true
	 * calls loadMore(contentId).
	 */
	static void playNextChapter(PlayerService service) {
		collapseStatusBar(service.context);
		ListeningBookManager.getInstance().setPending(false);
		if (ListeningBookManager.getInstance().isReady()
				&& (service.nextChapterId != null && !service.nextChapterId.equalsIgnoreCase("null")
						|| service.isChargeable)) {
			if (service.nextChapterId != null && !service.nextChapterId.equalsIgnoreCase("null")) {
				ListeningBookManager.getInstance().stopCurrent();
				service.currentTrack.setPosition(0);
				ListeningBookManager.getInstance().changeChapter(service.currentTrack, service.nextChapterId);
			} else if (ListeningBookManager.getInstance().canLoadMore()) {
				ListeningBookManager.getInstance().loadMore(service.contentId);
			}
		}
	}

	/**
	 * The tracks are compared by reference and replaced with the player's current chapter object
	 * when they differ.
	 */
	static void syncCurrentTrack(PlayerService service) {
		if (PlayerManager.getInstance().getPlayer().getChapterInfo() != service.currentTrack) {
			service.currentTrack = PlayerManager.getInstance().getPlayer().getChapterInfo();
		}
	}

	/**
	 * Failures to post are printed and ignored, so notification errors do not interrupt playback.
	 */
	public final void showNotification() {
		try {
			notificationManager.notify(60, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The three view listeners receive onPlaybackStopped for "stop" and "stopService", and each
	 * may be null.
	 */
	PlaybackViewListener playerListener;
	PlaybackViewListener statusListener;
	PlaybackViewListener progressListener;
	PlayerEventListener timerListener;

	Notification notification;
	NotificationManager notificationManager;
	private PlayerEventListener timerCallback = new PlayerEventHandler(this);

	private PlaybackViewListener playerCallback = new PlayerEventForwarder(this);

	/**
	 * These are created in onTrackChangeNotification and reused by showNotification and
	 * handleFocusAction.
	 */
	RemoteViews notificationView;
	PendingIntent playPendingIntent;
	PendingIntent prevPendingIntent;
	PendingIntent nextPendingIntent;
	PendingIntent notifyPendingIntent;



	//隐藏通知栏
	static void collapseStatusBar(Context context) {
		// Uses reflection on the "statusbar" system service, calling collapse on API 16 and below
		// and collapsePanels above; any exception is printed and ignored.
		try {
			Object stbMgr = context.getSystemService("statusbar");
			java.lang.reflect.Method bMthd;
			if (Build.VERSION.SDK_INT <= 16) {
				bMthd = stbMgr.getClass().getMethod("collapse");
			} else {
				bMthd = stbMgr.getClass().getMethod("collapsePanels");
			}
			bMthd.invoke(stbMgr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Crops the centred square and masks it to a circle. For a 200x100 image, roundPX is 50, the
	 * clip is 50 and src is (50,0,150,100), giving a 100x100 output; for 100x200, src is the top
	 * square (0,0,100,100). Returns null on any exception, such as a null input.
	 */
	private static Bitmap toCircleBitmap(Bitmap bitmap) {
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float left = 0;
			float top = 0;
			float right = 0;
			float bottom = 0;
			float roundPX = 0;
			if(width <= height) {
				roundPX = width / 2;
				left = 0;
				bottom = width;
				right = width;
				width = height = width;
			 
			} else {
				roundPX = height / 2;
				float clip = (width - height) / 2;
				left = clip;
				right = width - clip;
				bottom = height;
				width = height;
			}
			
			Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//创建正方形的目标图片
			Canvas canvas = new Canvas(output);

			int color = 0xff424242;
			Paint paint = new Paint();
			Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
			Rect dst = new Rect(0, 0, width, height);
			RectF rectF = new RectF(dst);
			paint.setAntiAlias(true);

			// Clears the new bitmap to transparent, so only the circle drawn next becomes opaque.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);

			// A rounded rectangle whose radius is half its side is a full circle.
			canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

			
			// SRC_IN keeps the source bitmap's pixels only where the circle was drawn.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, src, dst, paint);
			return output;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	static void showAlbumArt(PlayerService service, String artFilePath) {
		service.setAlbumArt(artFilePath);
	}

	//send album art as file path
	private void setAlbumArt(String artFilePath) {
		// Does nothing without a notification view. A file that fails to decode falls back to the
		// icon resource, decoded with argument 2 on screens narrower than 480 and 1 otherwise.
		if (notificationView != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(artFilePath);
			Bitmap circleBitmap;
			if (bitmap == null) {
				int resolution = com.obletec.bplusc.util.ErrorMessages.getScreenWidth();
				if(resolution < 480) {
					bitmap = com.obletec.bplusc.util.BitmapUtil.decodeResource(R.drawable.icon, 2, true);
				}else{
					bitmap = com.obletec.bplusc.util.BitmapUtil.decodeResource(R.drawable.icon, 1, true);
				}
			}
			circleBitmap = toCircleBitmap(bitmap);
			// If circle cropping fails, the uncropped bitmap is shown instead.
			if(circleBitmap == null) {
				notificationView.setImageViewBitmap(R.id.status_bar_album_art,bitmap);
			} else {
				notificationView.setImageViewBitmap(R.id.status_bar_album_art,
						circleBitmap);
			}
		}
	}

	static void showDefaultAlbumArt(PlayerService service) {
		service.setAlbumArtResource(R.drawable.icon);
	}

	//send albumArt as resourceId
	private void setAlbumArtResource(int resId) {
		int resolution = com.obletec.bplusc.util.ErrorMessages.getScreenWidth();
		if(resolution < 480) {
			albumArt = com.obletec.bplusc.util.BitmapUtil.decodeResource(resId, 2, true);
		}else{
			albumArt = com.obletec.bplusc.util.BitmapUtil.decodeResource(resId, 1, true);
		}
		processedArt = toCircleBitmap(albumArt);
		if (notificationView != null) {
			if(processedArt == null) {
				notificationView.setImageViewResource(R.id.status_bar_album_art,
						R.drawable.icon);
			} else {
				notificationView.setImageViewBitmap(R.id.status_bar_album_art,
						processedArt);
			}
		}
	}

	// 处理音频焦点变化的广播
	static void handleFocusAction(PlayerService service, Intent intent) {
		// Losing focus pauses playback and marks it, while regaining focus resumes only a pause
		// that loss of focus caused. The third action pauses without marking, so it is never
		// resumed on its own, and it switches the notification button to play.
		String action = intent.getAction();
		if (action.equals("com.briremex.client.linsteningbook.audiofocusManager.losefocus_bplusc")) {
			if (getPlayer().isPlaying()) {
				com.obletec.bplusc.util.Logger.info(TAG, "loss focus, pause");
				getPlayer().pause();
				service.pausedByFocus = true;
			}
		} else if (action.equals("com.briremex.client.linsteningbook.audiofocusManager.getfocus_bplusc")) {
			com.obletec.bplusc.util.Logger.info(TAG, "regain focus, resume");
			if (!getPlayer().isPlaying() && service.pausedByFocus) {
				getPlayer().play();
				service.pausedByFocus = false;
			}
		} else if (action.equals("action_audiofucusnamager_getcom.briremex.client")) {
			// 暂停播放并把通知栏按钮切换为播放状态
			getPlayer().pause();
			if (service.notificationView != null) {
				service.notification.contentView = service.notificationView;
				service.notificationView.setImageViewResource(R.id.status_bar_play,
						R.drawable.listenbook_play_notification);
				service.showNotification();
			}
		}
	}

	/**
	 * Registered in onCreate for the notification and playback actions, and unregistered near the
	 * end of onDestroy.
	 */
	private BroadcastReceiver controlReceiver = new NotificationActionReceiver(this);
	
	
	
	/**
	 * Nulls the field after unregistering, so a second call does nothing.
	 */
	private void unregisterFocusReceiver() {
		if(focusReceiver!=null) {
			this.unregisterReceiver(focusReceiver);
			focusReceiver= null;
		}
	}

	
	/**
	 * Detaches from PlayerManager first, stops phone-state listening, resets and releases both
	 * players, cancels notification 60 and then clears this service's state.
	 */
	@Override
	public void onDestroy() {
		com.obletec.bplusc.util.Logger.info(TAG, "Player Service onDestroy");
		PlayerManager.getInstance().player = null;
		PlayerManager.getInstance().setPlayerCallback(null);
		PlayerManager.getInstance().setPlayerListener(null);
		unregisterFocusReceiver();
		listenToCalls(PhoneStateListener.LISTEN_NONE);
		if(headsetReceiver!=null) {
			this.unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
		getPlayer().setChapterInfo(null);
		registerListener(null);
		// Each player is reset before release and then removed from PlayerManager, so no stale
		// reference remains.
		if (getPlayer().getOnlinePlayer() != null) {
			getPlayer().getOnlinePlayer().reset();
			getPlayer().getOnlinePlayer().release();
			getPlayer().setOnlinePlayer(null);
		}
		if (getPlayer().getLocalPlayer() != null) {
			getPlayer().getLocalPlayer().reset();
			getPlayer().getLocalPlayer().release();
			getPlayer().setLocalPlayer(null);
		}
		if(player!=null && player instanceof PlayerEngineImpl) {
			((PlayerEngineImpl)player).cancelProgressUpdates();
		}
		player = null;
		// Restores the manager defaults (auto play on, screen keep-on off, Wi-Fi-only off) so the
		// next session starts clean.
		ListeningBookManager.getInstance().setAutoPlay(true);
		ListeningBookManager.getInstance().setKeepScreenOn(false);
		ListeningBookManager.getInstance().setWifiOnly(false);
		PlayerManager.getInstance().serviceStarted = false;
		PlayerManager.getInstance().setSleepTimer(null);

		if(this.notificationManager!=null) {
            notificationManager.cancel(60);
		}
		
		// Another service instance may already have been created, so the static reference is
		// cleared only if it is this one.
		if (instance == PlayerService.this) {
			instance = null;
		}

		notificationView = null;
		pausedByPhone = false;
		pausedByFocus = false;
		player = null;
		playerListener = null;
		statusListener = null;
		timerListener = null;
		notification = null;
		notificationManager = null;
		
		progressCallback = null;
		if (notificationView != null) {
			notificationView.removeAllViews(R.layout.status_bar);
			notificationView = null;
		}
		
		// Only bitmaps that are not yet recycled are recycled, which avoids recycling twice.
		if(albumArt != null && !albumArt.isRecycled()) {
			albumArt.recycle();
			albumArt = null;
		}
		if(processedArt != null && !processedArt.isRecycled()) {
			processedArt.recycle();
			processedArt = null;
		}
		
		
		serviceListener = null;
		timerCallback = null;
		playerCallback = null;
		playPendingIntent = null;
		prevPendingIntent = null;
		nextPendingIntent = null;
		notifyPendingIntent = null;
		notificationTitle = null;
		logoUrl = null;
		localImagePath = null;
		context = null;
		// The sleep timer is stopped before it is released.
		if(sleepTimer != null) {
			sleepTimer.stop();
			sleepTimer.release();
			sleepTimer = null;
		}
		currentTrack = null;
		prevChapterId = null;
		nextChapterId = null;
		bookName = null;
		chapterName = null;
		artistName = null;
		contentId = null;
		notifiedTrack = null;
		pageId = null;
		blockId = null;
		productInfo = null;
		unusedText = null;
		unusedName = null;
		productType = null;
		productId = null;
		productCategory = null;
		this.unregisterReceiver(controlReceiver);
		controlReceiver = null;
		//每一个service的destroy的时候检查一下ListeningBookManager的状态，若为初始化过则清除掉
		if(ListeningBookManager.isInstanceCreated()) {
			ListeningBookManager.getInstance().release();
		}
		
		if(focusReceiver!=null) {
			this.unregisterFocusReceiver();
		}
		super.onDestroy();
	}
}
