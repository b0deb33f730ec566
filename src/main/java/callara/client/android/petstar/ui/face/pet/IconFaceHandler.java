package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.ImageSpan;

import callara.client.android.petstar.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The pet icon faces: their names as they travel in text, their icons, and the pass that draws
 * each name found in a text as its icon.
 */
public class IconFaceHandler {

    /** The backspace cell that ends each page of the face panel. */
    public static final IconFaceItem BACKSPACE = new IconFaceItem("\uffff", R.drawable.petface_backspace);

    public static final IconFaceItem[] DATA = {
            new IconFaceItem("[smile]", R.drawable.petface_smile),
            new IconFaceItem("[laugh]", R.drawable.petface_laugh),
            new IconFaceItem("[cry]", R.drawable.petface_cry),
            new IconFaceItem("[angry]", R.drawable.petface_angry),
            new IconFaceItem("[love]", R.drawable.petface_love),
            new IconFaceItem("[shy]", R.drawable.petface_shy),
            new IconFaceItem("[cool]", R.drawable.petface_cool),
            new IconFaceItem("[sleep]", R.drawable.petface_sleep),
            new IconFaceItem("[wow]", R.drawable.petface_wow),
            new IconFaceItem("[sweat]", R.drawable.petface_sweat),
            new IconFaceItem("[kiss]", R.drawable.petface_kiss),
            new IconFaceItem("[bye]", R.drawable.petface_bye),
            new IconFaceItem("[ok]", R.drawable.petface_ok),
            new IconFaceItem("[yeah]", R.drawable.petface_yeah),
            new IconFaceItem("[paw]", R.drawable.petface_paw),
            new IconFaceItem("[bone]", R.drawable.petface_bone),
            new IconFaceItem("[fish]", R.drawable.petface_fish),
    };

    private static final Map<String, Integer> ICONS = new HashMap<>();

    static {
        for (IconFaceItem item : DATA) {
            ICONS.put(item.name, item.resId);
        }
        ICONS.put(BACKSPACE.name, BACKSPACE.resId);
    }

    /**
     * Covers each known face name in text[start, start + length) with an image span of its icon,
     * iconSize pixels square. Names that already carry a span are left as they are.
     */
    public static void addIconFaces(Context context, Spannable text, float iconSize, float textSize, int start, int length) {
        if (text == null) {
            return;
        }
        int end = Math.min(text.length(), start + length);
        // A name may begin before the changed range when text is typed inside it.
        int from = Math.max(0, start - 1);
        String s = text.toString();
        for (int i = from; i < end; i++) {
            char c = s.charAt(i);
            int close;
            if (c == '\uffff') {
                close = i;
            } else if (c == '[') {
                close = s.indexOf(']', i);
                if (close < 0) {
                    break;
                }
            } else {
                continue;
            }
            Integer resId = ICONS.get(s.substring(i, close + 1));
            if (resId == null) {
                continue;
            }
            if (text.getSpans(i, close + 1, ImageSpan.class).length == 0) {
                Drawable drawable = ContextCompat.getDrawable(context, resId);
                drawable.setBounds(0, 0, (int) iconSize, (int) iconSize);
                text.setSpan(new ImageSpan(drawable), i, close + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = close;
        }
    }
}
