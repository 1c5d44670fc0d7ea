/*
 * Opens the full listening screen from the mini player, or shows a short toast instead when the
 * view is marked offline and no network is available.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.httpservice.net.NetworkManager;

/**
 * Listener for opening the full player activity
 */
final class MiniPlayerOpenListener implements View.OnClickListener {

    final MiniPlayerView playerView;

    /**
     *Constructs an open listener
     *@param playerView the player view
     */
    MiniPlayerOpenListener(MiniPlayerView playerView) {
        this.playerView = playerView;
    }

    public final void onClick(View view) {
        // Both conditions are needed: an offline-marked view still opens while the network is up,
        // and a view not so marked opens even without network.
        if(this.playerView.isOffline && !NetworkManager.getInstance().isNetworkAvailable())
        {
            Toast.makeText(this.playerView.context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
        else
        {
            PlayerManager.getInstance().setPlayerCallback(this.playerView.playerCallback);
            // The extras reuse the keys PlayerRequestHandler.onChapterSelected sends, filled from
            // the view's fields: both name extras carry bookTitle, and unlike that method no
            // isonline extra or FLAG_ACTIVITY_NEW_TASK is added.
            Intent localIntent = new Intent(this.playerView.context, ListeningBookActivity.class);
            localIntent.putExtra("CONTENT_ID_TAG", this.playerView.bookId);
            localIntent.putExtra("CHAPTER_ID_TAG", this.playerView.bookPageId);
            localIntent.putExtra("CHAPTER_NAME_TAG", this.playerView.bookTitle);
            localIntent.putExtra("BOOKNAME_TAG", this.playerView.bookTitle);
            localIntent.putExtra("BIG_LOGO_TAG", this.playerView.fascicleId);
            localIntent.putExtra("RECENTLYREAD_FLAG", true);
            localIntent.putExtra("PAGE_ID_TAG", this.playerView.extraInfo);
            localIntent.putExtra("CHAPTER_NUM_TAG", this.playerView.progressPosition);
            localIntent.putExtra("BLOCK_ID_TAG", this.playerView.coverUrl);
            localIntent.putExtra("MINIVIEWVIEW_FLAG", true);
            this.playerView.context.startActivity(localIntent);
        }
    }
}
