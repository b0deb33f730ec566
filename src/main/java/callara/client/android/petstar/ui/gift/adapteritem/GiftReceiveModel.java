/*
 * Epoxy model that shows one received-gift record: the gift icon and name, its charm value, the
 * user's display name, the send time and the gift count. The bean is fixed at construction, and
 * bind copies it into a GiftReceiveHolder whose views are looked up once in bindView. A tap on the
 * user name goes to the subclass's onClickUserName.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.GiftReceiveBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class GiftReceiveModel extends YCEpoxyModelWithHolder<GiftReceiveModel.GiftReceiveHolder> {

    private GiftReceiveBean model;

    public GiftReceiveModel(GiftReceiveBean model) {
        this.model = model;
    }

    @Override
    public void bind(GiftReceiveHolder holder) {
        super.bind(holder);

        // bind reads model.gift and model.user without checks, so the bean must carry both. The
        // icon string is turned into a Uri for the Fresco view.
        holder.iconView.setImageURI(UriUtils.parseUri(model.gift.icon));
        holder.nameView.setText(model.gift.giftName);
        // Both texts come from format string resources: charmValue fills the charm text and
        // giftCount fills the quantity text.
        holder.charmView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), model.gift.charmValue));
        holder.userNameView.setText(model.user.getDisplayName());
        holder.timeView.setText(PetTimeUtils.timeFormat(model.sendTime));
        holder.giftNumView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2098), model.gift.giftCount));
        holder.userNameView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickUserName();
            }
        });
    }

    @Override
    protected GiftReceiveHolder createNewHolder() {
        return new GiftReceiveHolder();
    }

    @Override
    public void unbind(GiftReceiveHolder holder) {
        super.unbind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_gift_receive_layout;
    }

    /**
     * Being an inner, non-static class, each holder keeps a reference to the model that created
     * it, and the listener set in bindView calls onClickUserName on that model.
     */
    class GiftReceiveHolder extends YCEpoxyHolder {
        FrescoImageView iconView;
        TextView nameView;
        TextView timeView;
        TextView charmView;
        TextView userNameView;
        TextView giftNumView;

        @Override
        protected void bindView(View itemView) {
            iconView = (FrescoImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            charmView = (TextView) itemView.findViewById(R.id.charm);
            userNameView = (TextView) itemView.findViewById(R.id.user_name);
            giftNumView = (TextView) itemView.findViewById(R.id.gift_num);

            // A listener is set here when the holder binds its views, and it is replaced in each
            // bind so that taps call onClickUserName on the model currently bound to the holder.
            userNameView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickUserName();
                }
            });
        }
    }

    /**
     * Left to the subclass to handle a tap on the user name.
     */
    public abstract void onClickUserName();
}
