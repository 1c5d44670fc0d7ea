// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.layout;

/** A node that covers contentLength characters of the chapter from its offset. */
public interface LayoutableNode {
    int getOffset();

    void setOffset(int offset);

    int getContentLength();
}
