/*
 * Callback interface that receives a single result string through onResult.
 */
package com.obletec.bplusc.bookshelf;

public abstract interface ResultCallback
{
    public abstract void onResult(String result);
}
