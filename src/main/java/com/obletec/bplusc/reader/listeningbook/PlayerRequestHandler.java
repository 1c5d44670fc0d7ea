/*
 * Turns listening book request results into actions on PlayerService: it updates the status bar
 * notification, opens the listening screen, starts orders, fetches remaining content, and shows
 * toasts or error dialogs. Retries go through helper objects holding this handler and the chapter:
 * LoginRetryTask after a login check, and ErrorResendListener or SubscribeResendListener from
 * ErrorDialog. Several choices read flags from the ListeningBookManager singleton, and all UI uses
 * mPlayerService.context.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Intent;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginPrompt;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;

final class PlayerRequestHandler implements PlayerRequestCallback
{
    final PlayerService mPlayerService;
    PlayerRequestHandler(PlayerService playerService)
    {
        mPlayerService = playerService;
    }
    
    @Override
    public final void onChapterChanged(String imagePath)
    {
        // Nothing happens while the notification view is absent; otherwise art from the path, or
        // the default art for a null path, is set and the notification is shown again.
        if (mPlayerService.notificationView != null)
        {
            if (imagePath != null)
            {
                PlayerService.showAlbumArt(mPlayerService, imagePath);
            } else {
                PlayerService.showDefaultAlbumArt(mPlayerService);
            }
            mPlayerService.showNotification();
        }
    }
    
    @Override
    public final void onArtistChanged(String artist)
    {
        if (mPlayerService.notificationView != null)
        {
            mPlayerService.notificationView.setTextViewText(R.id.status_bar_artist_name, artist);
            mPlayerService.showNotification();
        }
    }
    
    
    
    @Override
    public final void onPlayRequested(Track track)
    {
        ListeningBookManager.getInstance().saveBookmark(true);
    }
    
    
    @Override
    public final void onChapterDeselected(Track track)
    {
    }
    
    @Override
    public final void onChapterSelected(String chapterId, Track track)
    {
        
        // Three exclusive outcomes: with the auto-bookmark flag set the chapter is requested after
        // a login check, an online track with no network only gets a toast, and otherwise the
        // listening screen opens.
        if (ListeningBookManager.getInstance().getAutoBookmark())
        {
            LoginHelper.checkLogin(mPlayerService.context, new LoginRetryTask(this, track, chapterId));
        }
        else if (!NetworkManager.getInstance().isNetworkAvailable() && track.isOnline())
        {
            Toast.makeText(mPlayerService.context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Extras describe the track; CHAPTER_NUM_TAG comes from the service's chapterOffset
            // and isonline from the track. FLAG_ACTIVITY_NEW_TASK lets the activity start from a
            // context that is not an Activity.
            Intent localIntent = new Intent(mPlayerService.context, ListeningBookActivity.class);
            localIntent.putExtra("CONTENT_ID_TAG", track.getContentId());
            localIntent.putExtra("CHAPTER_ID_TAG", chapterId);
            localIntent.putExtra("CHAPTER_NAME_TAG", track.getChapterName());
            localIntent.putExtra("BOOKNAME_TAG", track.getBookName());
            localIntent.putExtra("BIG_LOGO_TAG", track.getBigLogo());
            localIntent.putExtra("RECENTLYREAD_FLAG", true);
            localIntent.putExtra("PAGE_ID_TAG", track.getPageId());
            localIntent.putExtra("CHAPTER_NUM_TAG", mPlayerService.chapterOffset);
            localIntent.putExtra("BLOCK_ID_TAG", track.getBlockId());
            localIntent.putExtra("isonline", track.isOnline());
            localIntent.putExtra("MINIVIEWVIEW_FLAG", true);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPlayerService.context.startActivity(localIntent);
        }
    }
    
    @Override
    public final void onProductInfoReceived(Object productInfo, String chapterId, Track track)
    {
        // The cast requires a ContentProductInfo; any other type throws ClassCastException.
        mPlayerService.productInfo = (ContentProductInfo) productInfo;
        String str = mPlayerService.productInfo.productId;
        // With auto-bookmark set, playback starts when keep-screen-on is set with wifi-only off
        // and auto-play on, or when keep-screen-on is off and auto-play on; other cases fetch the
        // remaining content. Without auto-bookmark only keep-screen-on with wifi-only fetches, and
        // every other case shows the not-subscribed toast. For example auto-bookmark on,
        // keep-screen-on off and auto-play on reaches startOrder.
        if (ListeningBookManager.getInstance().getAutoBookmark())
        {
            if (ListeningBookManager.getInstance().getKeepScreenOn())
            {
                if((ListeningBookManager.getInstance().getWifiOnly()) || (!ListeningBookManager.getInstance().getAutoPlay()))
                {
                    // Fetches use the service's currentTrack, while startOrder uses the track
                    // passed in.
                    ListeningBookManager.getInstance().requestFetchRemaining(mPlayerService.productInfo, mPlayerService.currentTrack, chapterId);
                }
                else
                {
                    PlayerService.startOrder(mPlayerService, track, chapterId);
                }
            }
            else
            {
                if (ListeningBookManager.getInstance().getAutoPlay())
                {
                    PlayerService.startOrder(mPlayerService, track, chapterId);
                }
                else
                {
                    ListeningBookManager.getInstance().requestFetchRemaining(mPlayerService.productInfo, mPlayerService.currentTrack, chapterId);
                }
            }
        }
        else
        {
            if (ListeningBookManager.getInstance().getKeepScreenOn())
            {
                if (!ListeningBookManager.getInstance().getWifiOnly())
                {
                    Toast.makeText(mPlayerService.context, R.string.listening_notsubscribe, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    ListeningBookManager.getInstance().requestFetchRemaining(mPlayerService.productInfo, mPlayerService.currentTrack, chapterId);
                }
            }
            else
            {
                Toast.makeText(mPlayerService.context, R.string.listening_notsubscribe, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Starts the order directly, with none of the flag checks used in onProductInfoReceived.
     */
    @Override
    public final void onChapterPlay(Track track, String chapterId)
    {
        PlayerService.startOrder(mPlayerService, track, chapterId);
    }
    
    @Override
    public final void onSubscribeResult(Track track, String status)
    {
        Logger.info("PlayerService", "onResponseForSubscribeCatalog(status=" + status + ") entered");
        // Code 2023 shows its message and then falls through into the success handling of 0; any
        // unlisted code only shows its message, and 9009 is ignored.
        switch (CodeParser.parseInt(status, -1))
        {
        default:
            Toast.makeText(mPlayerService.context, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            break;
        case 2023:
            Toast.makeText(mPlayerService.context, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
        case 0:
            PlayerService.onOrderSuccess(mPlayerService, track);
            break;
        case 7071:
        case 9002:
        case 9003:
            // Codes 7071, 9002 and 9003 offer a retry dialog unless one is already showing, so
            // repeated failures don't stack dialogs.
            if (!ErrorDialog.isShowing(mPlayerService.context))
            {
                new ErrorDialog(mPlayerService.context).show(status, new SubscribeResendListener(this, track));
            }
            break;
        case 7086:
            Toast.makeText(mPlayerService.context, mPlayerService.context.getString(R.string.subscribe_catalog_failed), Toast.LENGTH_LONG).show();
            break;
        case 2027:
            Toast.makeText(mPlayerService.context, mPlayerService.context.getString(R.string.subscribe_catalog_limit_non_cm_user), Toast.LENGTH_LONG).show();
            break;
        case 9009:
            break;
        }
    }
    @Override
    public final void onRequestError(Track track, int resendFlag, String status)
    {
        // A null status is ignored. 7187 prompts login; -2 shows its message and stops there,
        // because only -1, 7071, 9002 and 9003 reach the retry dialog below.
        if (status != null)
        {
            if ("7187".equals(status))
            {
                LoginPrompt.show(mPlayerService.context);
            }
            else
            {
                if ((status != null) && (status.equals("-2")))
                {
                    Logger.debug("PlayerService", "CM_POSTREQUEST_ADD_SYSTEMBOOKMARK...///..//");
                    Toast.makeText(mPlayerService.context, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                }
                if ((status == null)
                        || ((!status.equalsIgnoreCase("-1")) && (!status.equalsIgnoreCase("7071")) && (!status.equalsIgnoreCase("9003")) && (!status.equalsIgnoreCase("9002")) )
                        || (ErrorDialog.isShowing(mPlayerService.context)))
                {
                    return;
                }
                // resendFlag goes to ErrorResendListener, which uses it to decide which request is
                // repeated.
                new ErrorDialog(mPlayerService.context).show(status, new ErrorResendListener(this, resendFlag, track));
            }
        }
    }
    
    
    @Override
    public final void onNetworkError()
    {
        // The toast appears only if the network is still unavailable when the error is reported.
        if (!NetworkManager.getInstance().isNetworkAvailable())
        {
            Toast.makeText(mPlayerService.context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
    }
    
    
    @Override
    public final void showErrorMessage(String status)
    {
        Toast.makeText(mPlayerService.context, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
    }

    public void onChapterUrlReceived(String imageUrl) {
    }
}
