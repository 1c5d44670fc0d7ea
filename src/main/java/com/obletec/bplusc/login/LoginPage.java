/*
 * Login screen: reads a user name and password and starts a sign-in through LoginHelper.signIn.
 * The reply comes back through a handler that calls onLoginReply, and a cancellable loading dialog
 * is shown while it waits. Code 0 finishes the page and then calls LoginHelper.finishLogin(true);
 * any other code shows the matching error and leaves the form open. If the page is destroyed
 * without a successful reply, onDestroy releases any pending request, resets
 * LoginInfo.loginRunning and calls finishLogin(false). current holds the most recently created
 * page until that page is destroyed.
 */
package com.obletec.bplusc.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.layout.NonMobileUserRetrievePassword;
import com.obletec.bplusc.layout.RegisterAgreePage;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.CancelCallback;
import com.obletec.bplusc.view.LoadingDialog;

/**
 * 登录界面, 布局为 login_page：输入用户名和密码向服务器登录，成功后关闭并执行等待登录的操作，
 * 不登录就关闭时取消它们；表单下方是找回密码和注册条款的入口
 */
public class LoginPage extends CMActivity {
    /** 正在显示的登录界面 */
    static LoginPage current;

    EditText nameEdit;

    EditText passwordEdit;

    LoadingDialog loadingDialog;

    AbsPresenter presenter;

    /**
     * Set only by a code-0 reply; onDestroy reads it to decide whether to call finishLogin(false).
     */
    boolean signedIn;

    /**
     * Created while the activity is constructed on the main thread, so it runs on that thread;
     * AbsPresenter delivers the login reply through it.
     */
    final Handler handler = new LoginReplyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);
        setTitleBarText(R.string.login_title);
        current = this;
        nameEdit = (EditText) findViewById(R.id.login_name);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        // Prefills the saved user name; a null name leaves the field empty.
        nameEdit.setText(LoginInfo.getUserName());
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        View.OnClickListener links = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.login_forget_password) {
                    // Passes the trimmed name on, so the recovery page can start from what was
                    // typed.
                    startActivity(new Intent(LoginPage.this, NonMobileUserRetrievePassword.class)
                            .putExtra("Username", nameEdit.getText().toString().trim()));
                } else {
                    startActivity(new Intent(LoginPage.this, RegisterAgreePage.class));
                }
            }
        };
        findViewById(R.id.login_forget_password).setOnClickListener(links);
        findViewById(R.id.login_register_terms).setOnClickListener(links);
    }

    @Override
    protected void onDestroy() {
        // Clears current only if no newer LoginPage has taken its place.
        if (current == this) {
            current = null;
        }
        // presenter is non-null only while a request is still waiting, so this drops an unanswered
        // login instead of letting it reach a destroyed page.
        if (presenter != null) {
            presenter.release();
            LoginInfo.loginRunning = false;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        // Runs after super.onDestroy for every exit other than a successful sign-in, such as the
        // back key or closing after a failed reply.
        if (!signedIn) {
            LoginHelper.finishLogin(false);
        }
    }

    /** 校验输入后向服务器登录 */
    final void submit() {
        // The name is trimmed but the password is not, so spaces in a password are sent as typed.
        String name = nameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // The checks run in order: name, then password, then network. Only the first one that
        // fails shows a toast, and no request is started.
        if (CodeParser.isEmpty(name)) {
            Toast.makeText(this, R.string.login_input_name, Toast.LENGTH_LONG).show();
        } else if (CodeParser.isEmpty(password)) {
            Toast.makeText(this, R.string.login_input_password, Toast.LENGTH_LONG).show();
        } else if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
        } else {
            presenter = LoginHelper.signIn(name, password, handler);
            loadingDialog = new LoadingDialog(this, false);
            // Cancelling releases the request, so a late reply is dropped in AbsPresenter.deliver,
            // and it also clears loginRunning.
            loadingDialog.setCancelCallback(new CancelCallback() {
                @Override
                public void cancel() {
                    presenter.release();
                    presenter = null;
                    loadingDialog = null;
                    LoginInfo.loginRunning = false;
                }
            });
            loadingDialog.show();
        }
    }

    /** 登录的回复 */
    final void onLoginReply(int code) {
        // Cleared first so that a later onDestroy does not release this finished request again.
        presenter = null;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (code == 0) {
            signedIn = true;
            // signedIn is already true when finish runs, so the onDestroy that follows skips
            // finishLogin(false).
            finish();
            LoginHelper.finishLogin(true);
        } else {
            // The int code is turned into a string for the ErrorMessages lookup; for example, a
            // network error of -1 is looked up as "-1".
            Toast.makeText(this, ErrorMessages.getMessage(String.valueOf(code)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static nested class holding the page explicitly. Every message, whatever its what, is
     * handled as the login reply, with arg1 as the code.
     */
    static final class LoginReplyHandler extends Handler {
        private final LoginPage page;

        LoginReplyHandler(LoginPage page) {
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg) {
            page.onLoginReply(msg.arg1);
        }
    }
}
