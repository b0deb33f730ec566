package callara.client.android.petstar.ui.face.emoji;

/**
 * One emoji cell: the text it puts in, its first char (a special value for the backspace cell)
 * and, for cells drawn from the app's images, the icon resource.
 */
public class Emojicon {

    private final String emoji;
    private final char value;
    private final int icon;

    public Emojicon(String emoji) {
        this(emoji, 0);
    }

    public Emojicon(String emoji, int icon) {
        this.emoji = emoji;
        this.value = emoji.charAt(0);
        this.icon = icon;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }

    public char getValue() {
        return value;
    }

    public int getIcon() {
        return icon;
    }
}
