/*
 * Renders the header item of the moments list: an ad banner on top and up to six slots for the
 * user's own circles below it. Either setup overload stores the data, and bind then shows or hides
 * each section based on that data. Clicks on ads, circle slots and the title row go to abstract
 * callbacks that a subclass must supply. The holder looks up its views once in bindView, using
 * parallel six-entry id arrays. setGuideTipView works only on the holder that is currently bound.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentMineBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class MomentHeadModel extends YCEpoxyModelWithHolder<MomentHeadModel.MyChannelHolder> {

    /**
     * Circles shown in the slot grid. Both setup overloads replace it, and getCirclesBean returns
     * it; a null value or an empty myCircles list hides the whole circles section.
     */
    private MomentsMainCirclesBean mMomentsMainCirclesBean;
    /**
     * Ads for the banner. Only the two-argument setup assigns it, so the one-argument setup keeps
     * whatever list was stored before.
     */
    private List<AdBean> mAdListBean;

    @Override
    protected MyChannelHolder createNewHolder() {
        return new MyChannelHolder();
    }

    @Override
    public void bind(MyChannelHolder holder) {
        super.bind(holder);
        // A null or empty ad list hides the banner and skips AdsView binding entirely.
        if (mAdListBean == null || mAdListBean.isEmpty()) {
            holder.bannerLayout.setVisibility(View.GONE);
        } else {
            holder.bannerLayout.setVisibility(View.VISIBLE);
            holder.adViewLine.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
            // Each ad tap is forwarded to the subclass through onClickAdView with the tapped
            // AdBean.
            holder.mAdsView.bindData(mAdListBean, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    MomentHeadModel.this.onClickAdView(adBean);
                }
            });
        }

        // Any null link in the chain, or an empty list, hides the circles section, so the loop
        // below never reads a missing list.
        if (mMomentsMainCirclesBean == null || mMomentsMainCirclesBean.myCircles == null || mMomentsMainCirclesBean.myCircles.isEmpty()) {
            holder.myMomentLayout.setVisibility(View.GONE);
        } else {
            holder.myMomentLayout.setVisibility(View.VISIBLE);
            holder.bottomLine.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
            // The loop walks the six holder slots, not the data list. For example, with 2 circles,
            // slots 0 and 1 are filled and slots 2 to 5 are emptied. A seventh or later circle is
            // never shown.
            for (int i = 0; i < holder.mLayouts.length; i++) {
                if (i < mMomentsMainCirclesBean.myCircles.size()) {
                    holder.mLayouts[i].setVisibility(View.VISIBLE);
                    // Declared final so the click listener below can capture the circle for this
                    // slot.
                    final MomentMineBean momentMineBean = mMomentsMainCirclesBean.myCircles.get(i);
                    holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentMineBean.circle.icon)));
                    holder.mTitles[i].setText(momentMineBean.circle.circleName);
                    // The post count is substituted into the append_post_count string resource
                    // through String.format.
                    holder.mPostCounts[i].setText(String.format(PetStringUtil.getString(R.string.append_post_count), momentMineBean.postCount));
                    holder.mTitles[i].setTextColor(SkinManager.getInstance().getColor("skin_moments_main_txt", R.color.skin_moments_main_txt));
                    holder.mPostCounts[i].setTextColor(SkinManager.getInstance().getColor("skin_moments_content", R.color.skin_moments_content));
                    holder.mLayouts[i].setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            onClickItem(momentMineBean);
                        }
                    });
                } else {
                    // INVISIBLE keeps the slot's space in the layout, unlike GONE. The listener is
                    // cleared so that a recycled slot cannot fire onClickItem for a circle it no
                    // longer shows.
                    holder.mLayouts[i].setVisibility(View.INVISIBLE);
                    holder.mLayouts[i].setOnClickListener(null);
                }
            }
        }

        // The title row gets its listener on every bind, whether or not any data is present.
        holder.titleLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickMore();
            }
        });
    }

    /**
     * Updates the tip on the holder from getHolder and does nothing when no holder is bound. bind
     * never touches guideTipView, so a rebind does not restore this state; callers must call this
     * again after binding.
     */
    public void setGuideTipView(boolean isVisible) {
        MyChannelHolder holder = getHolder();
        if (holder != null) {
            if (isVisible) {
                holder.guideTipView.setText(PetStringUtil.getString(R.string.moment_fragment_guide_tip));
                // The visible state sets a drawable on both the left and right sides. The other
                // branch keeps only the right-side drawable and changes the text and colour.
                holder.guideTipView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.moment_guide_icon), null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.icon_point_newpaget), null);
                holder.guideTipView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ff7575));
            } else {
                holder.guideTipView.setText(PetStringUtil.getString(R.string.pet_text_99));
                holder.guideTipView.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.icon_point_newpaget), null);
                holder.guideTipView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            }
        }
    }

    public abstract void onClickItem(MomentMineBean momentBean);

    public abstract void onClickMore();

    public abstract void onClickAdView(AdBean adBean);

    public void setup(MomentsMainCirclesBean momentsMainCirclesBean) {
        this.mMomentsMainCirclesBean = momentsMainCirclesBean;
    }

    public void setup(List<AdBean> adBeanList, MomentsMainCirclesBean momentsMainCirclesBean) {
        this.mAdListBean = adBeanList;
        this.mMomentsMainCirclesBean = momentsMainCirclesBean;
    }

    public MomentsMainCirclesBean getCirclesBean() {
        return mMomentsMainCirclesBean;
    }

    /**
     * Caches the header views. Each view array and each id array has six entries, so index i in
     * every array refers to the same slot.
     */
    class MyChannelHolder extends YCEpoxyHolder {
        private View bannerLayout;
        private View myMomentLayout;
        private AdsView mAdsView;
        private View adViewLine;
        private View bottomLine;
        private View titleLayout;
        private LinearLayout[] mLayouts = new LinearLayout[6];
        private FrescoImageView[] mIcons = new FrescoImageView[6];
        private TextView[] mTitles = new TextView[6];
        private TextView[] mPostCounts = new TextView[6];
        private int[] mIconIds = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6};
        private int[] mTitleIds = {R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title6};
        private int[] mPostCountIds = {R.id.post_count1, R.id.post_count2, R.id.post_count3, R.id.post_count4, R.id.post_count5, R.id.post_count6};
        private int[] mLayoutIds = {R.id.rl_layout1, R.id.rl_layout2, R.id.rl_layout3, R.id.rl_layout4, R.id.rl_layout5, R.id.rl_layout6};
        private TextView guideTipView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            bannerLayout = itemView.findViewById(R.id.banner_layout);
            myMomentLayout = itemView.findViewById(R.id.my_moment_layout);
            mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);
            titleLayout = itemView.findViewById(R.id.title_layout);
            adViewLine = itemView.findViewById(R.id.adview_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            guideTipView = itemView.findViewById(R.id.moment_guide_tip);
            // Each loop fills the view array by index from the matching id array, casting each
            // result to the slot's widget type.
            for (int i = 0; i < mLayoutIds.length; i++) {
                mLayouts[i] = (LinearLayout) itemView.findViewById(mLayoutIds[i]);
            }
            for (int i = 0; i < mIconIds.length; i++) {
                mIcons[i] = (FrescoImageView) itemView.findViewById(mIconIds[i]);
            }
            for (int i = 0; i < mTitleIds.length; i++) {
                mTitles[i] = (TextView) itemView.findViewById(mTitleIds[i]);
            }
            for (int i = 0; i < mPostCountIds.length; i++) {
                mPostCounts[i] = (TextView) itemView.findViewById(mPostCountIds[i]);
            }
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_headview_item;
    }

    @Override
    public int getSpanSize(int position, int totalSpanSize, int position1) {
        return position;
    }
}
