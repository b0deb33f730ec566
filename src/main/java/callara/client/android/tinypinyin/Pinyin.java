package callara.client.android.tinypinyin;

import android.icu.text.Transliterator;

/**
 * Pinyin of single Chinese characters, through the platform's ICU transliterator.
 */
public class Pinyin {

    private static Transliterator sTransliterator;

    /**
     * True for a character of the CJK unified ideographs block (U+4E00..U+9FA5).
     */
    public static boolean isChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * The upper-case pinyin of a Chinese character without tone marks (e.g. "ZHONG"), or the
     * character itself when it is not Chinese.
     */
    public static String toPinyin(char c) {
        if (!isChinese(c)) {
            return String.valueOf(c);
        }
        synchronized (Pinyin.class) {
            if (sTransliterator == null) {
                sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Upper");
            }
            return sTransliterator.transliterate(String.valueOf(c));
        }
    }
}
