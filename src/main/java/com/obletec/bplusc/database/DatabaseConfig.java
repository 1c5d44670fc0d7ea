/*
 * Holds the fixed file name and schema version that DatabaseManager opens, plus a static switch
 * for its logging.
 */
package com.obletec.bplusc.database;

/**
 * 数据库设置
 */
public final class DatabaseConfig
{
    /** 为 true 时记录建表和删除的日志 */
    public static boolean debug = false;

    static final String NAME = "bookshelf.db";

    static final int VERSION = 1;

    private DatabaseConfig()
    {
    }
}
