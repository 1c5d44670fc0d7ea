/*
 * Lets BookmarkManager close a caller's dialog whenever a bookmark answer arrives.
 */
package com.obletec.bplusc.bookshelf;

public abstract interface DialogOwner
{
    public abstract void dismissDialog();
}
