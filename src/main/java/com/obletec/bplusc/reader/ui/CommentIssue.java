/*
 * Runs one input screen for two cases, chosen by the CONTENTID extra: feedback when the extra is
 * absent, and a comment on that content otherwise, with a further split for physical books.
 * onCreate reads the intent extras, then sets the title, button text, hint, length cap and edit
 * height for the chosen mode. submitContent later picks the matching presenter and gives it
 * uiHandler along with the text. The back key and the title-bar back follow one rule: non-blank
 * text opens a confirm dialog, and blank text leaves. A static instance reference is set in
 * onCreate and cleared in onDestroy for lookup from outside.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.presenter.CommentPresenter;
import com.obletec.bplusc.presenter.CommentSubmitPresenter;
import com.obletec.bplusc.presenter.ContentPresenter;
import com.obletec.bplusc.presenter.FeedbackPresenter;
import com.obletec.bplusc.reader.book.booknote.AdjustResizedLayout;
import com.obletec.bplusc.reader.book.booknote.KeyboardListener;
import com.obletec.bplusc.util.ClientInfo;
import com.obletec.bplusc.view.LoadingDialog;

/*
 * 用户评论和用户反馈共用
 */
public class CommentIssue extends CMActivity implements KeyboardListener{
	/**
	 * 当前activity的实例
	 */
	static CommentIssue		instance;
	
	/**
	 * 评论内容
	 */
	String					commentContent;
	
	/**
	 * 当前书籍/章节的id，若content_id为null，则为意见反馈，否则为评论该章节
	 */
	String					contentId;
	/**
	 * 评论的id, 若为评论的回复，此id为评论的id
	 */
	String					commentId = "";
	
	/**
	 * 评论类别，默认为1
	 */
	String					commentType;
	
	/**
	 * 发表按钮
	 */
	private Button issueButton;
	
	/**
	 * 描述文字
	 */
	private TextView descText;
		
	/**
	 * 输入框
	 */
	EditText inputEdit;
	
	/**
	 * 加载对话框
	 */
	LoadingDialog loadingDialog;
	
	ErrorDialog errorDialog;
	
	/**
	 * 带键盘响应的父布局
	 */
	private AdjustResizedLayout resizedLayout;
	
	/**
	 * 编辑框布局
	 */
	private View editContentLayout;
	
	/**
	 * 屏幕参数
	 */
	private DisplayMetrics displayMetrics;

	/**
	 * 提交评论的presenter
	 */
	CommentSubmitPresenter commentSubmitPresenter;
	
	CommentPresenter commentPresenter;
	
	/**
	 * 纸书提交评论的presenter
	 */
	ContentPresenter contentPresenter;
	/**
	 * 提交意见反馈的presenter
	 */
	FeedbackPresenter feedbackPresenter;
	
	CommentPresenter replyPresenter;
	
	/**
	 * 草稿内容
	 */
	String draftText = "";
	
	/**
	 * 退出标识
	 */
	private boolean exitPending = false;
	
	/**
	 * activity是否在正常运行
	 */
	private int activityState = 0;

	int commentCount = 0;
	
	float offsetX = 0;
	float offsetY = 0;
	
	/**
	 * 是否是纸书添加评论
	 */
	boolean isPhyBook = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, or Android throws, so
		// this call stays ahead of setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Published through getInstance until onDestroy clears it; a second live instance would
		// overwrite the first.
		instance = this;
		activityState = 1;
		
		// A missing CONTENTID extra leaves contentId null, which selects feedback mode here, in
		// showExitConfirm and in submitContent.
		contentId = getIntent().getStringExtra("CONTENTID");
		// An absent extra sets commentId to null, replacing the empty-string initializer; the
		// value is passed on unchanged as srcCommentID.
		commentId = getIntent().getStringExtra("COMMENTID");
		commentType = getIntent().getStringExtra("COMMENTTYPE");
		isPhyBook = getIntent().getBooleanExtra("ISPHYBOOK", false);
		// A missing type falls back to "1".
		if (commentType == null) {
			commentType = "1";
		}
		setContentView(R.layout.commentissue);
		// The layout root must be an AdjustResizedLayout, or this cast throws ClassCastException.
		// Registering this activity as its listener routes keyboard changes to
		// onKeyboardVisibilityChanged.
		resizedLayout = (AdjustResizedLayout) this.findViewById(R.id.commentissue);
		resizedLayout.setKeyboardListener(this);
		
		// 获得各个子布局对象
		editContentLayout = this.findViewById(R.id.comment_edit_content_layout);
		issueButton = (Button) this.findViewById(R.id.commentissue_issue);
		// issueClickListener is a field initializer, so it already exists when onCreate runs.
		issueButton.setOnClickListener(issueClickListener);
		inputEdit = (EditText) this.findViewById(R.id.commentissue_info);
		descText  = (TextView) this.findViewById(R.id.commentissue_desc);
		// contentId为空时的意见反馈的处理
		if (this.contentId == null) {
			// 设置标题
			this.setTitleBarText(R.string.comment_issue_title2);
			// 设置按钮的文字
			this.issueButton.setText(R.string.comment_issue_issue);
			
			// 描述文字
			this.descText.setText(R.string.user_feedback_profix);
			// 设置comment1的属性
			this.inputEdit.setHint(getString(R.string.feedback_hint));
			// Feedback input is capped at 456+6 = 462 characters. setFilters replaces any filters
			// the layout set, including an XML maxLength.
			InputFilter[] filters = {new InputFilter.LengthFilter(456+6)};
			this.inputEdit.setFilters(filters);
			int height = (int) getResources().getDimension(R.dimen.CommentIssue_Edit_SizeY);
			this.inputEdit.setHeight(height);
		} else {
			// 设置标题
			this.setTitleBarText(R.string.comment_issue_title);
			// 设置按钮文字
			this.issueButton.setText(R.string.comment_issue_submit);
			
			// 描述文字
			this.descText.setText(R.string.comment_issue_desc);
			// 设置comment2的属性
			this.inputEdit.setHint(getString(R.string.comment_issue_hint));
			// Comment input is capped at 512 characters instead.
			InputFilter[] filters = {new InputFilter.LengthFilter(512)};
			this.inputEdit.setFilters(filters);
			int height = (int) getResources().getDimension(R.dimen.CommentIssue2_Edit_SizeY);
			this.inputEdit.setHeight(height);
		}
		
		inputEdit.setOnTouchListener(new EditTouchListener(this));
	}
	
    @Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the screen leaves the foreground.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

		 // 隐藏键盘
		 imm.hideSoftInputFromInputMethod(inputEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 销毁后处理
	 */
	@Override
	public void onDestroy() {
		// Releases and nulls each presenter that exists, then dismisses the loading dialog so its
		// window is not left attached to a destroyed activity.
		super.onDestroy();
		instance = null;
		issueButton = null;
		descText = null;
		inputEdit = null;
		if (commentSubmitPresenter != null) {
			commentSubmitPresenter.release();
			commentSubmitPresenter = null;
		}
		if (commentPresenter != null) {
			commentPresenter.release();
			commentPresenter = null;
		}
		if (contentPresenter != null) {
			contentPresenter.release();
			contentPresenter = null;
		}
		if (feedbackPresenter != null) {
			feedbackPresenter.release();
			feedbackPresenter = null;
		}
		if (replyPresenter != null) {
			replyPresenter.release();
			replyPresenter = null;
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (errorDialog != null) {
			errorDialog = null;
		}
		if (resizedLayout != null) {
			resizedLayout.removeAllViews();
			resizedLayout = null;
		}
		// Marks the activity as no longer running; onCreate set this to 1.
		activityState = 0;
	}
	
	/**
	 * 显示退出确认对话框，做处理 
	 */
	private void showExitConfirm(){
		// Builds the confirm dialog from bookstore_dialog with the checkbox row hidden; its
		// message uses the same contentId test as onCreate.
		ReaderDialog dialog = new ReaderDialog(this, 2);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View alertDialog = layoutInflater.inflate(R.layout.bookstore_dialog,
			null);
		TextView titleText = (TextView) alertDialog.findViewById(R.id.TitleText);
		titleText.setText(this.getResources().getString(R.string.book_reader_exit_remind));
		TextView message = (TextView)alertDialog.findViewById(R.id.DialogText);
		message.setTextColor(ButtonDrawables.getColor(R.color.content_text_color));
		message.setPadding(0, 0, 0, 18);
		RelativeLayout checkLayout = (RelativeLayout)alertDialog.findViewById(R.id.DialogLinearLayout_checkbox);
		checkLayout.setVisibility(View.GONE);
		if (contentId == null) {
			message.setText(R.string.alert_quit_feedback);
		} else {
			message.setText(R.string.alert_quit_comment);
		}
		dialog.setCustomView(alertDialog);
		// The confirm and cancel actions go to ConfirmExitListener and CancelExitListener, and
		// each is given the dialog.
		dialog.withPositiveButton(R.string.button_confirm, new ConfirmExitListener(this,dialog)).setNegativeButton(R.string.button_cancel, new CancelExitListener(this, dialog));
		dialog.show();
	}
	
	/**
	 * 返回静态实例对象
	 * @return instance
	 */
	public static CommentIssue getInstance() {
		// Returns null before onCreate and after onDestroy, so callers must check the result.
		return instance;
	}
	
	/**
	 * 发表按钮的监听器
	 */
	private View.OnClickListener issueClickListener = new IssueClickListener(this);

	/**
	 * 消息处理类
	 */
	Handler uiHandler = new UiHandler(this);

	
	/**
	 * 返回消息处理类的实例
	 * @return uiHandler
	 */
	public final Handler getHandler() {
		// Returns the same handler that submitContent gives to every presenter.
		return uiHandler;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with non-blank text shows the confirm dialog. Blank text only sets exitPending on
		// the down event, and the finish waits for the matching up in onKeyUp. Returning true
		// stops the default back handling from closing the screen on key down.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:		
			String text = inputEdit.getText().toString();
			text = text.trim();
			if (text != null && text.length() > 0) {
				showExitConfirm();
			} else if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				exitPending = true;
			}
			break;
			
		default:
			// Every other key keeps the default behaviour.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Key up
	 * @param keyCode
	 *            Int
	 * @param event
	 *            KeyEvent
	 * @return boolean
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Finishes only when onKeyDown marked a blank-text back press, so a key-up without
			// that handled down, such as one after the confirm dialog opened, does nothing.
			if (exitPending) {
				exitPending = false;
				finish();
				// After finishing, the host's personal page is reloaded when the host is on tab 3.
				if(LocalMainActivity.getInstance() != null
						&& LocalMainActivity.getInstance().getCurrentTab() == 3) {
					LocalMainActivity.getInstance().loadPersonalPage();
				}
			}
			// Every back key-up is consumed, whether an exit was pending or not.
			return true;
		}
		return super.onKeyUp(keyCode, event);

	}

	/**
	 * 显示加载对话框
	 */
	void showLoadingDialog() {
		// Creates a new dialog on every call and replaces the stored reference.
		loadingDialog = new LoadingDialog(this, false);
		loadingDialog.show();
	}

	/**
	 * 关闭加载对话框
	 */
	void dismissLoadingDialog() {
		// Does nothing when no dialog has been shown or the dialog is already closed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 提交意见反馈、纸书评论或评论
	 */
	void submitContent() {
		// Picks one of three requests: feedback when contentId is null, a content request when
		// isPhyBook is set, and a comment submit otherwise. Each branch first releases any earlier
		// presenter of its kind, so repeated submits leave one live presenter per kind.
		if (contentId == null) {
			if (feedbackPresenter != null) {
				feedbackPresenter.release();
				feedbackPresenter = null;
			}
			feedbackPresenter = new FeedbackPresenter(uiHandler);
			Bundle bundle = new Bundle();
			// Appends client info in parentheses, so "nice" becomes "nice(" + info + ")"; a null
			// commentContent is sent as the text "null".
			bundle.putString("content", String.valueOf(commentContent) + "(" + ClientInfo.getInfo() + ")");
			feedbackPresenter.sendRequest(bundle);
		} else if (isPhyBook) {
			if (contentPresenter != null) {
				contentPresenter.release();
				contentPresenter = null;
			}
			contentPresenter = new ContentPresenter(uiHandler);
			Bundle bundle = new Bundle();
			bundle.putString("contentID", contentId);
			bundle.putString("content", commentContent);
			contentPresenter.sendRequest(bundle);
		} else {
			if (commentSubmitPresenter != null) {
				commentSubmitPresenter.release();
				commentSubmitPresenter = null;
			}
			// commentId and commentType come from onCreate, and count is always -1 here.
			commentSubmitPresenter = new CommentSubmitPresenter(uiHandler);
			Bundle bundle = new Bundle();
			bundle.putString("contentID", contentId);
			bundle.putInt("count", -1);
			bundle.putString("comment", commentContent);
			bundle.putString("commentType", commentType);
			bundle.putString("srcCommentID", commentId);
			bundle.putString("weiboList", "");
			commentSubmitPresenter.sendRequest(bundle);
		}
	}

	/**
	 * While the keyboard is up, a negative top padding equal to descText's height lifts the edit
	 * area over the description; for example, a 40 px description gives a padding of -40. Hiding
	 * the keyboard restores zero.
	 */
	@Override
	public final void onKeyboardVisibilityChanged(boolean shown) {
		
		if (resizedLayout != null) {
			int[] rootViewLocation = new int[2];
			resizedLayout.getLocationOnScreen(rootViewLocation);
			
			int[] contentViewLocation = new int[2];
			editContentLayout.getLocationOnScreen(contentViewLocation);
			
			int paddingHeight = 0;
			int descTextHeight = descText.getHeight();
			if (shown) {
				paddingHeight = -descTextHeight;
				editContentLayout.setPadding(0, paddingHeight, 0, 0);
			} else {
				editContentLayout.setPadding(0, 0, 0, 0);
			}
		}
	}
	@Override
	public void onBackClickListener() {
		// Title-bar back follows the same rule as the back key, but with blank text it defers to
		// the superclass at once instead of waiting for a key-up.
		String text = inputEdit.getText().toString();
		text = text.trim();
		if (text != null && text.length() > 0) {
			showExitConfirm();
		} else {
			super.onBackClickListener();
			if(LocalMainActivity.getInstance() != null
				&& LocalMainActivity.getInstance().getCurrentTab() == 3) {
				LocalMainActivity.getInstance().loadPersonalPage();
			}
		}
	}

}
