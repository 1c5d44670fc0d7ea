/*
 * A compact player bar that shows the book being listened to, with play/pause and next buttons and
 * four animated peak meters. The constructor restores the last book from PlayerPreferences, then
 * overrides it with the live track from PlayerManager's current player if there is one. It then
 * inflates mini_player_layout, wires the click listeners and registers a broadcast receiver. The
 * bar hides its content when no book title is stored. The static helpers take the view as a
 * parameter and update its fields and controls from the listener objects created here. Receiver
 * registration is tracked by receiverRegistered so that the constructor, onAttachedToWindow and
 * onDetachedFromWindow stay paired.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.reader.ui.ButtonDrawables;
import com.obletec.bplusc.util.Logger;

public class MiniPlayerView extends RelativeLayout 
{
	/**
	 * Static, so all instances share it. In the code here it is only set, to false, when there is
	 * nothing to show.
	 */
	public static boolean isVisible = false;
	
	public boolean hasPlayingBook = false;
	
	/**
	 * Seeded in the constructor from the current player when one exists.
	 */
	private Boolean isPlaying = false;
	
	private LayoutInflater inflater;
	
	Context context;
	
	boolean isOffline = true;
	
	String bookTitle = "";
	
	String authorName = "";
	
	private String pageName = "";
	
	/**
	 * 播放期间的播放时间、总时间
	 */
	private String currentTimeText = "00:00";
	private String totalTimeText = "00:00";
	
	String nextChapterId;
	
	private String ownerId;
	
	/**
	 * 书籍id
	 */
	String bookId;
	
	/**
	 *  精品书籍id
	 */
	String fascicleId = null;

	/**
	 * Reset to null each time a new track is bound.
	 */
	private String lastChapterKey = null;
	
	/**
	 * mainview
	 */
	public FrameLayout contentView;
	
	/**
	 * 播放按钮，进度条，下一个按钮，标题
	 */
	ProgressBar progressBar;
	/**
	 * First built in the constructor from stored preferences, then replaced by bindChapterInfo
	 * with the live track.
	 */
	Track chapterInfo;

	ImageView playPauseButton;
	ImageView nextButton;
	MarqueeTextView marqueeTitle;
	TextView titleView;
	public boolean isEnabled = true;
	
	/**
	 * 当前播放的切片id
	 */
	String bookPageId;
	
	/**
	 * 播放期间的记录
	 */
	int progressPosition = 0;
	int seekPosition = 0;
	
	private ImageView peakMeterView1;
	private ImageView peakMeterView2;
	private ImageView peakMeterView3;
	private ImageView peakMeterView4;
	
	/**
	 * These four fields are non-null only while the meters are running. peakAnim1 serves as the
	 * flag for all four.
	 */
	private AnimationDrawable peakAnim1;
	private AnimationDrawable peakAnim2;
	private AnimationDrawable peakAnim3;
	private AnimationDrawable peakAnim4;
	
	/**
	 * 书籍总时长
	 */
	long durationMs;
	
	private long rawDuration;
	
    /**
     * 封面Url
     */
	String coverUrl;
	
	 /**
     * 服务端扩展字段
     */
    String extraInfo;
    
    /** 播放列表token */
    private String playbackToken;
    
    /**
	 * 播放控制的接口函数
	 */
	private PlayerRequestCallback playbackListener = new TrackTitleListener(this);
	/**
	 * 播放器回调
	 */
	PlaybackViewListener playerCallback = new MiniPlayerCallback(this);
	
	/**
	 * 接收播放相关广播，更新界面显示
	 */
	private BroadcastReceiver playerReceiver = new PlayerStateReceiver(this);

	/**
	 * Guards against registering the same receiver twice or unregistering one that is not
	 * registered.
	 */
	private boolean receiverRegistered = false;
	
	/**
	 * 初始化mainview
	 * @param context
	 * @param attrs
	 */
	public MiniPlayerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		
		/**
		 * 初始化播放状态
		 */
		if(getCurrentPlayItem() != null)
		{
			isPlaying = getCurrentPlayItem().isPlaying();
		}
		
        // Both managers are initialised before the stored book data is read.
        ListeningBookManager.getInstance().init(context);
		/**
		 * 获得中间页数据
		 */
		
		Logger.debug("MINI_PLAYER_VIEW", "getLastRecentlyBookChapterInfoRsp");
		
		PlayerPreferences.init(this.context);
		bookId = PlayerPreferences.getBookId();
		isOffline = PlayerPreferences.isOffline();
		authorName = PlayerPreferences.getAuthorName();
		bookPageId = PlayerPreferences.getBookPageId();
		bookTitle = PlayerPreferences.getBookTitle();
		fascicleId = PlayerPreferences.getFascicleId();
		progressPosition = (int) PlayerPreferences.getProgress();
		durationMs = PlayerPreferences.getDuration();
		playbackToken = PlayerPreferences.getPlaybackToken();
		// Rewinds the saved position by 10 seconds, floored at 0. For example, 25,000 becomes
		// 15,000, and 4,000 becomes -6,000 and then 0.
		progressPosition = progressPosition - 10 * 1000;
		if (progressPosition < 0) {
			progressPosition = 0;
		}
		// A stored title alone decides whether a book is shown.
		if(bookTitle != null)
		{
			hasPlayingBook = true;
			if (chapterInfo == null) {
				chapterInfo = new Track();
			}
			chapterInfo.setBookPageId(bookPageId);
			chapterInfo.setBookId(bookId);
			chapterInfo.setBookName(bookTitle);
			chapterInfo.setAuthorName(authorName);
			chapterInfo.setProgress(progressPosition);
			chapterInfo.setPlaybackToken(playbackToken);
			chapterInfo.setFascicleId(fascicleId);
		}
		else
		{
			hasPlayingBook = false;
		}				
		
		// Fields from the live track take precedence over the values read from preferences above.
		if (getCurrentPlayItem().getChapterInfo() != null) 
		{
			bindChapterInfo(getCurrentPlayItem().getChapterInfo());
		}
		
		removeAllViews();
		
		if (getCurrentPlayItem().getChapterInfo() != null) 
		{
			// The player callback is registered only when a track is actually loaded.
			PlayerManager.getInstance().registerCallback(playerCallback);
		}
					
		ListeningBookManager.getInstance().setSecondaryListener(playbackListener);
		
		/**
		 * 添加主view
		 */
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (FrameLayout) inflater.inflate(R.layout.mini_player_layout, null);
		
		if(contentView != null)
		{
			addView(contentView);
		}
			
		progressBar = (ProgressBar) contentView.findViewById(R.id.mini_player_progress_horizontal);
		// Progress values use a 0–1000 scale.
		progressBar.setMax(1000);
		
		peakMeterView1 = (ImageView)contentView.findViewById(R.id.mini_player_cover1);
		peakMeterView2 = (ImageView)contentView.findViewById(R.id.mini_player_cover2);
		peakMeterView3 = (ImageView)contentView.findViewById(R.id.mini_player_cover3);
		peakMeterView4 = (ImageView)contentView.findViewById(R.id.mini_player_cover4);
		
		/**
     	 * 点击打开当前播放书籍
     	 */
		contentView.setOnClickListener(new MiniPlayerOpenListener(this));
     	
		playPauseButton = (ImageView)contentView.findViewById(R.id.mini_player_playpause);
		playPauseButton.setOnClickListener(new MiniPlayerPlayListener(this));
     	
		nextButton = (ImageView)contentView.findViewById(R.id.mini_player_next);
		nextButton.setOnClickListener(new MiniPlayerCloseListener(this));
     	 
		marqueeTitle = (MarqueeTextView) contentView.findViewById(R.id.mini_player_title);
		titleView = (TextView) contentView.findViewById(R.id.mini_player_title2);
		// The static title shows first. startPlayAnimation swaps in the marquee.
		marqueeTitle.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		
		/**
		 * 注册广播
		 */
		registerPlayerReceiver();
		
		/**
		 * 判断当前是否有正在进行的播放任务
		 */
		if(hasPlayingBook)
		{
			Logger.info("MINI_PLAYER_VIEW", "initUI");
			/**
			 * 注册Update_Playinfo广播
			 */
				registerPlayerReceiver();
			
				playPauseButton.setEnabled(true);
				// Next starts disabled until updatePlayerControls looks at nextChapterId.
				nextButton.setEnabled(false);
				playPauseButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_play_notification));
				nextButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listening_miniplayer_next_disabled));

				// At construction peakAnim1 is null, so this does nothing and the layout's own
				// meter images remain.
				stopPlayAnimation();
				marqueeTitle.setText(this.bookTitle + " - " + this.authorName);
				titleView.setText(this.bookTitle + " - " + this.authorName);
		}
		else
		{
			// Only the inflated content is hidden. The bar itself stays in the hierarchy.
			contentView.setVisibility(GONE);
			isVisible = false;
		}
		
		if (getCurrentPlayItem().getChapterInfo() != null) 
		{
			// Replays the current track to the callback so the bar matches the player's state.
			playerCallback.onChapterPlaying(getCurrentPlayItem().getChapterInfo());
		}
		
	}

	/**
	 * 获取当前播放对象
	 * @return
	 */
	static PlayerEngine getCurrentPlayItem()
	{
		// Null when PlayerManager has no instance.
		PlayerEngine result = null;
		
		if(PlayerManager.getInstance() != null)
		{
			result = PlayerManager.getInstance().getCurrentPlayer();
		}
		return result;
	}
	
	/**
	 * 切换到下一章
	 */
	static void turnNextChapter(MiniPlayerView view)
	{
		Logger.error("MINI_PLAYER_VIEW", "turnNextChapter");
		
		// The flag is cleared before acting, so repeated taps do nothing until it is set true
		// again.
		if (ListeningBookManager.getInstance().isNextChapterEnabled())
		{
			ListeningBookManager.getInstance().setNextChapterEnabled(false);
			
			// The string "null" in any case counts as no next chapter.
			if (view.nextChapterId != null && !view.nextChapterId.equalsIgnoreCase("null"))
			{
				// Zeroes the position so the next chapter plays from its start.
				view.progressPosition = 0;
				ListeningBookManager.getInstance().stop();
				view.chapterInfo.setProgress(view.progressPosition);
				ListeningBookManager.getInstance().playChapter(view.chapterInfo, view.nextChapterId);
			}
			else if (ListeningBookManager.getInstance().hasMoreChapters())
			{
				ListeningBookManager.getInstance().loadMoreChapters(view.bookId);
			}
		}
	}
	
	/**
	 * 按播放状态刷新按钮、动画和标题
	 */
	static void updatePlayerControls(MiniPlayerView view)
	{
		if (view.playPauseButton != null)
		{
			view.playPauseButton.setEnabled(true);
			view.nextButton.setEnabled(true);
			
			if (getCurrentPlayItem().isPlaying())
			{
				view.startPlayAnimation();
				view.playPauseButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_pause_notification));
			}
			else
			{
				view.stopPlayAnimation();
				view.playPauseButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_play_notification));
			}
			
			// When not offline, the pause icon and animation are applied whatever the isPlaying
			// check above chose.
			if (!view.isOffline)
			{
				view.playPauseButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_pause_notification));
				view.startPlayAnimation();
			}
			
			// && binds tighter than ||, so offline always enables next. Online, next is enabled
			// only when nextChapterId is set and is not "null".
			if (view.nextChapterId != null && !view.nextChapterId.equalsIgnoreCase("null") || view.isOffline)
			{
				view.nextButton.setEnabled(true);
				view.nextButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_next_notification));
			}
			else
			{
				view.nextButton.setEnabled(false);
				view.nextButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listening_miniplayer_next_disabled));
			}
			
			view.marqueeTitle.setText(view.bookTitle + " - " + view.authorName);
			view.titleView.setText(view.bookTitle + " - " + view.authorName);
		}
	}
	
	/**
	 * 播放控件，停止动画;
	 */
	final void stopPlayAnimation()
	{
		Logger.info("MINI_PLAYER_VIEW", "stopPlayAnimation");
		
		// Checks only peakAnim1, relying on all four animations being set and cleared together.
		if(peakAnim1 != null) {
			peakAnim1.stop();
			peakAnim2.stop();
			peakAnim3.stop();
			peakAnim4.stop();	
			
			if(marqueeTitle != null && titleView != null)
			{
				marqueeTitle.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
			}
			
			// Static meter frames shown while stopped.
			peakMeterView1.setImageResource(R.drawable.indicator_playing_peak_meter_3);
			peakMeterView2.setImageResource(R.drawable.indicator_playing_peak_meter_5);
			peakMeterView3.setImageResource(R.drawable.indicator_playing_peak_meter_4);
			peakMeterView4.setImageResource(R.drawable.indicator_playing_peak_meter_2);
			
			peakAnim1 = null;
			peakAnim2 = null;
			peakAnim3 = null;
			peakAnim4 = null;
		}
	}
	
	/**
	 * 播放控件，开始动画
	 */
	final void startPlayAnimation()
	{
		Logger.info("MINI_PLAYER_VIEW", "startPlayAnimation");

		
		// Loads the animation resources only on the first start. Each ImageView's drawable must
		// then be an AnimationDrawable.
		if(peakAnim1 == null) {		
			peakMeterView1.setImageResource(R.anim.peak_meter_1);
			peakMeterView2.setImageResource(R.anim.peak_meter_2);
			peakMeterView3.setImageResource(R.anim.peak_meter_3);
			peakMeterView4.setImageResource(R.anim.peak_meter_4);
			
		
			peakAnim1 = (AnimationDrawable)peakMeterView1.getDrawable();
			peakAnim2 = (AnimationDrawable)peakMeterView2.getDrawable();
			peakAnim3 = (AnimationDrawable)peakMeterView3.getDrawable();
			peakAnim4 = (AnimationDrawable)peakMeterView4.getDrawable();
		}
		
		if(marqueeTitle != null && titleView != null)
		{
			titleView.setVisibility(View.GONE);
			// The marquee takes the static title's current text.
			marqueeTitle.setText(titleView.getText());
			marqueeTitle.setVisibility(View.VISIBLE);
		}
		
		peakAnim1.start(); 
		peakAnim2.start();
		peakAnim3.start();
		peakAnim4.start();
	}
	
	/**
	 * 注册广播，用于处理播放相关的系统广播；已注册时不再注册
	 */
	private void registerPlayerReceiver() 
	{
	    if (receiverRegistered) {
	        return;
	    }
	    IntentFilter filter = new IntentFilter();
	    // Six playback-related actions drive the receiver.
	    filter.addAction("action_update_playinfo_b+ccom.briremex.client");
	    filter.addAction("WEB_VIEW_REFRESH_ACTIONcom.briremex.client");
	    filter.addAction("com.briremex.client.listeningbook.servicepalyedcomplete");
	    filter.addAction("com.briremex.client.listeningbook.palyedcomplete");
	    filter.addAction("com.briremex.client.listeningbook.beginplay");
	    filter.addAction("com.briremex.client.listeningbook.playerstopseek");

	    // Registered on the construction context. onDetachedFromWindow unregisters it from the
	    // same context.
	    context.registerReceiver(playerReceiver, filter);
	    receiverRegistered = true;
	}

	/**
	 * 重新显示时再注册广播
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Restores the receiver after a detach. The guard prevents a duplicate registration.
		registerPlayerReceiver();
	}

	/**
	 * 移除或界面销毁时注销广播
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (receiverRegistered) {
			context.unregisterReceiver(playerReceiver);
			receiverRegistered = false;
		}
	}
	
	/**
	 * 刷新播放条带来的数据
	 * @param chapterRsp
	 */
	final void bindChapterInfo(Track chapterRsp)
	{
		chapterInfo = chapterRsp;
		
		lastChapterKey = null;
		
		/**
		 * 获取其他的相关信息
		 */
		isOffline = chapterInfo.isOffline();
		bookId = chapterInfo.getBookId();
		bookTitle = chapterInfo.getBookName();
		authorName = chapterInfo.getAuthorName();
		fascicleId = chapterInfo.getFascicleId();
		nextChapterId = chapterInfo.getNextChapterId();
		ownerId = chapterInfo.getOwnerId();
		pageName = chapterInfo.getPageName();
		
		bookPageId = chapterInfo.getBookPageId();
		
		pageName = chapterInfo.getPageName();
		authorName = chapterInfo.getAuthorName();
		pageName = chapterInfo.getPageName();
		
		/**
		 * 在线
		 */
		if (isOffline == false) 
		{
			// Online: the track's duration in milliseconds becomes seconds for the total-time
			// text.
			this.totalTimeText = TimeFormatter.formatSecondsAlt(chapterInfo.getDuration() / 1000);
		} 
		/**
		 * 本地
		 */
		else
		{
			// Local: the raw duration is used only when no duration is known, and it is divided by
			// PlayerConstants.DURATION_SCALE.
			if (durationMs == 0) 
			{
				rawDuration = chapterInfo.getRawDuration();
				durationMs = (long) (rawDuration / PlayerConstants.DURATION_SCALE);
			}
			this.totalTimeText = TimeFormatter.formatSecondsAlt(durationMs / 1000);
		}
		
		playbackToken = chapterInfo.getPlaybackToken();
	}
	
	/**
	 * 刷新播放状态
	 * 
	 */
	public final void refreshPlayState() 
	{
		// Does nothing when no track is loaded. Otherwise it re-registers the callback and replays
		// the track before setting the icon and animation.
		if (getCurrentPlayItem().getChapterInfo() != null) 
		{		
			PlayerManager.getInstance().registerCallback(playerCallback);			
			Track track = getCurrentPlayItem().getChapterInfo();
			playerCallback.onChapterPlaying(track);
			if (getCurrentPlayItem().isPlaying()) 
			{
				startPlayAnimation();
				playPauseButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_pause_notification));
			} 
			else 
			{
				stopPlayAnimation();
				playPauseButton.setBackgroundDrawable(ButtonDrawables.getDrawable(R.drawable.listenbook_play_notification));
			}
		}
	}
}
