/*
 * Null-safe string helpers. isEmpty treats only null and "" as empty, so " " is not empty.
 * parseInt trims first, so " 42 " gives 42, while null or "4a" give the default.
 */
package com.obletec.bplusc.util;

/**
 * 字符串判空和返回码解析
 */
public final class CodeParser {

    private CodeParser() {
    }

    /** null 或空串 */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** 解析为整数，无法解析时返回默认值 */
    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
