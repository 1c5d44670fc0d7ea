/*
 * Describes the product behind a paid chapter, read from a Product element in either reply that
 * ChapterInfoParser searches. It is Serializable so ChapterProductRichInfo can receive it as an
 * intent extra. price has no getter, so callers read the field.
 */
package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.parser.ChapterInfoParser;

import java.io.Serializable;

/**
 * 付费章节要订购的产品：产品号、类型、分类、目录、促销类型、名称和价格
 */
public class ContentProductInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String productId;
    public String productType;
    public String productCategory;
    public String catalogId;
    public String promotionType;
    public String name;
    public String price;

    /** 回复中的 Product 元素，没有时为 null */
    public static ContentProductInfo parse(BookmarkResult result) {
        // find tries GetChapterInfoRsp first, then SubscribeContentRsp; a null result also gives
        // null here.
        ResultNode node = ChapterInfoParser.find(result, "Product");
        if (node == null) {
            return null;
        }
        ContentProductInfo info = new ContentProductInfo();
        // Each missing child leaves its field null rather than empty.
        info.productId = ChapterInfoParser.text(node, "productId");
        info.productType = ChapterInfoParser.text(node, "productType");
        info.productCategory = ChapterInfoParser.text(node, "productCategory");
        info.catalogId = ChapterInfoParser.text(node, "catalogId");
        info.promotionType = ChapterInfoParser.text(node, "promotionType");
        info.name = ChapterInfoParser.text(node, "name");
        info.price = ChapterInfoParser.text(node, "price");
        return info;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public String getName() {
        return name;
    }
}
