/*
 * Plain holder of the steal-book reply's result code and message strings.
 */
package com.obletec.bplusc.reader.stealbook.model;

/**
 * 偷书的结果：返回码和服务器的提示（"-1" 为没有提示）
 */
public class StealResult {
    public String resultCode;

    public String message;
}
