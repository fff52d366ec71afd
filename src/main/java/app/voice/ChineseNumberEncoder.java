/*
 * Turns spoken-style Chinese numerals into a decimal digit string. parse splits the text at 亿 and
 * 万 and wraps each piece, with its group index, in a ChineseNumberPart. It marks the first piece,
 * then fillDigits copies each piece's digits into a sixteen-digit buffer and strips the leading
 * zeros. The parts list and the buffer are kept across calls and never reset, so parse comes
 * before getResult.
 */
package app.voice;

import java.util.ArrayList;
import java.util.List;

public class ChineseNumberEncoder { 
 
    private static String yiUnit = "亿";
    private static String wanUnit = "万";

    private StringBuffer result;
    private List<ChineseNumberPart> parts;    

    public ChineseNumberEncoder() {
        this.result = new StringBuffer("0000000000000000");
        parts = new ArrayList<ChineseNumberPart>();
    }

    private void fillDigits() {
        for (int partIdx = 0; partIdx < parts.size(); partIdx++) {
            ChineseNumberPart part = parts.get(partIdx);
            int pos = part.getPosition();

            // Group p fills characters 4p to 4p+3, so group 3 is the units, 2 is the 万 group and 1
            // is the 亿 group.
            int digitBegin = pos * 4;
            result.replace(digitBegin, digitBegin + 4, part.getDigits());            
        }

        // Leading zeros are stripped; when every place is zero, one 0 is kept.
        while (result.length() > 1) {
            if (result.substring(0, 1).equals("0")) {
                result.delete(0, 1);
            } else {
                break;
            }
        }
    }

    // Splits the text at 亿 and 万 into four-digit groups and fills them into the result
    public void parse(String chineseText) {

        if (chineseText.contains(yiUnit)) {
            String[] parts = chineseText.split(yiUnit);
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];

                if (part.contains(wanUnit)) {
                    String[] kw = part.split(wanUnit);
                    for (int j = 0; j < kw.length; j++) {
                        ChineseNumberPart np = new ChineseNumberPart(i * 2 + j, kw[j]);
                        this.parts.add(np);
                    }
                } else {
                    // A piece without 万 is the units group, except a lone character after 亿, which
                    // is taken as the 万 group: 一亿五 puts 0001 in group 1 and 5000 in group 2,
                    // giving 150000000.
                    int kwIdx = 1;
                    if (i == 1 && part.length() == 1) {
                        kwIdx = 0;
                    }

                    ChineseNumberPart np = new ChineseNumberPart(i * 2 + kwIdx, part);
                    this.parts.add(np);
                }
            }

        } else if (chineseText.contains(wanUnit)) {
            String[] kw = chineseText.split(wanUnit);
            for (int j = 0; j < kw.length; j++) {
                ChineseNumberPart np = new ChineseNumberPart(2 + j, kw[j]);
                this.parts.add(np);
            }
        } else {
            ChineseNumberPart np = new ChineseNumberPart(3, chineseText);
            this.parts.add(np);
        }

        if (this.parts.size() > 0) {
            // Only the first piece reads its leading digit at face value, so the flag must be set
            // before fillDigits asks for digits.
            this.parts.get(0).setFirst(true);
        }
        fillDigits();
    }

    public String getResult() {
        return result.toString();
    }
}
