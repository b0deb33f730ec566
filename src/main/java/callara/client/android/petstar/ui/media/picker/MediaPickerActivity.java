/*
 * Lets the user pick photos from a gallery page or take a photo or video on a camera page, then
 * either hands the result to an editing screen or returns it to the caller. The static launch
 * helpers set the intent extras, and the rest of the activity reads them back: launchType (1, 2 or
 * 3), isSingleMode, maxPickerCount, onlyPhoto, params and preselected datas. The two fragments are
 * built in initCameraAndGallery and shown in a pager that cannot be swiped. Tab clicks go through
 * clickTabItem, which changes the pager page, the camera mode and the title bar. Results from the
 * editing screens come back through onSafeActivityResult and are passed on to the caller.
 */
package callara.client.android.petstar.ui.media.picker;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.inside.PhotoPrettifyActivity;
import callara.client.android.petstar.ui.media.picker.CameraFragment.CameraFragmentListener;
import callara.client.android.petstar.ui.media.picker.GalleryFragment.ChoiceMedia;
import callara.client.android.petstar.ui.media.picker.GalleryFragment.GallerySlidingListener;
import callara.client.android.petstar.ui.media.picker.GalleryFragment.GetCroppedImagesListener;
import callara.client.android.petstar.ui.media.video.preview.VideoPrettyActivity;
import callara.client.android.uilibrary.slidinguppanel.SlidingUpPanelLayout;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStripNoViewPager;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedViewPager;
import callara.client.android.utils.CameraUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MediaPickerActivity extends PetstarActivity {

    /**
     * Computed once, when the class loads, from the application's screen width. It is used only as
     * the distance the title bar is moved upward to hide it.
     */
    public final static int CROP_WIDE = ScreenUtils.getScreenWidth(BaseApplication.app);

    /**
     * Used whenever the maxPickerCount extra is missing. Every reader also wraps the value in
     * Math.max(1, ...), so a passed 0 or a negative number becomes 1.
     */
    public final static int DEFAULT_MULTIMODE_MAX_COUNT = 9;

    /**
     * Request code for editors started in launch type 1. REQUEST_CODE_PICKER below serves launch
     * type 2, and onSafeActivityResult handles both codes in the same way.
     */
    public final static int REQUEST_CODE_SHARE = 0xFB01;
    public final static int REQUEST_CODE_PICKER = 0xFB02;

    /**
     * Tab indices. The pager has only two pages (gallery, camera), so the photo tab and the video
     * tab both show pager page DEFAULT_INDEX_PHOTO. The video index exists only on the tab strip.
     */
    public static final int DEFAULT_INDEX_GALLERY = 0;
    public static final int DEFAULT_INDEX_PHOTO = 1;
    public static final int DEFAULT_INDEX_VIDEO = 2;

    /**
     * Launch type 1 with the gallery tab selected first. No params bundle is set, so the editors
     * later receive a null bundle from getBundleExtra.
     */
    public static void launchToShareForResult(Activity from, int maxCount, int requestCode) {
        Intent intent = new Intent(from, MediaPickerActivity.class);
        intent.putExtra("launchType", 1);
        intent.putExtra("isSingleMode", false);
        intent.putExtra("maxPickerCount", maxCount);
        intent.putExtra("defaultIndex", DEFAULT_INDEX_GALLERY);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Like the share launch, but only the gallery and photo tabs are shown. The caller's params
     * bundle is forwarded to the editors and returned with camera results.
     */
    public static void launchToShareOnlyPhotoForResult(Activity from, int maxCount, int requestCode, Bundle params) {
        Intent intent = new Intent(from, MediaPickerActivity.class);

        intent.putExtra("launchType", 1);
        intent.putExtra("isSingleMode", false);
        intent.putExtra("maxPickerCount", maxCount);
        intent.putExtra("onlyPhoto", true);// 只有单图拍摄和相册选择模式
        intent.putExtra("params", params);

        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Launch type 2 sends captured or chosen media to the editor with REQUEST_CODE_PICKER, so the
     * editor's OK result is relayed back here.
     */
    public static void launchToMomentsForResult(Activity from, int maxCount, int requestCode) {
        Intent intent = new Intent(from, MediaPickerActivity.class);

        intent.putExtra("launchType", 2);
        intent.putExtra("isSingleMode", false);
        intent.putExtra("maxPickerCount", maxCount);

        intent.putExtra("defaultIndex", DEFAULT_INDEX_GALLERY);
        from.startActivityForResult(intent, requestCode);
    }

    public static void launchToMomentsOnlyPhotoForResult(Activity from, int maxCount, int requestCode) {
        Intent intent = new Intent(from, MediaPickerActivity.class);

        intent.putExtra("launchType", 2);
        intent.putExtra("isSingleMode", false);
        intent.putExtra("maxPickerCount", maxCount);
        intent.putExtra("onlyPhoto", true);// 只有单图拍摄和相册选择模式

        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Launch type 3 opens the gallery in multi-edit mode with the given medias preselected. It
     * returns the picked list straight to the caller instead of opening an editor.
     */
    public static void launchToEditPickerOnlyPhotoForResult(Activity from, LinkedList<ChoiceMedia> medias, int maxCount, int requestCode) {
        Intent intent = new Intent(from, MediaPickerActivity.class);

        intent.putExtra("launchType", 3);
        intent.putExtra("isSingleMode", false);
        intent.putExtra("maxPickerCount", maxCount);
        intent.putExtra("onlyPhoto", true);// 只有单图拍摄和相册选择模式
        // Stored as a Serializable extra. initCameraAndGallery reads it back with an unchecked
        // cast to List<ChoiceMedia>.
        intent.putExtra("datas", medias);
        from.startActivityForResult(intent, requestCode);
    }

    private FixedViewPager mViewPager;
    private View mTitleLayout;
    private PagerSlidingTabStripNoViewPager mPagerSlidingTabStrip;
    private TextView mGallerySwitcher;
    private ImageView mGallerySwitcherPoint;

    private CheckBox mFlashCheckBox;
    /**
     * The checked states mirror camera state. Light grating is on when checked, and the front
     * camera is in use when the switch box is checked.
     */
    private CheckBox mLightGratingCheckBox, mSwitchCameraCheckBox;

    private FragmentAdapter mFragmentAdapter;
    private CameraFragment mCameraFragment;
    private GalleryFragment mGalleryFragment;

    /**
     * Replaced in onSafeCreate by the intent extra, which also defaults to true. Every launch
     * helper here passes false.
     */
    private boolean isSingleMode = true;
    /**
     * Stays 0 when the extra is absent. With 0, camera results and the gallery's continue button
     * fall through every branch and do nothing.
     */
    private int mLaunchType;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // This must be called before setContentView, or the platform rejects the window feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onSaveInstanceState always stores isRecycle as true. So any recreation from saved state
        // closes the picker instead of rebuilding it, and the rest of setup is skipped.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isRecycle", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_picker_main);
        isSingleMode = getIntent().getBooleanExtra("isSingleMode", true);
        mLaunchType = getIntent().getIntExtra("launchType", 0);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRecycle", true);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // The fragments are created here rather than in onSafeCreate. So the tab strip, switcher
        // and check boxes exist by the time their callbacks touch the fragments.
        initCameraAndGallery();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // This is only a request to the runtime to collect garbage. The runtime is free to ignore
        // it.
        System.gc();
    }

    private void initCameraAndGallery() {

        List<Fragment> fragments = new ArrayList<>();

        List<ChoiceMedia> choiceImageMedias = null;
        if (getIntent() != null) {
            choiceImageMedias = (List<ChoiceMedia>) getIntent().getSerializableExtra("datas");
        }

        // Selects a gallery factory. Single mode ignores maxPickerCount, launch type 3 uses
        // multi-edit mode, and other multi launches use multi mode. A non-empty preselection is
        // copied into a new LinkedList before it is passed on.
        if (choiceImageMedias != null && !choiceImageMedias.isEmpty()) {
            if (isSingleMode) {
                fragments.add(mGalleryFragment = GalleryFragment.newInstanceSingleMode(new LinkedList<>(choiceImageMedias)));

            } else {
                if (mLaunchType == 3) {
                    fragments.add(mGalleryFragment = GalleryFragment.newInstanceMultiEditMode(Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT)), new LinkedList<>(choiceImageMedias)));
                } else {
                    fragments.add(mGalleryFragment = GalleryFragment.newInstanceMultiMode(Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT)), new LinkedList<>(choiceImageMedias)));
                }
            }
        } else {
            if (isSingleMode) {
                fragments.add(mGalleryFragment = GalleryFragment.newInstanceSingleMode());

            } else {
                if (mLaunchType == 3) {
                    fragments.add(mGalleryFragment = GalleryFragment.newInstanceMultiEditMode(Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT))));

                } else {
                    fragments.add(mGalleryFragment = GalleryFragment.newInstanceMultiMode(Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT))));
                }
            }
        }
        // The camera is always the second page, so pager index DEFAULT_INDEX_PHOTO refers to it.
        fragments.add(mCameraFragment = CameraFragment.newInstance(0, true, true, true));
        // As the gallery panel slides, the title bar moves up by the same offset in pixels.
        mGalleryFragment.setOnGallerySlidingListener(new GallerySlidingListener() {

            @Override
            public void onGallerySliding(float offset) {
                setTitleBarOffset(offset);
            }
        });

        // The capture callback below needs an effectively final reference to the preselected list.
        final List<ChoiceMedia> finalChoiceImageMedias = choiceImageMedias;
        mCameraFragment.setCameraFragmentListener(new CameraFragmentListener() {

            @Override
            public void onCameraViewReady() {

            }

            @Override
            public void onCreateImageStart() {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.loading), false);
            }

            @Override
            public void onCreateImageComplete(Bitmap bitmap) {
                // The file name comes from System.nanoTime, so repeated captures in one session
                // get distinct names. The saved File arrives in onNext, and the progress dialog is
                // closed on both outcomes.
                registController(PictureController.getInstance().savePicToFile(getLoginAccount(), System.nanoTime() + ".jpg", bitmap, true, new Listener<File>() {

                    @Override
                    public void onNext(Controller controller, File result) {
                        getDialogModule().dismissDialog();
                        if (mLaunchType == 1) {
                            // Launch type 1 opens the photo editor in share mode, launch type 2
                            // opens it for moments, and launch type 3 returns at once. That
                            // editor's OK result then finishes this activity through
                            // onSafeActivityResult.
                            PhotoPrettifyActivity.launchToShareForResult(getActivity(), Uri.fromFile(result).toString(), Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT)), REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
                        } else if (mLaunchType == 2) {
                            PhotoPrettifyActivity.launchToMomentsForResult(getActivity(), Uri.fromFile(result).toString(), Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT)), REQUEST_CODE_PICKER);
                        } else if (mLaunchType == 3) {
                            // In edit mode the new photo is added after the preselected items. For
                            // example, 2 preselected photos plus one capture returns a list of 3,
                            // with the camera photo last.
                            LinkedList<ChoiceMedia> value;
                            if (finalChoiceImageMedias != null) {
                                value = new LinkedList<>(finalChoiceImageMedias);
                            } else {
                                value = new LinkedList<>();
                            }
                            ChoiceMedia choiceMedia = new ChoiceMedia(new Media(result.getAbsolutePath(), result.getAbsolutePath(), "camera", System.currentTimeMillis()));
                            // croppedUri is set to the saved file itself, so the camera photo is
                            // treated as already cropped, the same as gallery items after
                            // getCroppedImageUris.
                            choiceMedia.croppedUri = Uri.fromFile(result).toString();
                            value.add(choiceMedia);
                            Intent data = new Intent();
                            data.putExtra("datas", value);
                            // This is null when the picker was opened through
                            // launchToEditPickerOnlyPhotoForResult, because that helper sets no
                            // params.
                            data.putExtra("params", getIntent().getBundleExtra("params"));
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                }));
            }

            @Override
            public void onCreateImageFail() {
                getDialogModule().dismissDialog();
            }

            // Only launch types 1 and 2 open the video editor. For any other type a finished
            // recording is left without a follow-up screen.
            @Override
            public void onRecordVideo(Uri thumbnailUri, Uri videoUri, boolean canGoOn) {
                if (mLaunchType == 1) {
                    Intent intent = VideoPrettyActivity.getLaunchIntentToShare(getActivity(), videoUri.getPath(), thumbnailUri.getPath(), getIntent().getBundleExtra("params"));
                    startActivityForResult(intent, REQUEST_CODE_SHARE);
                } else if (mLaunchType == 2) {
                    Intent intent = VideoPrettyActivity.getLaunchIntentToPicker(getActivity(), videoUri.getPath(), thumbnailUri.getPath());
                    startActivityForResult(intent, REQUEST_CODE_PICKER);
                }
            }

        });

        mViewPager = (FixedViewPager) findViewById(R.id.view_pager);
        // Swiping is turned off, so page changes happen only through clickTabItem.
        mViewPager.setCanScroll(false);
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        mFragmentAdapter.setData(fragments);
        mViewPager.setAdapter(mFragmentAdapter);
        // Posted to the view's queue, so tab setup runs after the current initialization pass.
        mViewPager.post(new Runnable() {

            @Override
            public void run() {
                // Photo-only mode builds two tabs and narrows the strip to two thirds of the
                // screen; a 1080-pixel screen gives 720. It always starts on the gallery. Passing
                // -1 as the old position makes sure clickTabItem neither returns early nor takes
                // the leave-video branch.
                if (getIntent().getBooleanExtra("onlyPhoto", false)) {
                    mPagerSlidingTabStrip.setTabTitles(new String[]{PetStringUtil.getString(R.string.picker_gallery_title), PetStringUtil.getString(R.string.picker_photo_title)}, 0);
                    mPagerSlidingTabStrip.getLayoutParams().width = ScreenUtils.getScreenWidth(getContext()) * 2 / 3;
                    mPagerSlidingTabStrip.setCurrentItem(DEFAULT_INDEX_GALLERY);
                    clickTabItem(-1, DEFAULT_INDEX_GALLERY);
                } else {
                    // The requested tab is clamped to 0..2, so a value of 5 opens video and -1
                    // opens the gallery. The photo-only share launch sets no defaultIndex, but it
                    // takes the branch above and never reads it.
                    int defaultIndex = Math.max(DEFAULT_INDEX_GALLERY, Math.min(DEFAULT_INDEX_VIDEO, getIntent().getIntExtra("defaultIndex", DEFAULT_INDEX_GALLERY)));
                    mPagerSlidingTabStrip.setTabTitles(new String[]{PetStringUtil.getString(R.string.picker_gallery_title), PetStringUtil.getString(R.string.picker_photo_title), PetStringUtil.getString(R.string.picker_video_title)}, 0);
                    mPagerSlidingTabStrip.setCurrentItem(defaultIndex);
                    clickTabItem(-1, defaultIndex);
                }
            }
        });
    }

    private void initViews() {
        // 初始化分页卡

        mPagerSlidingTabStrip = (PagerSlidingTabStripNoViewPager) findViewById(R.id.pager_tabstrip);
        mPagerSlidingTabStrip.setOnTabItemClickListener(new PagerSlidingTabStripNoViewPager.OnTabItemClickListener() {

            @Override
            public void onTabItemClick(int oldPosition, int newPosition) {
                clickTabItem(oldPosition, newPosition);
            }
        });

        mGallerySwitcherPoint = (ImageView) findViewById(R.id.gallery_switcher_point);
        mGallerySwitcher = (TextView) findViewById(R.id.gallery_switcher);
        mGallerySwitcher.setOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                mGalleryFragment.switchPhotoGallerySwitcher();
            }
        });
        mLightGratingCheckBox = (CheckBox) findViewById(R.id.lightGratingCheckBox);
        // Check boxes may toggle before initCameraAndGallery has created the camera fragment. In
        // that case the change is ignored, and the box keeps its new state.
        mLightGratingCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraFragment == null) {
                    return;
                }
                // Without camera permission the box is set back to its old state. The listener is
                // detached during the revert so that setChecked does not call this callback again,
                // and then the same listener is attached again.
                if (!mCameraFragment.hasPermissions()) {
                    mLightGratingCheckBox.setOnCheckedChangeListener(null);
                    mLightGratingCheckBox.setChecked(!isChecked);
                    mLightGratingCheckBox.setOnCheckedChangeListener(this);
                    return;
                }
                mCameraFragment.onCheckLightGrating(isChecked);
            }
        });
        mSwitchCameraCheckBox = (CheckBox) findViewById(R.id.switchCameraCheckBox);
        mSwitchCameraCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraFragment == null) {
                    return;
                }
                if (!mCameraFragment.hasPermissions()) {
                    mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                    mSwitchCameraCheckBox.setChecked(!isChecked);
                    mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                    return;
                }
                // Checking for the front camera on a device without one is undone the same way, so
                // the box never shows a front camera that is not in use.
                if (isChecked && !CameraUtils.isSupportFrontCamera()) {
                    mSwitchCameraCheckBox.setOnCheckedChangeListener(null);
                    mSwitchCameraCheckBox.setChecked(!isChecked);
                    mSwitchCameraCheckBox.setOnCheckedChangeListener(this);
                    return;
                }
                mCameraFragment.onCheckCamera(isChecked ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
                // When the flash is unchecked through setChecked, the flash listener fires and
                // calls toggleFlashMode. This keeps the camera's flash in step with the box.
                if (isChecked) {// 使用前置摄像头时，隐藏闪光灯
                    mFlashCheckBox.setChecked(false);
                    mFlashCheckBox.setVisibility(View.GONE);
                } else {
                    // Going back to the rear camera shows the flash box only if the device reports
                    // an LED flash. Otherwise the box is unchecked and stays hidden.
                    if (DeviceUtils.isSupportCameraLedFlash(getContext().getPackageManager())) {// 检查设备是否支持闪光灯

                        mFlashCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        mFlashCheckBox.setChecked(false);
                        mFlashCheckBox.setVisibility(View.GONE);
                    }
                }
            }
        });
        mFlashCheckBox = (CheckBox) findViewById(R.id.flashCheckBox);
        mFlashCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCameraFragment == null) {
                    return;
                }
                if (!mCameraFragment.hasPermissions()) {
                    mFlashCheckBox.setOnCheckedChangeListener(null);
                    mFlashCheckBox.setChecked(!isChecked);
                    mFlashCheckBox.setOnCheckedChangeListener(this);
                    return;
                }
                // Each real change of the box toggles the flash once. So the checkbox must stay in
                // step with the fragment's flash mode for the two to agree, and programmatic
                // unchecks elsewhere rely on this.
                mCameraFragment.toggleFlashMode();
            }
        });
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        // The null guard covers the recreated path, where onSafeCreate finishes before initViews.
        // Unchecking a checked box here turns the flash off through its listener.
        if (mFlashCheckBox != null) {
            mFlashCheckBox.setChecked(false);
        }
    }

    private void clickTabItem(final int oldPosition, final int newPosition) {
        if (oldPosition == newPosition)
            return;
        // Leaving the video tab asks the camera fragment whether video mode can close now. If it
        // cannot, the strip snaps back to the video tab. The runnable later selects the new tab
        // and calls this method again with the same positions.
        if (oldPosition == 2) {
            if (!mCameraFragment.canCloseVideoControllerMode(new Runnable() {

                @Override
                public void run() {
                    mPagerSlidingTabStrip.setCurrentItem(newPosition);
                    clickTabItem(oldPosition, newPosition);
                }
            })) {
                mPagerSlidingTabStrip.setCurrentItem(oldPosition);
            } else {
                // This branch does the same work as the non-video branch below, once leaving video
                // mode is allowed.
                if (newPosition == 0) {
                    mViewPager.setCurrentItem(DEFAULT_INDEX_GALLERY, false);
                    pageSelected(DEFAULT_INDEX_GALLERY);
                    addPhotoAlbumStatistics();
                    // When the gallery panel is expanded, the title bar is moved off screen on the
                    // gallery page.
                    if (mGalleryFragment.getSlidingState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        hideTitleBar();
                    }
                } else if (newPosition == 1) {
                    mFlashCheckBox.setChecked(false);
                    mViewPager.setCurrentItem(DEFAULT_INDEX_PHOTO, false);
                    pageSelected(DEFAULT_INDEX_PHOTO);
                    // true puts the camera in photo mode and false in video mode. Both tabs use
                    // the same camera page.
                    mCameraFragment.switchControllerMode(true);
                    addPhotographStatistics();
                    if (mGalleryFragment.getSlidingState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        // The title bar is brought back, with animation only when arriving from
                        // the gallery tab.
                        showTitleBar(oldPosition == 0);
                    }
                } else if (newPosition == 2) {
                    mFlashCheckBox.setChecked(false);
                    mViewPager.setCurrentItem(DEFAULT_INDEX_PHOTO, false);
                    pageSelected(DEFAULT_INDEX_PHOTO);
                    mCameraFragment.switchControllerMode(false);
                    addVideoStatistics();
                    if (mGalleryFragment.getSlidingState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        showTitleBar(oldPosition == 0);
                    }
                }
            }
        } else {
            if (newPosition == 0) {
                // Each tab branch does three things: it moves the pager, updates the toolbar
                // visibility through pageSelected, and records a statistic. Moving to a camera tab
                // also unchecks the flash first.
                mViewPager.setCurrentItem(DEFAULT_INDEX_GALLERY, false);
                pageSelected(DEFAULT_INDEX_GALLERY);
                addPhotoAlbumStatistics();
                if (mGalleryFragment.getSlidingState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    hideTitleBar();
                }
            } else if (newPosition == 1) {
                mFlashCheckBox.setChecked(false);
                mViewPager.setCurrentItem(DEFAULT_INDEX_PHOTO, false);
                pageSelected(DEFAULT_INDEX_PHOTO);
                mCameraFragment.switchControllerMode(true);
                addPhotographStatistics();
                if (mGalleryFragment.getSlidingState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    showTitleBar(oldPosition == 0);
                }
            } else if (newPosition == 2) {
                mFlashCheckBox.setChecked(false);
                mViewPager.setCurrentItem(DEFAULT_INDEX_PHOTO, false);
                pageSelected(DEFAULT_INDEX_PHOTO);
                mCameraFragment.switchControllerMode(false);
                addVideoStatistics();
                if (mGalleryFragment.getSlidingState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    showTitleBar(oldPosition == 0);
                }
            }
        }
    }

    private void addPhotographStatistics() {
        // Statistics are only recorded for launch types 1 and 2, with the launch type passed as
        // the event value. The photo album and video helpers below use the same rule.
        if (mLaunchType == 1 || mLaunchType == 2) {
            UmengStatistics.addStatisticEvent(36001011, mLaunchType);
        }
    }

    private void addPhotoAlbumStatistics() {
        if (mLaunchType == 1 || mLaunchType == 2) {
            UmengStatistics.addStatisticEvent(36001012, mLaunchType);
        }
    }

    private void addVideoStatistics() {
        if (mLaunchType == 1 || mLaunchType == 2) {
            UmengStatistics.addStatisticEvent(36001013, mLaunchType);
        }
    }

    /**
     * The arrow turns from 0 to 180 degrees when isTop is true, and back from 180 to 0 otherwise,
     * over 150 ms. It returns early if the views have not been looked up yet.
     */
    public void switchPhotoGallerySwitcherPoint(boolean isTop) {
        if (mGallerySwitcherPoint == null) {
            return;
        }

        if (isTop) {
            ObjectAnimator.ofFloat(mGallerySwitcherPoint, "rotation", 0f, 180f).setDuration(150).start();
        } else {
            ObjectAnimator.ofFloat(mGallerySwitcherPoint, "rotation", 180f, 0f).setDuration(150).start();
        }
    }

    /**
     * This does nothing when called before initViews has found the switcher view.
     */
    public void setGallerySwitcherText(String text) {
        if (mGallerySwitcher == null) {
            return;
        }
        mGallerySwitcher.setText(text);
    }

    /**
     * The gallery page shows the continue button and the gallery switcher and hides the camera
     * tools. Any other page does the reverse.
     */
    private void pageSelected(int position) {
        if (position == DEFAULT_INDEX_GALLERY) {
            findViewById(R.id.camera_tools_layout).setVisibility(View.GONE);
            showTitleBarRightButton();
            mGallerySwitcher.setVisibility(View.VISIBLE);
            mGallerySwitcherPoint.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.camera_tools_layout).setVisibility(View.VISIBLE);
            hideTitleBarRightButton();
            mGallerySwitcher.setVisibility(View.GONE);
            mGallerySwitcherPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // If video mode cannot close yet, the back press is swallowed, and the runnable finishes
        // the activity later. Without a camera fragment, the default back behaviour applies at
        // once.
        if (mCameraFragment != null) {
            if (!mCameraFragment.canCloseVideoControllerMode(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            })) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // An OK result from an editor started with either request code is passed unchanged to this
        // picker's caller, and the picker closes. A cancelled editor leaves the picker open.
        if (requestCode == REQUEST_CODE_SHARE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_CODE_PICKER && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void initTitleBar() {
        mTitleLayout = findViewById(R.id.title_layout);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftView(PetStringUtil.getString(R.string.cancel));
        titleBar.setLeftViewTextColor(ContextCompat.getColor(getContext(), R.color.c666666));
        titleBar.setTitleViewIsGone();
        titleBar.setRightView(PetStringUtil.getString(R.string.go_on));
        titleBar.setRightViewTextColor(ContextCompat.getColor(getContext(), R.color.vi));
        titleBar.setFullScreen(true);
        // The cancel button finishes at once when there is no camera fragment or video mode can
        // close. Otherwise finish is left to the runnable passed to canCloseVideoControllerMode.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (mCameraFragment == null || mCameraFragment.canCloseVideoControllerMode(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                })) {
                    finish();
                }

            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (mLaunchType == 1) {
                    // In share mode, continuing with nothing selected returns RESULT_OK without
                    // data instead of showing an error.
                    if (!mGalleryFragment.hasChoiceImage()) {
                        MediaPickerActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        // getCroppedImageUris reports start, then either done or fail, and the
                        // progress dialog opened in start is closed in both. A null list in done
                        // is treated as an empty selection.
                        mGalleryFragment.getCroppedImageUris(new GetCroppedImagesListener() {

                            @Override
                            public void start() {
                                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.loading), false);
                            }

                            @Override
                            public void done(LinkedList<ChoiceMedia> croppedImages) {
                                getDialogModule().dismissDialog();
                                if (croppedImages != null) {
                                    PhotoPrettifyActivity.launchToShareForResult(getActivity(), croppedImages, Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT)), REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_empty_tip));
                                }
                            }

                            @Override
                            public void fail() {
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_make_bitmap_fail));
                            }
                        });
                    }
                } else {
                    // The moments and edit launch types need at least one selection. A cropped
                    // list is sent to the moments editor for type 2 and returned directly for type
                    // 3.
                    if (!mGalleryFragment.hasChoiceImage()) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_empty_tip));
                    } else {
                        mGalleryFragment.getCroppedImageUris(new GetCroppedImagesListener() {

                            @Override
                            public void start() {
                                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.loading), false);
                            }

                            @Override
                            public void done(LinkedList<ChoiceMedia> croppedImages) {
                                getDialogModule().dismissDialog();
                                if (mLaunchType == 2) {
                                    if (croppedImages != null) {
                                        PhotoPrettifyActivity.launchToMomentsForResult(getActivity(), croppedImages, Math.max(1, getIntent().getIntExtra("maxPickerCount", DEFAULT_MULTIMODE_MAX_COUNT)), REQUEST_CODE_PICKER);
                                    } else {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_empty_tip));
                                    }
                                } else if (mLaunchType == 3) {
                                    if (croppedImages != null) {
                                        Intent data = new Intent();
                                        // Unlike the camera path for type 3, this result does not
                                        // include the params bundle.
                                        data.putExtra("datas", croppedImages);
                                        setResult(Activity.RESULT_OK, data);
                                        finish();
                                    } else {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_empty_tip));
                                    }
                                }
                            }

                            @Override
                            public void fail() {
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.picker_media_make_bitmap_fail));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * This puts back the continue text that hideTitleBarRightButton removed. The click listener it
     * sets on the right image view does nothing.
     */
    private void showTitleBarRightButton() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setRightView(PetStringUtil.getString(R.string.go_on));
        titleBar.setRightImageViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
            }
        });
    }

    private void hideTitleBarRightButton() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setRightViewIsGone();
    }

    private void showTitleBar(boolean isAnim) {
        if (isAnim) {
            // The bar slides from CROP_WIDE pixels above its place down to 0 in 150 ms. Without
            // animation it jumps straight to 0.
            ObjectAnimator.ofFloat(mTitleLayout, "translationY", -CROP_WIDE, 0).setDuration(150).start();
        } else {
            mTitleLayout.setTranslationY(0);
        }
    }

    private void hideTitleBar() {
        mTitleLayout.setTranslationY(-CROP_WIDE);
    }

    private void setTitleBarOffset(float offset) {
        // The gallery slide offset is applied negated, so an offset of 200 moves the bar up by 200
        // pixels.
        mTitleLayout.setTranslationY(-offset);
    }

    /**
     * A state pager adapter over a fixed list of fragments, filled once by initCameraAndGallery.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> mFragments;

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(List<Fragment> data) {
            // setData copies the list, so later changes to the caller's list do not change the
            // pages. A null list gives zero pages.
            if (data == null) {
                mFragments = new ArrayList<>();
            } else {
                mFragments = new ArrayList<>(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
