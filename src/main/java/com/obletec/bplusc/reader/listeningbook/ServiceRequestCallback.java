/*
 * Turns ListeningBookManager results into updates on the playing screen. Most callbacks first hide
 * the loading dialog. They then save a bookmark, store product info and open the purchase page,
 * show a toast, or refresh the disk cover. Errors are routed by status code to a login prompt, a
 * retry dialog or a plain message.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginPrompt;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * 播放界面在前台时 ListeningBookManager 的请求结果：章节就绪、付费章节去订购、订购结果、封面和出错
 */
final class ServiceRequestCallback implements PlayerRequestCallback {
    private final ListeningBookActivity activity;

    ServiceRequestCallback(ListeningBookActivity activity) {
        this.activity = activity;
    }

    /** 在线的一章可以播放了：像播放服务一样记下正在听的这一章 */
    @Override
    public void onPlayRequested(Track track) {
        activity.dismissLoadingDialog();
        ListeningBookManager.getInstance().saveBookmark(true);
    }

    @Override
    public void onChapterDeselected(Track track) {
        activity.dismissLoadingDialog();
    }

    @Override
    public void onProductInfoReceived(Object productInfo, String chapterId, Track track) {
        activity.dismissLoadingDialog();
        // The cast requires a ContentProductInfo. Keeping the value lets onChapterPlay open the
        // purchase page later.
        activity.productInfo = (ContentProductInfo) productInfo;
        ListeningBookActivity.openProductInfo(activity, track, chapterId);
        activity.requestPromotion();
    }

    /** 只能试听：去订购 */
    @Override
    public void onChapterPlay(Track track, String chapterId) {
        // Without earlier product info there is nothing to open, so only the not-subscribed toast
        // is shown.
        if (activity.productInfo != null) {
            ListeningBookActivity.openProductInfo(activity, track, chapterId);
        } else {
            Toast.makeText(activity, R.string.listening_notsubscribe, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onChapterSelected(String chapterId, Track track) {
        activity.dismissLoadingDialog();
        Toast.makeText(activity, R.string.listening_notsubscribe, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSubscribeResult(Track track, String status) {
        // Status "0" means success; any other status is shown through its error message.
        if ("0".equals(status)) {
            ListeningBookActivity.onSubscribeSuccess(activity, track);
        } else {
            Toast.makeText(activity, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
        }
    }

    /** 7187 提示登录；网络错误和会话失效时可重试取章节信息；其他给出提示 */
    @Override
    public void onRequestError(final Track track, final int action, String status) {
        activity.dismissLoadingDialog();
        // 7187 goes straight to the login prompt.
        if ("7187".equals(status)) {
            LoginPrompt.show(activity);
        } else if (("-1".equals(status) || "7071".equals(status) || "9002".equals(status) || "9003".equals(status))
                && !ErrorDialog.isShowing(activity)) {
            // For -1, 7071, 9002 and 9003, a retry dialog opens unless one is already showing, so
            // repeated failures do not stack dialogs.
            new ErrorDialog(activity).show(status, new LoginCallback() {
                @Override
                public void resendRequest(boolean resend) {
                    // Only a confirmed retry of action 2 with a known track re-requests the
                    // chapter info; every other case just closes the dialog.
                    if (resend && action == 2 && track != null) {
                        ListeningBookManager.getInstance().requestChapterInfo(track, track.getChapterId());
                    }
                }
            });
        } else if (status != null) {
            // Other non-null codes get a toast; a null status shows nothing.
            Toast.makeText(activity, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNetworkError() {
        // The dismissal and the toast happen only when the device has no network; otherwise the
        // loading dialog stays up.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            activity.dismissLoadingDialog();
            Toast.makeText(activity, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showErrorMessage(String status) {
        activity.dismissLoadingDialog();
        Toast.makeText(activity, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
    }

    /**
     * Artist changes do nothing on this screen.
     */
    @Override
    public void onArtistChanged(String artist) {
    }

    /** 封面下载到了 */
    @Override
    public void onChapterChanged(String imagePath) {
        ((ListeningDiskFragment) activity.pagerAdapter.getFragment(1)).refreshDiskCover();
    }

    /** 书籍信息给出封面：显示在唱片上 */
    @Override
    public void onChapterUrlReceived(String imageUrl) {
        // The URL is stored on the activity before the page-1 disk fragment refreshes its cover.
        activity.extraInfo = imageUrl;
        ((ListeningDiskFragment) activity.pagerAdapter.getFragment(1)).refreshDiskCover();
    }
}
