/*
 * Plain holder for a book's image address.
 */
package com.obletec.bplusc.reader.ui.model;

/**
 * 书籍信息
 */
public class ContentInfo {
    public String imageUrl;

    /** 书籍的图片地址 */
    public String getImageUrl() {
        return imageUrl;
    }
}
