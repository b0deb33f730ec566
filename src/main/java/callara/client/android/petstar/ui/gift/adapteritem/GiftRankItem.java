/*
 * Renders one row of a gift ranking: the rank number, avatar, name, and either the charm or the
 * pride value with a matching icon, as chosen by the subclass's isCharm.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.ViewUtils;

public abstract class GiftRankItem extends AdapterItem<GiftRankBean> {
    PetstarTextView nameView;
    UserAvatarView userIconView;
    TextView rankView;
    TextView valueView;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        nameView = (PetstarTextView) root.findViewById(R.id.name);
        userIconView = (UserAvatarView) root.findViewById(R.id.user_icon);
        rankView = (TextView) root.findViewById(R.id.rank);
        valueView = (TextView) root.findViewById(R.id.value);
    }

    @Override
    public void onUpdateViews(GiftRankBean model, int position) {
        super.onUpdateViews(model, position);

        // Numbers start at 4, so position 0 shows 4 and position 6 shows 10. The model's user must
        // be non-null, because its display name is read right after.
        rankView.setText(String.valueOf(position + 4));
        userIconView.showUser(model.user);
        nameView.setText(model.user.getDisplayName());
        updateValue(valueView, model);
        // The value's right icon follows isCharm on every bind, so a recycled row always gets the
        // icon for its current mode.
        ViewUtils.setRightDrawable(valueView,ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_icon : R.drawable.gift_pride_icon));
    }

    private void updateValue(TextView view, GiftRankBean bean) {
        view.setText(String.valueOf(isCharm() ? bean.charmValue : bean.prideValue));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_rank_layout;
    }

    /**
     * True shows charmValue with the charm icon, and false shows prideValue with the pride icon.
     */
    public abstract boolean isCharm();

    @Override
    public void onLongClickItem(GiftRankBean model, int position) {
    }
}
