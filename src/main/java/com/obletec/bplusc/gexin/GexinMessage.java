/*
 * Row of the message table in push.db; GexinMessageStore sets id when it saves the message.
 */
package com.obletec.bplusc.gexin;

/**
 * 一条保存的推送消息；time 为收到时间的毫秒数
 */
public final class GexinMessage
{
    public long id;

    public String content;

    public String time;
}
