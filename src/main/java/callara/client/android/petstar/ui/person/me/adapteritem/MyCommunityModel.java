/*
 * Epoxy model for one community in a list. It holds the CommunityBean given at construction,
 * creates a holder that finds the icon, title and post-count views, and bind fills them from that
 * bean. A click on the row is passed to the abstract onClickItem along with the same bean.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.CommunityBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class MyCommunityModel extends YCEpoxyModelWithHolder<MyCommunityModel.CommunityHolder> {

    private CommunityBean mCommunityBean;

    public MyCommunityModel(CommunityBean communityBean){
        this.mCommunityBean = communityBean;
    }

    /**
     * Keeps the three views found in bindView so that bind does not look them up again.
     */
    class CommunityHolder extends YCEpoxyHolder {
        public FrescoImageView mIcon;
        public TextView mEntering;
        public TextView mSubscribe;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mIcon = (FrescoImageView) itemView.findViewById(R.id.community_icon);
            mEntering = (TextView) itemView.findViewById(R.id.community_entering);
            mSubscribe = (TextView) itemView.findViewById(R.id.community_subscribe);
        }
    }

    @Override
    protected CommunityHolder createNewHolder() {
        return new CommunityHolder();
    }

    @Override
    public void bind(CommunityHolder holder) {
        // The icon URL string is turned into a Uri through UriUtils.parseUri before it is loaded.
        holder.mIcon.setImageURI(UriUtils.parseUri(mCommunityBean.icon));
        holder.mEntering.setText(mCommunityBean.title);
        // The post count fills the placeholder in the append_post_count format; a postCount of 12,
        // for example, is put into that string as 12.
        holder.mSubscribe.setText(String.format(PetStringUtil.getString(R.string.append_post_count), mCommunityBean.postCount));
        // The same listener instance is reattached on every bind and always reports this model's
        // bean.
        holder.setItemOnClickListener(onClickItemListener);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.my_community_model;
    }

    /**
     * Created once per model, so clicks always refer to the bean passed to the constructor.
     */
    private OnClickListener onClickItemListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickItem(mCommunityBean);
        }
    };

    public abstract void onClickItem(CommunityBean communityBean);
}
