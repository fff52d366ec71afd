package app.voice;

import java.util.HashMap;
import java.util.Map;

public class ChineseNumeral {

    /*
     * A single Chinese digit such as 六 or 五 together with the character after it
     * (scale) and the character before it (prefix).
     * Without a following scale the digit is read relative to the prefix unit,
     * e.g. the 五 in 三千四百五 counts as 五十.
     */
    private String digit;
    private String scale;
    private String prefix;
    private static Map<String, Integer> valueMap = new HashMap<String, Integer>();

    static {
        valueMap.put("零", 0);
        valueMap.put("一", 1);
        valueMap.put("二", 2);
        valueMap.put("三", 3);
        valueMap.put("四", 4);
        valueMap.put("五", 5);
        valueMap.put("六", 6);
        valueMap.put("七", 7);
        valueMap.put("八", 8);
        valueMap.put("九", 9);

        valueMap.put("十", 10);
        valueMap.put("百", 100);
        valueMap.put("千", 1000);
        valueMap.put("万", 10000);
    }

    public ChineseNumeral(String digitChar, String prefix, String unitChar) {
        this.digit = digitChar;
        this.prefix = prefix;
        this.scale = unitChar;
    }

    /**
     * Value is digit times the following unit, e.g. 三 before 千 gives 3000. With no following unit
     * it is digit times the prefix unit divided by ten, so 五 after 百 gives 50. After 零 or with no
     * prefix it is the bare digit.
     */
    public int getValue() {
        if (scale != null) {
            // A following character that is not in the map, such as another digit, makes get
            // return null and the unboxing throws.
            return valueMap.get(digit) * valueMap.get(scale);
        } else {
            if (prefix != null) {
                if (prefix.equals("零")) {
                    return valueMap.get(digit);
                }
                return valueMap.get(digit) * valueMap.get(prefix) / 10;
            } else {
                return valueMap.get(digit);
            }
        }
    }
}
