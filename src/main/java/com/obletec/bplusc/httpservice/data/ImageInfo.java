/*
 * Immutable holder for one welcome image that ImageInfoDao fills from a paperwelcome row:
 * image_url as the path, online_url as the address and detail_url as the link.
 */
package com.obletec.bplusc.httpservice.data;

/**
 * 一张欢迎图：本地文件、网络地址和点开的链接（没有链接时为 null）
 */
public final class ImageInfo
{
    private final String imagePath;

    private final String imageUrl;

    private final String linkUrl;

    public ImageInfo(String imagePath, String imageUrl, String linkUrl)
    {
        this.imagePath = imagePath;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getLinkUrl()
    {
        return linkUrl;
    }
}
