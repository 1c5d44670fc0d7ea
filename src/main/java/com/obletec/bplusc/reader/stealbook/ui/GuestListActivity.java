/*
 * Shows the current user's visitors in a pull-to-refresh ListView, one page per request. onCreate,
 * onRefresh, onLoadMore and the static reload helper each start a new GuestListTask with the user
 * id, a page number and a mode constant. The outcome returns through onTaskResult, which dismisses
 * the loading dialog, drops visitors with no displayable name, and then rebuilds or extends the
 * list. Every request path shares pageIndex. A menu-key press opens a floating menu panel that is
 * added straight to the window manager.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.stealbook.GuestListAdapter;
import com.obletec.bplusc.reader.stealbook.OnLoadMoreListener;
import com.obletec.bplusc.reader.stealbook.OnRefreshListener;
import com.obletec.bplusc.reader.stealbook.PullToRefreshView;
import com.obletec.bplusc.reader.stealbook.model.GuestInfo;
import com.obletec.bplusc.reader.stealbook.model.GuestListResult;
import com.obletec.bplusc.reader.stealbook.task.GuestListTask;
import com.obletec.bplusc.reader.ui.ButtonDrawables;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.DisplayUtil;
import com.obletec.bplusc.view.FloatingMenuConfig;
import com.obletec.bplusc.view.FloatingMenuView;
import com.obletec.bplusc.view.LoadingDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 访客列表Activity
 */
public class GuestListActivity extends CMActivity implements
		OnLoadMoreListener, OnRefreshListener {

	private Context context; // 上下文

	private View rootView;
	private ListView listView;
	private TextView emptyView;
	private PullToRefreshView pullToRefreshView;
	private GuestListAdapter adapter;

	/**
	 * The floating menu built by dispatchKeyEvent; onDestroy dismisses it if one exists.
	 */
	FloatingMenuView popupMenu;
	private FloatingMenuConfig popupMenuConfig;
	private WindowManager windowManager;
	/**
	 * Placement for popupMenu: full screen width, content height, an application panel anchored
	 * bottom-center.
	 */
	private WindowManager.LayoutParams layoutParams;

	// 加载动画
	LoadingDialog loadingDialog;

	// 加载任务
	GuestListTask loadTask;

	// 访客列表请求结果
	private GuestListResult result;
	// 本次显示的记录
	private ArrayList guestList = new ArrayList();

	/**
	 * Sent as the third task argument and matched against what in onTaskResult; init and refresh
	 * replace the adapter, load-more appends to it.
	 */
	private final int modeInit = 0;
	private final int modeRefresh = 1;
	private final int modeLoadMore = 2;

	/**
	 * Last page requested; every request pre-increments it, so after a reset the first request
	 * asks for page 1, and two load-mores later the next asks for page 4.
	 */
	int pageIndex = 0; // 列表记录分页加载的页面索引
	boolean firstLoad = true; // 首次进入标志

	protected View.OnClickListener onMenuClickListener = new MenuClickListener(this);

	// 释放加载动画的引用
	static void clearLoadingDialog(GuestListActivity activity) {
		// Only drops the reference; the dialog is not dismissed here.
		activity.loadingDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;
		rootView = LayoutInflater.from(this).inflate(
				R.layout.guest_list_layout, null);
		setContentView(rootView);

		// The flag is looked up by name at runtime; if the field is absent the exception is only
		// logged and the window goes without it.
		try {
			Field field = WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY");
			int bit = field.getInt(null);
			getWindow().addFlags(bit);
		} catch (Exception e) {
			Logger.debug("xr", "[OthersBookShelfActivity] addMenu Exception e = " + e);
		}

		setTitleBarText(getString(R.string.steal_book_title));

		pullToRefreshView = (PullToRefreshView) rootView
				.findViewById(R.id.main_pull_to_refresh_view);
		pullToRefreshView.setOnRefreshListener(this);
		pullToRefreshView.setOnLoadMoreListener(this);

		// 数据空白显示View
		emptyView = (TextView) rootView.findViewById(R.id.data_empty_view);

		// 初始化数据列表
		listView = (ListView) rootView.findViewById(R.id.pull_to_refresh_list);
		LinearLayout.LayoutParams paramsList = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(paramsList);
		listView.setDivider(ButtonDrawables
				.getDrawable(R.drawable.channel_navigations_view_divider));
		listView.setDividerHeight(1);
		listView.setBackgroundColor(ButtonDrawables
				.getColor(R.color.chapterlist_bg_color));

		// 加载动画
		showLoadingDialog();

		// 开始加载
		firstLoad = true;
		loadTask = new GuestListTask(this);
		// Requests page 1 in init mode; the dialog shown above stays up until onTaskResult
		// dismisses it.
		loadTask.execute(ErrorMessages.getUserId(), String
				.valueOf(++pageIndex), String.valueOf(modeInit));
	}
	
	// 一组控件更新
	private void updateListView() {
		// Each call builds a new adapter over guestList, so the list shows only the latest
		// filtered page; the ListView shows emptyView while the adapter is empty.
		listView.setEmptyView(emptyView);
		adapter = new GuestListAdapter(context, guestList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		if (popupMenu != null) {
			popupMenu.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Code 0 stores the result and dispatches on the mode in what; codes 1 and 2 show an error
	 * toast and close the activity; any other code only dismisses the dialog.
	 */
	public final void onTaskResult(int what, int code, Object param) {
		Logger.debug("xr","[GuestListActivity] onTaskResult what = " + what + " , code = " + code);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		switch (code) {
		case 0:
			result = (GuestListResult) param;
			guestList = filterGuestList();
			Logger.debug("xr","[GuestListActivity] onTaskResult CODE_CORRECT guestList.size = " + guestList.size());
			switch (what) {
			case modeInit: // 初始化
				updateListView();
				break;
			case modeRefresh: // 刷新
				updateListView();
				pullToRefreshView.onRefreshComplete();
				break;
			case modeLoadMore: // 读取更多
				// With no adapter yet (no successful init or refresh), the page is dropped and
				// only the load-more indicator is cleared.
				if(adapter != null){
					adapter.dataList.addAll(guestList);
					adapter.notifyDataSetChanged();
				}
				pullToRefreshView.onLoadMoreComplete();
				break;
			default:
				break;
			}
			break;
		case 1:
			Logger.error("xr","[GuestListActivity] onTaskResult I/O exception might be time out");
			Toast.makeText(context, R.string.network_error_hint,
					Toast.LENGTH_LONG).show();
			// Both indicators are cleared because the failed request may have been either kind.
			pullToRefreshView.onRefreshComplete();
			pullToRefreshView.onLoadMoreComplete();
			finish();
			break;
		case 2:
			Logger.error("xr","[GuestListActivity] onTaskResult json exception");
			Toast.makeText(context, R.string.stealbook_exception_json_fail,
					Toast.LENGTH_LONG).show();
			pullToRefreshView.onRefreshComplete();
			pullToRefreshView.onLoadMoreComplete();
			finish();
			break;
		default:
			break;
		}
	}
	
	// 过滤没有可显示名称的访客
	private ArrayList filterGuestList() {
		// Empty list returned when there is no result or it has no guest list.
		ArrayList guestList = new ArrayList();

		if (result != null && result.guestList != null) {
			// Same object as result.guestList, so the removals below also change the stored
			// result.
			guestList = (ArrayList) result.guestList;
			if(guestList != null){
				Iterator guestListIterator = guestList.iterator();
				
				while(guestListIterator.hasNext()){
					String nickName="";
					GuestInfo guestInfo = (GuestInfo) guestListIterator.next();
					
					// Name fallback order is nickName, then userName, then phoneNumber; null and
					// "" both count as missing, so nickName "" with userName "u1" keeps the entry.
					if ((guestInfo.nickName != null) && !"".equals(guestInfo.nickName)) {
						nickName = guestInfo.nickName;					
					} else if ((guestInfo.userName != null) && !"".equals(guestInfo.userName)) {
						nickName = guestInfo.userName;					
					} else if ((guestInfo.phoneNumber != null) && !"".equals(guestInfo.phoneNumber)) {
						nickName = guestInfo.phoneNumber;
					} 		
					
					// Only entries missing all three fields are removed, through the iterator so
					// the loop can keep going.
					if ("".equals(nickName)) {
						guestListIterator.remove();
					}	
					
				}
				
			}
		}
		return guestList;
	}
	

	@Override
	public final void onRefresh() {
		// A refresh starts again from page 1; the new adapter replaces everything loaded so far.
		pageIndex = 0;
		loadTask = new GuestListTask(this);
		loadTask.execute(ErrorMessages.getUserId(), String
				.valueOf(++pageIndex), String.valueOf(modeRefresh));
	}

	@Override
	public final void onLoadMore() {
		// No reset here, so this asks for the page after the last one requested.
		loadTask = new GuestListTask(this);
		loadTask.execute(ErrorMessages.getUserId(), String
				.valueOf(++pageIndex), String.valueOf(modeLoadMore));
	}

	/**
	 * 处理Menu按键，显示弹出菜单
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes menu-key down; every other event goes to the normal dispatch.
		boolean ret = false;

		if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// An existing menu is always dismissed and discarded, so each press builds a fresh one
			// with the current night-mode item set.
			if (popupMenu != null) {
				popupMenu.dismiss();
				popupMenu = null;
			}
			if (popupMenu == null) {
				popupMenuConfig = new FloatingMenuConfig();
				// The item set depends on the night mode.
				if (!AppConfig.isNightMode()) {
					popupMenuConfig
							.init(77);
				} else {
					popupMenuConfig
							.init(91);
				}

				popupMenu = new FloatingMenuView(this,
						popupMenuConfig.getIcons(), popupMenuConfig
								.getTitles(), popupMenuConfig.getTags());

				popupMenu.setVisibility(View.VISIBLE);
				windowManager = this.getWindowManager();
				popupMenu.setWindowManager(windowManager);

				layoutParams = new WindowManager.LayoutParams(
						DisplayUtil.getScreenWidth(this),
						WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
						WindowManager.LayoutParams.FLAG_DITHER | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
						PixelFormat.TRANSPARENT);
				layoutParams.gravity = Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL;
				popupMenu.setOnItemClickListener(onMenuClickListener);
			}

			// Adding a view that already has a parent throws, so it is added only while detached.
			if (popupMenu.getParent() == null) {
				windowManager.addView(popupMenu, layoutParams);
			}

			ret = true;
		}

		if (!ret) {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}

	// 取消所有加载任务
	static void cancelAllTask(GuestListActivity activity) {
		Logger.debug("xr", "[GuestListActivity] cancelAllTask");
		if (activity.loadTask != null) {
			// cancel(true) also asks to interrupt the task's running thread.
			activity.loadTask.cancel(true);
		}
	}

	// 从第一页重新加载
	static void reload(GuestListActivity activity) {
		// Like onRefresh, but it shows the loading dialog and clears firstLoad.
		activity.pageIndex = 0;
		activity.showLoadingDialog();
		activity.firstLoad = false;
		activity.loadTask = new GuestListTask(activity);
		activity.loadTask.execute(ErrorMessages.getUserId(), String
				.valueOf(++activity.pageIndex), String.valueOf(activity.modeRefresh));
	}

	final void showLoadingDialog() {
		// Any earlier dialog is dismissed first, so at most one is referenced at a time.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		loadingDialog = new LoadingDialog(this, false);
		loadingDialog
				.setCancelCallback(new LoadingCancelListener(this));
		loadingDialog.show();
	}

}
