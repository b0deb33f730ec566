/*
 * Header of an adoption detail list, built on WithLoadingViewHeadItem with adopt_detail_head as
 * its content layout. onBindViews finds the post view, the pet info view and the comment count
 * text. onSetViews wires their listeners once: image taps go to ShowImagesActivity, and each pet
 * info action goes to the matching abstract hook. onUpdateViews pulls fresh data through
 * getAdoptDetailBean and getReviewCount, so the subclass owns the data and the header only renders
 * it. The view pager scroll methods use mAdoptPostView directly, so onBindViews must have run
 * first.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptPetInfoView;
import callara.client.android.uilibrary.publicview.AdoptPostView;

public abstract class AdoptDetailHeadItem extends WithLoadingViewHeadItem{
    public AdoptPostView mAdoptPostView;
    private AdoptPetInfoView mAdoptPetInfoView;
    private TextView mCommentCountView;

    /**
     * The subclass supplies these hooks: the host activity, the current detail data, the review
     * count, and handlers for the five pet info actions.
     */
    public abstract Activity getActivity();
    public abstract GetAdoptDetailBean getAdoptDetailBean();
    public abstract int getReviewCount();
    public abstract void onClickPet();
    public abstract void onClickPublishUser();
    public abstract void onCollect();
    public abstract void onComment();
    public abstract void onShare();

    public AdoptDetailHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.adopt_detail_head;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mAdoptPostView = (AdoptPostView) itemView.findViewById(R.id.adopt_post_view);
        mAdoptPetInfoView = (AdoptPetInfoView) itemView.findViewById(R.id.adoptPetInfoView);
        mCommentCountView = (TextView) itemView.findViewById(R.id.text_line_text_view);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        mAdoptPostView.setOnClickImagesListener(new AdoptPostView.OnClickImagesListener() {
            @Override
            public void onClickImages(String[] paths, int position) {
                // Opens the full-screen image viewer at the tapped index, using the activity the
                // subclass returns at the moment of the click.
                ShowImagesActivity.launchToPosition(getActivity(),paths,position);
            }
        });

        mAdoptPetInfoView.setOnViewClickListener(new AdoptPetInfoView.OnViewClickListener() {
            @Override
            public void onCollect() {
                AdoptDetailHeadItem.this.onCollect();
            }

            @Override
            public void onComment() {
                AdoptDetailHeadItem.this.onComment();
            }

            @Override
            public void onShare() {
                AdoptDetailHeadItem.this.onShare();
            }

            @Override
            public void onClickPet() {
                AdoptDetailHeadItem.this.onClickPet();
            }

            @Override
            public void onClickPublishUser() {
                AdoptDetailHeadItem.this.onClickPublishUser();
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();

        GetAdoptDetailBean mAdoptDetailBean = getAdoptDetailBean();
        // The whole refresh is skipped unless the bean, its adoptInfo and its image URL array are
        // all present, so until data arrives the views keep what they showed before.
        if (null != mAdoptDetailBean && null != mAdoptDetailBean.adoptInfo && null != mAdoptDetailBean.adoptInfo.imageUrls) {
            if (getReviewCount() > 0) {
                mCommentCountView.setVisibility(View.VISIBLE);
                // Count and label are joined with no separator: a count of 12 gives "12" followed
                // by the pet_text_320 string. A count of zero or less hides the line instead.
                mCommentCountView.setText(getReviewCount() + PetStringUtil.getString(R.string.pet_text_320));
            } else {
                mCommentCountView.setVisibility(View.GONE);
            }
            mAdoptPostView.setupAdoptDetailBean(mAdoptDetailBean.adoptInfo);
            mAdoptPetInfoView.bindView(mAdoptDetailBean);
        }
    }

    @Override
    public void onClickLoadFailView() {

    }

    @Override
    public int getLoadingViewHeight() {
        return 0;
    }

    public void stopViewpagerScroll() {
        mAdoptPostView.stopViewpagerScroll();
    }

    public void startViewpagerScroll() {
        mAdoptPostView.startViewpagerScroll();
    }
}
