/*
 * Parsed reply of AttentionTask; resultCode is required, and a missing message becomes an empty
 * string.
 */
package com.obletec.bplusc.reader.stealbook.model;

/**
 * 关注或取消关注的结果：返回码（"0" 成功）和服务器的提示（可为空）
 */
public class AttentionResult {
    public String resultCode;

    public String message;
}
