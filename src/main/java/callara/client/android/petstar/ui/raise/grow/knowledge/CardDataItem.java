package callara.client.android.petstar.ui.raise.grow.knowledge;

/**
 * What one card of the deck shows: picture, title and text.
 */
public class CardDataItem {
    public String imagePath;
    public String title;
    public String content;
}
