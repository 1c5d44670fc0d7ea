/*
 * Activity that takes the new password. submit() bundles it with the "answer" extra and sends it
 * through a SetPasswordPresenter whose replies arrive on handler, showing a LoadingDialog
 * meanwhile. onReply() clears the presenter and dialog, then shows an error toast for a nonzero
 * code. On success it finishes the earlier two screens, found through their getInstance, and then
 * itself. onDestroy() releases an outstanding presenter and dismisses the dialog.
 */
package com.obletec.bplusc.layout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.SetPasswordPresenter;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.LoadingDialog;

/**
 * 找回密码的最后一步, 布局为 set_password：把新密码连同安全问题的答案（extra "answer"）交给服务器，
 * 成功后关闭找回密码的各个界面，回到登录，用新密码登录
 */
public class SetPassword extends CMActivity {
    EditText passwordEdit;

    LoadingDialog progressDialog;

    AbsPresenter presenter;

    /**
     * Created on the UI thread, so onReply runs there. Only arg1 of the reply is used.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onReply(msg.arg1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before the content view is set, which is why it precedes super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password);
        setTitleBarText(R.string.set_password_title);
        passwordEdit = (EditText) findViewById(R.id.new_password_edittext);
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    final void submit() {
        String password = passwordEdit.getText().toString();
        // An empty password shows a toast and sends no request.
        if (CodeParser.isEmpty(password)) {
            Toast.makeText(this, R.string.input_new_password, Toast.LENGTH_LONG).show();
            return;
        }
        Bundle bundle = new Bundle();
        // Passed through exactly as received in the intent.
        bundle.putString("answer", getIntent().getStringExtra("answer"));
        bundle.putString("newPassword", password);
        presenter = new SetPasswordPresenter(handler);
        presenter.sendRequest(bundle);
        progressDialog = new LoadingDialog(this, false);
        progressDialog.show();
    }

    final void onReply(int code) {
        // Dropped on reply, so onDestroy does not release a request that has already answered.
        presenter = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (code != 0) {
            // For example, arg1 7071 shows ErrorMessages.getMessage("7071"). The screen stays open
            // for another try.
            Toast.makeText(this, ErrorMessages.getMessage(String.valueOf(code)), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, R.string.set_password_success, Toast.LENGTH_LONG).show();
        // Each earlier screen is finished only if its getInstance is non-null, so pressing back
        // does not return to the finished steps.
        if (PasswordSecurityQuestionValidate.getInstance() != null) {
            PasswordSecurityQuestionValidate.getInstance().finish();
        }
        if (NonMobileUserRetrievePassword.getInstance() != null) {
            NonMobileUserRetrievePassword.getInstance().finish();
        }
        finish();
    }
}
