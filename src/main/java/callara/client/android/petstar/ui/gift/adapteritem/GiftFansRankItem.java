/*
 * Row of a fans ranking list that shows a fan's avatar, name, rank number and charm value from a
 * GiftFansRankBean. Views are looked up once in onBindViews and refilled on each onUpdateViews.
 * There, the row position alone decides the rank styling, so the list must already be in rank
 * order.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftFansRankBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;

public abstract class GiftFansRankItem extends AdapterItem<GiftFansRankBean> {
    RelativeLayout rankLayout;
    TextView rankView;
    TextView valueView;
    ImageView rankIconView;
    ImageView rankBackgroundView;
    PetstarTextView nameView;
    UserAvatarView userIconView;

    public GiftFansRankItem() {
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        nameView = (PetstarTextView) rootView.findViewById(R.id.name);
        rankIconView = (ImageView) rootView.findViewById(R.id.rank_icon);
        userIconView = (UserAvatarView) rootView.findViewById(R.id.user_icon);
        rankLayout = (RelativeLayout) rootView.findViewById(R.id.rank_layout);
        rankView = (TextView) rootView.findViewById(R.id.rank);
        valueView = (TextView) rootView.findViewById(R.id.value);
        rankBackgroundView = (ImageView) rootView.findViewById(R.id.rank_background);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
    }

    @Override
    public void onUpdateViews(GiftFansRankBean item, int position) {
        super.onUpdateViews(item, position);
        // Bold text and the darker value colour are applied to every row first, and only the last
        // branch undoes them. Rows are reused, so each branch must reset whatever another branch
        // set.
        nameView.getPaint().setFakeBoldText(true);
        valueView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
        valueView.getPaint().setFakeBoldText(true);
        // Positions 0, 1 and 2 get their own background, rank colour and icon; for example,
        // position 1 uses the second-place drawables and grey 0xFF999999 text. Any later position
        // clears both images and switches to plain, non-bold styling.
        if(position == 0){
            rankBackgroundView.setImageResource(R.drawable.gift_fans_first_icon);
            rankView.setTextColor(0xFFDB8928);
            rankIconView.setImageResource(R.drawable.gift_rank_first_icon);
        }else if(position == 1){
            rankBackgroundView.setImageResource(R.drawable.gift_fans_second_icon);
            rankView.setTextColor(0xFF999999);
            rankIconView.setImageResource(R.drawable.gift_rank_second_icon);
        }else if(position == 2){
            rankBackgroundView.setImageResource(R.drawable.gift_fans_third_icon);
            rankView.setTextColor(0xFFA96049);
            rankIconView.setImageResource(R.drawable.gift_rank_third_icon);
        }else{
            rankView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
            nameView.getPaint().setFakeBoldText(false);
            rankBackgroundView.setImageDrawable(null);
            valueView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            valueView.getPaint().setFakeBoldText(false);
            rankIconView.setImageBitmap(null);
        }
        // Ranks are shown one-based, so position 0 displays 1 and position 3 displays 4.
        rankView.setText(String.valueOf(position+1));
        // item.user is dereferenced without a check here and on the next line, so every bean needs
        // a user.
        userIconView.showUser(item.user);
        nameView.setText(item.user.getDisplayName());
        valueView.setText(String.valueOf(item.charmValue));
    }

    /**
     * Long presses do nothing for this row.
     */
    @Override
    public void onLongClickItem(GiftFansRankBean item, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_fans_rank_layout;
    }

}
