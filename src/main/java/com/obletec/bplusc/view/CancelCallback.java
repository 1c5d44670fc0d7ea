/*
 * Single-method callback handed to a waiting dialog and run when that dialog is cancelled.
 */
package com.obletec.bplusc.view;

/**
 * 等待框被取消（返回键）时的回调
 */
public interface CancelCallback
{
    void cancel();
}
