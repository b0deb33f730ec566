package callara.client.android.petstar.ui.face.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

/**
 * Sizes the emoji of Custom.DATA found in a text. Where the system draws emoji itself
 * (useSystemDefault) they keep the text size; else each is drawn at emojiSize pixels.
 */
public class EmojiconHandler {

    public static void addEmojis(Context context, Spannable text, float emojiSize, float textSize,
                                 int start, int length, boolean useSystemDefault) {
        if (useSystemDefault || text == null) {
            return;
        }
        String s = text.toString();
        int end = Math.min(s.length(), start + length);
        for (Emojicon emojicon : Custom.DATA) {
            String emoji = emojicon.getEmoji();
            for (int i = s.indexOf(emoji, start); i >= 0 && i < end; i = s.indexOf(emoji, i + emoji.length())) {
                if (text.getSpans(i, i + emoji.length(), AbsoluteSizeSpan.class).length == 0) {
                    text.setSpan(new AbsoluteSizeSpan((int) emojiSize), i, i + emoji.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
