/*
 * Concrete block container; LayoutElement creates one for each block element it lays out.
 */
package com.neusoft.render.block.container;

import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.nodes.BlockContainer;

/**
 * 字块容器实例
 */
public final class BlockContainerImpl extends BlockContainer {
    public BlockContainerImpl(LayoutInfo layoutInfo) {
        super(layoutInfo);
    }
}
