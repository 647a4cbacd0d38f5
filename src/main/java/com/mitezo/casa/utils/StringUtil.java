/*
 * String checks: emptiness, all-Chinese text, and finding a 4 to 8 digit verification code in an
 * SMS body.
 */
package com.mitezo.casa.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
            // Surrogate pairs fall outside this block, so ideographs from the extension planes
            // count as non-Chinese.
            if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return false;
            }
        }
        return true;
    }

    /** 短信验证码：提到“验证码”的短信里第一组 4 到 8 位数字，否则为 null */
    public static String smsCode(String body) {
        // The lookarounds stop a match inside a longer digit run, so 123456789 gives nothing.
        // Example: 验证码为1234，5分钟内有效 gives 1234.
        Matcher m = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)").matcher(body);
        return body.contains("验证码") && m.find() ? m.group() : null;
    }
}
