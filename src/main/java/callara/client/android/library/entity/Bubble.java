package callara.client.android.library.entity;

import java.util.List;

/**
 * A speech-bubble sticker read from a resource folder's .info file (JSON). The icon names are
 * made into absolute paths once the folder is known.
 */
public class Bubble {
    public long id;
    public String iconName;
    public String defaultIconName;
    /**
     * Colours as "#RRGGBB" strings, empty for none.
     */
    public String textColor;
    public String strokeColor;
    public int strokeWidth;
    /**
     * Text margins inside the bubble: left, top, right, bottom.
     */
    public List<Integer> edgeInsets;
}
