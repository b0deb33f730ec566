/*
 * Binds a section header row whose text is picked by the model's uiType, where 1 and 2 each map to
 * a fixed string resource.
 */
package callara.client.android.petstar.ui.services.game.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.GameBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public class GameTypeItem extends AdapterItem<GameBean> {

    public TextView gameType;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        gameType = (TextView) root.findViewById(R.id.game_type);
    }

    @Override
    public void onUpdateViews(final GameBean model, int position) {
        super.onUpdateViews(model, position);
        // Any other uiType leaves the text as it was set by the previous binding of this view.
        if (model.uiType == 1) {
            //app精选
            gameType.setText(PetStringUtil.getString(R.string.game_type_fine));
        } else if (model.uiType == 2) {
            //全部游戏
            gameType.setText(PetStringUtil.getString(R.string.game_type_defaul));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_game_type_item;
    }

    /**
     * Header rows ignore both clicks and long clicks.
     */
    @Override
    public void onClickItem(GameBean model, int position) {
    }

    @Override
    public void onLongClickItem(GameBean model, int position) {
    }

}
