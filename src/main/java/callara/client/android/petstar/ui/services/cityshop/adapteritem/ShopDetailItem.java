/*
 * Builds the header of a shop detail list from a BusinessInfoBean that the subclass returns: icon,
 * name, action buttons, address, phone, hours, introduction, an expert strip and the review
 * heading. onBindViews finds the views and creates an empty expert adapter. onSetViews wires each
 * click to an abstract callback and sets up the horizontal expert list with its two-dot indicator.
 * onUpdateViews then redraws everything from the current bean and review count. The expert cell
 * width and paddings are computed once in onSetViews and read by the inner adapter's items.
 */
package callara.client.android.petstar.ui.services.cityshop.adapteritem;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BusinessActivityBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.services.help.ProfessionalSpaceActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.viewpagerindicator.CircleCountIndicator;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.HtmlParser;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

/**
 * The activity and the RecyclerView this header sits in go to WithLoadingViewHeadItem. This
 * header's own layout comes from getContentLayoutResId rather than getLayoutResId.
 */
public abstract class ShopDetailItem extends WithLoadingViewHeadItem {

    private FrescoImageView mIcon;
    private TextView mNameView;
    private TextView mReviewView;
    private TextView mCollectView;
    private TextView mCorrectView;
    private LinearLayout mAddressLayout;
    private TextView mAddressView;
    private LinearLayout mTelLayout;
    private TextView mTelView;
    private TextView mTimeView;
    private TextView mImgNumView;
    private TextView mIntroduceView;
    private View mBottomLine;
    private TextView mReviewCount;
    private LinearLayout mEmptyLayout;
    private LinearLayout mJumpReviewBtn;
    private LinearLayout mExpertLayout;
    private RecyclerView expertTeamRecyclerView;
    private ExpertTeamRecyclerAdapter expertTeamRecyclerAdapter;
    /**
     * Read once in onSetViews; when true, the review, correct and collect buttons get empty text.
     */
    private boolean isCurrentUseEnglish;

    /**
     * Fixed width in pixels of each expert cell, a quarter of the screen after 40dp of margins. It
     * is used by every expert item's description and name.
     */
    private int mExpertListItemWidth;
    /**
     * Spacing in pixels that the expert items turn into their left, right, top and bottom padding.
     */
    private int mExpertListDividerWidth;
    private int mExpertListDividerHeight;
    private CircleCountIndicator circlePageIndicator;
    /**
     * Kept for screen width measurement and for launching ProfessionalSpaceActivity from an expert
     * tap.
     */
    private Activity mActivity;
    private View mTopLine;
    private TextView mActivityTv;
    private View mActivityView;

    public ShopDetailItem(Activity activity, RecyclerView rv) {
        super(activity, rv);
        mActivity = activity;
    }


    @Override
    public int getContentLayoutResId() {
        return R.layout.activity_shop_detail_head_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (FrescoImageView) root.findViewById(R.id.icon);
        mNameView = (TextView) root.findViewById(R.id.name);
        mCollectView = (TextView) root.findViewById(R.id.collect);
        mCorrectView = (TextView) root.findViewById(R.id.correct);
        mReviewView = (TextView) root.findViewById(R.id.review);
        mAddressLayout = (LinearLayout) root.findViewById(R.id.address_layout);
        mAddressView = (TextView) root.findViewById(R.id.address);
        mTelLayout = (LinearLayout) root.findViewById(R.id.tel_layout);
        mTelView = (TextView) root.findViewById(R.id.tel);
        mTimeView = (TextView) root.findViewById(R.id.time);
        mImgNumView = (TextView) root.findViewById(R.id.img_num);
        mIntroduceView = (TextView) root.findViewById(R.id.introduce);
        mBottomLine = root.findViewById(R.id.line);
        mReviewCount = (TextView) root.findViewById(R.id.review_count);
        mEmptyLayout = (LinearLayout) root.findViewById(R.id.empty_layout);
        mJumpReviewBtn = (LinearLayout) root.findViewById(R.id.jump_review_btn);
        mExpertLayout = (LinearLayout) root.findViewById(R.id.expert_list_layout);
        expertTeamRecyclerView = (RecyclerView) root.findViewById(R.id.expert_recycler_view);
        circlePageIndicator = (CircleCountIndicator) root.findViewById(R.id.indicator);
        mTopLine = root.findViewById(R.id.top_line);
        mActivityTv = (TextView) root.findViewById(R.id.activity);
        mActivityView = root.findViewById(R.id.activity_layout);
        // The adapter starts with no data; onUpdateViews fills it from the bean's
        // professionalList.
        expertTeamRecyclerAdapter = new ExpertTeamRecyclerAdapter(null);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Each clickable view forwards to one abstract callback. The review text and the
        // jump-to-review button both lead to clickReview.
        mCollectView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickCollect();
            }
        });

        mCorrectView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickCorrect();
            }
        });

        mReviewView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickReview();
            }
        });

        mAddressLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickAddress();
            }
        });

        mTelLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickTel();
            }
        });

        mIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickIcon();
            }
        });

        mJumpReviewBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickReview();
            }
        });
        // Language is sampled here, not on each update, so onUpdateViews uses the value from when
        // the views were set up.
        isCurrentUseEnglish = LanguageUtil.isCurrentUseEnglish();
        // Example: on a 1080px screen at 3x density, 40dp is 120px, so each expert cell is (1080 -
        // 120) / 4 = 240px, with a divider width of 24px and height of 30px.
        mExpertListItemWidth = (ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dp2px(BaseApplication.app, 20+10+10)) / 4;
        mExpertListDividerWidth = ScreenUtils.dp2px(BaseApplication.app, 8);
        mExpertListDividerHeight = ScreenUtils.dp2px(BaseApplication.app, 10);

        // The scroll listener casts to LinearLayoutManager, which holds because this line installs
        // one.
        expertTeamRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app,LinearLayoutManager.HORIZONTAL,false));
        // Item animations are switched off, so replacing the expert list on update is not
        // animated.
        expertTeamRecyclerView.setItemAnimator(null);

        expertTeamRecyclerView.setAdapter(expertTeamRecyclerAdapter);
        expertTeamRecyclerView.addOnScrollListener(mOnScrollListener);

        // Only two dots: the indicator marks whether the list is at its first expert or has
        // scrolled past it, not one dot per screenful.
        circlePageIndicator.setCount(2);
        circlePageIndicator.setFillColor(Color.parseColor("#cacaca"));
        circlePageIndicator.setPageColor(Color.parseColor("#e8e8e8"));
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // A null bean leaves every view as it was after the previous update.
        BusinessInfoBean mBusinessInfoBean = getBusinessInfoBean();
        if (mBusinessInfoBean == null) { return;}
        //门店图标
        mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(mBusinessInfoBean.icon)));
        //门店名字
        mNameView.setText(mBusinessInfoBean.name);

        // The image count badge appears only for two or more images; one image or none hides it.
        if (mBusinessInfoBean.images != null && mBusinessInfoBean.images.size() >= 2) {
            mImgNumView.setVisibility(View.VISIBLE);
            mImgNumView.setText(String.valueOf(mBusinessInfoBean.images.size()));
        } else {
            mImgNumView.setVisibility(View.GONE);
        }

        // In English the review and correct buttons get empty text; otherwise they show their
        // string labels.
        mReviewView.setText(isCurrentUseEnglish ? "" : PetStringUtil.getString(R.string.shop_review));
        mCorrectView.setText(isCurrentUseEnglish ? "" : PetStringUtil.getString(R.string.correct));

        // The collect text and its left drawable both follow isCollect, so a change in collected
        // state shows only after the next onUpdateViews.
        mCollectView.setText(isCurrentUseEnglish ? "" : PetStringUtil.getString(mBusinessInfoBean.isCollect() ? R.string.pet_text_262 : R.string.pet_text_1350));
        mCollectView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, mBusinessInfoBean.isCollect() ? R.drawable.shop_detail_collected : R.drawable.shop_detail_collect), null, null, null);
        //门店地址
        if (TextUtils.isEmpty(mBusinessInfoBean.address) || TextUtils.isEmpty(mBusinessInfoBean.address.trim())) {
            // Null, empty and whitespace-only addresses all show the fallback string; a nonblank
            // address is shown untrimmed.
            mAddressView.setText(PetStringUtil.getString(R.string.pet_text_140));
        } else {
            mAddressView.setText(mBusinessInfoBean.address);
        }

        //门店电话
        if (TextUtils.isEmpty(mBusinessInfoBean.tel) || TextUtils.isEmpty(mBusinessInfoBean.tel.trim())) {
            // The phone number follows the same rule as the address: a blank value shows the
            // fallback string.
            mTelView.setText(PetStringUtil.getString(R.string.pet_text_305));
        } else {
            mTelView.setText(mBusinessInfoBean.tel);
        }

        //营业时间
        mTimeView.setText(PetStringUtil.getString(R.string.pet_text_197) + " " + mBusinessInfoBean.openTime);
        //门店介绍
        mIntroduceView.setText(HtmlParser.fromHtml(mBusinessInfoBean.getContent()));

        // A null or empty expert list hides the whole section. Otherwise the adapter gets the new
        // list and the strip scrolls back to the first expert.
        if (mBusinessInfoBean.professionalList == null || mBusinessInfoBean.professionalList.isEmpty()) {
            mExpertLayout.setVisibility(View.GONE);
        } else {
            expertTeamRecyclerAdapter.setData(mBusinessInfoBean.professionalList);
            expertTeamRecyclerView.scrollToPosition(0);
            // The dots appear only with more than four experts, since four cells fill the width: 5
            // experts show them, 4 hide them.
            if (expertTeamRecyclerAdapter.getDataCount() > 4) {
                circlePageIndicator.setVisibility(View.VISIBLE);
            } else {
                circlePageIndicator.setVisibility(View.GONE);
            }
            mExpertLayout.setVisibility(View.VISIBLE);
        }

        // With reviews, the empty placeholder and bottom line are hidden and the heading gains the
        // count, so a count of 12 appends "(12)". With a count of zero or less, the placeholder
        // shows and the heading has no number.
        if(getReviewCount() > 0){
            mBottomLine.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            mReviewCount.setText(PetStringUtil.getString(R.string.shop_usre_review) + "(" + getReviewCount() + ")");
        } else {
            mBottomLine.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mReviewCount.setText(PetStringUtil.getString(R.string.shop_usre_review));
        }

        // A present activity hides the top line even when its text is empty. Only nonempty text
        // shows the activity row and makes it clickable.
        if(mBusinessInfoBean.activity != null) {
            mTopLine.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(mBusinessInfoBean.activity.activityContent)){
                mActivityTv.setText(mBusinessInfoBean.activity.activityContent);
                mActivityView.setVisibility(View.VISIBLE);
                // The listener captures this bean, so a tap reports the activity of the bean bound
                // at this update.
                mActivityView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        clickActivity(mBusinessInfoBean.activity);
                    }
                });
            } else {
                mActivityView.setVisibility(View.GONE);
                // The listener set by an earlier update is dropped along with the row.
                mActivityView.setOnClickListener(null);
            }
        } else {
            mActivityView.setVisibility(View.GONE);
            mTopLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Feeds the horizontal expert strip. Each item is built inline and reads the outer item's cell
     * width and divider sizes.
     */
    private class ExpertTeamRecyclerAdapter extends CommonRcvAdapter<ProfessionalBean> {

        private ExpertTeamRecyclerAdapter(List<ProfessionalBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ProfessionalBean> onCreateItem(int viewType) {
            return new AdapterItem<ProfessionalBean>() {

                private FrescoImageView icon;
                private TextView name;
                private TextView description;
                private LinearLayout rootLayout;
                private ImageView vipIcon;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    vipIcon = (ImageView) root.findViewById(R.id.vip_icon);
                    rootLayout = (LinearLayout) root.findViewById(R.id.root_layout);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                    description = (TextView) root.findViewById(R.id.description);
                    // The description width is fixed to the cell width and the name is capped to
                    // it, so every expert cell spans the same width.
                    description.setLayoutParams(new LinearLayout.LayoutParams(mExpertListItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                    name.setMaxWidth(mExpertListItemWidth);
                }

                @Override
                public void onUpdateViews(ProfessionalBean model, int position) {
                    super.onUpdateViews(model, position);
                    // The first item gets a full divider of left padding and later items get three
                    // quarters; all get a quarter on the right. Neighbours therefore sit a full
                    // divider apart: with 24px, the first item has 24 left and 6 right, the next
                    // has 18 left, giving 6 + 18 = 24 between them.
                    if (position == 0) {
                        rootLayout.setPadding(mExpertListDividerWidth, mExpertListDividerHeight, mExpertListDividerWidth / 4, mExpertListDividerHeight);
                    } else {
                        rootLayout.setPadding(mExpertListDividerWidth * 3 / 4, mExpertListDividerHeight, mExpertListDividerWidth / 4, mExpertListDividerHeight);
                    }
                    icon.setImageURI(model.getBigIconUri());
                    name.setText(model.name);
                    description.setText(model.title);

                    // professionalType 1 and 2 each pick their own badge drawable; any other type
                    // hides the badge.
                    if(model.professionalType == 1) {

                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setBackgroundResource(R.drawable.professional_doyen_icon);
                    } else if(model.professionalType == 2){
                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setBackgroundResource(R.drawable.professional_exper_icon);
                    } else {
                        vipIcon.setVisibility(View.GONE);
                    }

                }

                @Override
                public int getLayoutResId() {
                    return R.layout.shop_detail_brain_team_list_item;
                }

                @Override
                public void onClickItem(ProfessionalBean model, int position) {
                    // Opens the expert's space, passing both the model and its uid.
                    ProfessionalSpaceActivity.launch(mActivity, model, model.uid);
                }

                @Override
                public void onLongClickItem(ProfessionalBean model, int position) {
                }
            };
        }
    }

    /**
     * Moves the indicator to the second dot once the first visible expert is past position 0.
     * Position 0, or -1 when nothing is visible, puts it back on the first dot.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (firstItemPosition > 0) {
                circlePageIndicator.setCurrentItem(1);
            } else {
                circlePageIndicator.setCurrentItem(0);
            }
        }
    };

    /**
     * Called on each update; returning null makes onUpdateViews return without touching the views.
     */
    public abstract BusinessInfoBean getBusinessInfoBean();
    /**
     * Read up to twice per update, once for the test and once for the heading text.
     */
    public abstract int getReviewCount();
    /**
     * Every click callback except clickActivity is invoked from a listener set in onSetViews.
     * clickActivity is set in onUpdateViews and receives the bean's activity.
     */
    public abstract void clickCollect();
    public abstract void clickCorrect();
    public abstract void clickReview();
    public abstract void clickAddress();
    public abstract void clickTel();
    public abstract void clickActivity(BusinessActivityBean activityBean);
    public abstract void clickIcon();
}
