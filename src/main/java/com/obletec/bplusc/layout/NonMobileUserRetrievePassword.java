/*
 * Lets a user look up an account's security question by user name, as the first step of resetting
 * its password. onCreate takes a snapshot of the credentials held in LoginInfo, fills in the name
 * passed from the previous screen and wires the confirm button. submitUserName checks the typed
 * name, points LoginInfo at it and sends a GetSecurityQuestionPresenter request bound to this
 * screen's handler while a loading dialog is shown. handleResponse closes the dialog, reacts to
 * the result code and, on success, opens PasswordSecurityQuestionValidate with the question text.
 * The snapshot is written back to LoginInfo on the back key and by clearLoginState.
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.login.LoginInfo;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.GetSecurityQuestionPresenter;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ResultNode;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.RegisterEditTextWithDel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 非移动用户的密码找回界面, 布局为 protect_back_code
 */
public class NonMobileUserRetrievePassword extends CMActivity {
	private final String logTag = "NonMobileUserRetrievePassword";
	
	/**
	 * Points to the most recently created screen of this class; set in initData, returned by
	 * getInstance and cleared in onDestroy.
	 */
	private static NonMobileUserRetrievePassword instance = null;
	
	RegisterEditTextWithDel userNameEdit = null;
	Button confirmButton = null;
	LoadingDialog progressDialog = null;
	
	/**
	 * Becomes 1 once initData has run and goes back to 0 in onDestroy.
	 */
	private int initState = 0;
	
	/**
	 * User name and password that LoginInfo held when this screen was created. submitUserName
	 * overwrites the account with the typed name and a null password, so these are written back on
	 * the back key and in clearLoginState.
	 */
	private String savedLoginKey;
	private String savedLoginSecret;
	
	/**
	 * 用户名, 传递自上个界面的数据
	 */
	private String userName;
	
	AbsPresenter presenter = null;
	
	/** 消息处理器 */
	Handler handler = new RetrievePasswordHandler(this);
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.info("NonMobileUserRetrievePassword","onCreate");
		// Window features must be requested before the content view is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		userName = intent.getStringExtra("Username");
		
		setContentView(R.layout.protect_back_code);
		
		// initData must run before setAccount here, because it copies the current user name and
		// password into the saved fields that setAccount then writes back. LoginInfo.init is
		// called before every setAccount in this file.
		LoginInfo.init(this);
		initData();
		LoginInfo.setAccount(savedLoginKey, savedLoginSecret);
		
		initView();
	}
    

	@Override
	protected void onResume() {
		Logger.info("NonMobileUserRetrievePassword", "onResume");
		super.onResume();
	}
    
    @Override
    public void onDestroy() {
    	// Dismisses any open loading dialog and releases the pending presenter before dropping
    	// their references, and resets initState to 0.
    	super.onDestroy();
    	instance = null;
        userNameEdit = null;
        confirmButton = null;
        if (progressDialog != null) {
        	progressDialog.dismiss();
        }
        progressDialog = null;
        initState = 0;
        
        if (null != presenter) {
        	presenter.release();
        	presenter = null;
        }
        
        handler = null;
    }
    
    /**
     * Drops the dialog reference without dismissing the dialog; it is static and package-visible,
     * so other code in the package can reset this screen's state.
     */
    static void clearProgressDialog(NonMobileUserRetrievePassword screen) {
    	screen.progressDialog = null;
    }
    
    /**
     * Drops the presenter reference without calling release on it.
     */
    static void clearPresenter(NonMobileUserRetrievePassword screen) {
    	screen.presenter = null;
    }
    
    /**
	 * 初始化内部数据.
	 */
	private void initData() {
		Logger.info("NonMobileUserRetrievePassword", "initData");
		NonMobileUserRetrievePassword.instance = this;
		
		initState = 1;
		
		savedLoginKey = LoginInfo.getUserName();
		savedLoginSecret = LoginInfo.getPassword();
		
	}
	
	public static NonMobileUserRetrievePassword getInstance() {
		return instance;
	}
	
	final void hideSoftInput() {
		// Hides the keyboard using the window token of whichever view currently has focus.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 初始化界面.
	 */
	private void initView() {
		Logger.info("NonMobileUserRetrievePassword", "initView");
		setTitleBarText(getString(R.string.reset_link_edittext));
		
		userNameEdit = (RegisterEditTextWithDel) findViewById(R.id.user_name_edittext);
		userNameEdit.setup(null, null, null);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Screens exactly 1440 pixels wide get a 25-pixel left inset and all other widths get 15;
		// the values are raw pixels, not dp.
		if (metrics.widthPixels == 1440) {
			userNameEdit.setPadding(25, 0, 0, 0);
		} else {
			userNameEdit.setPadding(15, 0, 0, 0);
		}
		if (null != userNameEdit) {
			if (!userNameEdit.equals("")) {
				// Fills the field with the name received in the Username extra.
				userNameEdit.setText(userName);
			}
		}
		
		confirmButton = (Button) findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new RetrievePasswordConfirmListener(this));
	}
	
	/**
	 * 校验输入的用户名, 通过后请求该用户的安全问题.
	 */
	static void submitUserName(NonMobileUserRetrievePassword screen) {
		// The checks run in order, and the first failure shows its toast, focuses the field and
		// clears valid: empty after trimming, shorter than 5 characters, a character outside the
		// allowed set, or digits only. For example, "ab" fails on length, "12345" passes the
		// pattern but is rejected as all digits, and "user_01" passes every check.
		boolean valid = true;
		// Without a network only a toast is shown; no checks run and no request is sent.
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(screen, R.string.network_error_hint, Toast.LENGTH_LONG).show();
		} else {
			//校验输入的用户名
			String userName = screen.userNameEdit.getText().toString().trim();
			if (CodeParser.isEmpty(userName)) {
				Toast.makeText(screen, screen.getString(R.string.input_user_name_hint),
						Toast.LENGTH_LONG).show();
				screen.userNameEdit.setFocusable(true);
				screen.userNameEdit.requestFocus();
				valid = false;
			} else if (userName.length() < 5) {
				Toast.makeText(screen, screen.getString(R.string.register_username_counterror),
						Toast.LENGTH_LONG).show();
				screen.userNameEdit.setFocusable(true);
				screen.userNameEdit.requestFocus();
				valid = false;
			} else {
				// The allowed characters are CJK ideographs from U+4E00 to U+9FA5, word characters
				// (letters, digits, underscore), dot and @.
				Matcher matcher = Pattern.compile("[\\u4E00-\\u9FA5\\w._@]*").matcher(userName);
				if (!matcher.matches()) {
					Toast.makeText(screen, screen.getString(R.string.register_username_text_hint),
							Toast.LENGTH_LONG).show();
					screen.userNameEdit.setFocusable(true);
					screen.userNameEdit.requestFocus();
					valid = false;
				} else {
					// Names made only of 5 to 20 digits are rejected; the length check above
					// already rules out anything shorter than 5.
					boolean isNumber = userName.matches("[0-9]{5,20}");
					Logger.debug("NonMobileUserRetrievePassword",
							"userName is " + userName + ", isValid is " + matcher.matches() + ", isNumber is " + isNumber);
					if (isNumber) {
						Toast.makeText(screen, screen.getString(R.string.register_username_numbererror),
								Toast.LENGTH_LONG).show();
						screen.userNameEdit.setFocusable(true);
						screen.userNameEdit.requestFocus();
						valid = false;
					}
				}
			}
			if (valid) {
				// Switches LoginInfo to the typed name with no password before the request; the
				// header value is read back from LoginInfo rather than from the local variable.
				LoginInfo.init(screen);
				LoginInfo.setAccount(userName, null);
				Bundle bundle = new Bundle();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("x-obletec-msisdn", LoginInfo.getUserName());
				bundle.putSerializable("hesders", map);
				// Each valid submit stores a new presenter bound to this screen's handler, which
				// is the one onDestroy releases.
				screen.presenter = new GetSecurityQuestionPresenter(screen.handler);
				screen.presenter.sendRequest(bundle);
				Logger.debug("CMActivity", "showProgressDialog");
				screen.hideSoftInput();
				// The loading dialog is shown after the keyboard is hidden, and its cancel
				// callback is given this screen.
				screen.progressDialog = new LoadingDialog(screen, false);
				screen.progressDialog.setCancelCallback(new RetrievePasswordCancelListener(screen));
				screen.progressDialog.show();
			}
		}
	}
    
    /**
	 * 处理服务器的返回结果
	 * @param reportCode 返回码
	 * @param responseData 返回的消息内容
	 */
	public final boolean handleResponse(String reportCode, BookmarkResult responseData) {
        try {
        	Logger.debug("CMActivity", "dismissProgressDialog");
    		// The dialog is closed before any branch runs, so no outcome below, including the
    		// caught exception, leaves it on screen.
    		if (progressDialog != null) {
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
    		//重复登录错误
    		if (reportCode != null && reportCode.equalsIgnoreCase("7071")) {
    			if (!ErrorDialog.isShowing(this)) {
    				ErrorDialog errroDialog = new ErrorDialog(this);
    				errroDialog.show(reportCode, new RetrievePasswordErrorListener(this));
    			}
    			return true;
    			
    		//网络异常
    		} else if (reportCode == null 
    				           || reportCode.equalsIgnoreCase("-1")) {
    			Toast.makeText(this,
    					R.string.network_error_hint, Toast.LENGTH_LONG).show();
    			return false;
    		
    		} else if (reportCode.equals("-2")) {
    			Toast.makeText(this, ErrorMessages.getMessage(reportCode),
    					Toast.LENGTH_SHORT).show();
    			return true;
    			
    		//服务器返回正确时	
    		} else if (reportCode.equals("0")) {
    			// On "0" the question is the value of the first node at the response path; it
    			// stays an empty string when the data or the node list is null.
    			Intent intent = new Intent(this, PasswordSecurityQuestionValidate.class);
    			String question = "";
    			//寻址获取用户问题
    			if (null != responseData) {
    				ArrayList<ResultNode> parms = responseData
    						.getNodes("Response.GetMySecurityQuestionRsp.question");
    				if (null != parms) {
    					ResultNode item = parms.get(0);
    					if (null != item) {
	    	        		question = item.getValue();
	    				}
    				}
    			}
    			intent.putExtra("question", question);
    			startActivity(intent);
    			return true;
    			
    		} else if (reportCode.equals("7155")) {
    			Toast.makeText(this, ErrorMessages.getMessage(reportCode),
    					Toast.LENGTH_LONG).show();
    			return true;
    			
    		} else if (reportCode.equals("2006")) {
    			Resources res = getResources();
    			String errorMessage = res.getString(R.string.server_response_2006);
    			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    			return true;
    		}
    		
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs after every branch, including the early returns and the caught exception, so
			// non-null response data is cleared once it has been handled.
			if (responseData != null) {
				responseData.clear();
			}
		}
        
		// Codes not listed above show nothing and still return true.
		return true;
	}
	
	/**
	 * 捕捉返回键事件, 恢复原来的登录信息.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the press and the release of the back key restore the saved account; the event is
		// then passed on to the default handling.
		if(KeyEvent.KEYCODE_BACK == event.getKeyCode()){
			LoginInfo.init(this);
			LoginInfo.setAccount(savedLoginKey, savedLoginSecret);
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Writes the credentials saved at creation back into LoginInfo, the same restore the back key
	 * performs.
	 */
	public final void clearLoginState() {
		
		LoginInfo.init(this);
		LoginInfo.setAccount(savedLoginKey, savedLoginSecret);
		
	}
}
