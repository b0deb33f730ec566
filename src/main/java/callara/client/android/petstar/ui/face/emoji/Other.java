package callara.client.android.petstar.ui.face.emoji;

import callara.client.android.petstar.R;

/**
 * Cells that are not emoji: the backspace that ends each page, marked by the value '\uffff'.
 */
public class Other {

    public static final Emojicon[] DATA = {
            new Emojicon("\uffff", R.drawable.petface_backspace),
    };
}
