/*
 * Names where a subscription request comes from; ChapterProductRichInfo sets LISTENING_BOOK.
 */
package com.obletec.bplusc.presenter;

/**
 * 订购请求的来源
 */
public enum SubscribeSource {
    LISTENING_BOOK
}
