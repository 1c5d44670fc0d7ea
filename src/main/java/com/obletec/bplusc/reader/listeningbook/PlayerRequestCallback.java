/*
 * Events from the listening book request flow: product info, chapter selection and play,
 * subscription results, request and network errors, and notification artwork and artist changes;
 * PlayerRequestHandler implements them for PlayerService.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * Callback for media player mananger
 */
public interface PlayerRequestCallback {
    
    void onArtistChanged(String artist);
    
    /**
     * productInfo is passed as Object; PlayerRequestHandler casts it to ContentProductInfo.
     */
    void onProductInfoReceived(Object productInfo, String chapterId, Track chapterInfo);
    
    void onChapterPlay(Track chapterInfo, String chapterId);
    
    void onRequestError(Track chapterInfo, int errorCode, String resultReason);
    
    void onNetworkError();
    
    void onSubscribeResult(Track chapterInfo, String resultReason);
    
    void showErrorMessage(String errorMsg);
    
    void onChapterSelected(String chapterId, Track chapterInfo);
    
    void onChapterDeselected(Track chapterInfo);
    
    void onPlayRequested(Track chapterInfo);
    
    void onChapterChanged(String imagePath);

    /** 书籍信息给出的图片地址 */
    void onChapterUrlReceived(String imageUrl);
}
