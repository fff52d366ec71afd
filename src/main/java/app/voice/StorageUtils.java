/*
 * Static helpers for storage and keyword handling: probing and choosing a writable app folder,
 * reading and writing whole text files, recursive filtered deletion, digit normalization, index
 * combinations, CPU counting and turning a search keyword into pinyin forms. The methods share no
 * state. toPinyinKeys reads its parallel word lists from string-array resources.
 */
package app.voice;

import android.content.Context;
import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;
import com.melmeria.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class StorageUtils {
    /**
     * A folder counts as writable when a test subfolder already exists in it or can be created; a
     * newly made test subfolder is removed again.
     */
    public static boolean isWritableDir(String folder) {
        boolean ok = false;
        if (!TextUtils.isEmpty(folder)) {
            File testFolder = new File(folder, "tmp_test_folder");
            if (testFolder.exists()) {
                ok = true;
            } else {
                ok = testFolder.mkdir();
                if (ok) {
                    testFolder.delete();
                }
            }
        }

        new StringBuilder().append("checkRootPathOK ").append(folder).append(" ").append(ok);

        return ok;
    }



    public static boolean isAsciiDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    public static boolean isFullWidthDigit(char ch) {
        return ch >= 0xff10 && ch <= 0xff19;
    }

    /**
     * ASCII and full-width digits map to ASCII, so '３' (0xff13) becomes '3'; anything else becomes
     * '-'.
     */
    public static char normalizeChar(char ch) {
        if (isAsciiDigit(ch)) {
            return ch;
        } else if (isFullWidthDigit(ch)) {
            return (char)('0' + (ch - 0xff10));
        } else {
            return '-';
        }
    }

    /**
     * Lists every way to pick len entries of chars in their original order, after clearing out.
     * For {a, b, c} and len 2 it yields ab, ac and bc; len 0 yields one empty array, and a len
     * above chars.length yields none.
     */
    public static void combinations(List<String[]> out, String[] chars, int len) {
        if (out != null) {
            out.clear();
        }

        String[] comb = new String[len];
        combine(out, chars, 0, comb, 0);
    }

    private static void combine(List<String[]> out, String[] chars, int beginIdx, String[] combination, int position) {
        int n = combination.length;
        if (position + 1 > n) {
            // Every branch reuses the same working array, so each finished combination is stored
            // as a copy.
            String[] cloned = Arrays.copyOf(combination, n);
            out.add(cloned);
            return;
        }

        // The upper bound leaves enough later entries to fill the remaining n - position - 1
        // slots.
        for (int i = beginIdx; i < chars.length + position + 1 - n; i++) {
            combination[position] = chars[i];
            combine(out, chars, i + 1, combination, position + 1);
        }
    }

    /**
     * Deletes under path recursively. A directory matches when its name contains word, a file when
     * its name contains name, and an empty filter matches everything. Subdirectories are always
     * visited, and files are deleted when their directory matches or their own name matches.
     */
    public static void deleteMatching(String path, String name, String word) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File obj = new File(path);
        if (!obj.exists()) {
            return;
        }

        // an empty filter matches everything
        boolean matching = true;
        if (obj.isDirectory()) {
            if (!TextUtils.isEmpty(word)) {
                String objName = obj.getName();
                if (!objName.contains(word)) {
                    matching = false;
                }
            }
        } else {
            if (!TextUtils.isEmpty(name)) {
                String objName = obj.getName();
                if (!objName.contains(name)) {
                    matching = false;
                }
            }
        }

        File[] files = null;
        if (obj.isDirectory()) {
            files = obj.listFiles();
        }
        int count = files == null ? 0 : files.length;
        for (int k = 0; k < count; k++) {
            File subObj = files[k];
            if (subObj.isDirectory()) {
                deleteMatching(subObj.getAbsolutePath(), name, word);
            } else {
                // Files in a non-matching directory go only if their own name contains name; an
                // empty name matches them all.
                if (matching || TextUtils.isEmpty(name) || subObj.getName().contains(name)) {
                    subObj.delete();
                }
            }
        }

        if (matching) {
            // File.delete removes a directory only when it is empty, so a matching directory stays
            // if a non-matching subdirectory under it survives.
            obj.delete();
        }
    }

    /**
     * Returns the spaced pinyin form of the keyword, its initials, the pinyin without
     * spaces and the number of pinyin words.
     */
    public static String[] toPinyinKeys(Context context, String keyword, boolean flag) {
        // Letters are upper-cased first, so the special word lists are compared against upper-case
        // words; an empty or null keyword returns three empty strings and a count of 0.
        char[] keywordArray = TextUtils.isEmpty(keyword) ? null : keyword.toUpperCase().toCharArray();
        int keywordAryLen = keywordArray == null ? 0 : keywordArray.length;
        if (keywordAryLen == 0) {
            return new String[] { "", "", "", "0" };
        }

        List<String> wordList = Arrays.asList(context.getResources().getStringArray(R.array.special_handle_words));
        StringBuilder sb = new StringBuilder();

        StringBuilder sb2 = new StringBuilder();

        CharKind ck0 = CharKind.NONE;
        char ch = keywordArray[0];
        if ((('A' <= ch && ch <= 'Z') || ('0' <= ch && ch <= '9'))) {
            ck0 = CharKind.LETTER;
        }

        boolean hanziFlag = false;
        // Runs of ASCII letters and digits stay together, while each other character after the
        // first starts a new space-separated word, with hanzi given as their pinyin. For example,
        // A1中B becomes A1, then the pinyin of 中, then B.
        for (int j = 0; j < keywordAryLen; j++) {
            ch = keywordArray[j];
            CharKind ck = ck0;
            if (('A' <= ch && ch <= 'Z') || ('0' <= ch && ch <= '9')) {
                ck = CharKind.LETTER;
                if (ck0.ordinal() != ck.ordinal()) {
                    sb.append(" ");
                }
                sb.append(ch);

            } else {
                if (ck0.ordinal() != CharKind.NONE.ordinal()) {
                    sb.append(" ");
                }

                boolean isHanZi = '一' <= ch && ch <= 0x9fa5;
                if (isHanZi) {
                    ck = CharKind.TEXT;
                } else {
                    ck = CharKind.OTHER;
                }

                if (isHanZi) {
                    String item = Pinyin.toPinyin(String.valueOf(ch), "");
                    sb.append(item);
                    hanziFlag = true;
                } else {
                    sb.append(ch);
                }
            }
            ck0 = ck;
        }

        String[] keywordArrays2 = sb.toString().split(" ");
        int len = keywordArrays2.length;
        sb.setLength(0);
        List<String> specialPinyinList = Arrays.asList(context.getResources().getStringArray(R.array.special_handle_words_pinyin));
        for (int i = 0; i < len; i++) {
            String word = keywordArrays2[i];
            // special_handle_words and special_handle_words_pinyin are parallel arrays: a word
            // found at index pos is replaced by the entry at the same index.
            int pos = wordList.indexOf(word);
            if (pos < 0) {
                sb.append(word);
            } else {
                String item = specialPinyinList.get(pos);
                sb.append(item);
            }
            sb.append(" ");
        }
        sb.deleteCharAt(sb.length() - 1);

        String keywordWithPinyin = sb.toString();
        String[] items = keywordWithPinyin.split(" ");

        len = items.length;

        // \p{Z} removes every Unicode space separator, leaving the pinyin as one run.
        String keywordWithPinyinNoEmpty = keywordWithPinyin.replaceAll("\\p{Z}", "");

        // When any hanzi is present, each word shrinks to its first letter. A word listed in
        // igore_first_letter_words stays whole, and a word found in special_handle_words is
        // replaced by the matching entry of the parallel first-letters array. Empty words left by
        // repeated spaces are skipped.
        if (hanziFlag) {
            List<String> pinyinWords = Arrays.asList(context.getResources().getStringArray(R.array.igore_first_letter_words));
            List<String> specialPinyinWords = Arrays.asList(context.getResources().getStringArray(R.array.special_handle_words_first_letters));
            for (int j = 0; j < len; j++) {
                if (TextUtils.isEmpty(items[j])) {
                    continue;
                }

                int pos = wordList.indexOf(items[j]);
                if (pos >= 0) {
                    items[j] = specialPinyinWords.get(pos);
                } else if (pinyinWords.indexOf(items[j]) < 0) {
                    items[j] = String.valueOf(items[j].charAt(0));
                }
                sb2.append(items[j]);
            }
        } else {
            // Without hanzi, the initials are just the keyword with its spaces removed.
            sb2.append(keywordWithPinyinNoEmpty);
        }

        // flag wraps the spaced form in one space on each side, so every word, including the first
        // and last, is bounded by spaces; the returned count is taken before this padding.
        if (flag) {
            sb.setLength(0);
            keywordWithPinyin = sb.append(" ").append(keywordWithPinyin).append(" ").toString();
        }

        return new String[] { keywordWithPinyin, sb2.toString(), keywordWithPinyinNoEmpty, String.valueOf(len) };
    }

    /**
     * Counts entries of /sys/devices/system/cpu whose names contain cpu followed by digits, such
     * as cpu0 to cpu7 for eight. If the folder cannot be listed, the exception from the null array
     * is caught and 1 is returned.
     */
    public static int getCpuCount() {
        int n = 1;
        try {
            Pattern pattern = Pattern.compile("cpu\\d+");
            File folder = new File("/sys/devices/system/cpu/");
            File[] files = folder.listFiles(m -> pattern.matcher(m.getName()).find());
            n = files.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return n;
    }

    /**
     * Returns the whole file decoded as UTF-8, or null for an empty path or any read error.
     */
    public static String readFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(filePath);
                byte buf[] = new byte[1024];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int len = 0;
                while ((len = fin.read(buf)) > 0) {
                    // The bytes are decoded once at the end, so a character split across 1024-byte
                    // reads stays whole.
                    bytes.write(buf, 0, len);
                }
                return bytes.toString("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuilder().append("getFileContentForPath err: ").append(e.getMessage());
            }
            finally {
                try {
                    if (fin != null) {
                        fin.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
        return null;
    }

    /**
     * Tries the app's external files folder, then its internal one, and accepts each only if it is
     * writable. When neither passes, the last path obtained is returned anyway, and that may be
     * null.
     */
    public static String getRootPath(Context context) {
        String rootPath = null;
        try {
            rootPath = context.getExternalFilesDir("").getAbsolutePath();
            if (isWritableDir(rootPath)) {
                return rootPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder().append("getRootPath getExternalFilesDir err:").append(e.getMessage());
        }
        try {
            rootPath = context.getFilesDir().getAbsolutePath();
            if (isWritableDir(rootPath)) {
                return rootPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder().append("getRootPath getFilesDir err:").append(e.getMessage());
        }
        return rootPath;
    }


    /**
     * Overwrites the file with text encoded in the platform default charset and returns true once
     * it is written; empty text writes nothing and returns false.
     */
    public static boolean writeFile(String filePath, String text) {
        boolean ret = false;
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(text)) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filePath);
                fos.write(text.getBytes());
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
                String.format("saveFileContentForPath %s err", filePath);
            }
            finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
        return ret;
    }
}
