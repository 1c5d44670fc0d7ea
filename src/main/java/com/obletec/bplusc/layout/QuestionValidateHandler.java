/*
 * Hands each message to the screen's handleResponse, passing arg1 as a string code and obj as a
 * BookmarkResult. The message's what is not checked.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.BookmarkResult;

/**
 * 答案验证的回复交给安全问题界面
 */
final class QuestionValidateHandler extends Handler {
    private final PasswordSecurityQuestionValidate screen;

    QuestionValidateHandler(PasswordSecurityQuestionValidate screen) {
        this.screen = screen;
    }

    @Override
    public void handleMessage(Message msg) {
        screen.handleResponse(String.valueOf(msg.arg1), (BookmarkResult) msg.obj);
    }
}
