/*
 * Shows another user's bookshelf and lets the viewer open a book's details, take that book into
 * their own shelf, and follow or unfollow the shelf's owner. onCreate reads the owner's name,
 * distance and msisdn from the intent, wraps the list in a PullRefreshView and starts the first
 * shelf load. Each background task reports back through onTaskResult, which branches on a task id
 * and then on a result code. The task fields, loadingDialog and the canceled flag are shared with
 * small listener classes. Leaving by the back key or the back and bookstore callbacks sets
 * canceled and cancels the tasks.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookLogoHelper;
import com.obletec.bplusc.bookshelf.BookmarkManager;
import com.obletec.bplusc.bookshelf.ShelfEventListener;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.ReadRecordStore;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.DisplayUtil;
import com.obletec.bplusc.view.FloatingMenuConfig;
import com.obletec.bplusc.view.FloatingMenuView;
import com.obletec.bplusc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * pullRefreshStart overrides PullRefreshListener; the activity passes itself as that listener when
 * it builds pullRefreshView in onCreate.
 */
public class OthersBookShelfActivity extends CMActivity implements com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener{
    private final String logTag = "OthersBookShelfActivity";
    /**
     * Result of the latest shelf load. The follow branch of onTaskResult reads its attentionState
     * to tell whether the user was following before the toggle, so a successful shelf load must
     * come first.
     */
    com.obletec.bplusc.reader.stealbook.model.OthersShelfInfo shelfData;
    /**
     * Detail of the last book tapped, set by the detail result. setDialog, addBookToShelf and
     * refreshBookShelf all read it, so a steal relies on a detail request having run before it.
     */
    com.obletec.bplusc.reader.stealbook.model.StealBookDetail bookDetail;
    private com.obletec.bplusc.reader.stealbook.model.StealResult stealResult;
    private com.obletec.bplusc.reader.stealbook.model.AttentionResult attentionResult;
    private TextView nameView;
    private TextView distanceView;
    private ListView bookListView;
    private View dialogView;
    private com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView pullRefreshView;
    private com.obletec.bplusc.reader.stealbook.BookListParser bookParser;
    private com.obletec.bplusc.bookshelf.ShelfListAdapter bookShelfAdapter;
    LoadingDialog loadingDialog;
    FloatingMenuView menuPopup;
    private FloatingMenuConfig menuBuilder;
    private WindowManager windowManager;
    private WindowManager.LayoutParams menuLayoutParams;
    /**
     * The four task fields are package-visible so helper listeners can start tasks and store them
     * here, as StealShelfCallback does for detailTask; cancelAllTask cancels whichever are set.
     */
    com.obletec.bplusc.reader.stealbook.task.OthersBookShelfTask loadShelfTask;
    com.obletec.bplusc.reader.stealbook.task.StealBookDetailTask detailTask;
    com.obletec.bplusc.reader.stealbook.task.StealBookTask stealTask;
    com.obletec.bplusc.reader.stealbook.task.AttentionTask attentionTask;
    /**
     * Rebuilt by every setDialog call; refreshBookShelf checks whether it is showing before
     * retrying the cover image.
     */
    Dialog stealDialog;
    private Button attentionButton;
    private String ownerName;
    private String distanceText;
    /**
     * Owner's msisdn from the intent; passed to every shelf load and detail request.
     */
    String userMsisdn;
    /**
     * Set by the back key, by the back and bookstore callbacks and in onDestroy; setDialog skips
     * showing the dialog once it is true.
     */
    private boolean canceled = false;
    /**
     * True when the shelf's shelfVisible is "1"; handed to the adapter together with the book
     * list.
     */
    private boolean visible;
    /**
     * Set by pull-to-refresh and reloadBookShelf and consumed by the next shelf result, which then
     * stops the indicator and scrolls back to the first item.
     */
    boolean needResetAdapter = false;
    /**
     * True while the open steal dialog still lacks a decoded cover; setBookLogo clears it on
     * success.
     */
    private boolean needsLogo = true;
    private List books;
    
    @Override
    protected void onCreate(Bundle icicle) {
    	// Android requires window features to be requested before any content is set, so this
    	// comes ahead of setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(icicle);
    	setContentView(R.layout.stealbook_othersbookshelf_main);
        //添加菜单键支持
    	try {
            // The flag is read by reflection so the code still runs where the field does not
            // exist; there getField throws, the catch only logs, and creation continues without
            // the flag.
            getWindow().addFlags(WindowManager.LayoutParams.class.getField(
                    "FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (Exception e) {
            Logger.error("xr", "[OthersBookShelfActivity] addMenu Exception = " + e);
        }
    	
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_localbookshelf_update_imagecom.briremex.client");
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired.
        registerReceiver(updateReceiver, filter);
        
        books = new ArrayList();
        bookParser = new com.obletec.bplusc.reader.stealbook.BookListParser();
        //接收对方昵称、距离和手机号
        Bundle extras = this.getIntent().getExtras();
        // The launching intent must carry extras, otherwise this call throws; othersName and
        // distance are cast to String, so values of other types would throw ClassCastException.
        ownerName = (String)extras.get("othersName");
        distanceText = (String)extras.get("distance");
        userMsisdn = extras.getString("msisdn");
        // The adapter starts on the empty list and gets real data only when a shelf result
        // arrives. bookShelfCallback is already set because field initializers run before
        // onCreate.
        bookShelfAdapter = new com.obletec.bplusc.bookshelf.ShelfListAdapter(this, books, bookShelfCallback);
        bookListView = (ListView) this.findViewById(R.id.stealbook_other_book_shelf_listview);
        bookListView.setFocusable(false);
        nameView = (TextView) this.findViewById(R.id.stealbook_others_bookshelf_name);
        nameView.setText(ownerName);
        distanceView = (TextView) this.findViewById(R.id.stealbook_others_bookshelf_distance);
        distanceView.setText(distanceText);
        RelativeLayout content_layout = (RelativeLayout) this.findViewById(R.id.stealbook_other_book_shelf_layout);
        // The layout is emptied so that the PullRefreshView built around bookListView becomes its
        // only child.
        content_layout.removeAllViews();
        pullRefreshView = new com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView(this, bookListView, this);
        content_layout.addView(pullRefreshView);
        loadBookShelf();
    }
    
    /**
     * Used for the first load and after a successful follow change. Unlike reloadBookShelf, it
     * neither checks the network nor sets needResetAdapter.
     */
    private void loadBookShelf() {
    	showLoading();
    	loadShelfTask = new com.obletec.bplusc.reader.stealbook.task.OthersBookShelfTask(this);
        loadShelfTask.execute(userMsisdn);
    }
    
    /**
     * Any existing loading dialog is dismissed first so only one is ever referenced; the new
     * dialog's cancel action goes to CancelActionListener.
     */
    final void showLoading() {
    	
    	if (loadingDialog != null) {
    		loadingDialog.dismiss();
    		loadingDialog = null;
        }

    	// 创建等待窗口
    	loadingDialog = new LoadingDialog(this, false);
    	loadingDialog.setCancelCallback(new CancelActionListener(this));
    	loadingDialog.show();
    }
    
    /**
     * Only a dialog that is showing is dismissed and dropped; one that exists but is hidden stays
     * referenced until the next showLoading replaces it.
     */
    void hideLoading() {
    	if (loadingDialog != null) {
    		if (loadingDialog.isShowing()) {
        		loadingDialog.dismiss();
        		loadingDialog = null;
        	}
    	}
    }
    
    /**
     * Dispatches on taskId and then on code. The model each branch casts dataSet to marks 0 as the
     * shelf load, 1 the book detail, 2 the steal and 6 the follow change. Code 0 carries that
     * model and code 1 means a network error.
     */
    public final void onTaskResult(int taskId, int code, Object dataSet) {
    	Logger.debug("xr", "[OthersBookShelfActivity] onTaskResult");
        switch (taskId) {
            case 0:
            	Logger.debug("xr", "[OthersBookShelfActivity] onTaskResult OTHERS_BOOK_SHELF_TASK code = " + code);
            	// Both the loading dialog and the pull-to-refresh spinner are ended for every
            	// result code, since either one may have started this load.
            	hideLoading();
            	this.stopRefresh();
            	if (needResetAdapter) {
            		Logger.debug("xr", "[OthersBookShelfActivity] onTaskResult isNeedDismissPopWindow");
            		
                    resetAdapter();
                    needResetAdapter = false;
            	}
                switch (code) {
                    case 0:
                    	shelfData = (com.obletec.bplusc.reader.stealbook.model.OthersShelfInfo) dataSet;
                    	visible = "1".equals(shelfData.shelfVisible);
                    	// Only a non-null empty list gets the no-book toast; a null bookList goes
                    	// on to the visibility test.
                    	if (null != shelfData.bookList && shelfData.bookList.size() == 0) {
                    		Toast toast = Toast.makeText(this, R.string.stealbook_no_book, Toast.LENGTH_LONG);
                            toast.show();
                    	} else if ("1".equals(shelfData.shelfVisible)) { 
                            Logger.debug("xr", "[OthersBookShelfActivity] initBookShelf bookShelfVisible");

                            // books is replaced by the parsed list, so refreshBookShelf later
                            // re-applies this same list.
                            books = bookParser.parseBooks(shelfData.bookList);    
                            bookShelfAdapter.setData(books, visible);
                            bookListView.setAdapter(bookShelfAdapter);
                            int listCount = books.size();
                            int showIndex = 0;
                            // Picks which book the adapter highlights. With six or more books it
                            // is a random index 0 to 5, and with fewer it is an index below the
                            // count. For example, 4 books give 0 to 3, and an empty list keeps 0.
                            if (listCount >= 6) {
                            	showIndex = new Random().nextInt(6);
                            } else if (listCount > 0) {
                            	showIndex = new Random().nextInt(listCount);
                            }
                            bookShelfAdapter.setShowIndex(showIndex);
                            bookShelfAdapter.showIndicator();
                        } else {
                        	Toast toast1 = Toast.makeText(this, R.string.stealbook_toast_bookshelf_invisible, Toast.LENGTH_LONG);
                            toast1.show();
                        }
                    	// The recent-read line and the follow button are updated whether or not
                    	// the shelf is visible.
                    	TextView readRecordText = (TextView) this.findViewById(R.id.stealbook_others_bookshelf_recent_read);
                    	// An empty recentRead shows the no-recent text; otherwise the value is
                    	// appended to the recently-read label.
                    	if ("".equals(shelfData.recentRead) ) {
                    		readRecordText.setText(this.getResources().getString(R.string.stealbook_no_recently_read));
                    	} else {
                    	    readRecordText.setText(this.getResources().getString(R.string.stealbook_recently_read) + shelfData.recentRead);
                    	}
                    	// The line is clickable only when a non-empty link came with the shelf.
                    	if (!"".equals(shelfData.recentReadLink)) {
                    		readRecordText.setClickable(true);
                    		readRecordText.setOnClickListener(new BookstoreLinkClickListener(this));
                    	} else {
                    		readRecordText.setClickable(false);
                    	}
                    	
                    	attentionButton = (Button)this.findViewById(R.id.stealbook_others_bookshelf_attention_btn);
                    	Logger.debug("xr", "[OthersBookShelfActivity] initAttentionButton");
                    	// "1" shows the following look and "0" the not-following look. Any other
                    	// value leaves the button as the layout set it, but the click listener is
                    	// attached in every case.
                    	if("1".equals(shelfData.attentionState)) {
                    		attentionButton.setVisibility(View.VISIBLE);
                    		attentionButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.steal_attention_click));
                    	} else if("0".equals(shelfData.attentionState)){
                    		attentionButton.setVisibility(View.VISIBLE);
                    		attentionButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.steal_no_attention_click));
                    	}
                    	attentionButton.setOnClickListener(new AttentionClickListener(this));
                        break;
                    // A failed load, whether first load or refresh, closes the activity after the
                    // toast.
                    case 1:
                    	Logger.error("xr", "[OthersBookShelfActivity] onTaskResult CODE_EXCEPTION_IO");
                        Toast toast2 = Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG);
                        toast2.show();
                        finish();
                        break;
                    case 2:
                    	Logger.error("xr", "[OthersBookShelfActivity] onTaskResultjson CODE_EXCEPTION_JSON");
                        Toast toast3 = Toast.makeText(this, R.string.stealbook_exception_json_fail, Toast.LENGTH_LONG);
                        toast3.show();
                        finish();
                        break;
                        
                }
                break;
            case 1:
            	Logger.debug("xr", "[OthersBookShelfActivity] onTaskResult OTHERS_BOOK_DETAIL_TASK code = " + code);
            	switch (code) {
            	case 0:
            		bookDetail = (com.obletec.bplusc.reader.stealbook.model.StealBookDetail) dataSet;
            		Logger.debug("xr", "[OthersBookShelfActivity] setDialog 1");
            		// The dialog opens only when the book is marked stealable and both ids are
            		// non-empty, since addBookToShelf uses those ids. Otherwise loading is hidden
            		// here, because setDialog would have done it.
            		if("1".equals(bookDetail.stealable)  && !"".equals(bookDetail.contentId) && !"".equals(bookDetail.productId)) {
            			setDialog();
            		} else {
            			hideLoading();
            			Toast toast4 = Toast.makeText(this, R.string.stealbook_toast_cannot_steal, Toast.LENGTH_LONG);
            			toast4.show();
            		}       		
            		break;
            	case 1:
            		hideLoading();
            		Toast toast5 = Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG);
                    toast5.show();
            		break;
            	case 2:
            		hideLoading();
            		Toast toast6 = Toast.makeText(this, R.string.stealbook_exception_json_fail, Toast.LENGTH_LONG);
                    toast6.show();
                    break;
            	// For this code, dataSet is a message string, shown as is.
            	case 3:
            		hideLoading();
            		String errorMsg = (String) dataSet;
            		Toast toast7 = Toast.makeText(this, errorMsg, Toast.LENGTH_LONG);
                    toast7.show();
                    break;
            	default:
            		break;
            	}
            	break;
            case 2:
            	Logger.debug("xr", "[OthersBookShelfActivity] onTaskResult OTHERS_BOOK_STEAL_BOOK_TASK code = " + code);
            	// Loading is hidden before branching, so no steal code leaves it on screen.
            	hideLoading();
            	switch (code) {
            	case 0:
            		stealResult = (com.obletec.bplusc.reader.stealbook.model.StealResult) dataSet;
            		// resultCode must be a decimal string, or parseInt throws.
            		int retCode = Integer.parseInt(stealResult.resultCode);
            		// 29080, 29081 and 2800 add the book to the local shelf and count as success;
            		// the other listed codes count as failure. In every branch a message of "-1"
            		// means use the built-in text; otherwise the message itself is shown. Unlisted
            		// codes show a generic text with the code appended, so 5000 gives that text
            		// followed by (5000).
            		switch (retCode) {
            		case 29080:
            			// addBookToShelf reads bookDetail, so this relies on the detail request
            			// that opened the dialog.
            			addBookToShelf();
            			if("-1".equals(stealResult.message)) {
            			    Toast toast = Toast.makeText(this, R.string.stealbook_toast_steal_success, Toast.LENGTH_LONG);
            			    toast.show();
            			} else {
            				Toast toast = Toast.makeText(this, stealResult.message, Toast.LENGTH_LONG);
                			toast.show();
            			}
            			
            			break;
            			
            		case 29081:
            			addBookToShelf();
            			if("-1".equals(stealResult.message)) {
            			    Toast toast = Toast.makeText(this, R.string.stealbook_toast_steal_success, Toast.LENGTH_LONG);
            			    toast.show();
            			} else {
            				Toast toast = Toast.makeText(this, stealResult.message, Toast.LENGTH_LONG);
                			toast.show();
            			}
            			break;
            			
            		case 29082:
            			if("-1".equals(stealResult.message)) {
            			    Toast toast = Toast.makeText(this, R.string.stealbook_toast_steal_fail, Toast.LENGTH_LONG);
            			    toast.show();
            			} else {
            				Toast toast = Toast.makeText(this, stealResult.message, Toast.LENGTH_LONG);
                			toast.show();
            			}
            			break;
            			
            		case 29083:
            			if("-1".equals(stealResult.message)) {
            			    Toast toast = Toast.makeText(this, R.string.stealbook_toast_steal_fail, Toast.LENGTH_LONG);
            			    toast.show();
            			} else {
            				Toast toast = Toast.makeText(this, stealResult.message, Toast.LENGTH_LONG);
                			toast.show();
            			}
            			break;
            			
            		case 29084:
            			if("-1".equals(stealResult.message)) {
            			    Toast toast = Toast.makeText(this, R.string.stealbook_toast_steal_fail, Toast.LENGTH_LONG);
            			    toast.show();
            			} else {
            				Toast toast = Toast.makeText(this, stealResult.message, Toast.LENGTH_LONG);
                			toast.show();
            			}
            			break;
            			
            		case 29085:
            			if("-1".equals(stealResult.message)) {
            			    Toast toast = Toast.makeText(this, R.string.stealbook_toast_steal_fail, Toast.LENGTH_LONG);
            			    toast.show();
            			} else {
            				Toast toast = Toast.makeText(this, stealResult.message, Toast.LENGTH_LONG);
                			toast.show();
            			}
            			break;
            			
            		case 20003:
            			if("-1".equals(stealResult.message)) {
            			    Toast toast = Toast.makeText(this, R.string.stealbook_toast_steal_fail, Toast.LENGTH_LONG);
            			    toast.show();
            			} else {
            				Toast toast = Toast.makeText(this, stealResult.message, Toast.LENGTH_LONG);
                			toast.show();
            			}
            			break;
         			
            		case 2800:
            			addBookToShelf();
            			if("-1".equals(stealResult.message)) {
            			    Toast toast = Toast.makeText(this, R.string.stealbook_toast_steal_success, Toast.LENGTH_LONG);
            			    toast.show();
            			} else {
            				Toast toast = Toast.makeText(this, stealResult.message, Toast.LENGTH_LONG);
                			toast.show();
            			}
            			break; 
           			
            		case 1001:
            			if("-1".equals(stealResult.message)) {
            			    Toast toast = Toast.makeText(this, R.string.stealbook_toast_steal_fail, Toast.LENGTH_LONG);
            			    toast.show();
            			} else {
            				Toast toast = Toast.makeText(this, stealResult.message, Toast.LENGTH_LONG);
                			toast.show();
            			}
            			break;
           			
            		default:
            			if("-1".equals(stealResult.message)) {
            				Toast toast = Toast.makeText(this, getString(R.string.prompt_tip_or_warnning_excpt) + "(" + retCode + ")", Toast.LENGTH_LONG);
                			toast.show();
            			} else {
            				Toast toast = Toast.makeText(this, stealResult.message, Toast.LENGTH_LONG);
                			toast.show();
            			}
            			
            			break;
            		}
            		break;
            		
            	case 1:
            		Toast toast1 = Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG);
                    toast1.show();
            		break;
            		
            	case 2:
            		Toast toast2 = Toast.makeText(this, R.string.stealbook_exception_json_fail, Toast.LENGTH_LONG);
                    toast2.show();
                    break;
                    
            	default:
            		break;
            	
            	}
            	break;
            case 6:
            	Logger.debug("xr", "[OthersBookShelfActivity] onTaskResult ATTENTION_PRO_TASK code = " + code);
            	hideLoading();
            	switch (code) {
            	case 0:
            		attentionResult = (com.obletec.bplusc.reader.stealbook.model.AttentionResult) dataSet;
            		Logger.debug("xr", "[OthersBookShelfActivity] showAttentionProResult");
            		// On resultCode "0", the button flips according to the state before the
            		// toggle. A previous "1" switches to the not-following look with the unfollow
            		// message; anything else switches to the following look. An empty message is
            		// filled from resources in each case.
            		if("0".equals(attentionResult.resultCode)) {
            			if("1".equals(shelfData.attentionState)) {
            				attentionButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.steal_no_attention_click));
            				if("".equals(attentionResult.message)) {
            					attentionResult.message = this.getResources().getString(R.string.stealbook_cancel_attention_success);
            			    }
            			} else {
                			attentionButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.steal_attention_click));
                			if("".equals(attentionResult.message)) {
                				attentionResult.message = this.getResources().getString(R.string.stealbook_pay_attention_success);
                			}
                		}
            			// The shelf is reloaded so that shelfData.attentionState matches the new
            			// state before the next toggle reads it.
            			this.loadBookShelf();
                	} else {
            			if("".equals(attentionResult.message)) {
        					attentionResult.message = this.getResources().getString(R.string.stealbook_attention_pro_fail);
        				}
            		}           		
                	
            		// The toast runs for both success and failure, with the message settled above.
            		Toast toast = Toast.makeText(this, attentionResult.message, Toast.LENGTH_LONG);
                    toast.show();
            		break;
            	case 1:
            		Toast toast1 = Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG);
                    toast1.show();
            		break;
            	case 2:
            		// Code 2 here shows the follow-failure text rather than the parse-error text
            		// the other tasks use.
            		Toast toast2 = Toast.makeText(this, R.string.stealbook_attention_pro_fail, Toast.LENGTH_LONG);
                    toast2.show();
                    break;
            	}
            	break;
            	
            default:
                break;
        }
    }

    /**
     * Re-applies the current books and visibility to the adapter and redraws. If the steal dialog
     * is up and its cover was not yet decoded, the cover is tried again. bookDetail is set
     * whenever stealDialog exists, because setDialog only runs after a detail result.
     */
    public final void refreshBookShelf() {
        if (bookShelfAdapter != null) {
            // 更新书架数据
        	bookShelfAdapter.setData(books, visible);
            // 更新书架中内容显示
        	bookShelfAdapter.notifyDataSetChanged();
        }
        if (stealDialog != null) {
            if (stealDialog.isShowing() && needsLogo) {
            	this.setBookLogo(bookDetail.coverUrl);
            }
        }
    }
    
    // 书架操作的回调接口实现
    public ShelfEventListener bookShelfCallback = new StealShelfCallback(this);
    
    

    /**
     * Builds a fresh bottom dialog from bookDetail, replacing any earlier one. The view is filled
     * and the cover tried before the dialog exists. Then loading is hidden, the dialog is shown
     * unless canceled, and its window is sized to full width, pinned to the bottom and given the
     * view.
     */
    private void setDialog() {
    	if (stealDialog != null) {
    		Logger.debug("xr", "[OthersBookShelfActivity] setDialog 2 null != mAddtoBookshelfalertDialog");
    		stealDialog.dismiss();
    		stealDialog = null;
    	}
    	
    	LayoutInflater inflater = LayoutInflater.from(this);
    	dialogView = inflater.inflate(R.layout.stealbook_steal_dialog, null);
    	Button steal_button = (Button) dialogView.findViewById(R.id.stealbook_steal_button);
    	steal_button.setOnClickListener(stealClickListener);
    	
    	TextView steal_time_tv = (TextView) dialogView.findViewById(R.id.stealbook_stolen_times);
    	// stolenTimes fills the placeholder in the stolen-times format string.
    	String stealtime = String.format(this.getString(R.string.stealbook_stolen_times), bookDetail.stolenTimes);
    	steal_time_tv.setText(stealtime);
    	
    	TextView bookTitleTextView = (TextView) dialogView.findViewById(R.id.stealbook_booktitle);
        bookTitleTextView.setText(bookDetail.bookName);
        
        TextView author = (TextView) dialogView.findViewById(R.id.stealbook_author);
        String authorStr = bookDetail.author;
        String authorText = String.format(this.getString(R.string.stealbook_author), authorStr);
        author.setText(authorText);
        
        TextView description_content = (TextView) dialogView.findViewById(R.id.stealbook_description_content);
        description_content.setText(bookDetail.description);
        
        TextView note = (TextView) dialogView.findViewById(R.id.stealbook_note);
        
        // Minute and count are wrapped in bold coloured font tags, slotted into the note format,
        // and rendered through Html.fromHtml.
        String minute = "<font color='0xfc6c21'><b>" + bookDetail.minute + "</b></font>";
        String count = "<font color='0xfc6c21'><b>" + bookDetail.count + "</b></font>";
        String noteStr = String.format(this.getString(R.string.stealbook_note), minute, count);
        note.setText(Html.fromHtml(noteStr));
        // Reset before the attempt, so refreshBookShelf retries if the cover file is not available
        // yet.
        needsLogo = true;
        this.setBookLogo(bookDetail.coverUrl);
    	
    	stealDialog = new Dialog(this, R.style.steal_detail_dialog);
    	stealDialog.setCanceledOnTouchOutside(true);
    	hideLoading();
    	Logger.debug("xr", "[OthersBookShelfActivity] setDialog 3 isCanceled = " + canceled);
    	// When the user has already left, the dialog is built but never shown.
    	if(!canceled) {
    		stealDialog.show();
    	}
    	Window window = stealDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(dialogView);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);

    }
    
    /**
     * Also a field initializer, so it is set before any setDialog call reads it.
     */
    private View.OnClickListener stealClickListener = new StealDialogClickListener(this);

    /**
     * Adds the book from bookDetail to the local shelf unless it is already a downloaded book or
     * in the read records; in that case only an already-exists toast appears.
     */
    final void addBookToShelf() {
		ReadRecordStore bookstore = ReadRecordStore.getInstance();
		String contentId=this.bookDetail.contentId;
		String productId=this.bookDetail.productId;
		String bookname=this.bookDetail.bookName;
		String coverPicUrl=this.bookDetail.coverUrl;
		String authorName=this.bookDetail.author;
		boolean isDownloadedBook = false;
		DownloadData contentInfo = BookDatabase.getInstance().getDownloadData(contentId);
	    if (contentInfo != null) {
	        Logger.debug("OthersBookShelfActivity", " is downloaded book");
	        isDownloadedBook = true;
	    }
		// The read-record lookup runs only when the book is not downloaded.
		boolean isHistoryBook = !isDownloadedBook && ReadRecordStore.getInstance().contains(contentId);
		if(isDownloadedBook || isHistoryBook){
			Toast.makeText(this, getString(R.string.abstract_addshelfbookmark_has_exist), Toast.LENGTH_SHORT).show();
		
		}else{
			// 网络可用且登陆信息有效
			if (NetworkManager.getInstance().isNetworkAvailable() && LoginInfo.isLoggedIn()) {
				BookmarkManager bookmarkMgr = new BookmarkManager(this);
				bookmarkMgr.addBookmark(contentId,0, productId, true);
			}
	    	// 往指定的书架中加入该书
			bookstore.addBook(contentId,bookname,productId,"","", coverPicUrl, 0,"0%",authorName,0,1);
			
		}
	}
    
    /**
     * Asks BookLogoHelper for the local path of the cover URL through a DownloadData carrying only
     * bigLogo, then decodes it. On success needsLogo is cleared and the image set. With no path or
     * no bitmap, needsLogo stays true for refreshBookShelf. dialogView must already be inflated.
     */
    private void setBookLogo(String picUrl) {
    	DownloadData contentInfo = new DownloadData();
        contentInfo.bigLogo = picUrl;

        String logoPath = BookLogoHelper.getLogoPath(contentInfo);
        Logger.debug("xr", "[OthersBookShelfActivity] setBookLogo logoPath = " + logoPath);
        if (null != logoPath) {
	        Bitmap bitmap = BitmapFactory.decodeFile(logoPath);
	        if (null != bitmap) {
	        	needsLogo = false;
	        	ImageView bigLogo = (ImageView) dialogView.findViewById(R.id.stealbook_bigLogo);
	        	bigLogo.setImageBitmap(bitmap);
	        }
        }
    }
    
    /**
     * Stops the highlight animation and scrolls the shelf back to the first item; runs before
     * leaving and on the first result after a refresh.
     */
    private void resetAdapter() {
        if (bookShelfAdapter != null) {

            // 取消选中指示动画
            bookShelfAdapter.stopIndicator();

            // 滚回第0个bookshelfitem
            bookShelfAdapter.scrollToFirst();
        }
    }
    
    /** 菜单项点击监听 */
    protected View.OnClickListener menuClickListener = new OthersShelfMenuClickListener(this);
    
    /**
     * Handles key-down of Menu and Back itself and returns true for both. Every other event,
     * including their key-up, goes to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_DOWN) {
        	// Any old menu is dropped, so the null check below always passes and each press builds
        	// a new menu.
        	if (menuPopup != null) {
        		menuPopup.dismiss();
        		menuPopup = null;
        	}
            if (menuPopup == null) {
                menuBuilder = new FloatingMenuConfig();
                // The menu content is chosen by night mode.
                if (!AppConfig.isNightMode()) {
                    menuBuilder.init(77);
                } else {
                    menuBuilder.init(91);
                }

                menuPopup = new FloatingMenuView(this, menuBuilder.getIcons(),
                        menuBuilder.getTitles(), menuBuilder.getTags());
                menuPopup.setVisibility(View.VISIBLE);
                windowManager = getWindowManager();
                menuPopup.setWindowManager(windowManager);

                // A screen-wide, content-high panel anchored at the bottom centre, with a
                // transparent pixel format.
                menuLayoutParams = new WindowManager.LayoutParams(
                        DisplayUtil.getScreenWidth(this), WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.FLAG_DITHER
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        PixelFormat.TRANSPARENT);
                menuLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

                menuPopup.setOnItemClickListener(menuClickListener);
            }

            // 作为View级别的popupwindow显示菜单
            if (menuPopup.getParent() == null) {
                // Added to the window only when not already attached.
                windowManager.addView(menuPopup, menuLayoutParams);
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
        	Logger.debug("xr", "[OthersBookShelfActivity] dispatchKeyEvent KEYCODE_BACK");
        	// Same teardown as the back and bookstore callbacks: set the flag, reset the adapter,
        	// cancel the tasks, then finish.
        	canceled = true;
        	resetAdapter();
        	cancelAllTask();
            this.finish();
        }
        else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }
    
    @Override
	public void pullRefreshStart() {
    	// Offline, the spinner stops at once with a toast. Online, a new shelf task runs without a
    	// loading dialog, and needResetAdapter makes its result reset the list.
    	if (!NetworkManager.getInstance().isNetworkAvailable()) {
            stopRefresh();
            Toast toast = Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT);
            toast.show();
        } else {
        	loadShelfTask = new com.obletec.bplusc.reader.stealbook.task.OthersBookShelfTask(this);
        	loadShelfTask.execute(userMsisdn);
        	needResetAdapter = true;
        }
	}
	
	private void stopRefresh() {
        if (pullRefreshView != null) {
            pullRefreshView.stopRefresh();
        }
    }

	// 显示等待窗口并重新加载书架
	void reloadBookShelf() {
		// Like pull-to-refresh but with a loading dialog; offline it only toasts, since there is
		// no spinner to stop.
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast toast = Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			showLoading();
			loadShelfTask = new com.obletec.bplusc.reader.stealbook.task.OthersBookShelfTask(this);
			loadShelfTask.execute(userMsisdn);
			needResetAdapter = true;
		}
	}
	
	@Override
	public void onBackClickListener() {
		Logger.debug("xr", "[OthersBookShelfActivity] onBackClickListener");
		canceled = true;
		resetAdapter();
    	cancelAllTask();
		// The teardown runs before the superclass handler.
		super.onBackClickListener();
	}
	
	@Override
	public void onBookStoreClickListener() {
		Logger.debug("xr", "[OthersBookShelfActivity] onBookStoreClickListener");
		canceled = true;
		resetAdapter();
    	cancelAllTask();
    	super.onBookStoreClickListener();
	}
    
    /**
     * Calls cancel(true) on each task that has been created; fields still unset are skipped.
     */
    private void cancelAllTask() {
    	Logger.debug("xr", "[OthersBookShelfActivity] cancelAllTask");
    	if (null != loadShelfTask) {
    		loadShelfTask.cancel(true);
    	}
    	if (null != detailTask) {
    		detailTask.cancel(true);
    	}
    	if (null != stealTask) {
    		stealTask.cancel(true);
    	}
    	if (null != attentionTask) {
    		attentionTask.cancel(true);
    	}
    }
    
    private BroadcastReceiver updateReceiver = new BookshelfUpdateReceiver(this);
    
    @Override
    public void onDestroy() {
        // canceled is set so a detail result still arriving cannot show the dialog; the receiver
        // registered in onCreate is unregistered here.
        canceled = true;
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
}
