package com.obletec.bplusc.login;

/**
 * 需要登录的操作：已登录时立即执行，否则登录成功后执行，取消登录时调用 onCancel
 */
public abstract class LoginAction {
    /** 登录后执行 */
    public abstract void execute();

    /** 登录被取消 */
    public void onCancel() {
    }
}
