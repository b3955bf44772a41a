/*
 * Produces request signatures, random strings and a session id; the signature and the session id
 * are hashed through CryptoUtils.encrypt. signParams derives an offset and a length from the ts
 * and rd parameters and cuts that window out of a fixed string. It then appends the concatenated
 * parameters and SignConfig.signKey and encrypts the whole. generateSessionId builds its input
 * from a time value kept in ElapsedTimer, a fixed string, the app key and the language.
 */
package com.cyralin.novel.util;

import android.os.SystemClock;

import com.cyralin.novel.config.SignConfig;
import com.cyralin.novel.data.ElapsedTimer;
import com.cyralin.novellibrary.util.CryptoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

public class SignUtils {
    /**
     * 参数排序及拼接后生成签名
     *
     * @param params 　需要排序并参与字符拼接的参数
     */
    public static synchronized String signParams(TreeMap<String, String> params) {
        String mask = "";
        // Without both ts and rd there is nothing to derive the window from, so an empty signature
        // is returned.
        if (null == params || !params.containsKey("ts") || !params.containsKey("rd")) {
            return mask;
        }
        String ts = params.get("ts");
        int timeLength = ts.length();
        // Pads ts to 11 characters, then keeps its first 10: "1234" becomes "12340000000" and then
        // "1234000000". A longer ts, such as 13 digits, is only cut to 10.
        if (timeLength <= 10) {
            for (int step = timeLength; step < 11; step++) {
                ts = ts + "0";
            }
        }
        int offset = parseSignDigit(CryptoUtils.encrypt((ts + "").substring(0, 10)));
        int length = parseSignDigit(CryptoUtils.encrypt(params.get("rd")));
        // Offset and length both lie in 0 to 255; the window starts at offset and is at least 16
        // characters long.
        if (length < 16) {
            length = 16;
        }
        mask = CryptoUtils.encrypt("afd164a8ec3a038fdceebf57d8acd2ddfe1c24e750caec02d220330f33a39fa544b1025fbc4a4e67d9edb9522628bc894647117dbf943565e5aca046a295260091fbfadfe5acb514d6a698a9e32f0cece9ac8b3ae4dab3a923882903b21336e06474fa1239c8705d957604cde0276b634dad50a2e66d2aa66d22bafe146a262e61aff25e1a0d3ea6a914f039dfc5ff1780107434d367b123a2cb88ebc2af9b3a99e04cda80519a44c03fd0250e6479b2162b4117ee4fa49472c4d9db11f6e252441ef422cd7dd86975e45325775931a632869ab013b815609efa03c88fec186953710f417dfe62f7ef0d246921d308153ba83d98343546d37cb822cde78449e0".substring(offset,
                length + offset)
                + concatSortedParams(params)
                + SignConfig.signKey);
        return mask;
    }

    /**
     * 取字符串首尾两个字符按十六进制解析
     */
    public static int parseSignDigit(String str) {
        // Joins the first and last characters and parses them as hex, so "a...3" gives 0xa3 = 163.
        // A non-hex character throws NumberFormatException.
        return Integer
                .parseInt(str.substring(0, 1)
                        + str.substring(str.length() - 1, str.length()), 16);
    }

    private static String concatSortedParams(TreeMap<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            builder.append(keys.get(i));
            // Each sorted key is paired with the value of the key at the mirrored position. For
            // keys a, b, c the output is a + value(c), b + value(b), c + value(a).
            builder.append(params.get(keys.get(keys.size() - i - 1)));
        }
        return builder.toString();
    }

    /**
     * 产生长度为length的随机字母数字串
     */
    public static String randomString(int length) {
        Random rd = new Random();
        String baseStr = "";
        for (int step = 0; step < length; step++) {
            // Each position is a letter or a digit with equal odds. A letter is equally likely to
            // be upper case (base 65) or lower case (base 97). A length of 0 or less returns an
            // empty string.
            int a = rd.nextInt(2);
            String charOrNum = 0 == a % 2 ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum)) // 字符
            {
                int choice = 0 == (rd.nextInt(2) % 2) ? 65 : 97;
                baseStr += (char) (choice + rd.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum))// 数字
            {
                baseStr += String.valueOf(rd.nextInt(10));
            }
        }
        return baseStr;
    }
    public static String generateSessionId() {
        // When a mark exists, the stored value is advanced by the realtime elapsed since the mark
        // before it is read.
        if (ElapsedTimer.markTime > 0) {
            long markedTimeMillis = SystemClock.elapsedRealtime() - ElapsedTimer.markTime + ElapsedTimer.markValue;
            ElapsedTimer.setMarkValue(markedTimeMillis);
        }

        String timeBase = String.valueOf(ElapsedTimer.markValue);
        // Fewer than 8 digits triggers an ElapsedTimer state change and one reread; if the value
        // is still short, the wall clock is used instead.
        if (timeBase.length() < 8) {
            ElapsedTimer.getInstance().onStateChanged(1);
            timeBase = String.valueOf(ElapsedTimer.markValue);
        }
        String part1;
        if (timeBase.length() >= 8) {
            // Reverses the first 8 digits, so 1234567890123 gives "87654321".
            part1 = reverseString(timeBase.substring(0, 8));
        } else {
            timeBase = String.valueOf(System.currentTimeMillis());
            part1 = reverseString(timeBase.substring(0, 8));
        }
        String part2 = "Ux#ZWCdCArlG&LUSsJUT24Pz7wINuvH^Ml32iVa&kw@z4XoGoQ&Qb3pTFHjImw&A0c";
        part2 = part1 + "-" + part2 + "-" + DeviceInfo.getAppKey() + "-" +
                DeviceInfo.getLanguage();
        return CryptoUtils.encrypt(part2);
    }

    public static String reverseString(String str) {
        StringBuilder input = new StringBuilder(str);
        input.reverse();
        return input.toString();
    }
}
