/*
 * Detects and strips characters in a set of Unicode ranges treated as emoji. These include symbol
 * and arrow blocks, several space and format characters, surrogates, the private-use area,
 * variation selectors and every code point above the Basic Multilingual Plane. Both public methods
 * scan the string one char index at a time and ask isEmojiCodePoint about the code point at each
 * index.
 */
package com.cyralin.novel.util;

public class EmojiUtils {

    private static boolean isEmojiCodePoint(int codePoint) {
        return (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号与符号字体
                || codePoint == 0x303D
                || codePoint == 0x2049
                || codePoint == 0x203C
                || (codePoint >= 0x2000 && codePoint <= 0x200F)
                || (codePoint >= 0x2028 && codePoint <= 0x202F)
                || codePoint == 0x205F
                || (codePoint >= 0x2065 && codePoint <= 0x206F)
                /* 标点符号占用区域 */
                || (codePoint >= 0x2100 && codePoint <= 0x214F)// 字母符号
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)// 各种技术符号
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)// 杂项符号和箭头
                || (codePoint >= 0x2900 && codePoint <= 0x297F)// 箭头B
                || (codePoint >= 0x3200 && codePoint <= 0x32FF)// 中文符号
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF)//高低位替代符保留区域
                || (codePoint >= 0xE000 && codePoint <= 0xF8FF)//私有保留区域
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)//变异选择器
                || codePoint >= 0x10000; //其他特殊符号
    }

    public static String removeEmoji(String source) {
        StringBuilder buf = new StringBuilder();
        if (source != null) {
            for (int i = 0, len = source.length(); i < len; i++) {
                // At a high surrogate, codePointAt returns the full supplementary code point (at
                // least 0x10000). At the following low surrogate it returns the surrogate itself
                // (0xDC00 to 0xDFFF). Both values match, so both halves of a pair are dropped.
                int codePoint = source.codePointAt(i);
                if (!isEmojiCodePoint(codePoint)) {
                    // Kept characters are copied as single chars, so ordinary BMP text outside the
                    // listed ranges passes through unchanged.
                    buf.append(source.charAt(i));
                } else {
                    buf.append("");
                }
            }
        }
        return buf.toString();
    }

    public static boolean containsEmoji(String source) {
        boolean contains = false;
        if (source != null) {
            int len = source.length();
            for (int i = 0; i < len; i++) {
                // Stops at the first match; null or empty input returns false.
                int codePoint = source.codePointAt(i);
                if (isEmojiCodePoint(codePoint)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

}
