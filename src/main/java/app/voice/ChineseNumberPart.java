/*
 * Holds one piece of a Chinese numeral split at 亿 or 万, with its group index, and turns it into at
 * least four digits. getDigits recomputes the value from text and firstSegment on each call, so
 * setFirst must come before it.
 */
package app.voice;

public class ChineseNumberPart {

    private static String digitChars = "一二三四五六七八九";
    private static String tenChar = "十";
    private boolean firstSegment = false;
    private int position;
    private String text;

    public ChineseNumberPart(int position, String text) {
        this.text = text;
        this.position = position;
    }

    /**
     * Digits 一 to 九 are valued by ChineseNumeral from their neighbours, while 零, 百 and 千 add
     * nothing alone: 三千四百五 gives 3000 + 400 + 50, returned as 3450.
     */
    private String convertSegment(String part) {
        String partStr = part;
        int digitNum = 0;

        for (int i = 0; i < partStr.length(); ) {
            String ch = partStr.substring(i, i + 1);
            if (digitChars.contains(ch)) {
                String unit = null;
                if (i != 0) {
                    unit = partStr.substring(i - 1, i);
                } else {
                    // A leading digit of a later piece takes 万 as its prefix, so the lone 五 of 一万五
                    // counts as 5000.
                    if (!firstSegment) {
                        unit = "万";
                    }
                }
                String nextChar = null;
                if (i < partStr.length() - 1) {
                    nextChar = partStr.substring(i + 1, i + 2);
                }
                ChineseNumeral cnuml = new ChineseNumeral(ch, unit, nextChar);
                digitNum += cnuml.getValue();
                i++;
            } else if (ch.equals(tenChar)) {
                // A 十 with no digit before it means ten, as in 十五 = 10 + 5; after a digit it was
                // already counted as that digit's scale.
                if (i == 0 || !digitChars.contains(partStr.substring(i - 1, i))) {
                    digitNum += 10;
                }
                i++;
            } else {
                i++;
            }

        }

        String result = Integer.toString(digitNum);
        while (result.length() < 4) {
            result = "0" + result;
        }

        return result;
    }

    public int getPosition() {
        return position;
    }

    public String getDigits() {
        return convertSegment(text);
    }

    public void setFirst(boolean first) {
        this.firstSegment = first;
    }
}
