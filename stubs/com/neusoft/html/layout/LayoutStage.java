// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.layout;

public enum LayoutStage {
    NONE, STAGE1
}
