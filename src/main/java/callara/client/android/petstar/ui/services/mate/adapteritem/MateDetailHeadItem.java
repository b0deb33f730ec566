/*
 * Builds the header row of a mate detail list: an image carousel, a pet info panel and a comment
 * count line, shown inside a head item that can also show a loading view. The views are looked up
 * in onBindViews, listeners are attached in onSetViews, and onUpdateViews fills the views from the
 * bean returned by getMateDetailBean. The subclass supplies the data and handles the actions
 * through the abstract methods. Tapping a carousel image opens a full-size preview at that
 * position, and each tap in the info panel is forwarded unchanged to the abstract callback of the
 * same name.
 */
package callara.client.android.petstar.ui.services.mate.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.services.mate.MatePetInfoView;
import callara.client.android.uilibrary.publicview.ScrollImageView;

public abstract class MateDetailHeadItem extends WithLoadingViewHeadItem {

    private ScrollImageView mScrollImageView;

    private MatePetInfoView mMatePetInfoView;

    private TextView mCommentCountView;

    public MateDetailHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.mate_detail_head;
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);

        // These three fields are assigned only here, so onSetViews, onUpdateViews and the scroll
        // start and stop methods need onBindViews to have run first, or they dereference null.
        mScrollImageView = (ScrollImageView) convertView.findViewById(R.id.scroll_imgview);
        mMatePetInfoView = (MatePetInfoView) convertView.findViewById(R.id.matePetInfoView);
        mCommentCountView  = (TextView) convertView.findViewById(R.id.text_line_text_view);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        mScrollImageView.setOnClickItemListener(new ScrollImageView.OnClickItemListener() {
            @Override
            public void onClickItem(String[] images, int position) {
                //预览大图
                ShowImagesActivity.launchToPosition(getActivity(), images, position);
            }
        });

        mMatePetInfoView.setOnViewClickListener(new MatePetInfoView.OnViewClickListener() {
            @Override
            public void onCollect() {
                MateDetailHeadItem.this.onCollect();
            }

            @Override
            public void onComment() {
                MateDetailHeadItem.this.onComment();
            }

            @Override
            public void onShare() {
                MateDetailHeadItem.this.onShare();
            }

            @Override
            public void onClickPet() {
                MateDetailHeadItem.this.onClickPet();
            }

            @Override
            public void onClickPublishUser() {
                MateDetailHeadItem.this.onClickPublishUser();
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();

        GetMateDetailBean mateDetailBean = getMateDetailBean();
        // With no bean or no mateInfo, nothing is refreshed, not even the comment
        // count, so the views keep their previous content.
        if (mateDetailBean == null || mateDetailBean.mateInfo == null){
            return;
        }
        // getReviewCount is called twice here, so it should return the same value both times. A
        // count of 3 shows 3 followed by the pet_text_320 string, and a count of 0 or less hides
        // the line.
        if (getReviewCount() > 0){
            mCommentCountView.setVisibility(View.VISIBLE);
            mCommentCountView.setText(getReviewCount()+ PetStringUtil.getString(R.string.pet_text_320));
        } else {
            mCommentCountView.setVisibility(View.GONE);
        }
        // The carousel and the info panel are rebound from the same bean on each update, which
        // replaces their previous contents.
        mScrollImageView.bindData(mateDetailBean.mateInfo.imageUrls);
        mMatePetInfoView.bindView(mateDetailBean);
    }

    public void stopViewpagerScroll(){
        mScrollImageView.stopViewpagerScroll();
    }

    public void startViewpagerScroll(){
        mScrollImageView.startViewpagerScroll();
    }

    @Override
    public int getLoadingViewHeight() {
        return 0;
    }

    @Override
    public void onClickLoadFailView(){

    }

    /**
     * This is read again on each onUpdateViews call. Returning null, or a bean whose mateInfo is
     * null, leaves the header unchanged.
     */
    public abstract GetMateDetailBean getMateDetailBean();

    public abstract Activity getActivity();

    public abstract void onCollect();

    public abstract void onShare();

    public abstract void onComment();
    public abstract void onClickPet();

    public abstract void onClickPublishUser();
    public abstract int getReviewCount();
}
