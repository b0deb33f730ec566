/*
 * Full-screen pager over a news item's images, with an "n/total" counter and a button that saves
 * the current image to the device. The bean and the starting image string come from the intent,
 * and the screen closes at once if the bean is missing. NewsFragmentAdapter builds one
 * NewsImageTextDetailFragment per image. The first onSafeCheckData chooses the start page, and
 * every page change refreshes the counter. Downloads go through PictureController, and their
 * outcome is shown as a toast.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.PictureNewBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedViewPager;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public class NewsImageDisplayActivity extends NewsBaseActivity{
    private FixedViewPager mViewPager;
    private TextView mPageNumberView;
    private NewsDetailInfoBean mNewsInfoBean;
    private static final String NEWS_IMAGES = "newsImages";
    private static final String CURR_IMG = "currImg";
    private String mCurrImg;
    /**
     * Ensures the start page is applied only once, so later onSafeCheckData calls don't jump back
     * to it.
     */
    private boolean isInit = false;

    public static void launch(Activity activity, NewsDetailInfoBean newsDetailInfoBean, String currImg) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, NewsImageDisplayActivity.class);
        intent.putExtra(NEWS_IMAGES, newsDetailInfoBean);
        intent.putExtra(CURR_IMG, currImg);
        activity.startActivity(intent);
    }


    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mNewsInfoBean = (NewsDetailInfoBean) getIntent().getSerializableExtra(NEWS_IMAGES);
        mCurrImg = getIntent().getStringExtra(CURR_IMG);
        // finish then return, so the layout and pager are never set up when no bean arrived.
        if (mNewsInfoBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_multipage_news_display);
        initTitleBar();
        mPageNumberView = (TextView) findViewById(R.id.page_number);
        ImageView ivDownload = (ImageView) findViewById(R.id.img_download);
        ivDownload.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                downloadImg();
            }
        });
        mViewPager = (FixedViewPager) findViewById(R.id.view_pager);
        NewsFragmentAdapter mAdapter = new NewsFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                refreshData(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void setCurrItem() {
        // The start page comes from StringUtils.findImagePosition on the current image string.
        int currItem = StringUtils.findImagePosition(mCurrImg);
        mViewPager.setCurrentItem(currItem);
        // The counter is refreshed directly, because setCurrentItem does not fire onPageSelected
        // when the item is unchanged, for example page 0.
        refreshData(currItem);
    }


    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (!isInit) {
            setCurrItem();
            isInit = true;
        }
    }


    private void refreshData(int position) {
        if (mNewsInfoBean.images != null) {
            // Position is 0-based but shown 1-based. Position 2 of 5 images gives "3/5".
            String positionStr = (position + 1) + "/";
            String fullStr = positionStr + mNewsInfoBean.images.size();
            SpannableString spannableString = new SpannableString(fullStr);
            // sp2px already returns pixels, so the false flag tells the span the size is in
            // pixels. "3/" is drawn at 18sp and "5" at 14sp.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 18), false);
            spannableString.setSpan(sizeSpan, 0, positionStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sizeSpan = new AbsoluteSizeSpan(ScreenUtils.sp2px(this, 14), false);
            spannableString.setSpan(sizeSpan, positionStr.length(), fullStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mPageNumberView.setText(spannableString);
        } else {
            // Shown when the bean has no image list.
            mPageNumberView.setText("0/0");
        }
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                NewsImageDisplayActivity.this.finish();
            }
        });
    }

    private void downloadImg() {
        if (mNewsInfoBean == null || mNewsInfoBean.images == null) {
            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_678));
            return;
        }
        int currentPosition = mViewPager.getCurrentItem();
        // Guards against an index past the end, such as current item 0 with an empty list.
        if (currentPosition < mNewsInfoBean.images.size()) {
            downLoadPicToSystemDcim(mNewsInfoBean.images.get(currentPosition));
        } else {
            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_678));
        }
    }

    public void downLoadPicToSystemDcim(WebImageBean webImageBean) {
        // A missing bean or an empty src shows the failure toast without starting a request.
        if (webImageBean == null || StringUtils.isEmpty(webImageBean.src)) {
            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_678));
            return;
        }
        registController(PictureController.getInstance().saveGifOrPicToSystem(getLoginAccount(), webImageBean.src, new Listener<Uri>() {
            @Override
            public void onError(Controller controller, ClientException exception) {
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_678));
            }

            @Override
            public void onNext(Controller controller, Uri uri) {
                // On success the message is formatted with the saved file's Uri path.
                String response = String.format(PetStringUtil.getString(R.string.pet_text_1383), uri.getPath());
                ToastUtils.show(getContext(), response);
            }
        }));
    }

    private class NewsFragmentAdapter extends FragmentPagerAdapter {
        @Override
        public int getCount() {
            // 0 when the bean or its list is null, so the pager shows no pages.
            return mNewsInfoBean != null && mNewsInfoBean.images != null ? mNewsInfoBean.images.size() : 0;
        }

        public NewsFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public NewsImageTextDetailFragment getItem(int position) {
            PictureNewBean pictureNewBean = new PictureNewBean();
            // The page bean carries id 0 and only the image's src; nothing else from the news item
            // is passed on.
            pictureNewBean.id = 0;
            pictureNewBean.image = mNewsInfoBean.images.get(position).src;
            NewsImageTextDetailFragment newsImageTextDetailFragment = NewsImageTextDetailFragment.newInstance(pictureNewBean);
            return newsImageTextDetailFragment;
        }
    }
}
