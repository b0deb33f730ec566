/*
 * Shows one shop review: the author's avatar and name, the text, the time and a vertical list of
 * its images, plus a delete action for the review's own author. The screen starts either from a
 * full review passed in the Intent, which is drawn at once, or from a review id alone, in which
 * case it stays empty until the server answers. onSafeCreate reads the extras and binds views,
 * onSafePostCreate draws whatever is present and then requests the review by mReviewId, and each
 * reply replaces the shared mReviewDetailBean and redraws. Deleting asks for confirmation in an
 * action sheet, then posts an event carrying the review id and closes the screen.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BusinessReviewBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ShopDeleteReviewEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class ShopReviewDetailActivity extends PetstarActivity {
    /**
     * Read from the "reviewId" extra, -1 when the extra is absent; this is the id passed to the
     * load request.
     */
    private long mReviewId;
    private UserAvatarView mIcon;
    private TextView mName;
    private TextView mContent;
    private TextView mTime;
    private SimpleListView mImagesListView;
    private ImageRecyclerAdapter mImageRecyclerAdapter;
    /**
     * The review on screen; null until it arrives through the Intent or a load reply, so every
     * click handler checks it before use.
     */
    private BusinessReviewBean mReviewDetailBean;

    /**
     * Kept so that a back press can close an open confirmation sheet before it closes the screen.
     */
    private ActionSheet mActionSheet;

    /**
     * Passes the whole review as a Serializable under "reviewData" so it can be drawn before any
     * request finishes; a null activity does nothing.
     */
    public static void launch(Activity activity, BusinessReviewBean bean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShopReviewDetailActivity.class).putExtra("reviewData", bean));
        }
    }


    /**
     * Passes only the id under "reviewId"; the content appears once loadData gets a reply.
     */
    public static void launch(Activity activity, long reviewId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShopReviewDetailActivity.class).putExtra("reviewId", reviewId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mReviewId = getIntent().getLongExtra("reviewId", -1);
        mReviewDetailBean = (BusinessReviewBean) getIntent().getSerializableExtra("reviewData");
        // With neither a positive id nor a review there is nothing to show, e.g. an id of 0 and no
        // bean; returning skips setContentView and all view setup.
        if (mReviewId <= 0 && mReviewDetailBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_shop_review_detail);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Draws any review from the Intent first so the screen is not blank, then asks for data.
        refreshView();
        loadData();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Retries loading only while nothing has been shown yet.
        if (mReviewDetailBean == null) {
            loadData();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.shop_review_detail));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The delete button appears only when the review's author uid equals the logged-in uid;
        // this is decided once here, from the review present at creation.
        if (mReviewDetailBean != null && mReviewDetailBean.user != null
                && mReviewDetailBean.user.uid == getLoginAccount().getUid()) {
            titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_48));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    delete();
                }
            });
        } else {
            // Clears both the text and the listener so nothing on the right reacts for other
            // viewers.
            titleBar.setRightView("");
            titleBar.setRightViewOnClickListener(null);
        }
    }

    private void initView() {
        mIcon = (UserAvatarView) findViewById(R.id.icon);
        mName = (TextView) findViewById(R.id.name);
        mContent = (TextView) findViewById(R.id.content);
        mTime = (TextView) findViewById(R.id.time);
        mImagesListView = (SimpleListView) findViewById(R.id.imgs);
        mImagesListView.setOrientation(LinearLayout.VERTICAL);
        mImagesListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int position) {
                // Positions match because getReviewImages yields one entry per image in the same
                // order the list shows them.
                if (mReviewDetailBean == null) return;
                ShowImagesActivity.launchToPosition(getActivity(), getReviewImages(), position);
            }
        });

        mIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The avatar does nothing until a review with an author exists.
                if (getActivity() == null || mReviewDetailBean == null || mReviewDetailBean.user == null) {
                    return;
                }
                UserSpaceActivity.launch(getActivity(), mReviewDetailBean.user.uid, mReviewDetailBean.user);
            }
        });
    }

    private void loadData() {
        // Each successful reply overwrites the current review and redraws it, so a review from the
        // Intent is replaced by the loaded one.
        registController(CityServiceController.getInstance().getBusinessReviewInfo(getLoginAccount(), mReviewId, new Listener<BusinessReviewBean>() {
            @Override
            public void onNext(Controller controller, BusinessReviewBean businessReviewBean) {
                super.onNext(controller, businessReviewBean);
                mReviewDetailBean = businessReviewBean;
                refreshView();
            }
        }));
    }

    private void refreshView() {
        if (mReviewDetailBean == null) {
            return;
        }
        // Avatar and name stay unchanged when the review has no author, while text, time and
        // images still update.
        if (mReviewDetailBean.user != null) {
            mIcon.showUser(mReviewDetailBean.user);
            mName.setText(mReviewDetailBean.user.getDisplayName());
        }
        mContent.setText(mReviewDetailBean.content);
        mTime.setText(PetTimeUtils.timeFormatForDynamic(mReviewDetailBean.reviewTime));

        if (mReviewDetailBean.hasImage()) {
            // The adapter is made on the first review that has images, starting empty and then
            // given the list; later refreshes only swap its data.
            if (mImageRecyclerAdapter == null) {
                mImageRecyclerAdapter = new ImageRecyclerAdapter(null);
                mImagesListView.setAdapter(mImageRecyclerAdapter);
                mImageRecyclerAdapter.setData(mReviewDetailBean.imageUrls);
                mImagesListView.setVisibility(View.VISIBLE);
            } else {
                mImageRecyclerAdapter.setData(mReviewDetailBean.imageUrls);
            }
        } else {
            mImagesListView.setVisibility(View.GONE);
        }
    }

    private void delete() {
        // Ownership is checked again here, so the sheet opens only for the review's author even if
        // this method is reached another way.
        if (mReviewDetailBean == null || mReviewDetailBean.user == null || mReviewDetailBean.user.uid != getLoginAccount().getUid()) {
            return;
        }
        mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The sheet has a single extra button, the delete title, so index 0 is the
                        // only choice that deletes.
                        if (index == 0) {
                            UmengStatistics.addStatisticEvent(36006009);
                            registController(CityServiceController.getInstance().deleteReview(getLoginAccount(), mReviewDetailBean.id, new Listener<Boolean>() {
                                @Override
                                public void onNext(Controller controller, Boolean aBoolean) {
                                    super.onNext(controller, aBoolean);
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                                    // The event carries the deleted id so subscribers on the
                                    // common bus can drop that review; the screen closes only
                                    // after the server reports success.
                                    EventBusUtil.getInstance().getCommonEventBus().post(new ShopDeleteReviewEvent(mReviewDetailBean.id));
                                    finish();
                                }
                            }));
                        }
                    }
                }).show();
    }

    /**
     * Maps each image entry to its WebP URL, with null entries turned into empty strings so
     * indices stay aligned, e.g. [a, null, b] gives [url(a), "", url(b)]; returns an empty array
     * when there is no review or no list.
     */
    private String[] getReviewImages() {
        String[] result = new String[0];
        if (mReviewDetailBean == null || mReviewDetailBean.imageUrls == null) {
            return result;
        }
        result = new String[mReviewDetailBean.imageUrls.size()];
        for (int i = 0; i < result.length; i++) {
            if (mReviewDetailBean.imageUrls.get(i) == null) {
                result[i] = "";
            } else {
                result[i] = ImageDisplayer.getWebPPicUrl(mReviewDetailBean.imageUrls.get(i).image);
            }
        }
        return result;
    }

    /**
     * Same mapping as getReviewImages, used by item clicks inside the adapter; it reads
     * mReviewDetailBean directly, which refreshView set before it created the adapter.
     */
    private String[] getHelpImages() {
        String[] result = new String[0];
        if (mReviewDetailBean.imageUrls == null) {
            return result;
        }
        result = new String[mReviewDetailBean.imageUrls.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = mReviewDetailBean.imageUrls.get(i) == null ? "" : ImageDisplayer.getWebPPicUrl(mReviewDetailBean.imageUrls.get(i).image);
        }
        return result;
    }

    /**
     * Shows each image scaled to its stored size, with a width-based placeholder while it loads.
     */
    private class ImageRecyclerAdapter extends CommonAdapter<ImageUrlBean> {
        protected ImageRecyclerAdapter(List<ImageUrlBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ImageUrlBean> onCreateItem(int viewType) {
            return new AdapterItem<ImageUrlBean>() {

                public FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.shop_review_detail_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                }

                @Override
                public void onUpdateViews(ImageUrlBean model, int position) {
                    super.onUpdateViews(model, position);
                    // A null entry shows an empty image.
                    if (model == null) {
                        img.setImageURI((Uri) null);
                        return;
                    }
                    // size[0] is used as the width and size[1] as the height, both compared
                    // against pixel values.
                    int[] size = model.getSize();
                    ViewGroup.LayoutParams params = img.getLayoutParams();
                    // With an unknown dimension the image becomes a 128dp square, since no aspect
                    // ratio can be computed.
                    if (size[0] == 0 || size[1] == 0) {
                        params.width = ScreenUtils.dp2px(BaseApplication.app, 128);
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        img.setAspectRatio(1);
                    } else {
                        // Images wider than the screen minus 24dp fill the parent; smaller ones
                        // keep their own width, and the aspect ratio sets the height, e.g.
                        // 1000x500 on a 1080px screen at density 3 (limit 1008px) stays 1000px
                        // wide and becomes 500px high.
                        if (size[0] > ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 24)) {
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            params.width = size[0];
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        img.setAspectRatio(size[0] * 1f / size[1]);
                    }
                    img.setLayoutParams(params);

                    // Only http(s) addresses are rewritten to the WebP URL; other strings, such as
                    // local paths, are parsed as they are.
                    Uri uri = ResourceUtils.isHttpScheme(model.image) ? UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.image)) : UriUtils.parseUri(model.image);
                    // The placeholder is picked from the image width and set before the URI so it
                    // shows during loading.
                    setDefaultImage(size[0]);
                    img.setImageURI(uri);
                }

                private void setDefaultImage(int width) {
                    // Uses the same drawable, centered, for both the loading and the failure
                    // image, over an eeeeee background with focus-crop scaling.
                    img.setDraweeHierarchy(R.color.eeeeee, ScalingUtils.ScaleType.FOCUS_CROP, getDefaultImageResId(width),
                            ScalingUtils.ScaleType.CENTER, getDefaultImageResId(width), ScalingUtils.ScaleType.CENTER);
                }

                @Override
                public void onClickItem(ImageUrlBean model, int position) {
                    // Null entries have no image to open, so clicks on them are ignored.
                    if (model != null) {
                        ShowImagesActivity.launchToPosition(getActivity(), getHelpImages(), position);
                    }
                }

                @Override
                public void onLongClickItem(ImageUrlBean model, int position) {

                }
            };
        }
    }

    /**
     * Picks a placeholder by pixel width: above 360 large, 150 to 360 medium, 90 to 149 small, 50
     * to 89 extra small, and below 50, including 0 from an unknown size, small again; e.g. 128
     * gives default_pic_s.
     */
    public static int getDefaultImageResId(int width) {
        LogUtils.e("width : " + width);
        if (width > 360) {
            return R.drawable.default_pic_l;
        } else if (width >= 150) {
            return R.drawable.default_pic_m;
        } else if (width >= 90) {
            return R.drawable.default_pic_s;
        } else if (width >= 50) {
            return R.drawable.default_pic_xs;
        }
        return R.drawable.default_pic_s;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open confirmation sheet and only closes the screen when no
        // sheet is showing.
        if (mActionSheet != null && !mActionSheet.isDismissed()) {
            mActionSheet.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Releases the image adapter along with the screen; it is still null if no review with
        // images was ever drawn.
        releaseCommonAdapter(mImageRecyclerAdapter);
    }
}
