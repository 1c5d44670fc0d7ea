/*
 * Shows a listening book's chapters in a list, grouped under volume header rows and optionally
 * ending in a "load more" row, and acts on those chapters. bindChapterList builds the shared
 * chapterItems list from a ChapterListRsp and attaches one ChapterListAdapter to it. After that
 * first bind, the list is only changed in place and the adapter is notified. setSelectedChapter
 * and updateChapterStatus work on that same list and do nothing until a bind has run. When a
 * chapter-info response succeeds, handleChapterInfoResponse fills the info fields and calls
 * startDownload. That method, like openListeningBook, reads the content fields set by
 * bindChapterList and setContentInfo.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ChapterInfoRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.reader.PlaybackListener;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListeningChapterListWithOneIconTextBlock extends LinearLayout 
{
	
	/**
     * 章节列表.
     */
    public ListView chapterListView = null;
	
	
	/**
	 * 章节列表定义
	 */
	private ChapterListRsp chapterListRsp;
	
	
	/**
	 * 章节/卷信息队列
	 */
	ArrayList chapterItems;
	
	/**
	 * 卷队列
	 */
	private ArrayList volumeList;
	
	/**
	 * 当前选择章节ID
	 */
	String selectedChapterKey;
	
	/**
	 * 章节列表回调
	 */
	ChapterListCallback listener;
	
	/**
	 * Created on the first bind and then kept. It holds the chapterItems list itself, so later
	 * binds change that list in place and only call notifyDataSetChanged.
	 */
	public ChapterListAdapter adapter;
	
	/**
	 * 系统上下文
	 */
	Context context;
	
	
	String contentId;
	String chapterId;
	String bookName;
	String chapterName;
	private boolean downloadFlag;
	String contentType;
	private String contentName;
    String bigLogo;
    String authorName;
	String chargeMode;
    boolean loadFlag;
    
    String introduction;
    
    String infoContentId;
    
    String infoChapterId;
    
    String logTag = "ListeningChapterListWithOneIconTextBlock";
	
	/**
	 * Reserve in pixels subtracted from the row width. Each bind replaces this default with three
	 * times the listening_bookabstratct_textSize2 dimension.
	 */
	int rightPadding = 60;
	
	/** 进度框 */
    private LoadingDialog progressDialog = null;
    
    /** 页面ID */
	private String pageId;
	
	/** 区块ID */
	private String blockId;
	
	String recommendId = null;
	
	// 处理中的章节数
	private int pendingCount;
    
    /** 是否正在加载 */
	public boolean isLoading = false;
	
	String descriptionText = null;
	/** 要下载的一章的音频地址 */
	String audioUrl;
	
	/** 来自离线书架标识 */
	private boolean comeFromOffline = false;
	
	/** 精品出版物fascicleID */
	private String fascicleId = null;
    
    /**
	 * 章节点击监听
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new ChapterRowClickListener(this);
	
	private Handler handler = new ChapterListHandler(this);
	
	OnClickListener onClickListener = new ChapterOnClickListener(this);
	
	/**
	 * 登录监听
	 */
	LoginAction loginListener = new LoginStateListener(this);
	
	public ListeningChapterListWithOneIconTextBlock(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public ListeningChapterListWithOneIconTextBlock(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
	
	@SuppressLint("NewApi")
	public ListeningChapterListWithOneIconTextBlock(Context context, AttributeSet attrs,int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * 绑定ChapterListRsp到view
	 */
    public final void bindChapterList(ChapterListRsp rsp, String bookName, String cpContentID, 
    		boolean downloadFlag, String contentType, String bigLogo, boolean fromOffLine, String pageId, String blockId, 
    		String recommendId, 
    		boolean showLoadMore, 
    		boolean append)
    {
    	this.bookName = bookName;
        this.contentId = cpContentID;
        this.downloadFlag = downloadFlag;
        this.contentType = contentType;
        this.bigLogo = bigLogo;
        this.comeFromOffline = fromOffLine;
        this.pageId = pageId;
        this.blockId = blockId;
        this.recommendId = recommendId;
    	 
        this.chapterListRsp = rsp;
    	
    	if(chapterListRsp != null)
    	{
    		// Created once and never replaced, because the adapter keeps a reference to this exact
    		// list.
    		if(chapterItems == null)
    		{
    			chapterItems = new ArrayList();
    		}
    		
    		// With append, a page is added to the rows already shown. Only a trailing non-chapter row,
    		// such as the old "load more" row, is dropped. Otherwise the list is rebuilt from
    		// scratch.
    		if (append)
    		{
    			if (chapterItems != null)
    			{
    				int count = chapterItems.size();
    				
    				if (count > 0)
    				{
    					// Volume headers and the load-more row are also ChapterListRsp_ChapterInfo
    					// objects, so this cast holds for every row built here.
    					ChapterListRsp_ChapterInfo chapterInfo = (ChapterListRsp_ChapterInfo) chapterItems.get(count-1);
    					// 末项不是章节（类型3）时移除
    					if (chapterInfo != null && chapterInfo.getType() != 3)
    					{
    						chapterItems.remove(count-1);
    					}
    				}
    			}
    		}
    		else
    		{
    			// Cleared in place rather than replaced, so the adapter keeps seeing the same
    			// list.
    			chapterItems.clear();
    		}
    		
    		
    		
    		// Example: volume "Vol 1" with 2 chapters, an unnamed volume with 1 chapter, and
    		// showLoadMore true give 5 rows: header, chapter, chapter, chapter, load-more. If
    		// volumeList is null, no rows are added but the view is still set up and notified.
    		volumeList = chapterListRsp.getVolumeList();
    		
    		if(volumeList != null)
    		{
    			int volumeCount = volumeList.size();
    			
    			for(int i = 0; i < volumeCount; i++)
    			{
    				ChapterListRsp_VolumnInfo vInfo = (ChapterListRsp_VolumnInfo) volumeList.get(i);
    				String kindname = vInfo.getVolumeName();
    				if(kindname != null)
    				{
    					//卷标题（类型2）
    					ChapterListRsp_ChapterInfo tempChapterInfo = 
    						new ChapterListRsp_ChapterInfo(2, kindname);
    					
    					chapterItems.add(tempChapterInfo);
    				}
    				// ArrayList.addAll throws NullPointerException on null, so every volume must
    				// supply a chapter list, even an empty one.
    				chapterItems.addAll(vInfo.getChapterList());
    			}
    			
    			if (showLoadMore)
    			{
        			//添加一项 显示"点击加载更多"（类型4）
        			ChapterListRsp_ChapterInfo tempChapterInfo = 
        					new ChapterListRsp_ChapterInfo(4, 
        		    				context.getResources().getString(R.string.more_chapter));
        			
        			chapterItems.add(tempChapterInfo);
    			}
    		}
			// Looked up on every bind. The view with this id must be a BlockListView or the cast
			// fails.
			chapterListView = (BlockListView)findViewById(R.id.chapter_list_view);
			// 设置listView 为无分割线
			
			chapterListView.setDivider(null);
			// 设置listView无分割线的高度
			chapterListView.setDividerHeight(0);
			
			
			// 设置listView不获取焦点
			chapterListView.setFocusable(false);
			
			// 设置透明的选择器
			chapterListView.setSelector(new ColorDrawable(0));
			// The cast applies before the multiply. For example, 16.7 becomes 16, and 16 × 3 gives
			// 48.
			rightPadding = (int) context.getResources().getDimension(R.dimen.listening_bookabstratct_textSize2) * 3;
			
			progressDialog = new LoadingDialog(context, false);            
            progressDialog.setMessage(context.getString(R.string.boutique_reserve_progress_info));
            progressDialog.setCancelable(true);

			
			// Runs after the rows are rebuilt, so it counts the new rows.
			countPendingChapters();

			// Only the first bind creates the adapter, so it keeps the loadFlag and recommendId
			// from that call.
			if(adapter == null)
			{
				adapter = new ChapterListAdapter(this, context, chapterItems, loadFlag, recommendId);
				
				chapterListView.setAdapter(adapter);
				
				chapterListView.setOnItemClickListener(onItemClickListener);
			}
			
			
			if(adapter != null)
			{
				// Always true here. Every bind ends with a refresh of the shared list.
				adapter.notifyDataSetChanged();
			}
			

    	}
    }
    
    /**
     * 设置fascicleId
     * @param fascicleId
     */
    public final void setFascicleId(String fascicleId) {
    	this.fascicleId = fascicleId;
    }
    
    /**
     * 计算处理中章节数
     * 
     */
    private void countPendingChapters() {
    	// Every row is counted when isDownloaded() is false, header and load-more rows included.
    	// The count adds to the current pendingCount and does not reset it.
    	for (ChapterListRsp_ChapterInfo chapter : (ArrayList<ChapterListRsp_ChapterInfo>) this.chapterItems) {
			 if (chapter.isDownloaded() == false) {
				 pendingCount++;
			 }
    	}
    }
    
    /**
     * 计算章节名称可用的显示宽度
     */
    static int getAvailableTextWidth(ListeningChapterListWithOneIconTextBlock block)
    {
    	// Width is the right edge of the visible window frame minus two item margins and
    	// rightPadding. For example, 1080 − 2×24 − 48 = 984. block.context must be an Activity.
    	Rect rect = new Rect();
    	((Activity) block.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    	return rect.right - (int) block.context.getResources().getDimension(R.dimen.listening_listview_item_margin) * 2
    			- block.rightPadding;
    }
    
    /**
	 * 设置当前章节ID
	 * 
	 */
	public final void setSelectedChapter(String crpid)
	{
		// Stored before the checks, so the key is kept even when the list is empty or has no
		// match.
		selectedChapterKey = crpid;
		
		if(crpid == null || crpid.length() <= 0 || chapterItems == null || chapterItems.isEmpty())
		{
			return;
		}
		
		// Scans backwards and acts on every matching chapter row. If the id appears at rows 3 and
		// 7, the last selection made is row 3.
		for (int i = chapterItems.size() - 1; i >= 0 ; i--) {
			ChapterListRsp_ChapterInfo chapterInfo = (ChapterListRsp_ChapterInfo) chapterItems.get(i);
			
			
			// 类型3为章节
			if(chapterInfo.getType() == 3
					&& chapterInfo != null && crpid.equals(chapterInfo.getChapterId()) && chapterListView != null)
			{
				chapterListView.setAdapter(adapter);
				chapterListView.setSelection(i);
				
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 设置当前内容信息，包括内容名称、作者、大图和收费方式。
	 * @param contentName
	 * @param authorName
	 * @param bigLogo
	 * @param chargeMode
	 */
	public final void setContentInfo(String contentName, String authorName, String bigLogo, String chargeMode) 
	{
	    this.contentName = contentName;
	    this.authorName = authorName;
	    this.bigLogo = bigLogo;
	    this.chargeMode = chargeMode;
	}
	
	/**
	 * 处理章节信息请求结果，成功时开始下载
	 */
	static boolean handleChapterInfoResponse(ListeningChapterListWithOneIconTextBlock block, String resultCode, Object result)
	{
		// Only a code that parses to 0 counts as success. Any other code shows the message that
		// ErrorMessages gives for the raw code.
		switch (CodeParser.parseInt(resultCode, -1))
		{
			case 0:
			{
				BookmarkResult response = (BookmarkResult) result;
				ChapterInfoParser.getInstance();
				ChapterInfoRsp rsp = ChapterInfoParser.parse(response);
				// A null parse result downloads nothing and shows no toast.
				if (rsp != null)
				{
					block.infoContentId = rsp.getContentId();
					block.infoChapterId = rsp.getChapterId();
					block.chapterName = rsp.getChapterName();
					block.introduction = rsp.getIntroduction();
					block.audioUrl = rsp.getAudioUrl();
					// Format is introduction||contentId,chapterId,prevId,nextId,chapterName. For
					// example: "Abc||c1,ch2,ch1,ch3,Two". A null part is written as "null".
					block.descriptionText = block.introduction + "||" + block.infoContentId + ","
							+ block.infoChapterId + "," + rsp.getPrevChapterId() + "," + rsp.getNextChapterId() + ","
							+ block.chapterName;
					block.startDownload();
				}
				break;
			}
			default:
				Toast.makeText(block.context, ErrorMessages.getMessage(resultCode), Toast.LENGTH_SHORT).show();
				break;
		}
		// Returns true on every path, success or not.
		return true;
	}

    /**
     * 下载当前章节
     */
    final void startDownload()
    {
        final HashMap item = new HashMap();
        ArrayList selections = new ArrayList();
        item.put("contentID", contentId);
        item.put("contentName", contentName);
        item.put("authorName", authorName);
        item.put("bigLogo", bigLogo);  
        
        // 收费方式为空时默认为"0"
        if (this.chargeMode != null && !"".equals(this.chargeMode) && !"null".equalsIgnoreCase(chargeMode)) {
        	item.put("chargeMode", chargeMode);
        } else {
        	item.put("chargeMode", "0");
        }

        item.put("contentType", contentType);

        // chapterID comes from the chapterId field, while chapterName and url come from the last
        // chapter-info response.
        item.put("chapterID", this.chapterId);
        item.put("chapterName", chapterName);
        item.put("url", audioUrl);

        selections.add(DownloadContentController.createDownloadItem(item, 1));
        Bundle bundle = new Bundle();
        bundle.putSerializable("datas", selections);
        bundle.putInt("DownloadType", 3);
        
        // 内容类型为5时附带描述信息
        if (this.contentType.equalsIgnoreCase("5")
        		&& descriptionText != null) {
            item.put("description", descriptionText);
        }
        
        // The single-item bundle is handed to the shared download controller, which adds it as a
        // task.
        DownloadContentController.getInstance(context).addDownloadTask(bundle);
        
    }
	
	/* 打开听书播放页 */
	public final void openListeningBook() 
	{
		Intent intent = new Intent();
		intent.setClass(context, ListeningBookActivity.class);
		// Passes the same content fields that bindChapterList stored.
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("CHAPTER_ID_TAG", chapterId);
		intent.putExtra("BOOKNAME_TAG", bookName);
		intent.putExtra("DOWNLOAD_FLAG", downloadFlag);
		intent.putExtra("BIG_LOGO_TAG", bigLogo);
		intent.putExtra("COME_FROM_OFFLINE", comeFromOffline);
		intent.putExtra("PAGE_ID_TAG", pageId);
		intent.putExtra("BLOCK_ID_TAG", blockId);
		intent.putExtra("FASCICLE_ID_TAG", fascicleId);
		intent.putExtra("isFromChaterList", true);
		((PlaybackListener)context).onListenIntent(intent);
	}
	
	/**
	 * 更新指定章节的状态并刷新列表
	 * @param chapterKey
	 */
	public final void updateChapterStatus(String chapterKey)
	{
		// chapterListView is set only in bindChapterList, so this does nothing before the first
		// bind. chapterKey must not be null.
		if (chapterListView != null)
		{
			for (int i = 0; i < chapterItems.size(); i++)
			{
				// Ids are compared ignoring case, and only the first matching row is updated.
				if (chapterKey.equalsIgnoreCase(((ChapterListRsp_ChapterInfo) chapterItems.get(i)).getChapterId()))
				{
					ChapterListRsp_ChapterInfo chapterInfo = (ChapterListRsp_ChapterInfo) chapterItems.get(i);
					chapterInfo.updateStatus();
					chapterItems.set(i, chapterInfo);
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	/**
	 * 按夜间模式返回章节标题颜色与免费图标资源
	 */
	static Map getTitleStyleResources()
	{
		// Values are resource ids for a title color and a free icon, chosen by night mode.
		Map map = new HashMap();
		if (AppConfig.isNightMode())
		{
			map.put("textColor", R.color.booklist_title_click_night_color);
			map.put("freeIcon", R.drawable.cmcc_reader_icon_free_night);
		}
		else
		{
			map.put("textColor", R.color.booklist_title_click_color);
			map.put("freeIcon", R.drawable.cmcc_reader_icon_free);
		}
		return map;
	}

	/**
	 * 设置选择监听器
	 * @param listener
	 */
	public final void setChapterListener(ChapterListCallback listener)
	{
		this.listener = listener;
	}


	
}
