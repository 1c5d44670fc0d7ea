/*
 * Groups generated R.attr ids into five public static int arrays, one per attribute family, built
 * once when the class loads.
 */
package com.briremex.client;

/**
 * Attribute id tables, from the attrs declared in values/attrs.xml; nothing here computes or checks them.
 */
public final class ResourceIds {

    public static final int[] layoutAttrIds = new int[] {R.attr.layoutAttr0};

    /**
     * Seven entries, sizeAttr0 through sizeAttr6, so each element's index equals its attribute's
     * digit suffix.
     */
    public static final int[] sizeAttrIds = new int[] {R.attr.sizeAttr0, R.attr.sizeAttr1, R.attr.sizeAttr2, R.attr.sizeAttr3, R.attr.sizeAttr4, R.attr.sizeAttr5, R.attr.sizeAttr6};

    /**
     * Despite the name, holds the three seekbar attributes in this order: progress drawable, thumb
     * drawable, thumb offset.
     */
    public static final int[] colorAttrIds = new int[] {R.attr.seekbarProgressDrawable, R.attr.seekbarThumbDrawable, R.attr.seekbarThumbOffset};

    public static final int[] styleAttrIds = new int[] {R.attr.styleAttr0, R.attr.styleAttr1, R.attr.styleAttr2, R.attr.styleAttr3, R.attr.styleAttr4, R.attr.styleAttr5, R.attr.styleAttr6, R.attr.styleAttr7};

    public static final int[] themeAttrIds = new int[] {R.attr.themeAttr0, R.attr.themeAttr1, R.attr.themeAttr2, R.attr.themeAttr3, R.attr.themeAttr4, R.attr.themeAttr5, R.attr.themeAttr6, R.attr.themeAttr7, R.attr.themeAttr8, R.attr.themeAttr9, R.attr.themeAttr10};
}
