// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.parser.tree;

public final class Tag {
    private final String name;

    private Tag(String name) {
        this.name = name;
    }

    public static Tag valueOf(String name) {
        return new Tag(name);
    }

    public String getName() {
        return name;
    }
}
