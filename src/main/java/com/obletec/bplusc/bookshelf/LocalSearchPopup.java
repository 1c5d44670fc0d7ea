/*
 * Full-screen popup that filters the books on the local shelf by a typed or spoken keyword and
 * shows the matches in a grid. The constructor inflates the layout and wires helper listeners,
 * each holding this popup. Typing reaches SearchTextWatcher, which sets keyword and calls
 * refreshData. Voice results arrive through onResult, which sets the input text and so fires the
 * same watcher. loadShelfBooks must fill shelfBooks before the first refreshData. dismiss clears
 * most view and data references, so helpers that use them must finish before calling it.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.voicesearch.VoiceSearchHelper;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.web.JSWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地书架搜索功能
 */
public final class LocalSearchPopup extends PopupWindow implements
		ResultCallback {

	/**
	 * Tag passed to Logger in refreshData.
	 */
	private final String logTag = "LocalSearchBarPopup";
	/** Context */
	Context context;
	/** 搜索布局 */
	RelativeLayout searchLayout;
	/** 大背景上面的那个阴影 */
	private TextView shadowTop;
	/** 大背景下面的那个阴影 */
	private TextView shadowBottom;
	/** 搜索布局上面的返回按钮 */
	private ImageButton backButton;
	/** 搜索布局上面的语音搜索按钮 */
	ImageButton voiceButton;
	/** 搜索布局上面的清除按钮 */
	ImageButton cleanButton;
	/** 搜索布局上面的搜索输入域 */
	EditText searchInput;
	/** 搜索结果区域，输入内容后显示 */
	RelativeLayout localSearchLayout;
	/** 搜索结果内容布局 */
	RelativeLayout searchContentLayout;
	/** 搜索结果的gridview */
	GridView resultGrid;
	/** 搜索不到内容时显示的内容布局 */
	LinearLayout notSearchLayout;
	/** 搜索不到内容时显示的提示文字 */
	TextView notSearchText;
	/** 进入书城去搜索的按钮 */
	Button gotoBookstoreButton;
	/** gridview的显示的条数限制，这里就是6条结果 */
	public final int resultRowLimit = 6;
	/** 查询返回的总条数 */
	int totalRecordCount = 0;

	/**
	 * Field initializers for the listener fields declared below run after super(context) and
	 * before this body. The listeners attached here therefore already exist, and each one holds
	 * this popup.
	 */
	public LocalSearchPopup(Context context) {
		super(context);
		this.context = context;
		// Recognised text comes back through onResult, because this popup is registered as the
		// helper's ResultCallback.
		voiceSearch = new VoiceSearchHelper(context, "LocalVoiceSearch", "");
		voiceSearch.setResultCallback(this);
		// Clears the shared static flag that VoiceSearchClickListener checks, so voice search can
		// start from a new popup.
		JSWebView.vs_OpenFlag = false;
		// The popup window fills the screen in both directions.
		setWindowLayoutMode(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的背景
		setBackgroundDrawable(new BitmapDrawable(this.context.getResources()));
		View contentView = LayoutInflater.from(this.context).inflate(
				R.layout.localbookshelf_popwindow_search, null);
		searchLayout = (RelativeLayout) contentView
				.findViewById(R.id.search_layout);
		RelativeLayout shadow = (RelativeLayout) contentView
				.findViewById(R.id.shadow);
		shadowTop = (TextView) contentView.findViewById(R.id.shadow1);
		// setAlpha takes 0 to 255, so 153 leaves both shadow backgrounds partly see-through.
		shadowTop.getBackground().setAlpha(153);
		shadowBottom = (TextView) contentView.findViewById(R.id.shadow2);
		// Only the lower shadow reacts to taps, and it dismisses only while the results area is
		// hidden.
		shadowBottom.setOnClickListener(outsideClickListener);
		shadowBottom.getBackground().setAlpha(153);
		backButton = (ImageButton) contentView
				.findViewById(R.id.back_arrowhead);
		voiceButton = (ImageButton) contentView.findViewById(R.id.voice_button);
		cleanButton = (ImageButton) contentView.findViewById(R.id.clean_button);
		searchInput = (EditText) contentView.findViewById(R.id.search_text);
		backButton.setOnClickListener(backClickListener);
		voiceButton.setOnClickListener(voiceClickListener);
		cleanButton.setOnClickListener(clearClickListener);
		// Every edit reaches SearchTextWatcher.afterTextChanged, which runs the search.
		searchInput.addTextChangedListener(textWatcher);
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.setCursorVisible(true);
		localSearchLayout = (RelativeLayout) contentView
				.findViewById(R.id.local_search);
		searchContentLayout = (RelativeLayout) contentView
				.findViewById(R.id.search_content_layout);
		// resultItems is the list the grid adapter shows. refreshData refills it in place and
		// hands it back to the adapter.
		bookshelfAdapter = new BookshelfAdapter(this.context);
		resultItems = new ArrayList<BookshelfItem>();
		// dataLoader supplies the shelf books that loadShelfBooks stores in shelfBooks.
		dataLoader = new ShelfDataManager(this.context);
		resultAdapter = new ResultGridAdapter(this.context, resultItems);
		resultGrid = (GridView) contentView.findViewById(R.id.offline_gridview);
		resultGrid.setAdapter(resultAdapter);
		resultGrid.setFocusable(false);
		resultGrid.setOnItemClickListener(itemClickListener);
		// setOverScrollMode exists from API level 9, so older devices skip this call.
		if (Build.VERSION.SDK_INT >= 9) {
			resultGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		notSearchLayout = (LinearLayout) contentView
				.findViewById(R.id.not_search);
		notSearchText = (TextView) contentView
				.findViewById(R.id.not_search_Text);
		gotoBookstoreButton = (Button) contentView
				.findViewById(R.id.goto_bookstore_button);
		gotoBookstoreButton.setOnClickListener(bookstoreClickListener);

		// If the shadow animation loads, it is started and its listener receives the layout
		// animation. If it comes back null, neither animation is started here.
		Animation shadowAnimation = AnimationUtils.loadAnimation(this.context,
				R.anim.local_search_shadow_enter);
		final Animation layoutAnimation = AnimationUtils.loadAnimation(
				this.context, R.anim.local_search_layout_enter);
		if (shadowAnimation != null) {
			shadow.startAnimation(shadowAnimation);
			shadowAnimation.setAnimationListener(new ShadowAnimationListener(
					this, layoutAnimation));
		}
		// Making the window focusable lets the input field receive key input.
		setContentView(contentView);
		setFocusable(true);
	}

	/** 返回按钮的监听器，直接dismiss */
	protected View.OnClickListener backClickListener = new SearchDismissListener(this);
	/* 语音搜索控制类 */
	VoiceSearchHelper voiceSearch;
	/** 语音按钮的监听器，开启语音搜索 */
	protected View.OnClickListener voiceClickListener = new VoiceSearchClickListener(this);
	/** 点击搜索背景阴影的监听器 */
	private View.OnClickListener outsideClickListener = new SearchOutsideClickListener(this);

	/** 清除搜索框的文字 */
	protected View.OnClickListener clearClickListener = new ClearSearchClickListener(this);
	/** 记录上次搜索的字符串 */
	String lastQuery = "";

	/** 搜索框的监听器 */
	protected TextWatcher textWatcher = new SearchTextWatcher(this);

	/**
	 * Taps on grid cells go to SearchResultClickListener, which is given this popup.
	 */
	protected AdapterView.OnItemClickListener itemClickListener = new SearchResultClickListener(this);

	/** 书架上的全部书籍，搜索时从中过滤 */
	List shelfBooks;
	/**
	 * Public adapter built in the constructor and cleared by dismiss.
	 */
	public BookshelfAdapter bookshelfAdapter;
	/** 搜索得到的内容 */
	public List resultItems;
	/* 搜索加载数据管理类 */
	ShelfDataManager dataLoader;
	/** 搜索结果gridview的适配器 */
	ResultGridAdapter resultAdapter;
	/** 当前搜索的关键字 */
	String keyword = "";
	/** 记录查询的结果是否比gridview的显示结果要多，从而判断是否出现滚动条 */
	boolean resultsScrollable = false;
	private final String searchUrl = "http://wap.reader.example/rbc/p/t_search.jsp?";

	/** 跳转到书店查询按钮的监听器 */
	protected View.OnClickListener bookstoreClickListener = new SearchBookstoreClickListener(this);

	/** 从书架数据中加载可供搜索的书籍 */
	static void loadShelfBooks(LocalSearchPopup popup) {
		// Must run before refreshData, which iterates shelfBooks without a null check.
		popup.shelfBooks = popup.dataLoader.loadBooks();
	}

	/**
	 * Nulls the keyword, views, adapters and result list, then closes the window. After this,
	 * refreshData and the listeners that read these fields would meet null. onResult therefore
	 * ignores results once searchInput is null.
	 */
	@Override
	public final void dismiss() {
		keyword = null;
		searchInput = null;
		backButton = null;
		voiceButton = null;
		cleanButton = null;
		context = null;
		voiceSearch = null;
		resultGrid = null;
		bookshelfAdapter = null;
		resultAdapter = null;
		resultItems = null;
		super.dismiss();
	}

	/**
	 * Setting the text fires SearchTextWatcher, which runs the search. A voice result that arrives
	 * after dismiss is dropped by the null check.
	 */
	@Override
	public final void onResult(String text) {
		if (searchInput != null) {
			searchInput.setText(text);
			keyword = text;
		}
	}

	/** 根据关键字过滤书架书籍并刷新搜索结果 */
	static void refreshData(LocalSearchPopup popup) {
		Logger.info(popup.logTag, "refreshData");
		// With an empty keyword, the result list and totalRecordCount keep their values from the
		// last search, and only the display below is redone.
		if (!CodeParser.isEmpty(popup.keyword)) {
			popup.resultItems.clear();
			for (int i = 0; i < popup.shelfBooks.size(); i++) {
				BookshelfItem bookshelfItem = (BookshelfItem) popup.shelfBooks
						.get(i);
				String contentName = bookshelfItem.book.contentName;
				// Case-insensitive substring match: keyword "har" matches contentName "Harbor"
				// because both sides are upper-cased. Books with no name never match.
				if (contentName != null
						&& contentName.toUpperCase().contains(
								popup.keyword.toUpperCase())) {
					// Real matches get visible = true, in contrast to the placeholders added below
					// with visible = false.
					bookshelfItem.book.visible = true;
					popup.resultItems.add(bookshelfItem);
				}
			}
			// This counts real matches only, taken before padding, so the branches below test the
			// number of books found.
			popup.totalRecordCount = popup.resultItems.size();

			// 补齐不可见的占位项，使resultItems的数目能被3整除
			if (popup.resultItems.size() % 3 == 1) {
				for (int i = 0; i < 2; i++) {
					BookshelfItem placeholder = new BookshelfItem();
					placeholder.book = new DownloadData();
					placeholder.book.visible = false;
					popup.resultItems.add(placeholder);
				}
			} else if (popup.resultItems.size() % 3 == 2) {
				BookshelfItem placeholder = new BookshelfItem();
				placeholder.book = new DownloadData();
				placeholder.book.visible = false;
				popup.resultItems.add(placeholder);
			}
		}
		// 当查询到的内容总数大于0的时候，设置gridview项目及数目。否则显示为查询不到结果布局
		if (popup.totalRecordCount > 0) {
			popup.resultGrid.setVisibility(View.VISIBLE);
			popup.notSearchLayout.setVisibility(View.GONE);
			popup.resultAdapter.setItems(popup.resultItems);
			popup.resultGrid.setAdapter(popup.resultAdapter);
			// 如果查询到的结果大于6条，那么gridview允许滚动
			if (popup.totalRecordCount > 6) {
				// More than six matches, one past resultRowLimit. The content area is stretched
				// between the search bar and the bookstore button, which is pinned to the bottom.
				// resultsScrollable tells SearchTextWatcher to undo this on the next edit. For
				// example, 7 matches are padded to 9 items and scroll.
				Logger.error("searchlog", "mTotalRecordCount > 6==");
				popup.resultsScrollable = true;
				RelativeLayout.LayoutParams localSearchLayoutParam = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				localSearchLayoutParam.addRule(RelativeLayout.BELOW, R.id.search_layout);
				localSearchLayoutParam.addRule(RelativeLayout.ABOVE, R.id.goto_bookstore_button);
				localSearchLayoutParam.topMargin = (int) popup.context
						.getResources().getDimension(
								R.dimen.search_result_margin_top);
				popup.searchContentLayout
						.setLayoutParams(localSearchLayoutParam);

				RelativeLayout.LayoutParams bookstoreButtonParam = new RelativeLayout.LayoutParams(
						(int) popup.context
								.getResources()
								.getDimension(
										R.dimen.goto_bookstore_button_width_new),
						(int) popup.context
								.getResources()
								.getDimension(
										R.dimen.goto_bookstore_button_height));
				// The button is anchored to the bottom centre with the _new margins.
				// SearchTextWatcher later restores its below-content placement.
				bookstoreButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				bookstoreButtonParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				bookstoreButtonParam.topMargin = (int) popup.context
						.getResources().getDimension(
								R.dimen.goto_bookstore_button_margin_top_new);
				bookstoreButtonParam.bottomMargin = (int) popup.context
						.getResources().getDimension(
								R.dimen.goto_bookstore_button_margin_bottom_new);
				popup.gotoBookstoreButton
						.setLayoutParams(bookstoreButtonParam);
			}
		} else {
			// No match: the grid is hidden and the message reads not_search_1, then the keyword in
			// double quotes, then not_search_2.
			popup.resultGrid.setVisibility(View.GONE);
			popup.notSearchLayout.setVisibility(View.VISIBLE);
			String token = popup.context.getResources().getString(
					R.string.not_search_1)
					+ "\""
					+ popup.keyword
					+ "\""
					+ popup.context.getResources().getString(
							R.string.not_search_2);
			popup.notSearchText.setText(token);
		}
	}
}
