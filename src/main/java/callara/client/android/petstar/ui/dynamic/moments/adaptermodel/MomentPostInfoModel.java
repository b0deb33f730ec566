/*
 * Binds one moment post's action bar into a list row: like count and icon, review count, a delete
 * button shown only to the poster, and a slot that shows either the post's circle or its view
 * count. The holder looks up its four text views once. bind then fills them from the stored
 * MomentPostBean, which the constructor or setup supplies. Clicks are passed to abstract
 * callbacks, and the subclass decides through isShowDeleteBtn whether delete may appear.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class MomentPostInfoModel extends YCEpoxyModelWithHolder<MomentPostInfoModel.InfoHolder> implements IYCModel<MomentPostBean> {

    /**
     * Post being shown; when it is null, bind leaves every view in the holder untouched.
     */
    private MomentPostBean model;
    /**
     * Flags fixed at construction that choose what the name slot shows; the circle wins when both
     * are set and the post has a circle.
     */
    private boolean isShowCircle;
    private boolean isShowViewCount;

    public MomentPostInfoModel(MomentPostBean momentPostBean, boolean isShowCircle, boolean isShowViewCount) {
        model = momentPostBean;
        this.isShowCircle = isShowCircle;
        this.isShowViewCount = isShowViewCount;
    }

    @Override
    protected InfoHolder createNewHolder() {
        return new InfoHolder();
    }

    /**
     * Replaces the post without touching any view; the change appears at the next bind.
     */
    public void setup(MomentPostBean momentPostBean) {
        model = momentPostBean;
    }

    @Override
    public void bind(InfoHolder holder) {
        super.bind(holder);

        if (model != null) {
            // A count of zero or less shows the add_like prompt instead of a number, so 0 shows
            // the prompt while 5 shows "5". The icon switches to the pressed drawable when the
            // post is liked.
            holder.likeNum.setText(model.likeNum <= 0 ? PetStringUtil.getString(R.string.add_like) : String.valueOf(model.likeNum));
            holder.likeNum.setCompoundDrawablesWithIntrinsicBounds(model.isLiked() ? R.drawable.moment_like_icon_press : R.drawable.moment_like_icon, 0, 0, 0);
            holder.likeNum.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    onClickLike();
                }
            });

            // Reviews follow the same rule: a count of 0 shows the pet_text_67 string, while 12
            // shows "12".
            holder.reviewNum.setText(model.reviewCount <= 0 ? PetStringUtil.getString(R.string.pet_text_67) : String.valueOf(model.reviewCount));
            holder.reviewNum.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    onClickReview();
                }
            });

            // Delete appears only when the subclass allows it, the post has a user, and that
            // user's uid equals the logged-in account's uid. Every other case sets GONE, so a
            // reused view does not keep a button from an earlier post.
            if (isShowDeleteBtn() && model.user != null) {
                boolean isLoginUser = model.user.uid == AccountManager.getInstance().getLoginAccount().getUid();
                if (isLoginUser) {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            onClickDelete();
                        }
                    });
                } else {
                    holder.delete.setVisibility(View.GONE);
                }

            } else {
                holder.delete.setVisibility(View.GONE);
            }

            // If the circle is requested but the post has none, control falls through to the
            // view-count branch when that is enabled; otherwise the slot is hidden.
            if (isShowCircle && model.circle != null) {
                holder.momentName.setVisibility(View.VISIBLE);
                holder.momentName.setText(model.circle.circleName);
                holder.momentName.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf));
                holder.momentName.setBackgroundResource(R.drawable.corners_4f7daf_2_stroke_transparent_bg);
                holder.momentName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.moment_icon, 0, 0, 0);
                holder.momentName.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        onClickCircle();
                    }
                });
            } else if (isShowViewCount) {
                holder.momentName.setVisibility(View.VISIBLE);
                holder.momentName.setText(String.valueOf(model.pageViews));
                holder.momentName.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                // Background and listener are cleared here because this same view may earlier have
                // been bound in circle style with a click handler.
                holder.momentName.setBackgroundDrawable(null);
                holder.momentName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_read, 0, 0, 0);
                holder.momentName.setOnClickListener(null);
            } else {
                holder.momentName.setVisibility(View.GONE);
                holder.momentName.setOnClickListener(null);
            }

            // Clicks on the row outside these views go to onClickContent.
            setOnItemClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onClickContent();
                }
            });
        }
    }

    public abstract void onClickLike();

    public abstract void onClickReview();

    public abstract void onClickDelete();

    public abstract void onClickCircle();

    public abstract void onClickContent();

    @Override
    public MomentPostBean getData() {
        return model;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_post_info_view;
    }

    /**
     * Queried on every bind; returning true still shows delete only on the poster's own posts.
     */
    public abstract boolean isShowDeleteBtn();

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    /**
     * Caches the four views once per inflated layout so that each bind reuses them.
     */
    class InfoHolder extends YCEpoxyHolder {
        private TextView delete;
        private TextView likeNum;
        private TextView reviewNum;
        private TextView momentName;
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            delete = (TextView) itemView.findViewById(R.id.delete);
            likeNum = (TextView) itemView.findViewById(R.id.like_count);
            reviewNum = (TextView) itemView.findViewById(R.id.review_count);
            momentName = (TextView) itemView.findViewById(R.id.circle_name);
        }
    }
}
