package app.voice;

import android.text.TextUtils;

public class ChineseNumberConverter {

    private static final String[] digitChars = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
    private static final String[][] unitNames = {
            { "", "万", "亿" },
            { "", "十", "百", "千" }
    };
    private static final String[] fractionUnits = { "分", "角" };

    /**
     * Converts the integer part of a decimal string to Chinese numerals; any fraction is dropped,
     * so "12.5" gives 十二, and a minus sign gives 负 before the number. Returns "" for empty input or
     * anything Long.parseLong rejects, including a leading '.'.
     */
    public static String toChinese(String number) {
        if (TextUtils.isEmpty(number))
            return "";

        String integerPart = null;
        int decimalPointPos = number.indexOf(".");
        if (decimalPointPos > 0) {
            integerPart = number.substring(0, decimalPointPos);
        } else {
            integerPart = number;
        }

        long num = 0;
        try {
            num = Long.parseLong(integerPart);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        if (num == 0) {
            return digitChars[0];
        }
        if (num < 0) {
            return "负" + toChinese(integerPart.substring(1));
        }

        String result = "";
        // Works in four-digit groups from the lowest, adding 万 then 亿; digits above the 亿 group
        // are never emitted.
        for (int unitPos = 0; unitPos < unitNames[0].length && num > 0; unitPos++) {
            String s = "";
            for (int i = 0; i < unitNames[1].length; i++) {
                s = digitChars[(int)(num % 10)] + unitNames[1][i] + s;
                num = num / 10;
            }
            // Trailing zeros of a group are removed, so 1000 becomes 一千 instead of 一千零百零十零. A
            // group left empty takes no unit, so 100000000 gives 一亿.
            s = s.replaceAll("(零.)*零$", "");
            if (!s.isEmpty()) {
                s += unitNames[0][unitPos];
            }
            result = s + result;
        }
        // Each run of zero-with-unit collapses to one 零, e.g. 10001 gives 一万零一.
        result = result.replaceAll("(零.)+", "零");
        if (result.substring(0, 1).equals("零")) {
            result = result.substring(1);
        }

        // 一十 is shortened to 十 only at the start, so 15 gives 十五 while 115 keeps 一百一十五.
        if (result.startsWith("一十")) {
            result = result.substring(1);
        }

        return result;
    }
}
