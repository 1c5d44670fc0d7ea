/*
 * Callback pair reporting whether the login step ended in success or failure.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 云端同步对话框选定后的操作
 */
interface LoginCallback
{
    void loginSuccess();

    void loginFailed();
}
