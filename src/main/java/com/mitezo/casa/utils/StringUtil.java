package com.mitezo.casa.utils;

public class StringUtil {

    private static final String TAG = StringUtil.class.getSimpleName();

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 非空且每个字符都是中文汉字 */
    public static boolean isChineseChar(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (char c : str.toCharArray()) {
            if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return false;
            }
        }
        return true;
    }
}
