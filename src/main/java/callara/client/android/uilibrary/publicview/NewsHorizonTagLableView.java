/*
 * Horizontal strip of news category tags, built on a RecyclerView with a TagAdapter and an arrow
 * image that hints there are more tags to the right. The first updateData call fills the adapter,
 * marks the given category as selected and scrolls to it; a tag click changes the selection,
 * re-centres the strip and notifies OnClickTagListener. The scroll listener and the click handler
 * both use canScrollHorizontally to decide whether the arrow shows, and they slide it in or out
 * through two animators that cancel each other. release should be called when the view is
 * discarded so the adapter is released and the listener is detached.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.petstar.ui.anim.AnimatorUtil;
import callara.client.android.petstar.ui.news.adapteritem.NewsChildCateItem;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

import dravidor.client.android.R;

/**
 * 资讯 顶部区域 horizontal view
 */
public class NewsHorizonTagLableView extends RelativeLayout{

    private LayoutInflater mLayoutInflater;
    private RecyclerView mRecyclerView;
    private ImageView mImgSubArror;

    private TagAdapter mTagAdapter;

    /**
     * Category id of the selected tag, starting at 1; each item compares its categoryId with it to
     * set its selected state. Only the first updateData call and tag clicks change it.
     */
    private int mSelCateId = 1;

    /**
     * Both animators are created lazily by AnimatorUtil on first use and reused later; each show
     * or hide call cancels the opposite one.
     */
    private ObjectAnimator mLefInAnim;
    private ObjectAnimator mRightOutAnim;
    //recyclerView所有item宽度之和
    private int mRecyclerViewAllChildWidth = 0;

    /**
     * Keeps the arrow in step with scrolling: it is hidden when the tags fit on screen, slides in
     * when scrolling settles before the last tag is fully visible, and slides out while the user
     * drags right.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(!canScrollHorizontally()){
                mImgSubArror.setVisibility(GONE);
                return;
            }
            int postions = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            // With 8 items, a last fully visible position of 5 is below 7, so more tags lie to the
            // right and the arrow slides in.
            if (postions < (mTagAdapter.getItemCount() - 1)) { // 没有拉到最右边
                leftInAnim();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(!canScrollHorizontally()){
                mImgSubArror.setVisibility(GONE);
                return;
            }
            // The dx > 2 threshold ignores tiny movements so slight jitter does not hide the
            // arrow; only a visible arrow is animated out.
            if (mImgSubArror.getVisibility() == VISIBLE && dx > 2) {
                rightOutAnim();
            }
        }
    };

    public NewsHorizonTagLableView(Context context) {
        super(context);
        initView();
    }

    public NewsHorizonTagLableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Constructors that take a LayoutInflater use it for inflation; the others leave it null and
     * initView falls back to the context's inflater.
     */
    public NewsHorizonTagLableView(Context context, AttributeSet attrs, int defStyleAttr, LayoutInflater layoutInflater) {
        super(context, attrs, defStyleAttr);
        mLayoutInflater = layoutInflater;
        initView();
    }

    public NewsHorizonTagLableView(Context context, AttributeSet attrs, LayoutInflater layoutInflater) {
        super(context, attrs);
        mLayoutInflater = layoutInflater;
        initView();
    }

    public NewsHorizonTagLableView(Context context, LayoutInflater layoutInflater) {
        super(context);
        mLayoutInflater = layoutInflater;
        initView();
    }


    /**
     * Inflates the layout, applies the skin arrow drawable when SkinManager has one (otherwise the
     * layout's image stays), and sets up a horizontal list with divider, an empty TagAdapter and
     * the scroll listener. The adapter is created before the listener is added, so the listener
     * always finds mTagAdapter set.
     */
    private void initView(){
        if(mLayoutInflater == null){
            mLayoutInflater = LayoutInflater.from(getContext());
        }
        mLayoutInflater.inflate(R.layout.layout_horizon_view_news_sub_tag, this);
        mImgSubArror = (ImageView)findViewById(R.id.img_sub_tag_arrow);
        Drawable arrowDrawable = SkinManager.getInstance().getDrawableByName("skin_ic_news_sub_arrow");
        if(arrowDrawable != null){
            mImgSubArror.setImageDrawable(arrowDrawable);
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.horizontal_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 0, R.drawable.divider_hori_7));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mTagAdapter = new TagAdapter(null);
        mRecyclerView.setAdapter(mTagAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }


    /**
     * Null checks let this run even if setup did not finish; it does not clear the selected id or
     * the cached width.
     */
    public void release(){
        if(mTagAdapter != null){
            mTagAdapter.release();
        }
        if(mRecyclerView != null){
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
    }

    /**
     * Returns false with fewer than two tags. Otherwise the total width of laid-out children is
     * summed through the layout manager once and cached; any exception is printed and the total
     * reached so far is compared with the screen width.
     */
    private boolean canScrollHorizontally(){
        if(mRecyclerView == null || mTagAdapter == null || mTagAdapter.getDataCount() < 2){
            return false;
        }
        try {
            if(mRecyclerViewAllChildWidth > 0){
                return mRecyclerViewAllChildWidth > ScreenUtils.getScreenWidth(getContext());
            }

            for(int index = 0; index < mTagAdapter.getItemCount(); index++){
                View mChildView = mRecyclerView.getLayoutManager().getChildAt(1);
                int mChildWidth = 0;
                if(mChildView != null){
                    mChildWidth = mRecyclerView.getLayoutManager().getDecoratedMeasuredWidth(mChildView);
                }
                mRecyclerViewAllChildWidth = mRecyclerViewAllChildWidth + mChildWidth;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  mRecyclerViewAllChildWidth > ScreenUtils.getScreenWidth(getContext());
    }

    /**
     * Cancels a running hide animation first so the two do not fight, makes the arrow visible,
     * then starts the show animation unless it is already running.
     */
    private void leftInAnim() {
        if (mRightOutAnim != null) {
            mRightOutAnim.cancel();
        }
        mImgSubArror.setVisibility(View.VISIBLE);
        if (mLefInAnim == null) {
            mLefInAnim = AnimatorUtil.getLeftInAnimator(mImgSubArror);
        } else {
            if (!mLefInAnim.isRunning()) {
                mLefInAnim.start();
            }
        }
    }

    /**
     * Leaves visibility to the animation itself; it only cancels the show animation and runs the
     * hide animation.
     */
    private void rightOutAnim() {
        if (mLefInAnim != null) {
            mLefInAnim.cancel();
        }

        if (mRightOutAnim == null) {
            mRightOutAnim = AnimatorUtil.getRightOutAnimator(mImgSubArror);
        } else {
            if (!mRightOutAnim.isRunning()) {
                mRightOutAnim.start();
            }
        }
    }

    /**
     * Scrolls one item past the tapped tag so its neighbour is also shown. With first visible 3
     * and last visible 9, mid is 6: position 8 scrolls to 9 and position 4 scrolls to 3. The first
     * and last tags are scrolled to as they are.
     */
    private void scrollToSelPosition(int position) {
        if (position != 0) {
            if (position != mTagAdapter.getDataCount()-1) {
                LinearLayoutManager manager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
                int first = manager.findFirstVisibleItemPosition();
                int last = manager.findLastVisibleItemPosition();
                int mid = (first + last) / 2;
                if (position > mid) {
                    position = position + 1;
                } else {
                    position = position - 1;
                }
            }
        }
        mRecyclerView.getLayoutManager().scrollToPosition(position);
    }

    /**
     * Null or empty lists are ignored, and data is applied only while the adapter is still empty,
     * so later calls change neither the tags nor the selection. The arrow is shown right away, and
     * the scroll listener hides it later when the tags fit.
     */
    public void updateData(List<NewsCatesBean> mDatas, int selCateId){
        if(mDatas == null || mDatas.isEmpty()){
            return;
        }
        if(mTagAdapter.isDataEmpty()){
            mSelCateId = selCateId;
            mTagAdapter.setData(mDatas);
            scroolToPosition(mDatas, selCateId);
            mImgSubArror.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls to the first tag whose categoryId matches; if none matches, the strip stays where it
     * is.
     */
    private void scroolToPosition(@NonNull List<NewsCatesBean> mDatas, int selCateId){
        for (int index = 0; index < mDatas.size(); index++) {
            if (mDatas.get(index).categoryId == selCateId) {
                scrollToSelPosition(index);
                break;
            }
        }
    }

    private OnClickTagListener mOnClickTagListener;

    public void setOnClickTagListener(OnClickTagListener onClickTagListener){
        mOnClickTagListener = onClickTagListener;
    }

    /**
     * Adapter that shows a head item with the empty_view layout whenever it has data. The head
     * item casts the view's context to Activity, so this view must be created with an Activity
     * context.
     */
    private class TagAdapter extends CommonRcvAdapter<NewsCatesBean> {

        protected TagAdapter(List<NewsCatesBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasHeadView() {
            return !isDataEmpty();
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new AdapterHeadItem((Activity) NewsHorizonTagLableView.this.getContext(), mRecyclerView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.empty_view;
                }
            };
        }

        @Override
        public AdapterItem<NewsCatesBean> onCreateItem(int type) {
            return new NewsChildCateItem(){
                @Override
                public void onUpdateViews(NewsCatesBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Each rebind sets the tag's selected state from mSelCateId, so a full refresh
                    // is enough to move the highlight.
                    tvTag.setSelected(model.categoryId == mSelCateId);
                }

                @Override
                public void onClickItem(NewsCatesBean model, int position) {
                    super.onClickItem(model, position);
                    // Tapping the tag that is already selected does nothing, so the listener fires
                    // only when the selection really changes.
                    if(model == null || mSelCateId == model.categoryId){
                        return;
                    }
                    mSelCateId = model.categoryId;
                    // Rebinds every item so the old tag loses its highlight and the new one gains
                    // it.
                    TagAdapter.this.notifyDataSetChanged();

                    scrollToSelPosition(position);

                    if(mOnClickTagListener != null){
                        mOnClickTagListener.onClickItem(position, model);
                    }
                    // The arrow shows only when at least two tags follow the tapped one: with 8
                    // tags, positions 0 to 5 slide a hidden arrow in, and 6 or 7 slide a visible
                    // arrow out.
                    if(canScrollHorizontally()){
                        if (position < mTagAdapter.getDataCount() - 2) {
                            if (mImgSubArror.getVisibility() == GONE) {
                                leftInAnim();
                            }
                        } else {
                            if (mImgSubArror.getVisibility() == VISIBLE) {
                                rightOutAnim();
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Receives the adapter position and the tapped category after the selection has changed.
     */
    public interface OnClickTagListener{

        void onClickItem(int position, NewsCatesBean item);

    }
}
