/*
 * Gives index letters for sorting by pinyin. The first character is converted with
 * Pinyin.toPinyin, and the first character of that result is kept when it is an ASCII letter,
 * otherwise "#" is returned. PinyinSortIgnoreCase orders IPinyinSort items by getLetter without
 * regard to case.
 */
package callara.client.android.support;

import callara.client.android.tinypinyin.Pinyin;

import java.util.Comparator;

public class PinyinUtils {
    public static final String PINTIN_DEFAULT = "#";

    private PinyinUtils() {
    }

    /**
     * An empty string yields "#", and a null string throws NullPointerException on length(). The
     * letter keeps whatever case toPinyin returned.
     */
    public static String getPinyin(String string) {
        if (string.length() > 0) {
            char c = Pinyin.toPinyin(string.charAt(0)).charAt(0);
            if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
                return String.valueOf(c);
            }
        }
        return PINTIN_DEFAULT;
    }

    public static String getPinyin(char string) {
        char c = Pinyin.toPinyin(string).charAt(0);
        if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
            return String.valueOf(c);
        }
        return PINTIN_DEFAULT;
    }

    public static boolean isChinese(char string) {
        return Pinyin.isChinese(string);
    }

    public interface IPinyinSort {
        String getLetter();
    }

    public static class PinyinSortIgnoreCase implements Comparator<IPinyinSort> {

        @Override
        public int compare(IPinyinSort lhs, IPinyinSort rhs) {
            // Because the comparison ignores case, "a" and "A" compare equal, so their relative
            // order is left to the sorting algorithm.
            return lhs.getLetter().compareToIgnoreCase(rhs.getLetter());
        }
    }
}
