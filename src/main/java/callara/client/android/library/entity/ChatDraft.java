package callara.client.android.library.entity;

/**
 * Unsent text of a private chat, kept per chat in the preferences.
 */
public class ChatDraft {
    public String content;
    /**
     * When the draft was saved, in ms; 0 for a draft migrated from the old store.
     */
    public long time;
}
