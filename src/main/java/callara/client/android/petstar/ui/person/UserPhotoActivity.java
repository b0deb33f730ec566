/*
 * Shows a swipeable full-screen viewer of a user's photos and videos, with a title bar showing the
 * post time and a bottom bar showing text, likes and reviews. The data comes from a
 * UserPhotoObserverAble that launch stores in a static field before starting the activity. The
 * pager adapter, the page listener and the event handlers all read posters from it by page
 * position, and onSafeRelease clears it. Tapping a page toggles full-screen by sliding both bars
 * away. EventBus events for likes and reviews update the current page's bean and redraw its bar,
 * and the title bar menu saves the current image.
 */
package callara.client.android.petstar.ui.person;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.Poster;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.media.gallery.utils.TimeUtils;
import callara.client.android.petstar.ui.person.fragment.UserPhotoPageFragment;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserPhotoActivity extends PetstarActivity implements UserPhotoObserver, UserPhotoPageFragment.OnUserPhotoClickListener {

    /**
     * Carries the data source from launch to the created activity, because it is passed by
     * reference rather than through the Intent. Every reader checks it for null, since
     * onSafeRelease clears it.
     */
    public static UserPhotoObserverAble _ObserverAble;

    TitleBar mTitleBar;
    private TextView mContentView;

    private TextView mLikeView;
    private TextView mReviewView;

    private View mTopView;
    private View mBottomView;
    private View mBottomBar;

    private ShowPhotosAdapter mAdapter;

    private ViewPager mViewPager;

    /**
     * True while the bars are slid away. It is flipped only through onUserPhotoClick.
     */
    private boolean mIsFull;

    /**
     * Page whose poster the EventBus handlers update. It starts from the "position" extra and then
     * follows onPageSelected, while the save menu reads the pager's current item instead.
     */
    private int mPosition = 0;

    /**
     * Sets the static source before starting the activity, so the new instance finds it in
     * onSafeCreate and onSafePostCreate.
     */
    public static void launch(Activity activity, UserPhotoObserverAble observerAble, int position) {
        _ObserverAble = observerAble;
        Intent intent = new Intent(activity, UserPhotoActivity.class);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_photo);
        // Falls back to the first page when the extra is absent.
        mPosition = getIntent().getIntExtra("position", 0);
        initTitleBar();
        initView();
        mAdapter = new ShowPhotosAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Posted so the jump runs after the current main-thread work, once the adapter is attached
        // and the pager is in the view tree.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(mPosition);
                // The pager starts at page 0, so opening on it selects no page: fill its views here.
                if (mPosition == 0 && _ObserverAble != null) {
                    refreshUIWithPoster(_ObserverAble.getPoster(0), _ObserverAble.getImageIndex(0));
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title, text, like and review views are filled from here (page 0, when opened
                // on it, by the posted jump above). mPosition tracks the selected page so that the
                // event handlers look at the same poster.
                if (_ObserverAble != null) {
                    mPosition = position;
                    refreshUIWithPoster(_ObserverAble.getPoster(position), _ObserverAble.getImageIndex(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mContentView = (TextView) findViewById(R.id.content);
        mLikeView = (TextView)findViewById(R.id.like);
        mReviewView = (TextView)findViewById(R.id.review);
        mTopView = findViewById(R.id.top_view);
        mBottomView = findViewById(R.id.bottom_view);
        mBottomBar = findViewById(R.id.info);
    }

    /**
     * Redraws the title, text, like and review views and rebinds the bottom-area click for one
     * poster. It is called on every page selection, so each listener is replaced rather than
     * added.
     */
    private void refreshUIWithPoster(final Poster poster, int index) {

        // The title is the post's creation time, formatted down to the minute.
        String title = TimeUtils.timeFormat(poster.getCreateTime(), "yyyy年MM月dd日 HH:mm");
        mTitleBar.setTitleView(title);

        // Posts with no text hide the content view so it takes no space. Otherwise text left over
        // from a previous page would stay visible.
        if (!TextUtils.isEmpty(poster.getContent())) {
            mContentView.setText(poster.getContent());
            mContentView.setVisibility(View.VISIBLE);
        } else {
            mContentView.setVisibility(View.GONE);
        }
        refreshLikeView(poster);
        refreshReviewView(poster);

        // A PosterBean of type 5 or a ShareBean opens the share detail screen, and a type 4
        // PosterBean opens the moment detail screen. Any other poster gets a listener that does
        // nothing.
        mBottomView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (poster instanceof PosterBean) {
                    PosterBean posterBean = (PosterBean) poster;
                    if (posterBean.type == 5) {
                        ShareDetailActivity.launch(getActivity(), posterBean.getId());
                    }else if (posterBean.type == 4){
                        MomentsPostDetailActivity.launch(getActivity(), posterBean.getId());
                    }
                }else if (poster instanceof ShareBean){
                    ShareDetailActivity.launch(getActivity(), poster.getId());
                }
            }
        });
    }

    /**
     * Posters that are neither a type 4/5 PosterBean, a ShareBean nor a MomentPostBean leave the
     * review view showing the previous page's count and click target.
     */
    private void refreshReviewView(Poster poster) {
        if (poster instanceof PosterBean) {
            PosterBean posterBean = (PosterBean) poster;
            if (posterBean.type == 5) {
                refreshReviewWithShare(posterBean.getShareBean());
            } else if (posterBean.type == 4) {
                refreshReviewWithMoment(posterBean.getMomentPostBean());
            }
        } else if (poster instanceof ShareBean) {
            refreshReviewWithShare((ShareBean) poster);
        } else if (poster instanceof MomentPostBean) {
            refreshReviewWithMoment((MomentPostBean) poster);
        }
    }

    /**
     * Shows the moment's review count and binds the review tap to open the moment detail screen at
     * its comments. It also records statistic event 38030010 with value 2, where a like records 1.
     */
    private void refreshReviewWithMoment(final MomentPostBean momentPostBean) {
        refreshReviewCount(momentPostBean.getReviewCount());
        mReviewView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                MomentsPostDetailActivity.launchToCommentPosition(getActivity(), momentPostBean.getId());
                UmengStatistics.addStatisticEvent(38030010, 2L);
            }
        });
    }

    /**
     * Same as the moment variant, but it opens the share detail screen at its comments.
     */
    private void refreshReviewWithShare(final ShareBean shareBean) {
        refreshReviewCount(shareBean.getReviewCount());
        mReviewView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ShareDetailActivity.launchToCommentPosition(getActivity(), shareBean.getId());
                UmengStatistics.addStatisticEvent(38030010, 2L);
            }
        });
    }

    /**
     * Any count above zero is shown as the number, for example 5 shows "5". Zero or a negative
     * count shows the pet_text_67 string instead.
     */
    private void refreshReviewCount(int count) {
        mReviewView.setText(count > 0 ? String.valueOf(count) : PetStringUtil.getString(R.string.pet_text_67));
    }

    /**
     * Dispatches by poster kind exactly as refreshReviewView does: type 5 goes through
     * getShareBean and type 4 through getMomentPostBean. Any other kind leaves the previous page's
     * like state on screen.
     */
    private void refreshLikeView(Poster poster) {
        if (poster instanceof PosterBean) {
            PosterBean posterBean = (PosterBean) poster;
            if (posterBean.type == 5) {
                refreshLikeViewWithShare(posterBean.getShareBean());
            } else if (posterBean.type == 4) {
                refreshLikeViewWithMomentPost(posterBean.getMomentPostBean());
            }
        } else if (poster instanceof ShareBean) {
            refreshLikeViewWithShare((ShareBean) poster);
        } else if (poster instanceof MomentPostBean) {
            refreshLikeViewWithMomentPost((MomentPostBean) poster);
        }
    }

    /**
     * The icon follows the liked flag. The text works like the review count: 3 shows "3", and 0
     * shows the add_like string.
     */
    private void refreshLikeCount(int count, boolean isLiked) {
        ViewUtils.setLeftDrawable(mLikeView, isLiked ? R.drawable.icon_liked : R.drawable.icon_like);
        mLikeView.setText(count > 0 ? String.valueOf(count) : PetStringUtil.getString(R.string.add_like));
    }

    /**
     * The listener captures this bean, so a tap always toggles the poster that was shown when the
     * view was last refreshed.
     */
    private void refreshLikeViewWithMomentPost(final MomentPostBean momentPostBean) {
        refreshLikeCount(momentPostBean.getLikeCount(), momentPostBean.isLiked());
        mLikeView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                liked(momentPostBean);
            }
        });
    }

    private void refreshLikeViewWithShare(final ShareBean shareBean) {
        refreshLikeCount(shareBean.getLikeCount(), shareBean.isLiked());
        mLikeView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                liked(shareBean);
            }
        });
    }

    /**
     * Toggles the like based on the bean's current flag and passes 1 as the kind for shares, where
     * moments pass 2. It changes neither the bean nor the view; the shown count moves only when a
     * DynamicLikeChangeEvent arrives. A failed request shows the error detail, and only the like
     * path records the statistic event.
     */
    private void liked(ShareBean shareBean) {
        if (!shareBean.isLiked()) {
            DynamicController.getInstance().likeDynamic(getLoginAccount(), shareBean.getId(), 1, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });

            UmengStatistics.addStatisticEvent(38030010, 1L);
        } else {
            DynamicController.getInstance().unlikeDynamic(getLoginAccount(), shareBean.getId(), 1, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });
        }
    }

    /**
     * Moment counterpart of the share toggle, passing 2 as the kind. It follows the same rules: no
     * local change, a toast on error, and statistics only when liking.
     */
    private void liked(MomentPostBean momentPostBean) {
        if (!momentPostBean.isLiked()) {
            DynamicController.getInstance().likeDynamic(getLoginAccount(), momentPostBean.getId(), 2, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });

            UmengStatistics.addStatisticEvent(38030010, 1L);
        } else {
            DynamicController.getInstance().unlikeDynamic(getLoginAccount(), momentPostBean.getId(), 2, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });
        }
    }

    /**
     * Registers as observer so that notifyPageCountChange reaches the adapter, then subscribes to
     * the common event bus for the like and review handlers below.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (_ObserverAble != null) {
            _ObserverAble.registerObserver(this);
        }
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Unregisters from the source and clears the static field so a later launch cannot see a stale
     * source. It also leaves the bus and detaches the adapter so the pager stops requesting pages.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (_ObserverAble != null) {
            _ObserverAble.unRegister();
            _ObserverAble = null;
        }
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mAdapter != null) {
            mAdapter = null;
        }
        mViewPager.setAdapter(null);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onBackPressed();
            }
        });

        mTitleBar.getTitleView().setTextSize(14);

        mTitleBar.setRightView(R.drawable.selector_ic_more);

        // The more menu uses the pager's current item and saves that poster's getImageUrl. It does
        // nothing while there are no pages, no source, or no poster at that position.
        mTitleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    if (_ObserverAble != null) {
                        Poster poster = _ObserverAble.getPoster(mViewPager.getCurrentItem());
                        if (poster != null) {
                            final String uri = poster.getImageUrl();
                            showSavaImageMenu(uri);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each tap on a page flips between full-screen and normal, using mIsFull as the current state.
     */
    @Override
    public void onUserPhotoClick() {
        showFullScreen(!mIsFull);
    }

    /**
     * Called through the observer registration. Because getItemPosition returns POSITION_NONE,
     * every live page fragment is rebuilt, not just the new pages.
     */
    @Override
    public void notifyPageCountChange() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Records the state first so the next tap toggles from it, then animates both bars together.
     */
    private void showFullScreen(boolean isFullscreen) {
        mIsFull = isFullscreen;
        if (isFullscreen) {
            hideTitleBar();
            hideBottomBar();
        } else {
            showTitleBar();
            showBottomBar();
        }
    }

    /**
     * Slides the title area down from one own-height above to its resting place over 150 ms. If
     * the height is still 0 before layout, nothing visibly moves.
     */
    private void showTitleBar() {
        ObjectAnimator.ofFloat(mTopView, "translationY",
                -mTopView.getHeight(), 0).setDuration(150).start();
    }

    private void hideTitleBar() {
        ObjectAnimator.ofFloat(mTopView, "translationY",
                0, -mTopView.getHeight()).setDuration(150).start();
    }

    /**
     * The bottom area moves by the info bar's height, not by its own, so the part of mBottomView
     * taller than the info bar stays on screen when hidden.
     */
    private void showBottomBar() {
        ObjectAnimator.ofFloat(mBottomView, "translationY",
                mBottomBar.getHeight(), 0).setDuration(150).start();
    }

    private void hideBottomBar() {
        ObjectAnimator.ofFloat(mBottomView, "translationY",
                0, mBottomBar.getHeight()).setDuration(150).start();
    }

    /**
     * Applies a like change only when the event's target id equals the id of the poster on the
     * current page; the bean is updated and then the like view is redrawn. For a PosterBean, the
     * nested bean for type 4 or type 5 receives the change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DynamicLikeChangeEvent event) {
        if (getActivity() != null) {
            if (_ObserverAble == null) {
                return;
            }
            Poster poster = _ObserverAble.getPoster(mPosition);
            if (poster != null) {
                if (poster.getId() == event.targetId) {
                    if (poster instanceof PosterBean) {
                        PosterBean posterBean = (PosterBean) poster;
                        if (posterBean.type == 4) {
                            setMediaBeanLikedNum(posterBean.getMomentPostBean(), event.isLike);
                        }else if (posterBean.type == 5) {
                            setMediaBeanLikedNum(posterBean.getShareBean(), event.isLike);
                        }
                    }  else if (poster instanceof ShareBean||poster instanceof MomentPostBean) {
                        setMediaBeanLikedNum((MediaBean)poster, event.isLike);
                    }
                    refreshLikeView(poster);
                }
            }
        }
    }

    /**
     * Sets the flag and steps the count by one. For example, a count of 3 becomes 4 on a like and
     * 2 on an unlike.
     */
    private void setMediaBeanLikedNum(MediaBean mediaBean,boolean isLiked){
        mediaBean.setLike(isLiked);
        mediaBean.setLikeCount(mediaBean.getLikeCount() + (isLiked ? 1 : -1));
    }

    /**
     * Each ShareReviewEvent adds exactly one to the review count of the current page's share and
     * redraws the review view. A type 5 PosterBean also needs its id to match the event's share
     * id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (getActivity() == null || _ObserverAble == null) {
            return;
        }
        Poster poster = _ObserverAble.getPoster(mPosition);
        ShareBean shareBean = null;
        if (poster != null && poster instanceof PosterBean) {
            PosterBean posterBean = (PosterBean) poster;
            if (posterBean.type == 5) {
                if (poster.getId() == event.share.id) {
                    shareBean = posterBean.getShareBean();
                }
            }
        } else if (poster != null && poster instanceof ShareBean) {
            shareBean = (ShareBean) poster;
        }
        if (shareBean != null) {
            // The count is raised locally instead of being reloaded, so two events for the same
            // review would count it twice.
            shareBean.setReviewCount(shareBean.getReviewCount() + 1);
            refreshReviewView(poster);
        }
    }

    /**
     * A new review and a reply to a review are both counted by handleReviewReply as one more
     * review on the moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if (getActivity() == null) {
            return;
        }
        handleReviewReply(event.momentsPostId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if (getActivity() == null) {
            return;
        }
        handleReviewReply(event.momentsPostId);
    }

    /**
     * Mirrors the share handler for moments. A type 4 PosterBean needs its id to equal momentId,
     * and a MomentPostBean on the current page is counted directly.
     */
    private void handleReviewReply(long momentId) {
        if (_ObserverAble == null) {
            return;
        }
        Poster poster = _ObserverAble.getPoster(mPosition);
        MomentPostBean momentPostBean = null;
        if (poster != null && poster instanceof PosterBean) {
            PosterBean posterBean = (PosterBean) poster;
            if (posterBean.type == 4) {
                if (poster.getId() == momentId) {
                    momentPostBean = posterBean.getMomentPostBean();
                }
            }
        } else if (poster != null && poster instanceof MomentPostBean) {
            momentPostBean = (MomentPostBean) poster;
        }
        if (momentPostBean != null) {
            momentPostBean.setReviewCount(momentPostBean.getReviewCount() + 1);
            refreshReviewView(poster);
        }
    }

    /**
     * Builds an action sheet with a cancel button and a single other button. Because there is only
     * one, the clicked index is not checked and any other-button tap saves the image.
     */
    public void showSavaImageMenu(final String uri) {

        ActionSheet.createBuilder(UserPhotoActivity.this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.save_to_local))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                        saveImage(UriUtils.parseUri(uri));
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
    }

    @Override
    public void onUserPhotoLongClick(String imageUrl) {

    }

    /**
     * Builds page fragments on demand from the static source. As a FragmentStatePagerAdapter, it
     * keeps live fragments only near the current page and saves the state of the rest.
     */
    private class ShowPhotosAdapter extends FragmentStatePagerAdapter {
        public ShowPhotosAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * With no source the pager has no pages, so getItem's null branch is not reached through
         * the pager.
         */
        @Override
        public int getCount() {
            if (_ObserverAble != null) {
                return _ObserverAble.getPhotoCount();
            }
            return 0;
        }

        /**
         * Creates the fragment for one page and may first ask the source for more data.
         */
        @Override
        public Fragment getItem(int position) {
            if (_ObserverAble != null) {
                // Request more data when close to the end of the loaded photos
                if (getCount() - position < 3) {
                    _ObserverAble.nextPageData();
                }
                Poster poster = _ObserverAble.getPoster(position);
                int index = _ObserverAble.getImageIndex(position);
                String uri = getImageUri(poster, index);
                UserPhotoPageFragment fragment = null;
                // Video pages get both the video URI and the image URI, and other pages get only
                // the image URI. Every page reports taps back to this activity.
                if (isVideo(poster)) {
                    fragment = UserPhotoPageFragment.newInstance(getVideoUri(poster), uri);
                } else {
                    fragment = UserPhotoPageFragment.newInstance(uri);
                }
                fragment.setOnUserPhotoClickListener(UserPhotoActivity.this);
                return fragment;
            }
            return null;
        }


        /**
         * Picks the image at the poster's image index. It returns null when the poster has no
         * image list or the index is past its end: with 2 images, index 2 gives null.
         */
        private String getImageUri(Poster poster, int index) {
            List<ImageUrlBean> imageUrlBeans = null;
            if (poster instanceof PosterBean) {
                imageUrlBeans = ((PosterBean) poster).getImages();
            } else if (poster instanceof ShareBean) {
                imageUrlBeans = ((ShareBean) poster).getImages();
            } else if (poster instanceof MomentPostBean) {
                imageUrlBeans = ((MomentPostBean) poster).getImages();
            }
            if (imageUrlBeans != null && imageUrlBeans.size() > index) {
                return imageUrlBeans.get(index).image;
            }
            return null;
        }

        private boolean isVideo(Poster poster) {
            if (poster instanceof PosterBean) {
                return ((PosterBean) poster).isVideo();
            } else if (poster instanceof ShareBean) {
                return ((ShareBean) poster).isVideo();
            } else if (poster instanceof MomentPostBean) {
                return ((MomentPostBean) poster).isVideo();
            }
            return false;
        }

        private String getVideoUri(Poster poster) {
            if (poster instanceof PosterBean) {
                return ((PosterBean) poster).getVideoUri();
            } else if (poster instanceof ShareBean) {
                return ((ShareBean) poster).getVideoUrl();
            } else if (poster instanceof MomentPostBean) {
                return ((MomentPostBean) poster).getVideoUrl();
            }
            return null;
        }

        /**
         * Treating every fragment as changed makes notifyDataSetChanged recreate all pages. This
         * keeps positions in step when the source inserts or reloads posters.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }


    /**
     * http or https URLs are saved by their string, and file URIs by the File at their path. Any
     * other scheme does nothing. A null result from the controller shows the pet_text_678 message;
     * otherwise the saved path is shown in the pet_text_1383 message.
     */
    private void saveImage(Uri uri) {
        if (ResourceUtils.isHttpScheme(uri)) {
            registController(PictureController.getInstance().savePicToSystem(getLoginAccount(), uri.toString(), new Listener<Uri>() {
                @Override
                public void onNext(Controller controller, Uri result) {
                    if (result != null) {
                        ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), result.getPath()), 1);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        } else if (ResourceUtils.isFileScheme(uri)) {
            registController(PictureController.getInstance().savePicToSystem(getLoginAccount(), new File(uri.getPath()), new Listener<Uri>() {
                @Override
                public void onNext(Controller controller, Uri result) {
                    if (result != null) {
                        ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), result.getPath()), 1);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        }
    }
}
