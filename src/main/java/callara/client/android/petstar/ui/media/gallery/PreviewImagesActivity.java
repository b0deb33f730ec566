/*
 * Shows a full-screen, swipeable preview of local images and lets the user tick images into a
 * selection capped at a maximum, then hands that selection back to the calling fragment. The
 * launcher packs the media list, the current selection, the start position and the cap into the
 * Intent, and onSafeCreate reads them back, preferring saved instance state. The pager adapter
 * builds one fragment per Media from its file path; each fragment loads its bitmap through
 * PictureController and forwards taps to imageOnClick, which slides the bars away or back. On each
 * page change refreshRightTitle rebinds the check toggle and the counter button, and close returns
 * the selection with a "done" flag.
 */
package callara.client.android.petstar.ui.media.gallery;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.photoview.PhotoViewAttacher;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreviewImagesActivity extends PetstarActivity {
    /**
     * Extra and state key for the selection list passed in and kept across recreation.
     */
    public static final String SELECT_IMAGES = "select_uris";
    /**
     * Key for the full list being previewed; onSaveInstanceState writes the same literal "uris"
     * directly.
     */
    public static final String IMAGES = "uris";
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";

    /**
     * Selection the user builds up; the check listeners change it in place and close copies it
     * into the result.
     */
    private ArrayList<Media> mSelectionMediaList;
    /**
     * Every image the pager shows, in pager order; it must hold at least one item or the activity
     * finishes at once.
     */
    private ArrayList<Media> mMediaList;

    /**
     * mCurrentPosition is the index of the visible page and drives the "n/size" title;
     * mMaxSelectCount caps the selection and falls back to 9 when the Intent lacks it.
     */
    private int mCurrentPosition, mMaxSelectCount;
    private ImageView mCheckView;
    private LinearLayout mCheckLayoutView;
    private TitleBar mTitleBar;
    private RelativeLayout mBottomLayout;
    /**
     * True while the title and bottom bars are slid off screen, so the next tap brings them back.
     */
    private boolean mIsClicked;

    /**
     * Does nothing when fragment is null. The lists must really be ArrayLists, because
     * onSafeCreate casts the deserialized extras back to ArrayList.
     */
    public static void launchToPositionForResult(Fragment fragment, List<Media> mediaList, int position, List<Media> selectionMediaList, int maxCount, int requestCode) {
        if (fragment == null) {
            return;
        }
        fragment.startActivityForResult(new Intent(fragment.getActivity(), PreviewImagesActivity.class)
                .putExtra(IMAGES, (Serializable) mediaList)
                .putExtra(SELECT_IMAGES, (Serializable) selectionMediaList)
                .putExtra("position", position)
                .putExtra(EXTRA_SELECT_COUNT, maxCount), requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both lists, the page and the cap so a recreated activity resumes on the same image
        // with the same ticks.
        if (outState != null) {
            if (mSelectionMediaList != null) {
                outState.putSerializable(SELECT_IMAGES, mSelectionMediaList);
            }
            if (mMediaList != null) {
                outState.putSerializable("uris", mMediaList);
            }
            outState.putInt("position", mCurrentPosition);
            outState.putInt(EXTRA_SELECT_COUNT, mMaxSelectCount);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Saved state wins over the Intent, so a selection changed here survives recreation rather
        // than resetting to what the caller passed.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("position");
            mMaxSelectCount = savedInstanceState.getInt(EXTRA_SELECT_COUNT);
            mSelectionMediaList = (ArrayList<Media>) savedInstanceState.getSerializable(SELECT_IMAGES);
            mMediaList = (ArrayList<Media>) savedInstanceState.getSerializable(IMAGES);
        } else {
            mCurrentPosition = getIntent().getIntExtra("position", 0);
            mMaxSelectCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
            mSelectionMediaList = (ArrayList<Media>) getIntent().getSerializableExtra(SELECT_IMAGES);
            mMediaList = (ArrayList<Media>) getIntent().getSerializableExtra(IMAGES);
        }

        // Finishes before inflating any layout, since with nothing to page through, mMediaList.get
        // and the title would have no valid index.
        if (mMediaList == null || mMediaList.isEmpty()) {
            finish();
            return;
        }

        // An absent selection becomes an empty list so the later contains, size and add calls need
        // no null checks.
        if (mSelectionMediaList == null) {
            mSelectionMediaList = new ArrayList<>();
        }

        setContentView(R.layout.activity_preview_image);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        mCheckView = (ImageView) findViewById(R.id.check);
        mCheckLayoutView = (LinearLayout) findViewById(R.id.check_layout);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        initTitleBar();

        final ShowImagesAdapter adapter = new ShowImagesAdapter(getSupportFragmentManager());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(final int position) {
                refreshIsSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(mCurrentPosition);
        // Keeps the current index, the title and the check state in step with the page the user
        // swipes to.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                refreshTitleBarTitle();
                refreshIsSelect(mCurrentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Draws the check icon and counter for the opening page directly, which matters when
        // setCurrentItem reports no page change, for example with a start position of 0.
        refreshIsSelect(mCurrentPosition);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
    }

    /**
     * Membership uses Media equality through contains, so an item counts as ticked if an equal
     * Media is already in the selection.
     */
    private void refreshIsSelect(int position) {
        refreshRightTitle(position, mSelectionMediaList.contains(mMediaList.get(position)));
    }

    /**
     * Result is always RESULT_OK with the selection as a Media array, empty when nothing is
     * ticked; "done" is true only from the confirm button, letting the caller tell confirm apart
     * from leaving.
     */
    private void close(boolean isFinish) {
        final ArrayList<Media> images = new ArrayList<>();
        if (mSelectionMediaList != null && !mSelectionMediaList.isEmpty()) {
            images.addAll(mSelectionMediaList);
        }
        this.setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, (Serializable) images.toArray(new Media[0])).putExtra("done", isFinish));
        finish();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        // Both title bar parts get the transparent colour so the image stays visible behind the
        // bar.
        mTitleBar.findViewById(R.id.statusbar_flag).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title_bar_transparent_bg));
        mTitleBar.findViewById(R.id.skin_title_layout).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title_bar_transparent_bg));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                close(false);
            }
        });

        refreshTitleBarTitle();
    }

    private void refreshTitleBarTitle() {
        // Index is zero-based, so page 2 of a 5-item list shows "3/5".
        mTitleBar.setTitleView((mCurrentPosition + 1) + "/" + mMediaList.size());
    }

    /**
     * Each tap flips the bars over 150 ms: the title bar moves up by its own height and the bottom
     * bar down by its own height, or both return to translation 0 when mIsClicked says they are
     * hidden.
     */
    public void imageOnClick() {
        if (mIsClicked) {
            ObjectAnimator.ofFloat(mTitleBar, "translationY", new float[]{-mTitleBar.getHeight(), 0}).setDuration(150).start();
            ObjectAnimator.ofFloat(mBottomLayout, "translationY", new float[]{mBottomLayout.getHeight(), 0}).setDuration(150).start();
        } else {
            ObjectAnimator.ofFloat(mTitleBar, "translationY", new float[]{0, -mTitleBar.getHeight()}).setDuration(150).start();
            ObjectAnimator.ofFloat(mBottomLayout, "translationY", new float[]{0, mBottomLayout.getHeight()}).setDuration(150).start();
        }
        mIsClicked = !mIsClicked;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through close(false) so the caller still gets the edited selection instead of
        // a cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The range check guards only the toggle binding; the counter below updates whatever the
     * position. Each click re-enters this method with the opposite state, swapping in the matching
     * listener and icon.
     */
    private void refreshRightTitle(final int position, boolean isSelect) {
        if (position >= 0 && position < mMediaList.size()) {
            if (isSelect) {
                mCheckView.setImageResource(R.drawable.preview_image_selection);
                mCheckLayoutView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        Media imageItem = mMediaList.get(position);
                        mSelectionMediaList.remove(imageItem);
                        refreshRightTitle(position, false);
                    }
                });
            } else {
                mCheckView.setImageResource(R.drawable.preview_image_unselection);
                mCheckLayoutView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        // The cap is checked before adding: with a cap of 9 and 9 already ticked,
                        // the toast shows and nothing changes.
                        if (mSelectionMediaList.size() == mMaxSelectCount) {
                            ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_996), mMaxSelectCount));
                            return;
                        }

                        Media imageItem = mMediaList.get(position);
                        // Guards against a duplicate entry when an equal Media is already
                        // selected.
                        if (!mSelectionMediaList.contains(imageItem)) {
                            mSelectionMediaList.add(imageItem);
                        }
                        refreshRightTitle(position, true);
                    }
                });
            }
        }

        // Counter text is formatted with the selected count and the cap; only a non-empty
        // selection gets the highlighted style and a confirm handler, while an empty one clears
        // the handler.
        int selectSize = mSelectionMediaList.size();
        if (selectSize <= 0) {
            mTitleBar.setRightViewBackground(R.drawable.corners_99000000_4_stoke_c999999);
            mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c99ffffff));
            mTitleBar.setRightView(String.format(PetStringUtil.getString(R.string.pet_text_278), selectSize, mMaxSelectCount));
            mTitleBar.setRightViewOnClickListener(null);
        } else {
            mTitleBar.setRightViewBackground(R.drawable.corners_f2473d_4);
            mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
            mTitleBar.setRightView(String.format(PetStringUtil.getString(R.string.pet_text_278), selectSize, mMaxSelectCount));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    close(true);
                }
            });
        }
    }

    /**
     * Non-static so it can read the activity's mMediaList, which makes the page count equal the
     * list size.
     */
    public class ShowImagesAdapter extends FragmentPagerAdapter {

        public ShowImagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mMediaList.size();
        }

        @Override
        public Fragment getItem(int position) {
            Media imageItem = mMediaList.get(position);
            // Each item's local path becomes a file Uri, which is all the page fragment receives.
            return SubsamplingScaleImageViewFragment.newInstance(Uri.fromFile(new File(imageItem.path)));
        }
    }


    public static class SubsamplingScaleImageViewFragment extends PetstarFragment {

        /**
         * Spinner shown while the bitmap loads; the load callbacks hide it on success and on
         * failure.
         */
        private View mProgressbar;
        private ImageView mSubsamplingScaleImageView;
        private PhotoViewAttacher mAttacher;
        private Uri mUri;
        private Bitmap mBitmap;

        /**
         * Uri goes into the arguments bundle so a fragment rebuilt by the FragmentManager can
         * still find its image.
         */
        public static SubsamplingScaleImageViewFragment newInstance(Uri uri) {
            final Bundle args = new Bundle();
            args.putParcelable("data", uri);
            final SubsamplingScaleImageViewFragment galleryFragment = new SubsamplingScaleImageViewFragment();
            galleryFragment.setArguments(args);
            return galleryFragment;
        }


        @Override
        public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
            return v;
        }

        @Override
        public void onSafeViewCreated(View view, Bundle savedInstanceState) {
            super.onSafeViewCreated(view, savedInstanceState);
            mProgressbar = view.findViewById(R.id.progressbar);
            mSubsamplingScaleImageView = (ImageView) view.findViewById(R.id.subsamplingScaleImageView);

            // Attacher adds zoom and tap handling to the image view; taps call imageOnClick, which
            // assumes the host activity is PreviewImagesActivity.
            mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ((PreviewImagesActivity) getActivity()).imageOnClick();
                }
            });
        }

        @Override
        public void onSafeActivityCreated(Bundle savedInstanceState) {
            super.onSafeActivityCreated(savedInstanceState);
            // A missing Uri is sent to the loader as an empty string, so the failure path decides
            // what the user sees.
            mUri = getArguments().getParcelable("data");
            final String uri = mUri != null ? mUri.toString() : "";
            PictureController.getInstance().downloadPicToBitmap(getLoginAccount(), uri, new Listener<Bitmap>() {
                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    mProgressbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(Controller controller, Bitmap bitmap) {
                    super.onNext(controller, bitmap);
                    // A null or already recycled bitmap counts as a failed load, hides the spinner
                    // and shows the error toast.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        mBitmap = bitmap;
                        mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                        // update runs after the new bitmap is set so the attacher recomputes its
                        // zoom bounds for that drawable.
                        mAttacher.update();
                        mProgressbar.setVisibility(View.GONE);
                    } else {
                        mProgressbar.setVisibility(View.GONE);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
                    }
                }

                @Override
                public void onError(Controller controller, ClientException exception) {
                    super.onError(controller, exception);
                    mProgressbar.setVisibility(View.GONE);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
                }
            });
        }

        @Override
        protected void onSafeRelease() {
            super.onSafeRelease();
            // The view drops its bitmap before recycle so it never tries to draw a recycled
            // bitmap; the attacher is cleaned up as well.
            if (mSubsamplingScaleImageView != null) {
                mSubsamplingScaleImageView.setImageBitmap(null);
            }
            if (mAttacher != null) {
                mAttacher.cleanup();
            }
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            System.gc();
        }
    }
}
