/*
 * Epoxy model for a row with a title, a more view and a horizontal RecyclerView of article cards.
 * bind wires the more view to onClickMore. It pushes the article list into the holder's inner
 * adapter only when the model has not loaded yet or the holder shows a different list. update
 * swaps the list and pushes it into the current holder. Each card shows a title, stars, an image
 * and a status badge, the strip's end cards get a wider outer margin, and a tap calls
 * onClickTrainItem.
 */
package callara.client.android.petstar.ui.raise.train.model;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.RaiseStarsView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

/**
 * As a RaiseMainDecoration.Space, the model supplies its gap size and colour through
 * spaceAndColor.
 */
public abstract class RaiseTrainModel extends YCEpoxyModelWithHolder<RaiseTrainModel.InnerHolder> implements RaiseAdapter.RaiseListModel, RaiseMainDecoration.Space {
    public static final String TAG = "RaiseTrainModel";
    /**
     * Set on first bind, so later binds of the same model into a holder already showing its list
     * do not push the list again. bindData clears it when no holder is attached.
     */
    private boolean mHasLoaded = false;

    /**
     * Articles shown in the strip. If null, bindData records it as bound but leaves the inner
     * adapter's data unchanged.
     */
    public List<RaiseArticleBean> model;

    public RaiseTrainModel(List<RaiseArticleBean> model) {
        this.model = model;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    /**
     * Replaces the list and pushes it into the holder from getHolder; when there is no holder, the
     * list reaches the view at the next bind.
     */
    public void update(List<RaiseArticleBean> model) {
        this.model = model;
        bindData(getHolder());
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        holder.mMoreView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickMore();
            }
        });
        // The lists are compared by reference. For example, a holder recycled from row A into row
        // B still has A's list in mBoundList, so B's list is pushed even if B's mHasLoaded is
        // already true. The same list in the same holder is not set again.
        if (!mHasLoaded || holder.mBoundList != model) {
            mHasLoaded = true;
            bindData(holder);
        }
    }

    private void bindData(InnerHolder holder) {
        if (holder == null) {
            mHasLoaded = false;
            return;
        }
        // Recorded even when model is null, so a later bind with the same null list skips the
        // push.
        holder.mBoundList = model;
        if (model != null) {
            holder.mTrainListAdapter.setData(model);
        }
    }

    @Override
    public int[] spaceAndColor() {
        // A 12dp gap converted to pixels, paired with the colour SkinManager returns for skin_bg.
        return new int[]{ScreenUtils.dp2px(BaseApplication.app, 12), SkinManager.getInstance().getColor("skin_bg",R.color.skin_bg)};
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_train_layout;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public class InnerHolder extends YCEpoxyHolder {
        public TextView mTitleView;
        public View mMoreView;
        public RecyclerView mRecyclerView;
        public TrainListAdapter mTrainListAdapter;
        /**
         * List last pushed into mTrainListAdapter; bind compares against it to decide whether to
         * push again.
         */
        private List<RaiseArticleBean> mBoundList;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mTitleView = (TextView) itemView.findViewById(R.id.title);
            mMoreView = itemView.findViewById(R.id.more);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            // Cards scroll sideways; the adapter starts without data until bindData sets it.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.addItemDecoration(YCDecoration.divider());
            mRecyclerView.setItemAnimator(null);
            mTrainListAdapter = new TrainListAdapter(null);
            mRecyclerView.setAdapter(mTrainListAdapter);
        }
    }

    /**
     * Card adapter for one strip; each holder creates its own instance in bindView.
     */
    private class TrainListAdapter extends CommonRcvAdapter<RaiseArticleBean> {

        private TrainListAdapter(List<RaiseArticleBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<RaiseArticleBean> onCreateItem(int type) {
            return new AdapterItem<RaiseArticleBean>() {
                private TextView titleView;
                private FrescoImageView imgView;
                private TextView learnedStatusView;
                private RaiseStarsView raiseStarsView;
                private RelativeLayout rootView;

                @Override
                public void onBindViews(View itemView) {
                    super.onBindViews(itemView);
                    titleView = (TextView) itemView.findViewById(R.id.title);
                    imgView = (FrescoImageView) itemView.findViewById(R.id.img);
                    learnedStatusView = (TextView) itemView.findViewById(R.id.learned_status);
                    raiseStarsView = (RaiseStarsView) itemView.findViewById(R.id.starsview);
                    rootView = (RelativeLayout) itemView.findViewById(R.id.root_layout);
                    // One dp in pixels, computed once per card view and reused for every margin
                    // below.
                    dp_1 = ScreenUtils.dp2px(BaseApplication.app, 1);
                }

                private int dp_1;

                @Override
                public void onUpdateViews(RaiseArticleBean model, int position) {
                    super.onUpdateViews(model, position);
                    if (model != null) {
                        // First and last items get a wider outer margin
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rootView.getLayoutParams();
                        // Example with three cards: card 0 gets 12dp left and 2dp right, card 1
                        // gets 2dp on both sides, and card 2 gets 2dp left and 12dp right. A
                        // single card takes only the first branch, so its right margin stays 2dp.
                        if (position == 0) {
                            params.leftMargin = dp_1 * 12;
                            params.rightMargin = dp_1 * 2;
                        } else if (position == TrainListAdapter.this.getDataCount() - 1) {
                            params.leftMargin = dp_1 * 2;
                            params.rightMargin = dp_1 * 12;
                        } else {
                            params.leftMargin = dp_1 * 2;
                            params.rightMargin = dp_1 * 2;
                        }
                        // Set back on the view so the edited margins take effect.
                        rootView.setLayoutParams(params);
                        titleView.setText(model.title);
                        raiseStarsView.setStars(model.starLevel);
                        // Badge priority: learned first, then paid. Next, a free article (costCoin
                        // zero or below) hides the badge; otherwise the coin cost is shown in the
                        // coin colour.
                        if (model.isLearned()) {
                            learnedStatusView.setVisibility(View.VISIBLE);
                            learnedStatusView.setText(PetStringUtil.getString(R.string.train_learned));
                            learnedStatusView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.train_learned_icon), null, null, null);
                            learnedStatusView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
                        } else if (model.isPay()) {
                            learnedStatusView.setVisibility(View.VISIBLE);
                            learnedStatusView.setText(PetStringUtil.getString(R.string.raise_train_payed));
                            learnedStatusView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.raise_train_payed), null, null, null);
                            learnedStatusView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
                        } else if (model.costCoin <= 0) {
                            learnedStatusView.setVisibility(View.GONE);
                        } else {
                            learnedStatusView.setVisibility(View.VISIBLE);
                            learnedStatusView.setText(String.valueOf(model.costCoin));
                            learnedStatusView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.train_coin_icon), null, null, null);
                            learnedStatusView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ffcc60));
                        }
                        imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.image)));
                    }
                }

                @Override
                public void onClickItem(RaiseArticleBean model, int position) {
                    // Taps are forwarded to the enclosing model's onClickTrainItem with the tapped
                    // article.
                    RaiseTrainModel.this.onClickTrainItem(model);
                }

                @Override
                public void onLongClickItem(RaiseArticleBean item, int position) {

                }

                @Override
                public int getLayoutResId() {
                    return R.layout.train_list_item;
                }
            };
        }
    }

    public abstract void onClickMore();

    public abstract void onClickTrainItem(RaiseArticleBean item);
}
