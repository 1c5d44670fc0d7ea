// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.context;

/** A named layout parameter; the constants are the names. */
public final class Parameter {
    public static final String LAYOUT_WIDTH = "layout-width";
    public static final String LAYOUT_HEIGHT = "layout-height";

    private final Object value;

    public Parameter(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
