/*
 * Holder of GuestInfo objects, built by GuestListTask in server order.
 */
package com.obletec.bplusc.reader.stealbook.model;

import java.util.List;

/**
 * 访客列表的一页（GuestInfo）
 */
public class GuestListResult {
    public List guestList;
}
