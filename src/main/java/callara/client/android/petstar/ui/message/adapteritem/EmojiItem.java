/*
 * Declares an emoji-panel head item that adds nothing to AdapterHeadItem beyond passing the
 * activity and RecyclerView up.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;

/**
 * 表情框
 */
public class EmojiItem extends AdapterHeadItem {

    public EmojiItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

}
