package com.briremex.client;

/**
 * Integer id tables kept as literal values; nothing here computes or checks them.
 */
public final class ResourceIds {

    /**
     * Each array reference is final, but its entries can still be changed by any caller.
     */
    public static final int[] layoutAttrIds = new int[] {2130771968};

    public static final int[] sizeAttrIds = new int[] {2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975};

    public static final int[] colorAttrIds = new int[] {2130771995, 2130771996, 2130771997};

    public static final int[] styleAttrIds = new int[] {2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994};

    public static final int[] themeAttrIds = new int[] {2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986};
}
