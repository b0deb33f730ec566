/*
 * Renders a single circle cell showing an icon, a circle name and a post count, taken from one
 * MomentCommonBean. The bean comes from the constructor or setup, and bind copies it into the
 * holder. A tap on the cell calls the abstract onClickItem, which a subclass must supply.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentCommonBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class MomentModel extends YCEpoxyModelWithHolder<MomentModel.MomentHolder> {

    private MomentCommonBean momentCommonBean;

    @Override
    protected MomentHolder createNewHolder() {
        return new MomentHolder();
    }

    public MomentModel(MomentCommonBean momentCommonBean) {
        this.momentCommonBean = momentCommonBean;
    }

    @Override
    public void bind(MomentHolder holder) {
        super.bind(holder);
        // When the bean is null nothing is written, so a recycled holder keeps the previous
        // circle's text, image and click listener.
        if (momentCommonBean != null) {
            // An aspect ratio of 1 makes the icon square.
            holder.mIcon.setAspectRatio(1f);
            // The icon URL is passed through ImageDisplayer.getWebP160PicUrl before it is parsed
            // into a Uri.
            holder.mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentCommonBean.circle.icon)));
            holder.mTitle.setText(momentCommonBean.circle.circleName);
            holder.mPostCount.setText(String.format(PetStringUtil.getString(R.string.append_post_count), momentCommonBean.postCount));
            holder.mTitle.setTextColor(SkinManager.getInstance().getColor("skin_moments_main_txt", R.color.skin_moments_main_txt));
            holder.mPostCount.setTextColor(SkinManager.getInstance().getColor("skin_moments_content", R.color.skin_moments_content));

            // The listener reads the momentCommonBean field at click time, so a later setup call
            // changes which bean the click reports, even without a rebind.
            holder.rootView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickItem(momentCommonBean);
                }
            });
        }
    }

    public abstract void onClickItem(MomentCommonBean momentCommonBean);


    public void setup(MomentCommonBean momentCommonBean) {
        this.momentCommonBean = momentCommonBean;
    }

    public MomentCommonBean getMomentBean() {
        return momentCommonBean;
    }

    /**
     * Holds the cell's root layout, icon, title and post-count views, which are looked up once in
     * bindView.
     */
    class MomentHolder extends YCEpoxyHolder {

        public FrescoImageView mIcon;
        public TextView mTitle;
        public TextView mPostCount;
        public int position;
        private View rootView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            rootView = itemView.findViewById(R.id.root_layout);
            mIcon = (FrescoImageView) itemView.findViewById(R.id.icon);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mPostCount = (TextView) itemView.findViewById(R.id.post_count);
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_item_view;
    }
}
