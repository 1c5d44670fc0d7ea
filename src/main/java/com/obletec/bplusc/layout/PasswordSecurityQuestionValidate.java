/*
 * Shows the security question passed from the previous screen, takes the user's answer and checks
 * it with the server before a new password can be set. onCreate finishes any other live screen of
 * this class, reads the question extra and wires the confirm button. submitAnswer trims the
 * answer, keeps it in the answer field and sends it through a ValidateSecurityQuestionPresenter
 * bound to the handler while a loading dialog runs. handleResponse closes the dialog and, on code
 * "0", opens SetPassword carrying the same answer; the other handled codes show messages.
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.ValidateSecurityQuestionPresenter;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.presenter.model.ResultNode;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.EditTextWithDel;
import com.obletec.bplusc.view.LoadingDialog;

import java.util.ArrayList;

/**
 * 密码安全问题验证
 * 这个类继承自activity类，用于实现用户根据安全问题找回密码
 */
public class PasswordSecurityQuestionValidate extends CMActivity{
	private final String logTag = "PasswordSecurityQuestionValidate";
	
	LoadingDialog progressDialog = null;
	/**
	 * Tracks the live screen: onCreate finishes and replaces any other instance, and onDestroy
	 * clears it only if it still points to this one.
	 */
	private static PasswordSecurityQuestionValidate instance = null;
	private int initState = 0;
	
	private TextView questionView = null;
	EditTextWithDel answerEdit = null;
	Button confirmButton = null;
	
	private String question = "";
	/**
	 * Trimmed answer from the last submit; handleResponse forwards this value to SetPassword on
	 * success.
	 */
	String answer = "";
	
	AbsPresenter presenter = null;
	
	/** 消息处理器 */
	Handler handler = new QuestionValidateHandler(this);
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.info("PasswordSecurityQuestionValidate","onCreate");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.code_key);
		
		// When a second screen of this class is created, the older one is finished and the static
		// reference is cleared before initData takes it over.
		if (null != PasswordSecurityQuestionValidate.instance 
				        && PasswordSecurityQuestionValidate.instance != this) {
			PasswordSecurityQuestionValidate.instance.finish();
			PasswordSecurityQuestionValidate.instance = null;
		}
		
		initData();
		
		initView();
		
	}
    
    static void clearProgressDialog(PasswordSecurityQuestionValidate screen) {
    	screen.progressDialog = null;
    }
    
    static void clearPresenter(PasswordSecurityQuestionValidate screen) {
    	screen.presenter = null;
    }
    
    @Override
    protected void onResume() {
    	Logger.info("PasswordSecurityQuestionValidate","onResume");
    	super.onResume();
    }
    
    @Override
	public void onDestroy() {
		// Clears the static reference only when no newer screen has already replaced it.
		if (PasswordSecurityQuestionValidate.instance == this) {
			PasswordSecurityQuestionValidate.instance = null;
		}
		initState = 0;
		progressDialog = null;
		questionView = null;
		answerEdit = null;
		confirmButton = null;
		if (null != presenter) {
			presenter.release();
			presenter = null;
		}
		super.onDestroy();
	}
    
    /**
	 * 初始化内部数据.
	 */
	private void initData() {
		Logger.info("PasswordSecurityQuestionValidate","initData");
		PasswordSecurityQuestionValidate.instance = this;
		
		initState = 1;
		
		// getExtras() is used directly, so the launching intent must carry extras;
		// NonMobileUserRetrievePassword puts the question in under this key.
		question = getIntent().getExtras().getString("question");
	}
	
	public static PasswordSecurityQuestionValidate getInstance() {
		return instance;
	}
	
    final void hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
    
    /**
	 * 初始化界面.
	 */
	private void initView() {
		Logger.info("PasswordSecurityQuestionValidate", "initView");
		setTitleBarText(getString(R.string.text_input_question_answer));
		
		questionView = (TextView) findViewById(R.id.code_question_content);
		questionView.setText(question);
		
		confirmButton = (Button) findViewById(R.id.confirm_button);
		answerEdit = (EditTextWithDel) findViewById(R.id.answer_edittext);
		
		answerEdit.setup(null, false);
		// The same dimension resource is used for the left and right padding, cut to whole pixels
		// by the int cast.
		answerEdit.setPadding((int) getResources().getDimension(R.dimen.wlan_login_edittext_padding),
				0, (int) getResources().getDimension(R.dimen.wlan_login_edittext_padding), 0);
		
		confirmButton.setOnClickListener(new QuestionValidateConfirmListener(this));
	
	}
	
	/**
	 * 校验输入的答案, 不为空时提交验证.
	 */
	static void submitAnswer(PasswordSecurityQuestionValidate screen) {
		// Without a network only a toast is shown and nothing is sent.
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			Toast.makeText(screen, R.string.network_error_hint, Toast.LENGTH_LONG).show();
		} else {
			// The trimmed text is stored before the empty check, so an empty entry also replaces
			// the previously kept answer.
			screen.answer = screen.answerEdit.getText().toString().trim();
			if (CodeParser.isEmpty(screen.answer)) {
				Toast.makeText(screen, screen.getString(R.string.input_key), Toast.LENGTH_LONG).show();
				screen.answerEdit.setFocusable(true);
				screen.answerEdit.requestFocus();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("answer", screen.answer);
				// Each submit builds a new presenter; onDestroy releases whichever one is stored
				// last.
				screen.presenter = new ValidateSecurityQuestionPresenter(screen.handler);
				screen.presenter.sendRequest(bundle);
				Logger.debug("CMActivity", "showProgressDialog");
				screen.hideSoftInput();
				// The loading dialog is shown after the keyboard is hidden, and its cancel
				// callback is given this screen.
				screen.progressDialog = new LoadingDialog(screen, false);
				screen.progressDialog.setCancelCallback(new QuestionValidateCancelListener(screen));
				screen.progressDialog.show();
			}
		}
	}

	/**
	 * 把返回结果传递给视图界面进行相应的处理
	 * @param reportCode 返回码
	 * @param responseData 返回的消息内容
	 */
	public final boolean handleResponse(String reportCode, BookmarkResult responseData) {
        try {
        	Logger.debug("CMActivity", "dismissProgressDialog");
    		// The dialog is closed before any branch runs, so no outcome below leaves it on
    		// screen.
    		if (progressDialog != null) {
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
    		//重复登录错误
    		if (reportCode != null && reportCode.equalsIgnoreCase("7071")) {
    			if (!ErrorDialog.isShowing(this)) {
    				ErrorDialog errroDialog = new ErrorDialog(this);
    				errroDialog.show(reportCode, new QuestionValidateErrorListener(this));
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
    			// On "0" the answer kept from submitAnswer is passed to SetPassword under the same
    			// key it was sent with.
    			Intent intent = new Intent(this, SetPassword.class);
    			intent.putExtra("answer", answer);
    			startActivity(intent);
    			return true;
    		} else if (reportCode.equals("7116") || reportCode.equals("7117")) {
    			// For "7116" and "7117" the toast shows the server's description from the first
    			// node at the response path; the text stays empty when the data or the node list
    			// is null.
    			String error = "";
    			//查找返回的描述内容
    			if (null != responseData) {
    				ArrayList<ResultNode> parms = responseData
    						.getNodes("Response.ValidateMySecurityQuestionRsp.desc");
    				if (null != parms) {
    					ResultNode item = parms.get(0);
    					if (null != item) {
    						error = item.getValue();
    					}
    				}
    			}
    			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    			return true;
    		} else if (reportCode.equals("7121")) {
    			Toast.makeText(this, ErrorMessages.getMessage(reportCode), Toast.LENGTH_LONG).show();
    			return true;
    		}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs after every branch, including the early returns and the caught exception, so
			// non-null response data is cleared once handled.
			if (responseData != null) {
				responseData.clear();
			}
		}
        
		// Codes not listed above show nothing and still return true.
		return true;
	}
}
