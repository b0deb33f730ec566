/*
 * Builds the footer row of a feed post: comment and like counts, an optional source label, and a
 * delete button shown only for the viewer's own posts. bind reads the DynamicBean held by the
 * model, which setup can replace, and passes each tap to one of five abstract callbacks so the
 * subclass decides what happens. The source label's text comes from getSourceText, and its style
 * comes from the source type given at construction. The item spans the full grid width.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class DynamicInfoModel extends YCEpoxyModelWithHolder<DynamicInfoModel.InfoHolder> implements IYCModel<DynamicBean>{

    /**
     * The post being shown. setup can replace it, and bind does nothing when it is null.
     */
    private DynamicBean model;

    /**
     * One of the SourceType values; it chooses both the label text and the label style.
     */
    private int mSourceType = SourceType.NORMAL;

    /**
     * Enables the delete check in bind. The button still shows only when the post author's uid
     * equals the logged-in account's uid.
     */
    private boolean mIsShowDeleteBtn;

    /**
     * Defaults to a normal source with no delete button.
     */
    public DynamicInfoModel(DynamicBean data) {
        this(data, SourceType.NORMAL, false);
    }

    public DynamicInfoModel(DynamicBean data, int sourceType, boolean isShowDeleteBtn) {
        model = data;
        mSourceType = sourceType;
        mIsShowDeleteBtn = isShowDeleteBtn;
    }

    public abstract void onClickLike(MediaBean model);

    public abstract void onClickComment(MediaBean model);

    public abstract void onClickSource(MediaBean model);

    public abstract void onClickDelete(MediaBean model);

    public abstract void onClickContent(MediaBean model);

    @Override
    protected InfoHolder createNewHolder() {
        return new InfoHolder();
    }

    /**
     * Swaps the post without building a new model; the new data shows on the next bind.
     */
    public void setup(DynamicBean mediaBean) {
        this.model = mediaBean;
    }

    @Override
    public void bind(InfoHolder holder) {
        super.bind(holder);
        if (model != null) {
            int reviewCount = model.getReviewCount();
            int likeCount = model.getLikeCount();

            // A zero count shows a text label instead of a number; for example, 0 likes shows the
            // add_like string, while 3 likes shows "3".
            holder.reviewNum.setText(reviewCount == 0 ? PetStringUtil.getString(R.string.pet_text_67) : String.valueOf(reviewCount));
            holder.likeNum.setText(likeCount == 0 ? PetStringUtil.getString(R.string.add_like) : String.valueOf(likeCount));
            // The liked state picks the pressed or the normal like icon as the left drawable of
            // the like count.
            holder.likeNum.setCompoundDrawablesWithIntrinsicBounds(model.isLiked() ? R.drawable.moment_like_icon_press : R.drawable.moment_like_icon, 0, 0, 0);

            // The listeners read the model field when tapped, so a post set by setup after binding
            // is the one passed on.
            holder.likeNum.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickLike(model);
                }
            });
            holder.reviewNum.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickComment(model);
                }
            });

            // The source text is computed first; an empty result hides the label whatever style
            // the type would give.
            final int sourceType = getSourceType();
            String sourceText = getSourceText(sourceType);
            if (!TextUtils.isEmpty(sourceText)) {
                holder.momentName.setVisibility(View.VISIBLE);
                switch (sourceType) {
                    // Normal and article sources get a bordered label with an icon and padding of
                    // 8 dp at the sides and 2 dp at top and bottom, converted to pixels for the
                    // screen's density.
                    case SourceType.NORMAL:
                    case SourceType.ARTICLE:
                        holder.momentName.setBackgroundResource(R.drawable.corners_4f7daf_2_stroke_transparent_bg);
                        ViewUtils.setLeftDrawable(holder.momentName, R.drawable.moment_icon);
                        holder.momentName.setPadding(ScreenUtils.dp2px(holder.momentName.getContext(), 8), ScreenUtils.dp2px(holder.momentName.getContext(), 2), ScreenUtils.dp2px(holder.momentName.getContext(), 8), ScreenUtils.dp2px(holder.momentName.getContext(), 2));
                        holder.momentName.setTextColor(holder.momentName.getContext().getResources().getColor(R.color.c4f7daf));
                        break;
                    // Near and recommend sources clear the background, icon and padding so a
                    // reused view loses any bordered style from an earlier bind, and they use the
                    // c999999 text color.
                    case SourceType.NEAR:
                    case SourceType.RECOMMEND:
                        holder.momentName.setBackgroundDrawable(null);
                        ViewUtils.setLeftDrawable(holder.momentName, null);
                        holder.momentName.setPadding(0, 0, 0, 0);
                        holder.momentName.setTextColor(holder.momentName.getContext().getResources().getColor(R.color.c999999));
                        break;
                    case SourceType.OTHER:
                        holder.momentName.setVisibility(View.GONE);
                        break;
                }
                holder.momentName.setText(sourceText);
                holder.momentName.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        onClickSource(model);
                    }
                });
            } else {
                holder.momentName.setVisibility(View.GONE);
            }

            // Showing the button needs both the flag and a non-null user, and each failing case
            // hides it so a reused view does not keep it.
            if (mIsShowDeleteBtn && model.getUser() != null) {
                boolean showDelete = (model.getUser().uid == AccountManager.getInstance().getLoginAccount().getUid());
                if (showDelete) {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            onClickDelete(model);
                        }
                    });
                } else {
                    holder.delete.setVisibility(View.GONE);
                }
            } else {
                holder.delete.setVisibility(View.GONE);
            }

            // The item-level listener passes the post to onClickContent.
            setOnItemClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onClickContent(model);
                }
            });
        }
    }

    public int getSourceType() {
        return mSourceType;
    }

    /**
     * Maps a source type to label text. Normal and article give the circle name only for dynamic
     * type 2 with a circle attached, and empty text otherwise. Recommend gives the post's source
     * string. Near gives the distance followed by "m", so 350 becomes "350m". Any other type falls
     * through to empty text.
     */
    public String getSourceText(int type) {
        switch (type) {
            case SourceType.NORMAL:
            case SourceType.ARTICLE:
                if (model.getDynamicType() == 2) {
                    MomentBean momentBean = model.getMomentPostBean().circle;
                    return momentBean != null ? momentBean.circleName : "";
                }
                break;
            case SourceType.RECOMMEND:
                return model.getSource();
            case SourceType.NEAR:
                return model.distance + "m";
        }
        return "";
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public DynamicBean getData() {
        return model;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_post_info_view;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    class InfoHolder extends YCEpoxyHolder {

        private TextView delete;
        private TextView likeNum;
        private TextView momentName;
        private TextView reviewNum;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            delete = (TextView) itemView.findViewById(R.id.delete);
            likeNum = (TextView) itemView.findViewById(R.id.like_count);
            reviewNum = (TextView) itemView.findViewById(R.id.review_count);
            momentName = (TextView) itemView.findViewById(R.id.circle_name);
        }
    }

    /**
     * Source kinds passed to the constructor. A type with no case in getSourceText, such as OTHER,
     * yields empty text, so the label is hidden.
     */
    public static class SourceType {
        public static final int NORMAL = 1;//普通圈子
        public static final int RECOMMEND = 2;//推荐话题
        public static final int NEAR = 3;//附近  显示“*米”
        public static final int ARTICLE = 4;//文章
        public static final int OTHER = 5;//不显示
    }
}
