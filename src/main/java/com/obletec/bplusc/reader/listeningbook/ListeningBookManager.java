/*
 * Plays one chapter of an audio book and keeps its progress. Given a track and a chapter id,
 * queryLocalDb plays a finished download from disk, or else asks the server for chapter info. When
 * that reply arrives, handleGetChapterInfoRes picks a stream by bitrate and network type, fills
 * the track and may start the streaming player. handleResult takes each reply's message code,
 * status and payload and sends the outcome to up to three listeners. saveBookmark, uploadOffset
 * and reportProgress store the playing position in preferences, local databases and server
 * bookmarks. All of this state lives in one shared instance, which needs a context from init and
 * is dropped by release.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.bookshelf.BookmarkManager;
import com.obletec.bplusc.bookshelf.ReadRecordManager;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.LocalBookmarkDb;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.ContentInfoPresenter;
import com.obletec.bplusc.presenter.DetailPresenter;
import com.obletec.bplusc.presenter.DownloadRequest;
import com.obletec.bplusc.presenter.SubscribeSource;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp_Stream;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.parser.ContentInfoParser;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.reader.paper.WebUrlBuilder;
import com.obletec.bplusc.reader.ui.model.ContentInfo;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtils;
import com.obletec.bplusc.web.CommonWebPage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One shared manager per process, reached through getInstance. Every presenter it creates is given
 * the handler field, and the chapter fields below are overwritten by each new request or reply.
 */
public class ListeningBookManager 
{	
    /**
     * Set lazily by getInstance and cleared by release, so the next getInstance after a release
     * builds a fresh manager with default flags.
     */
    private static ListeningBookManager instance;
    
    /**
     * Only one chapter info request is kept at a time: requestChapterInfo releases the previous
     * one before creating the next, and release drops it.
     */
    private ChapterInfoPresenter chapterInfoRequest = null;
	
    private ContentInfoPresenter contentInfoRequest = null;
	
	private DownloadRequest imageRequest = null;
	
	ContentProductInfo productInfo = null;
	
    /**
     * Path of the last cover image that loadImage found on disk, in the image directory or the
     * backup directory.
     */
    private String localImagePath;
    private String localChapterPath;
    private Context context;
    private ContentInfo contentInfo;
    private final String logTag ="ListeningBookPublicFunction";
    private final String activityLogPrefix = "ListeningBookActivity.";
    private String audioUrl;
    private String chapterTitle;
    private String chapterExtra;
    private Track playInfo;
    private ChapterInfoRsp chapterInfoRsp;
    private String voiceId;
    private String voiceName;
    private String contentId;
    private DetailPresenter subscribeRequest;
    private BookmarkPresenter bookmarkRequest;
    private boolean subscribing = false;
    private String chapterId;
    private String bookTitle;
    private String bookAuthor;
    private String bookCover;
    private String authorName;
    private String coverUrl;
    /**
     * Last playing position read from a player. saveBookmark and uploadOffset both overwrite it,
     * and it is reset to 0 when a chapter counts as finished (99 percent).
     */
    private int playOffset = 0;
    
    private String chapterUrl;
    
    /**
     * Track passed to the last requestChapterInfo. Chapter info replies are applied to this
     * object, and handleResult hands it to listeners with errors and subscribe results.
     */
    private Track chapterPlayInfo;
    
    /**
     * ChapterInfoRsp_Stream entries in the server's order, each with its rate as a string and its
     * URL. When the reply has no streams, it holds one 32 entry built from the chapter's audio
     * URL.
     */
    private ArrayList voiceStreams = null;
    
    /**
     * Bitrate used when the requesting track has none (-1). It starts at 32 and is chosen by
     * network type, and as an instance field it keeps its last value between chapters.
     */
    private int defaultBitrate = 32;
    /**
     * Bitrate of the chosen stream; -1 means the track asked for no particular rate. selectBitrate
     * may move it to another rate that the streams offer.
     */
    private int bitrate = -1;
    private int selectedRateIndex;
    /**
     * Built by selectBitrate: single-entry HashMaps from a display label to a rate, in the order
     * 32, 64, 128, holding only rates present in voiceStreams. selectedRateIndex points into this
     * list, or is -1.
     */
    private List rateOptions;
    
    /**
     * Dispatch rule used below: when preferredListener is set, it takes most callbacks in place of
     * listener. secondaryListener also receives play requests, chapter URLs and, when there is no
     * preferred listener, chapter-deselect and network-error calls.
     */
    private PlayerRequestCallback listener = null;
	private PlayerRequestCallback preferredListener = null;
	private PlayerRequestCallback secondaryListener = null;
	
	/**
	 * Written by queryLocalDb. When a chapter info reply is applied, true starts the streaming
	 * player at once; false only updates the track.
	 */
	private boolean needOnlinePlay;
	
	/**
	 * Starts with ready and autoPlay true, autoBookmark, keepScreenOn and wifiOnly false, and no
	 * content id.
	 */
	private ListeningBookManager()
	{
		localImagePath = null;
		
		ready = true;
		autoPlay = true;
		contentId = null;
		autoBookmark = false;
		keepScreenOn = false;
		wifiOnly = false;
		
		if(context != null)
		{
			PlayerManager.getInstance().setErrorMessage(ErrorMessages.getInstance());
		}
	}
	
	public final boolean getWifiOnly()
	{
		return wifiOnly;
	}
	
	public final void setWifiOnly(boolean input)
	{
		wifiOnly = input;
	}
	
	public final boolean getKeepScreenOn()
	{
		return keepScreenOn;
	}
	
	public final void setKeepScreenOn(boolean input)
	{
		keepScreenOn = input;
	}
	
	public final boolean getAutoBookmark()
	{
		return autoBookmark;
	}

	public final void setAutoBookmark(boolean input)
	{
		autoBookmark = input;
	}
	
	public final void setContentId(String input)
	{
		contentId = input;
	}
	
	public final String getContentId()
	{
		return contentId;
	}
	
	private boolean autoPlay;
	public final void setAutoPlay(boolean input)
	{
		autoPlay = input;
	}
	
	public final boolean getAutoPlay()
	{
		return autoPlay;
	}

	/**
	 * Cleared by clearReady and set back to true when a chapter info reply (message 2) arrives,
	 * when a downloaded file is played, or when no network is available. isReady, canSwitchChapter
	 * and isNextChapterEnabled read it.
	 */
	private boolean ready;
	public final void clearReady()
	{
		ready = false;
	}
	
	public final boolean getReady()
	{
		return ready;
	}
	
	/**
	 * Double-checked creation under the class lock, so concurrent first calls build a single
	 * manager.
	 */
	public static ListeningBookManager getInstance()
	{
		if (null == instance)
		{
			synchronized (ListeningBookManager.class)
			{
				if (null == instance)
				{
					instance = new ListeningBookManager();
				}
			}
		}
		return instance;
	}
	
	public final void setListener(PlayerRequestCallback l)
	{
		listener = l;
	}
	
	public final void setSecondaryListener(PlayerRequestCallback l)
	{
		secondaryListener = l;
	}
	
	/**
	 * Once a preferred listener is set, the callbacks that take either it or listener skip
	 * listener; passing null hands them back to listener.
	 */
	public final void setPreferredListener(PlayerRequestCallback l)
	{
		preferredListener = l;
	}
	
	/**
	 * Sends a chapter info request for the given chapter. It stores info as chapterPlayInfo so
	 * that the reply, and any error for it, can be matched back to this track. In handleResult the
	 * reply arrives as message 2, and status 0 passes it on to handleGetChapterInfoRes.
	 */
	protected final void requestChapterInfo(Track info, String chapterId)
	{
		Logger.error("ListeningBookPublicFunction", "sendGetChapterInfo   !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        if(chapterInfoRequest != null){
            chapterInfoRequest.release();
            chapterInfoRequest = null;
        }
        chapterInfoRequest = new ChapterInfoPresenter(handler);
        
		chapterPlayInfo = info;
		Logger.debug(logTag, "sendGetChapterInfoRequest");
		Bundle bundle = new Bundle();
		bundle.putString("contentId", chapterPlayInfo.getContentId());
		bundle.putString("chapterId", chapterId);
		bundle.putString("pageId", chapterPlayInfo.getPageId());
		bundle.putString("blockId", chapterPlayInfo.getBlockId());
		chapterInfoRequest.sendRequest(bundle);
	}
	
	/**
	 * Applies a chapter info reply. It returns false only when parsing fails; in that case it
	 * broadcasts the finish intent and shows a network-error toast, but only if a context is set.
	 * Otherwise it replaces the streaming player's track, chooses a bitrate and URL, fills the
	 * track, may start online play, requests content info and notifies listeners, always returning
	 * true.
	 */
	private boolean handleGetChapterInfoRes(BookmarkResult chapterInfoResult)
	{
		boolean handled = false;
		ChapterInfoParser.getInstance();
		chapterInfoRsp = ChapterInfoParser.parse(chapterInfoResult);
		if (null == chapterInfoRsp)
		{
			Intent finish = new Intent("com.briremex.client.linsteningbook.finishliteningself");
			if(context != null)
			{
				context.sendBroadcast(finish);			
				Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			// The old track is cleared and the streaming player is released before the new
			// chapter's data is read, so nothing from the previous chapter keeps playing.
			PlayerManager.getInstance().getCurrentPlayer().setCurrentTrack(null);
			if (PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer() != null)
			{
				PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().reset();
				PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().release();
			}
			PlayerManager.getInstance().getCurrentPlayer().setStreamingPlayer(null);
			Logger.debug(logTag, "handleGetChapterInfoRes");
			audioUrl = chapterInfoRsp.getAudioUrl();
			chapterTitle = chapterInfoRsp.getChapterName();
			chapterId = chapterInfoRsp.getChapterId();
			chapterExtra = chapterInfoRsp.getChapterExtra();
			voiceName = chapterInfoRsp.getVoiceName();
			authorName = chapterInfoRsp.getAuthorName();
			coverUrl = chapterInfoRsp.getCoverUrl();
			voiceId = chapterInfoRsp.getVoiceId();

			if(playInfo == null)
			{
				playInfo = new Track();
			}
			
			// playInfo becomes the same object as chapterPlayInfo, the caller's track. The setters
			// below therefore change that track in place.
			bitrate = chapterPlayInfo.getBitrate();
			playInfo = chapterPlayInfo;
			
			// Without streams from the server, one rate-32 entry carries the chapter's audio URL.
			// This way indexOfStreamBitrate still finds a match for 32.
			if (chapterInfoRsp.getStreams() != null)
			{
				voiceStreams = new ArrayList(chapterInfoRsp.getStreams());
			}
			else
			{
				voiceStreams = new ArrayList();
				
				ChapterInfoRsp_Stream chapterStreamInfo = new ChapterInfoRsp_Stream();
				chapterStreamInfo.setRate("32");
				chapterStreamInfo.setUrl(audioUrl);
				voiceStreams.add(chapterStreamInfo);
			}
			
			// For a track with no bitrate, WiFi gives 128 and the two mobile network types give
			// 32; any other type keeps the previous defaultBitrate. selectBitrate then falls back
			// if that rate is not offered. For example, on WiFi with only 32 and 64 streams, 128
			// becomes 64.
			if(bitrate == -1)
			{
				NetworkManager.getInstance();
				if (NetworkManager.getNetworkType() == NetworkType.WIFI)
				{
					defaultBitrate = 128;
				}
				else
				{
					NetworkManager.getInstance();
					if (NetworkManager.getNetworkType() != NetworkType.MOBILE_NET)
					{
						NetworkManager.getInstance();
						if (NetworkManager.getNetworkType() == NetworkType.MOBILE_WAP)
						{
							defaultBitrate = 32;
						}
					}
					else
					{
						defaultBitrate = 32;
					}
				}
				bitrate = defaultBitrate;
				
				selectBitrate();
			}
			else
			{
				selectBitrate();
			}
			
			// The stream of the chosen rate, found in the server's own order; with none, the
			// chapter's audio URL stays.
			int selectedIndex = indexOfStreamBitrate(bitrate);
			if (selectedIndex != -1)
				audioUrl = ((ChapterInfoRsp_Stream) voiceStreams.get(selectedIndex)).url;

			String chapterIdTmp = chapterInfoRsp.getChapterId();
			if (chapterIdTmp != null && !chapterIdTmp.equalsIgnoreCase(chapterId))
			{
				Logger.info(logTag, "handleGetChapterInfoRes, error mChapterID");
				handled = true;
			}
			else
			{					
				playInfo.setChapterId(chapterId);
				playInfo.setChapterTitle(chapterTitle);
				playInfo.setChapterExtra(chapterExtra);
				playInfo.setVoiceName(voiceName);
				playInfo.setVoiceId(voiceId);
				playInfo.setAuthorName(authorName);
				playInfo.setCoverUrl(coverUrl);
				playInfo.setStreams(voiceStreams);
				playInfo.setBitrate(bitrate);
				playInfo.setOnline(needOnlinePlay);
				playInfo.setAudioUrl(audioUrl);
				playInfo.setPrevChapterId(chapterInfoRsp.getPrevChapterId());
				playInfo.setNextChapterId(chapterInfoRsp.getNextChapterId());
				playInfo.orderNum = chapterInfoRsp.orderNum;
				// needOnlinePlay comes from the last queryLocalDb. Subscribe replies also end up
				// here, so when the chapter was found on disk the track is filled but the
				// streaming player is not started.
				if(needOnlinePlay)
				{
					PlayerManager.getInstance().getCurrentPlayer().setCurrentTrack(playInfo);
					startOnlinePlaying();
				}
				
				// A fresh content info request is made for the chapter, with catalogId set to the
				// chapter id. In handleResult its reply is message 76, which supplies the
				// chapter's image URL. The request object is only created when a context is set.
				if (contentInfoRequest != null)
				{
					contentInfoRequest.release();
					contentInfoRequest = null;
				}
				if(context != null)
				{
					contentInfoRequest = new ContentInfoPresenter(handler);	
				}
				Bundle bundle = new Bundle();
				bundle.putString("catalogId", playInfo.getChapterId());
				bundle.putString("contentId", playInfo.getContentId());
				bundle.putString("blockId", playInfo.getBlockId());
				bundle.putString("pageId", playInfo.getPageId());
				contentInfoRequest.sendRequest(bundle);
				
				// The play request goes to the preferred listener or else to listener, and always
				// also to the secondary listener.
				if (preferredListener != null)
				{
					preferredListener.onPlayRequested(playInfo);
				}
				else if (listener != null)
				{
					listener.onPlayRequested(playInfo);
				}
				if(secondaryListener != null)
				{
					secondaryListener.onPlayRequested(playInfo);
				}
				handled = true;
			}
		}
		return handled;
	}
	
	/**
	 * Releases both the streaming and the local player, then creates a new local player with the
	 * stored context before play. Any earlier playback stops first, whichever player it used.
	 */
	public final void startLocalPlaying()
	{
		Logger.info(logTag, "startLocalPlaying");
		if(PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer() != null){
			PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().reset();
			PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().release();
			PlayerManager.getInstance().getCurrentPlayer().setStreamingPlayer(null);
		}
		if(PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer() != null)
		{
			PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer().stop();
			PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer().release();
			PlayerManager.getInstance().getCurrentPlayer().setLocalPlayer(null);
		}
		if(PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer() == null)
		{
			PlayerManager.getInstance().getCurrentPlayer().createLocalPlayer(context);
		}
		PlayerManager.getInstance().getCurrentPlayer().play();
	}
	
	/**
	 * Starts a timed analytics event, then releases the local player and recreates the streaming
	 * player. play is called only if the streaming player could be created.
	 */
	public final void startOnlinePlaying()
	{
		Logger.info(logTag, "startOnlinePlaying");
		Analytics.getInstance();
		Analytics.trackTimedEvent(context,  "time_onlineListen", "tol_onlineListen");		
		
		if(PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer() != null)
		{
			PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer().stop();
			PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer().release();
			PlayerManager.getInstance().getCurrentPlayer().setLocalPlayer(null);
		}
		
		if(PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer() != null){
			PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().reset();
			PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().release();
			PlayerManager.getInstance().getCurrentPlayer().setStreamingPlayer(null);
		}
		if(PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer() == null)
		{
			PlayerManager.getInstance().getCurrentPlayer().createStreamingPlayer(context);
		}
		
		if (PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer() != null)
		{
			PlayerManager.getInstance().getCurrentPlayer().play();
		}
	}
	private boolean wifiOnly;
	private boolean keepScreenOn;
	private boolean autoBookmark;
	
	/**
	 * The stored context is used for toasts, broadcasts, resource strings, player creation,
	 * preferences and starting activities. It must be set before those paths run, and release sets
	 * it back to null.
	 */
	public final void init(Context context)
	{
		Logger.error("qxc","init!!!!!!!!!!!!!!!!!!!!!!!!!");
		this.context = context;
	}
	
	/**
	 * Entry point for every chapter change. It first records the progress of what is playing now.
	 * It then plays a finished download of the chapter from disk if one exists, or else asks the
	 * server for the chapter info. A null content id or chapter id returns right after the
	 * progress report, leaving ready and needOnlinePlay as they were.
	 */
	public final void queryLocalDb(Track info, String chapterId) {
		Logger.error("ListeningBookPublicFunction", "queryFormDB  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		this.chapterId = chapterId;
		
		reportProgress(info, context);
		
		if (info.getContentId() == null || chapterId == null) 
		{
			return;
		} 

		DownloadData downloadData = BookDatabase.getInstance().queryDownload(
				info.getContentId(), chapterId);

		boolean needOnlinePlay = true;
		if (downloadData != null && !CodeParser.isEmpty(downloadData.filePath)) 
		{
			// Only a record whose file exists and whose downloadState is 3 is played locally; any
			// other record falls through to online play.
			if (new File(downloadData.filePath).exists() && downloadData.downloadState == 3) 
			{
				needOnlinePlay = false;
				audioUrl = downloadData.filePath;
				String streamLevelInDB = "32";
				// The stream level is whatever follows the 13-character key plus one separator
				// character. For example, extra "voiceCodeRate=64" yields "64". A missing key
				// keeps "32", and a null extra is caught and also keeps "32".
				try 
				{
					String extra = downloadData.extraInfo;
					int startPos = extra.indexOf("voiceCodeRate");
					if(startPos != -1){
						streamLevelInDB = extra.substring(startPos + 14);
					}
				} catch (Exception ex) {
					Logger.error(logTag, "voiceCodeRate failed");
				}
				if (downloadData.chapterName != null)
				{
					chapterTitle = downloadData.chapterName;
				}
				if (downloadData.chapterExtra != null)
				{
					// layout: <chapterUrl>|||<chapterExtra>||<voiceId>,<voiceName>,<coverUrl>,<authorName>
					chapterExtra = downloadData.chapterExtra;
					this.chapterId = downloadData.chapterId;
					// Worked trace of the layout: for "u|||e||v1,n1,c1,a1", the last "|||" is at
					// 1, so chapterUrl is "u". The last "||" is at 5, so the artist part is
					// "v1,n1,c1,a1", and chapterExtra becomes the text between them, "e".
					int endIndex = chapterExtra.lastIndexOf("|||");
					if (endIndex > 0) {
						chapterUrl = chapterExtra.substring(0, endIndex);
					}
					int startIndex = chapterExtra.lastIndexOf("||");
					if (startIndex > 0) {
						String artist = chapterExtra.substring(startIndex + 2);
						String[] artistInfo = new String[2];
						if (artist != null) {
							// The comma-split fields are voiceId, voiceName, coverUrl and
							// authorName, in that order. The cover and author are trimmed and
							// written straight onto the track.
							artistInfo = artist.split(",");
						}
						if(artistInfo != null){
							voiceId = artistInfo[0];
							voiceName = artistInfo[1];
						}
						
						info.setCoverUrl(artistInfo[2].trim());
						info.setAuthorName(artistInfo[3].trim());
					}
					if (endIndex > 0 && startIndex > 0) {
						chapterExtra = chapterExtra.substring(endIndex + 3, startIndex);
					}
				}
				
				// Cuts anything from the first "||" left in chapterExtra, which covers records
				// where only one of the separators was found. A null chapterExtra is caught here.
				try{ 
					if(chapterExtra.contains("||")){
						chapterExtra = chapterExtra.substring(0, chapterExtra.indexOf("||")); 
					}
				} catch (Exception e){
					e.printStackTrace();
				}
				
				info.setChapterId(chapterId);
				info.setChapterUrl(chapterUrl);
				info.setVoiceId(voiceId);
				info.setVoiceName(voiceName);
				info.setBookTitle(bookTitle);
				info.setBookAuthor(bookAuthor);
				info.setBookCover(bookCover);
				info.setChapterExtra(chapterExtra);
				info.setChapterTitle(downloadData.chapterName);
				info.setOnline(false);
				info.setLocalPath(audioUrl);
				info.setStreamLevel(streamLevelInDB);
				// The track is marked offline with its local file path and stream level, and it
				// becomes the player's current track before the listeners hear about it.
				PlayerManager.getInstance().getCurrentPlayer().setCurrentTrack(info);
			}
		}
		// Stored so that a later chapter info or subscribe reply knows whether to start streaming.
		this.needOnlinePlay = needOnlinePlay;
		// Local path: ready is set again, the chapter-deselect callback goes to the preferred
		// listener or else to both other listeners, and local playback starts.
		if(!needOnlinePlay)
		{
			ready = true;
			if (preferredListener != null)
			{
				preferredListener.onChapterDeselected(info);
			}
			else
			{
				if(secondaryListener != null)
				{
					secondaryListener.onChapterDeselected(info);
				}
				if(listener != null)
				{
					listener.onChapterDeselected(info);
				}
			}
			startLocalPlaying();
		} 
		else 
		{
			// Online path: onNetworkError is sent on every online lookup, to the preferred
			// listener or else to both others. With no network the method then returns with ready
			// set; otherwise it logs an analytics event and requests the chapter info.
			if (preferredListener != null)
			{
				preferredListener.onNetworkError();
			}
			else
			{
				if(secondaryListener != null)
				{
					secondaryListener.onNetworkError();
				}
				if(listener != null)
				{
					listener.onNetworkError();
				}
			}
			if (!NetworkManager.getInstance().isNetworkAvailable()) {
				ready = true;
				return;
			}
			Analytics.getInstance();
			Analytics.onEvent(context, "rate_loadOnlineLis",
					"");

			requestChapterInfo(info, chapterId);
		}
	}
	
	/**
	 * Returns a local path for the image, or the string "false" when none is on disk yet. It looks
	 * in the image directory first, then the backup directory. When neither has it and a network
	 * is available, it starts a download through the handler and still returns "false" on this
	 * call. A URL with no file name also gives "false".
	 */
	public final String loadImage(String imageUrl)
	{
		String imagePath = "false";
		String imageName = StorageUtils.getFileName(imageUrl);
		if (null != imageName)
		{
			String tempPath;
			
			tempPath = StorageUtils.getImageDir() + imageName;

			if (StorageUtils.fileExists(tempPath))
			{
				localImagePath = tempPath;
				imagePath = localImagePath;
			}
			else
			{
                boolean useImageBak = false;
                if (null != imageName)
                {
                    tempPath = "/data/data/com.briremex.client/bak_image/" + imageName;
                    File fileProber = new File(tempPath);
                    if (fileProber.exists())
                    {
                            useImageBak = true;
                    }
                }	
                if (useImageBak)
                {
                    tempPath = "/data/data/com.briremex.client/bak_image/" + imageName;
                    localImagePath = tempPath;
					imagePath = localImagePath;
                }
                else
                {
					if (NetworkManager.getInstance().isNetworkAvailable())
					{
						DownloadRequest imageDownload = new DownloadRequest(handler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
						Bundle params = new Bundle();
						
						params.putString("url", imageUrl);
						imageDownload.send(params);
					}
					imagePath = "false";
				}
			}
		}
		
		return imagePath;
	}
	
	/**
	 * Sends a fetch-remaining request for the chapter, replacing any previous subscribe request.
	 * Setting subscribing true means the success toast in handleResult's message 9 branch is not
	 * shown for its reply. The page order and counter are 0, and the two token fields are null.
	 */
	public final void requestFetchRemaining(ContentProductInfo mProductInfo, Track audioInfo, String chapterId)
	{
	    if(subscribeRequest != null)
	    {
			subscribeRequest.release();
			subscribeRequest = null;
		}
		
		subscribeRequest = new DetailPresenter(handler);
		subscribing = true;

		Bundle bundle = new Bundle();
		bundle.putString("fetchRemaining", audioInfo.getFetchRemaining());
		bundle.putString("productId", mProductInfo.getProductId());
		bundle.putString("contentId", audioInfo.getContentId());
		bundle.putString("chapterId", chapterId);
		bundle.putString("catalogId", mProductInfo.getCatalogId());
		bundle.putInt("pageOrder", 0);
		bundle.putInt("counter", 0);
		bundle.putString("simsi", null);
		bundle.putString("stoken", null);

		subscribeRequest.requestSource = SubscribeSource.LISTENING_BOOK;
		subscribeRequest.sendRequest(bundle);
	}
	
    /**
     * Rebuilds rateOptions from the streams present, then moves bitrate to an offered rate. The
     * option list needs a context for its labels, so without one it stays empty. If 32 is not
     * offered, 64 is tried, then 128. Any other missing rate tries 64, then 32. In the last
     * fallback the bitrate is set even when its index is -1.
     */
    private void selectBitrate()
    {
    	List options = new ArrayList();
    	if(context != null)
    	{
			if(-1 != indexOfStreamBitrate(32))
			{
				HashMap gradeStandard = new HashMap();
				gradeStandard.put(context.getResources().getString(R.string.listen_book_malv_fomal), 32);
				options.add(gradeStandard);
			}
			
			if(-1 != indexOfStreamBitrate(64))
	        {
				HashMap gradeHigh = new HashMap();
				gradeHigh.put(context.getResources().getString(R.string.listen_book_malv_clear), 64);
				options.add(gradeHigh);
	        }
			
			if(-1 != indexOfStreamBitrate(128))
            {
				HashMap gradeVeryHigh = new HashMap();
				gradeVeryHigh.put(context.getResources().getString(R.string.listen_book_malv_big), 128);
				options.add(gradeVeryHigh);
            }
    	}
    	rateOptions = options;
    	
    	selectedRateIndex = indexOfRateOption(bitrate);
    	if(-1 == selectedRateIndex)
    	{
    		if(bitrate == 32)
    		{
    			selectedRateIndex = indexOfRateOption(64);
    			if(-1 != selectedRateIndex)
    			{
    				bitrate = 64;
    			}
    			else
    			{
    				selectedRateIndex = indexOfRateOption(128);
    				bitrate = 128;
    			}
    		}
    		else
    		{
    			selectedRateIndex = indexOfRateOption(64);
    			if(-1 != selectedRateIndex)
    			{
    				bitrate = 64;
    			}
    			else
    			{
    				selectedRateIndex = indexOfRateOption(32);
    				bitrate = 32;
    			}
    		}
    	}
    	
		// bytes per millisecond of the selected stream
		switch(bitrate)
        {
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
     * Returns the index of the first option map whose values contain the rate (compared as a boxed
     * Integer), or -1 when none does or the list is empty.
     */
    private int indexOfRateOption(int input)
    {
    	int index = -1;
    	for(int i = 0; i < rateOptions.size(); i++)
		{
			if (((HashMap) rateOptions.get(i)).values().contains(input))
            {
				index = i;
				break;
            }
		}
    	
    	return index;
    }
    
    /**
     * Returns the index of the first stream whose rate string parses to the given value, or -1
     * when there is none or the list is null. A rate string that is not an integer makes
     * Integer.parseInt throw.
     */
    private int indexOfStreamBitrate(int input)
    {
    	if(voiceStreams != null)
    	{
    		for(int i = 0; i < voiceStreams.size(); i++)
    		{
    			if(Integer.parseInt(((ChapterInfoRsp_Stream)voiceStreams.get(i)).getRate()) == input)
    			{
    				return i;
    			}
    		}
    	}
    	return -1;
    }
	
	/**
	 * Error statuses are checked before the message code. A null status (except with message 5),
	 * "-2", or "-1", "7071", "9003" and "9002" (those except with messages 1 and 5), and "7187"
	 * with any message all go to onRequestError. For example, status "9003" with message 2 never
	 * reaches the chapter info handling. Anything else is handled by message code, where message 5
	 * has no case.
	 */
	public final void handleResult(String status, int msg, Object obj) {
		Logger.info(logTag, "handleResult = " + String.valueOf(msg));
		if(status == null && msg != 5)
		{
			Logger.info(this.logTag, activityLogPrefix + "handleResult, status==null!!!!");
			if (preferredListener != null)
			{
				preferredListener.onRequestError(chapterPlayInfo, msg, status);
			}
			else if(listener != null)
			{
				listener.onRequestError(chapterPlayInfo, msg, status);
			}
		}
		else if (status != null && status.equals("-2") && (msg!= 1 && msg != 5))
		{
			if (preferredListener != null)
			{
				preferredListener.onRequestError(chapterPlayInfo, msg, status);
			}
			else if(listener != null)
			{
				listener.onRequestError(chapterPlayInfo, msg, status);
			}
		}
		else if (status != null
				&& (status.equalsIgnoreCase("-1")
						|| status.equalsIgnoreCase("7071")
						|| status.equalsIgnoreCase("9003")
						|| status.equalsIgnoreCase("9002")) && (msg != 1 && msg != 5))
		{
			if (preferredListener != null)
			{
				preferredListener.onRequestError(chapterPlayInfo, msg, status);
			}
			else if(listener != null)
			{
				listener.onRequestError(chapterPlayInfo, msg, status);
			}
		}
		else if("7187".equals(status)){
			if (preferredListener != null)
			{
				preferredListener.onRequestError(chapterPlayInfo, msg, status);
			}
			else if(listener != null)
			{
				listener.onRequestError(chapterPlayInfo, msg, status);
			}
		}
		else
		{
			switch (msg) 
			{
			case 1:
				// Message 1: the local chapter path is the image directory plus the file name of
				// the track's chapter URL, or null without a track or URL. Only listener is told.
				String localPath = null;
				
				if (null != chapterPlayInfo)
				{
					if (null != chapterPlayInfo.getChapterUrl())
					{
						localPath = StorageUtils.getImageDir() + StorageUtils.getFileName(chapterPlayInfo.getChapterUrl());
					}
				}
				
				localChapterPath = localPath;
				if (listener != null) {
					listener.onChapterChanged(localChapterPath);
				}
				break;
			case 2:
				Logger.info(logTag, activityLogPrefix + "onResponseForGetChapterInfo enter, status=" + status);
				// ready is set before the status is read, so a failed reply still allows the next
				// chapter switch. A status that does not parse counts as -1 and goes to
				// showErrorMessage. Status 2016 passes the raw payload on as product info, and
				// 9009 reports the chapter as selected.
				ready = true;
				int ret = CodeParser.parseInt(status, -1);
				switch (ret) {
				case 0:
					handleGetChapterInfoRes((BookmarkResult) obj);
					break;
				case 2016: 
					if(preferredListener != null)
					{
						preferredListener.onProductInfoReceived(obj, chapterId, chapterPlayInfo);
					}
					else if(listener != null){
						listener.onProductInfoReceived(obj, chapterId, chapterPlayInfo);
					}
					return;
				case 9009:
					if(preferredListener != null)
					{
						preferredListener.onChapterSelected(chapterId, chapterPlayInfo);
					}
					else if(listener != null){
						listener.onChapterSelected(chapterId, chapterPlayInfo);
					}
					return;
				default:
					if(preferredListener != null)
					{
						preferredListener.showErrorMessage(status);
					}
					else if(listener != null){
						listener.showErrorMessage(status);
					}
					return;

				}
				break;
			case 76:
				Logger.debug(logTag, "handleGetContentInfo");
				ContentInfoParser.getInstance();
				// Message 76: the content info's image URL becomes chapterUrl and is written to
				// the current track. A non-null URL is then sent to all three listeners.
				contentInfo = ContentInfoParser.parse((BookmarkResult)obj);			
				if (contentInfo != null) 
				{
					chapterUrl = contentInfo.getImageUrl();
					if(PlayerManager.getInstance().getCurrentPlayer().getCurrentTrack() != null)
					{
						PlayerManager.getInstance().getCurrentPlayer().getCurrentTrack().setChapterUrl(chapterUrl);
					}
					if (preferredListener != null && chapterUrl != null)
					{
						preferredListener.onChapterUrlReceived(chapterUrl);
					}
					if (listener != null && chapterUrl != null) {
						listener.onChapterUrlReceived(chapterUrl);
					}
					if(secondaryListener != null && chapterUrl != null)
					{
						secondaryListener.onChapterUrlReceived(chapterUrl);
					}
				}
				break;
			case 9:
				BookmarkResult responseResult = (BookmarkResult) obj;
				Logger.info(logTag, activityLogPrefix + "onResponseForSubscribeContent(status="
						+ status + ") entered");
				// Message 9: status 0 and 2017 both apply the payload as chapter info; 0 also
				// shows a success toast unless a fetch-remaining request set subscribing. 2053
				// asks the preferred listener or else listener to play the chapter. Other statuses
				// do nothing.
				int result = CodeParser.parseInt(status, -1);
	
				switch (result) {
				case 0:
					if(subscribing == false)
					{
						Toast.makeText(context, R.string.boutique_reserve_success, 
								Toast.LENGTH_SHORT).show();
					}
					handleGetChapterInfoRes(responseResult);
					break;
				case 2017: 
					handleGetChapterInfoRes(responseResult);
					break;
				case 2053:
					if (preferredListener != null) {
						if (preferredListener != null)
						{
							preferredListener.onChapterPlay(chapterPlayInfo, chapterId);
						}
						return;
					}
					else if (listener != null) {
						listener.onChapterPlay(chapterPlayInfo, chapterId);
						return;
					}
					return;
				default:
					break;
				}
	
				break;
			case 11:
				// An order that went through is for the chapter that was requested, which the
				// listeners then start from the track.
				if ("0".equals(status) && chapterPlayInfo != null) {
					chapterPlayInfo.setChapterId(chapterId);
				}
				// Message 11: the subscribe result goes to the preferred listener or else to
				// listener, whatever the status.
				if (preferredListener != null) {
					preferredListener.onSubscribeResult(chapterPlayInfo, status);
				} else if (listener != null) {
					listener.onSubscribeResult(chapterPlayInfo, status);
				}
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Saves the current playing state to player preferences. It returns early without a context or
	 * when neither player exists. The player is chosen by the passed track's online flag, and
	 * progress is position times 100 over duration. For example, 45000 of 180000 gives 25, stored
	 * as "25.0%". Values outside 0 to 100 are clamped with the offset reset to 0. Nothing is
	 * written while chapterTitle is null.
	 */
	private void reportProgress(Track info, Context context) {
		
		if (context == null)
		{
			return;
		}
		if(PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer() == null && PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer() == null)
		{
			return;
		}
		
		{
			long completeTime = 0;
			float progress = 0;
			boolean online = info.isOnline();
			int offset = 0;
			if (PlayerManager.getInstance().getCurrentPlayer().getCurrentTrack() != null) 
			{
				if (online) 
				{
					if (PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer() != null) 
					{
						offset = (int) PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().getCurrentPosition();
						if (PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().duration > 0) 
						{
							progress = (offset * 100 / PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().duration);
							completeTime = PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().duration;
						} 
					}
				} 
				else 
				{
					if (PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer() != null) 
					{
						offset = (int) PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer().getCurrentPosition();
						if (PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer().getDuration() > 0 ) 
						{
							progress = (offset * 100 / PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer()
									.getDuration());
							completeTime = PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer()
									.getDuration();
						} 
					}
				}
				String key = info.getContentId();
				String productID = info.getProductId();
				String chapterID = info.getChapterId();
				String voiceID = info.getVoiceId();
				String audioUrl = info.getChapterUrl();
				String imageUrl = info.getImageUrl();

				if (progress > 100) {

					offset = 0;
					progress = 100;
				}
				if(progress<0){
					offset = 0;
					progress = 0;
				}

				if (null != chapterTitle) {
					PlayerPreferences.init(context);
					PlayerPreferences.setOnline(online);
					PlayerPreferences.setContentId(key);
					PlayerPreferences.setProductId(productID);
					PlayerPreferences.setChapterId(chapterID);
					PlayerPreferences.setVoiceId(voiceID);
					PlayerPreferences.updateTimestamp();
					PlayerPreferences.setChapterUrl(audioUrl);
					PlayerPreferences.setOffset((float) offset);
					PlayerPreferences.setDuration(completeTime);
					PlayerPreferences.setProgress(progress + "%");
					PlayerPreferences.setImageUrl(imageUrl);
					PlayerPreferences.setBookName(info.getBookName());
					PlayerPreferences.setAuthorName(info.getAuthorName());
					PlayerPreferences.setChapterName(info.getChapterName());
					PlayerPreferences.setBigLogo(info.getBigLogo());
					PlayerPreferences.commit();
				}
			}
		}
	}
	
	/**
	 * Saves the current track's position everywhere it is kept: preferences, the read record, the
	 * local bookmark database and, when possible, the server. It also updates the read record
	 * store entry if this book has one. It does nothing without a current track.
	 */
	public final void saveBookmark(boolean byTimer) {
		Track info = PlayerManager.getInstance().getCurrentPlayer().getCurrentTrack();
		if (null != info) {
			Logger.verbose(logTag, "addSystemBookMark..///..//");
			if(context!=null)
			{
				reportProgress(info, context);
			}
			
			uploadOffset(info);
			
			Logger.error(logTag, "addSystemBookMark");

			float newPercent = 0;

			// leaving this block early still writes the final log line
			saveMark:
			{
				if (!info.isOnline()) 
				{
					if (PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer() == null) 
					{
						break saveMark;
					}
					playOffset = (int) PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer()
							.getCurrentPosition();
					if (PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer().getDuration() > 0)
					{
						newPercent = (playOffset * 100 / PlayerManager.getInstance()
								.getCurrentPlayer().getLocalPlayer().getDuration());
					}
				} 
				else 
				{
					if (PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer() == null) 
					{
						break saveMark;
					}
					playOffset = (int) PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer()
							.getCurrentPosition();
					if (PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().duration > 0)
					{
						newPercent = (playOffset * 100 / PlayerManager.getInstance()
								.getCurrentPlayer().getStreamingPlayer().duration);
					}
				}

				Logger.verbose(logTag, "mark offset = " + playOffset);
				if (info.getVoiceId() != null) {

					// Login type 4 never sends a server bookmark. Otherwise the bookmark is sent
					// now when a network is available, or queued when the call comes from the
					// timer. Without a network and outside the timer, nothing is sent.
					if (LoginInfo.getInstance(context).getLoginType() != 4) {
						if (NetworkManager.getInstance().isNetworkAvailable()) {
							sendBookmark(info, playOffset, false);
						} else if (byTimer == true) {
							sendBookmark(info, playOffset, true);
						}
					}
					// A chapter at 99 percent counts as finished: it is stored as 100 percent with
					// offset 0, so it reopens from the start.
					if ((int) newPercent == 99) {
						newPercent = 100;
						playOffset = 0;
					}

					LocalBookmarkDb.getInstance().saveBookmark(info.getContentId(),
							info.getProductId(), 5, info.getChapterId(),
							info.getVoiceId(), info.getChapterTitle(), info
									.getChapterUrl(), playOffset, newPercent
									+ "%",info.getImageUrl());
					
				}
				
				// The position is read again for the read record. Only online tracks are updated
				// here: a server bookmark is added when logged in with a network, and the record
				// store is saved either way.
				if (ReadRecordStore.getInstance().contains(info.getContentId())) {
					float recordPercent = 0;
					if (!info.isOnline()) {
						if (PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer() == null) {
							break saveMark;
						}
						playOffset = (int) PlayerManager.getInstance()
								.getCurrentPlayer().getLocalPlayer().getCurrentPosition();
						if (PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer().getDuration() > 0)
						{
							recordPercent = (playOffset * 100 / PlayerManager
									.getInstance().getCurrentPlayer().getLocalPlayer().getDuration());
						}
					} else {
						if (PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer() == null) {
							break saveMark;
						}
						playOffset = (int) PlayerManager.getInstance()
								.getCurrentPlayer().getStreamingPlayer().getCurrentPosition();
						if (PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().duration > 0)
						{
							recordPercent = (playOffset * 100 / PlayerManager
									.getInstance().getCurrentPlayer().getStreamingPlayer().duration);
						}
					}

					Logger.verbose(logTag, "mark offset = " + playOffset);
					if (info.getVoiceId() != null) {
						if (info.isOnline()) {
							if (NetworkManager.getInstance().isNetworkAvailable() && LoginInfo.isLoggedIn()) {
								BookmarkManager bookmarkManager = new BookmarkManager(
										context.getApplicationContext());
								bookmarkManager.addBookmark(info.getContentId(),
										playOffset, info.getChapterId(), false);
							}
							if ((int) recordPercent == 99) {
								recordPercent = 100;
								playOffset = 0;
							}

							ReadRecordStore.getInstance().saveRecord(info.getContentId(),
									info.getProductId(), 5, info.getChapterId(),
									info.getVoiceId(), info.getChapterTitle(), info
											.getChapterUrl(),
									playOffset, recordPercent
									+ "%", null,
									0);
						}
					}
				}
			}
			Logger.verbose(logTag, "local bookmark");
		}
	}
	
    /**
     * Saves a read record for the track and returns whether one was written. The local player
     * gives position and percent directly, and a position of -1 writes nothing. With the streaming
     * player, the chapter must also be fully downloaded, and the duration is the file size over
     * bytesPerUnit. For example, 960000 bytes at rate 32 gives 240000 ms, so position 60000 is 25
     * percent. Without a player it returns false.
     */
    private boolean uploadOffset(Track info)
    {
    	float percent = 0;
		
		if (null != PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer())
		{
			playOffset = (int) PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer().getCurrentPosition();
			if (PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer().getDuration() > 0) 
            {
				percent = playOffset * 100 / PlayerManager.getInstance().getCurrentPlayer().getLocalPlayer().getDuration();
			} 
            
            if (playOffset == -1)
            {
                return false;
            }
		}
		else if (null != PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer())
		{
			String mContentID = info.getContentId();
			String mChapterID = info.getChapterId();
			
			boolean isAudioDb = false;
			if (null != context)
            {
                DownloadData audioDownload = BookDatabase.getInstance().queryDownload(mContentID, mChapterID);
                if (null != audioDownload && !CodeParser.isEmpty(audioDownload.filePath) && new File(audioDownload.filePath).exists() && audioDownload.downloadState == 3)
                {
					isAudioDb = true;
                }
                else
                {
                    isAudioDb = false;
                }
			}
			else
			{
				isAudioDb = false;
			}
			
			if (!isAudioDb)
			{
				return false;
			}
			
			playOffset = (int) PlayerManager.getInstance().getCurrentPlayer().getStreamingPlayer().getCurrentPosition();
            long totalDur = (long)(info.getFileSize()/PlayerConstants.bytesPerUnit);
 			if(totalDur != 0)
			{
				percent = (float)(playOffset * 100 / totalDur);
			}				
		}
		else
		{
			return false;
		}

		
		if ((int) percent == 99) 
		{
			percent = 100;
			playOffset = 0;
		}		
		
		// Some listening but a rounded-down 0 percent is stored as 1. For example, position 1500
		// of 600000 gives 150000 / 600000 = 0 by long division, which is raised to 1, giving
		// "1.0%".
		if (playOffset >= 1000 && percent == 0)
		{
			percent = 1;
		}
		
		String PartContentPercentTemp = "0.0%";
        
		try
		{
			PartContentPercentTemp = String.valueOf(percent);
			PartContentPercentTemp = PartContentPercentTemp + "%";
        }
		catch(Exception ex)
		{
		}
		
		Logger.error("qxc", "mOffset = " + playOffset + "temppercent = " + PartContentPercentTemp);
		ReadRecordManager.getInstance(context).saveRecord(5, info.getContentId(), info.getChapterId(),
				info.getVoiceId(), playOffset, PartContentPercentTemp);
		
		return true;
    }
    
    /**
     * Keeps one bookmark request, releasing the previous one. Timer calls queue the request; other
     * calls send it at once.
     */
    private void sendBookmark(Track info, int offset, boolean fromTimer) {

		Bundle params = new Bundle();
		params.putString("contentID", info.getContentId());
		params.putString("chapterID", info.getChapterId());
		params.putInt("position", offset);
		params.putInt("isResponse", 0);
		if(bookmarkRequest != null)
	    {
			bookmarkRequest.release();
			bookmarkRequest = null;
		}
		
		bookmarkRequest = new BookmarkPresenter(handler);
		
		if (fromTimer == true)
		{
			bookmarkRequest.queueRequest(params);
		}
		else
		{
			bookmarkRequest.sendRequest(params);
		}

	}
    
    /**
     * Launches the shared web page for the URL, built with type 3 and the bookstore title icon.
     * The listening activity, if present, first goes back to its last view. FLAG_ACTIVITY_NEW_TASK
     * lets a non-activity context start the page. It returns false only for a null URL.
     */
    public final boolean openWebPage(String url)
	{
		if(url != null)
		{
			if(ListeningBookActivity.getInstance() != null)
			{
				ListeningBookActivity.getInstance().backToLastView();
			}
			Intent i = new Intent(context, CommonWebPage.class);
			i.putExtra("URL", 
					WebUrlBuilder.buildUrl(3, url));
			i.putExtra("right_icon", 
					CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Releases the open requests, clears chapter data, stream and rate lists, and listeners, and
	 * drops the context. With the instance set to null, the next getInstance starts over with
	 * default flags. The players themselves are not touched here.
	 */
	public final void release()
	{
		localChapterPath = null;
		context = null;
		contentInfo = null;
		audioUrl = null;
		chapterTitle = null;
		chapterExtra = null;
		playInfo = null;
		chapterInfoRsp = null;
		voiceId = null;
		voiceName = null;
		if(chapterInfoRequest != null)
		{
			chapterInfoRequest.release();
			chapterInfoRequest = null;
		}
		if(contentInfoRequest != null)
		{
			contentInfoRequest.release();
			contentInfoRequest = null;
		}
		productInfo = null;
        
        chapterId = null;
        bookTitle = null;
        bookAuthor = null;
        bookCover = null;
        if(subscribeRequest != null)
	    {
			subscribeRequest.release();
			subscribeRequest = null;
		}
        chapterUrl = null;
        chapterPlayInfo = null;
        
        if (null != voiceStreams)
        {
        	voiceStreams.clear();
        	voiceStreams = null;
        }
        
        if (rateOptions != null)
        {
        	rateOptions.clear();
        	rateOptions = null;
        }
        
        if (bookmarkRequest != null)
        {
            bookmarkRequest.release();
            bookmarkRequest = null;
        }
        
        listener = null;
        preferredListener = null;
        secondaryListener = null;
        
        localImagePath = null;
        authorName = null;
        coverUrl = null;
        
        instance = null;
	}
	
	
	public static boolean isInstanceCreated()
	{
		return (instance != null);
	}
	
	/**
	 * Held only for callers to set and read; nothing in this class uses it.
	 */
	private String displayText = "";
	public final String getDisplayText()
	{
		return displayText;
	}
	
	public final void setDisplayText(String dispText)
	{
		displayText = dispText;
	}
	
	/*
	 * The callers' names for the state and calls above: isReady/canSwitchChapter/isNextChapterEnabled
	 * read ready; setBookChanged is setAutoPlay, setPaused is setKeepScreenOn, setPlayEnabled is
	 * setWifiOnly, setLeaving is setAutoBookmark, isPaused is isActive; setContext is init and
	 * setRequestCallback is setPreferredListener; loadChapter, changeChapter, startChapter,
	 * playChapter and playAfterSubscribe look the chapter up (queryLocalDb); reloadLocal and
	 * reloadOnline restart the player; getLocalImagePath is loadImage.
	 */
	private boolean active = true;

	private boolean pending;

	private String subscribePrice;

	public static boolean isCreated()
	{
		return isInstanceCreated();
	}

	public final boolean isActive()
	{
		return active;
	}

	public final void setActive(boolean input)
	{
		active = input;
	}

	public final boolean isPaused()
	{
		return active;
	}

	public final void setPaused(boolean input)
	{
		setKeepScreenOn(input);
	}

	public final void setBookChanged(boolean input)
	{
		setAutoPlay(input);
	}

	public final void setPlayEnabled(boolean input)
	{
		setWifiOnly(input);
	}

	public final void setLeaving(boolean input)
	{
		setAutoBookmark(input);
	}

	/** 从通知栏切换章节时记下，切换还没有开始 */
	public final void setPending(boolean input)
	{
		pending = input;
	}

	public final boolean isReady()
	{
		return getReady();
	}

	public final boolean canSwitchChapter()
	{
		return getReady();
	}

	public final boolean isNextChapterEnabled()
	{
		return getReady();
	}

	/**
	 * Writes ready directly, so it also controls isReady and canSwitchChapter.
	 */
	public final void setNextChapterEnabled(boolean input)
	{
		ready = input;
	}

	public final void setContext(Context context)
	{
		init(context);
	}

	public final void setRequestCallback(PlayerRequestCallback l)
	{
		setPreferredListener(l);
	}

	/** 停止当前这一章 */
	public final void stopCurrent()
	{
		PlayerManager.getInstance().getCurrentPlayer().stop();
	}

	public final void stop()
	{
		stopCurrent();
	}

	public final void loadChapter(Track info, String chapterId)
	{
		queryLocalDb(info, chapterId);
	}

	public final void changeChapter(Track info, String chapterId)
	{
		queryLocalDb(info, chapterId);
	}

	public final void startChapter(Track info, String chapterId)
	{
		queryLocalDb(info, chapterId);
	}

	public final void playChapter(Track info, String chapterId)
	{
		queryLocalDb(info, chapterId);
	}

	public final void playAfterSubscribe(Track info, String chapterId)
	{
		queryLocalDb(info, chapterId);
	}

	public final void reloadLocal()
	{
		startLocalPlaying();
	}

	public final void reloadOnline()
	{
		startOnlinePlaying();
	}

	/** 这本书正在听的一章已是最后一章（章节信息没有给出下一章） */
	public final boolean isAllChaptersPlayed(String contentId)
	{
		Track track = PlayerManager.getInstance().getCurrentPlayer().getCurrentTrack();
		return track == null || contentId == null || !contentId.equals(track.getContentId())
				|| track.getNextChapterId() == null;
	}

	/** 还有下一章可以接着听 */
	public final boolean canLoadMore()
	{
		Track track = PlayerManager.getInstance().getCurrentPlayer().getCurrentTrack();
		return track != null && track.getNextChapterId() != null;
	}

	public final boolean hasMoreChapters()
	{
		return canLoadMore();
	}

	/** 接着听这本书的下一章 */
	public final void loadMore(String bookId)
	{
		Track track = PlayerManager.getInstance().getCurrentPlayer().getCurrentTrack();
		if (!isAllChaptersPlayed(bookId))
		{
			track.setOffset(0);
			queryLocalDb(track, track.getNextChapterId());
		}
	}

	public final void loadMoreChapters(String bookId)
	{
		loadMore(bookId);
	}

	public final String getLocalImagePath(String imageUrl)
	{
		return loadImage(imageUrl);
	}

	/** 订购页给出的价格 */
	public final void setSubscribePrice(String price)
	{
		subscribePrice = price;
	}

	/**
	 * Created with the instance, before the constructor body runs. Every presenter and image
	 * download made here is given this handler.
	 */
	private Handler handler = new PlaybackListener(this);
}
