package com.obletec.bplusc.login;

/**
 * 出错对话框的重发回调
 */
public interface LoginCallback {
    /**
     * @param resend true 时重新发送请求（已重新登录或可以重试）；false 表示没有网络
     */
    void resendRequest(boolean resend);
}
