/*
 * Serializable holder for one volume entry; callers set and read its three public fields directly,
 * and it has no logic of its own.
 */
package com.obletec.bplusc.reader;

import java.io.Serializable;

/**
 * 服务器的分册列表中的一册：编号、名称、用户能否下载（已购买或免费）
 */
public class FascicleItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String id;

    public String name;

    public boolean purchased;
}
