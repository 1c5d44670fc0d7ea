/*
 * Holds one rule on content types: which books hide their author.
 */
package com.obletec.bplusc.bookshelf;

/**
 * 书的类型的规则
 */
final class BookTypes
{
    private BookTypes()
    {
    }

    /** 杂志（3）和本地导入的书不显示作者 */
    static boolean hidesAuthor(String contentType)
    {
        // Calling equals on the constants first makes a null type return false.
        return "3".equals(contentType) || LocalFileActivity.CONTENT_TYPE.equals(contentType);
    }
}
