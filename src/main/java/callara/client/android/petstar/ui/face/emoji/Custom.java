/*
 * Each entry is built by Emojicon.fromCodePoint from a Unicode code point. Code points above
 * 0xFFFF become a two-char surrogate pair, so getValue gives only the first char of those.
 * EmojiconHandler scans a text for each entry's string in this array's order.
 */
package callara.client.android.petstar.ui.face.emoji;

/**
 * The emoji offered in the emoji panel.
 */
public class Custom {

    /**
     * Adding an entry here makes EmojiconHandler size it in text too.
     */
    public static final Emojicon[] DATA = {
            Emojicon.fromCodePoint(0x1f604), Emojicon.fromCodePoint(0x1f602), Emojicon.fromCodePoint(0x1f60a),
            Emojicon.fromCodePoint(0x1f60d), Emojicon.fromCodePoint(0x1f618), Emojicon.fromCodePoint(0x1f61c),
            Emojicon.fromCodePoint(0x1f60e), Emojicon.fromCodePoint(0x1f633), Emojicon.fromCodePoint(0x1f62d),
            Emojicon.fromCodePoint(0x1f621), Emojicon.fromCodePoint(0x1f631), Emojicon.fromCodePoint(0x1f634),
            Emojicon.fromCodePoint(0x1f44d), Emojicon.fromCodePoint(0x1f44f), Emojicon.fromCodePoint(0x1f64f),
            Emojicon.fromCodePoint(0x1f436), Emojicon.fromCodePoint(0x1f431), Emojicon.fromCodePoint(0x1f43e),
            Emojicon.fromCodePoint(0x2764), Emojicon.fromCodePoint(0x1f339),
    };
}
