/*
 * Request callback for a MiniPlayerView that acts only on artist changes, writing the combined
 * title into the marquee and title views.
 */
package com.obletec.bplusc.reader.listeningbook;

final class TrackTitleListener implements PlayerRequestCallback {
	final MiniPlayerView playerView;

	TrackTitleListener(MiniPlayerView playerView) {
		this.playerView = playerView;
	}

	public void onArtistChanged(String artist) {
		// Both labels read bookTitle[artist] - authorName, e.g. "Title[Part 2] - Name". Each is skipped
		// if its view, the title or the author is null. A null artist prints as "null".
		if (playerView.marqueeTitle != null && playerView.bookTitle != null
				&& playerView.authorName != null) {
			// bookTitle and authorName are read from the view at each call, so the label uses
			// whatever the view holds at that moment.
			playerView.marqueeTitle.setText(playerView.bookTitle + "[" + artist
					+ "] - " + playerView.authorName);
		}
		if (playerView.titleView != null && playerView.bookTitle != null
				&& playerView.authorName != null) {
			playerView.titleView.setText(playerView.bookTitle + "[" + artist
					+ "] - " + playerView.authorName);
		}
	}

	/**
	 * The remaining callbacks have empty bodies, so chapter, request, product, error and URL
	 * events leave the view unchanged.
	 */
	public void onChapterChanged(String s) {
	}

	public void onPlayRequested(Track track) {
	}

	public void onSubscribeResult(Track track, String s) {
	}

	public void onChapterPlay(Track track, String s) {
	}

	public void onChapterSelected(String s, Track track) {
	}

	public void onChapterDeselected(Track track) {
	}

	public void onProductInfoReceived(Object obj, String s, Track track) {
	}

	public void onRequestError(Track track, int i, String s) {
	}

	public void onNetworkError() {
	}

	public void showErrorMessage(String s) {
	}

	public void onChapterUrlReceived(String imageUrl) {
	}
}
