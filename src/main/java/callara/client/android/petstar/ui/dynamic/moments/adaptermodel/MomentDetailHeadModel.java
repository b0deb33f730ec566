/*
 * Builds the header row of a circle detail screen from a MomentDetailBean: circle icon and name, a
 * join or arrow control, member and post counts, a banner pager, a list of top posts and a
 * horizontal tag strip. Most sections are hidden when their data is null or empty. Data comes from
 * the bean and tagId, set through the constructor or setup, and from the abstract
 * getTopMomentsPost. User actions go back out through the other abstract methods, so a subclass
 * supplies both the data and the behavior.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.view.MomentPostHorizonTagView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class MomentDetailHeadModel extends YCEpoxyModelWithHolder<MomentDetailHeadModel.MomentDetailHolder> {

    private MomentDetailBean momentDetailBean;
    /**
     * Tag to mark as chosen in the strip; bind skips choiceItem when this is zero or below, or
     * when the id is not in the bean's tag list.
     */
    private int tagId;

    public MomentDetailHeadModel(MomentDetailBean momentDetailBean, int tagId) {
        this.tagId = tagId;
        this.momentDetailBean = momentDetailBean;
    }

    @Override
    protected MomentDetailHolder createNewHolder() {
        return new MomentDetailHolder();
    }

    /**
     * Changes only the chosen tag; the change shows on the next bind.
     */
    public void setup(int tagId) {
        this.tagId = tagId;
    }

    public void setup(MomentDetailBean momentDetailBean, int tagId) {
        this.tagId = tagId;
        this.momentDetailBean = momentDetailBean;
    }

    @Override
    public void bind(MomentDetailHolder holder) {
        super.bind(holder);
        // Without a bean, bind leaves the holder as it was.
        if (momentDetailBean == null) return;

        // The icon URL goes through the WebP 160 helper; when circle is null, these two views are
        // not touched.
        if (momentDetailBean.circle != null) {
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentDetailBean.circle.icon)));
            holder.name.setText(momentDetailBean.circle.circleName);
        }

        // There are three cases. Joined with isShowJoinBtn true shows the join button in its grey
        // form and hides the arrow. Joined with false shows only the arrow. Not joined shows the
        // join button with an icon and the vi color, and hides the arrow.
        if (momentDetailBean.isJoin()) {
            if (isShowJoinBtn()) {
                holder.joinBtn.setTextGrey(PetStringUtil.getString(R.string.pet_text_346), R.drawable.corners_stroke_gray_transparent_bg_small_1);
                holder.joinBtn.setVisibility(View.VISIBLE);
                holder.arrowBtn.setVisibility(View.GONE);
            } else {
                holder.arrowBtn.setVisibility(View.VISIBLE);
                holder.joinBtn.setVisibility(View.GONE);
            }
        } else {
            holder.joinBtn.setVisibility(View.VISIBLE);
            holder.joinBtn.setText(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300), R.color.vi, R.drawable.corners_stroke_gray_transparent_bg_small_1);
            holder.arrowBtn.setVisibility(View.GONE);
        }

        // Each count is put into a format string from resources, so each string's placeholder has
        // to accept that count value.
        holder.memberNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_membernum), momentDetailBean.memberCount));
        holder.postNum.setText(String.format(PetStringUtil.getString(R.string.moments_detail_item_postnum), momentDetailBean.postCount));

        // The banners and their separator show only when the list is non-empty; a tap records a
        // statistics event and then calls onClickAdView.
        if (momentDetailBean.banners != null && !momentDetailBean.banners.isEmpty()) {
            holder.mAdsView.setVisibility(View.VISIBLE);
            holder.bannerLineview.setVisibility(View.VISIBLE);
            holder.mAdsView.bindData(momentDetailBean.banners, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean bean) {
                    UmengStatistics.addStatisticEvent(35003038);
                    onClickAdView(bean);
                }
            });
        } else {
            holder.mAdsView.setVisibility(View.GONE);
            holder.bannerLineview.setVisibility(View.GONE);
        }

        // Top posts come from the subclass on every bind, not from the bean, and a new adapter is
        // built each time the list is non-empty.
        List<MomentPostBean> topMomentPost = getTopMomentsPost();
        //初始化精选帖子listView
        if (topMomentPost == null || topMomentPost.isEmpty()) {
            holder.topPostListView.setVisibility(View.GONE);
            holder.topLineview.setVisibility(View.GONE);
        } else {
            holder.topPostListView.setVisibility(View.VISIBLE);
            holder.topLineview.setVisibility(View.VISIBLE);
            holder.topPostListView.setAdapter(new TopHelpsListViewAdapter(topMomentPost));

            // The list passes its item as Object, so only MomentPostBean items reach
            // onClickTopPost.
            holder.topPostListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
                @Override
                public void onItemClick(Object item, View view, int position) {
                    if (item != null && item instanceof MomentPostBean) {
                        onClickTopPost((MomentPostBean) item);
                    }
                }
            });
        }

        // The strip is filled from the bean's tag list, and tagId is marked as chosen only when
        // isIncludeTag finds it there.
        if (momentDetailBean.tagList == null || momentDetailBean.tagList.isEmpty()) {
            holder.mTagView.setVisibility(View.GONE);
        } else {
            holder.mTagView.setVisibility(View.VISIBLE);
            holder.mTagView.setup(momentDetailBean.tagList);
            if (isIncludeTag()) {
                holder.mTagView.choiceItem(tagId);
            }
            // Tag taps go to onClickSwitchTag; onTouchView passes whether the touch moved sideways
            // to setRefreshViewPullEnable for the subclass to act on; onUpdateDate does nothing.
            holder.mTagView.setOnClickTagListener(new MomentPostHorizonTagView.OnClickTagListener() {
                @Override
                public void onUpdateDate() {

                }

                @Override
                public void onClickItem(int position, TagBean tagBean) {
                    onClickSwitchTag(position, tagBean);
                }

                @Override
                public void onTouchView(boolean isHorizonMove) {
                    setRefreshViewPullEnable(isHorizonMove);
                }
            });
        }
    }

    /**
     * Searches tagList in order, so the list must be non-null; bind calls this only after checking
     * that it is non-empty. For example, tagId 5 with tags 3 and 5 gives true, while tagId 0
     * returns false without looking at the list.
     */
    private boolean isIncludeTag() {
        if (tagId <= 0) return false;
        for (TagBean bean : momentDetailBean.tagList) {
            if (bean.tagId == tagId) {
                return true;
            }
        }
        return false;
    }


    /**
     * Holds the header's views; the click listeners are attached once here rather than in bind,
     * and they call the abstract methods on the model instance that created this holder.
     */
    public class MomentDetailHolder extends YCEpoxyHolder {

        public View topLayout;//顶部布局
        private FrescoImageView icon;//图片
        private TextView name;//名称
        private CornersTextView joinBtn;//加入按钮
        private TextView arrowBtn;//箭头按钮
        private TextView memberNum;//成员数
        private TextView postNum;//帖子数
        private AdsView mAdsView;//大图广告
        private View bannerLineview;//间隔带
        private View topLineview;//精选间隔带
        private SimpleListView topPostListView;//置顶帖子
        private MomentPostHorizonTagView mTagView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            topLayout = itemView.findViewById(R.id.top_layout);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            joinBtn = itemView.findViewById(R.id.join_btn);
            arrowBtn = itemView.findViewById(R.id.arrow_icon);
            memberNum = itemView.findViewById(R.id.member_num);
            postNum = itemView.findViewById(R.id.post_num);
            mAdsView = itemView.findViewById(R.id.ad_view);
            bannerLineview = itemView.findViewById(R.id.banner_lineview);
            topLineview = itemView.findViewById(R.id.top_lineview);
            topPostListView = itemView.findViewById(R.id.simple_list_view);
            topPostListView.setDividerView(R.layout.simple_layout_divider_line_e7e7e7);
            mTagView = itemView.findViewById(R.id.horizontal_list);
            topLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickTopLayout();
                }
            });

            // The join button first calls InterceptUtils.interceptVistor; when that returns true
            // the click ends there and onClickJoinButton is not called.
            joinBtn.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    //游客拦截
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    onClickJoinButton();
                }
            });
        }
    }

    /**
     * Adapter for the top-post list; each row shows one post's content, and taps are left to the
     * list's item listener set in bind.
     */
    private class TopHelpsListViewAdapter extends CommonAdapter<MomentPostBean> {

        protected TopHelpsListViewAdapter(List<MomentPostBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<MomentPostBean> onCreateItem(int type) {
            return new AdapterItem<MomentPostBean>() {

                private TextView title;

                @Override
                public void onBindViews(View itemView) {
                    super.onBindViews(itemView);
                    title = itemView.findViewById(R.id.title);
                    // Caps the title width at the screen width minus 60 dp, converted to pixels by
                    // ScreenUtils.
                    title.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 60));
                }

                @Override
                public void onUpdateViews(MomentPostBean data, int positon) {
                    super.onUpdateViews(data, positon);
                    // Only the text before the first line break is shown: content "Hello\nworld"
                    // shows "Hello", and content with no break is shown whole.
                    if (data.content.contains("\n")) {
                        String value = data.content.substring(0, data.content.indexOf("\n"));
                        title.setText(value);
                    } else {
                        title.setText(data.content);
                    }
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_detail_head_top_list_item;
                }

                // Empty, because taps on top posts are handled by the list listener set in bind.
                @Override
                public void onClickItem(MomentPostBean data, int position) {

                }

                @Override
                public void onLongClickItem(MomentPostBean data, int position) {

                }
            };
        }
    }


    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moments_detail_item;
    }

    /**
     * Called on every bind; a null or empty result hides the top-post list and its separator.
     */
    public abstract List<MomentPostBean> getTopMomentsPost();

    public abstract void onClickTopLayout();

    public abstract boolean isShowJoinBtn();

    public abstract void onClickJoinButton();

    public abstract void onClickAdView(AdBean bean);

    public abstract void onClickTopPost(MomentPostBean bean);

    /**
     * Receives whether the latest touch on the tag strip moved sideways.
     */
    public abstract void setRefreshViewPullEnable(boolean pullEnable);

    public abstract void onClickSwitchTag(int position, TagBean tagBean);

}
