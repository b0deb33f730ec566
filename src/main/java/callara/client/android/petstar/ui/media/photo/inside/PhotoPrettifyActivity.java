/*
 * Runs a full-screen editor for one or more picked photos. It reads the chosen media from the
 * launching intent and shows the image being edited in a PhotoPrettifyView, with a horizontal
 * thumbnail strip and filter, sticker and bubble fragments inside a ViewFlipper under a sliding-up
 * panel. The fragments, the tools bar and the editing view all call back into this activity, which
 * forwards each choice to the editing view along with mCurrentPosition, the index shared by the
 * strip, the editing view and the filters fragment. Adding photos opens the media picker, and its
 * result is merged into mChoiceImageMedias before the strip and editing view are rebuilt. Saving
 * renders every image on a background thread and returns the results as the activity result.
 */
package callara.client.android.petstar.ui.media.photo.inside;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.library.bean.StickerBean;
import callara.client.android.library.entity.Bubble;
import callara.client.android.library.entity.Filter;
import callara.client.android.library.entity.Media;
import callara.client.android.library.events.message.StaticStickersRedDotMsgChangeEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.fragment.BubblesFragment;
import callara.client.android.petstar.ui.media.photo.fragment.FiltersFragment;
import callara.client.android.petstar.ui.media.photo.fragment.PhotoPrettifyView;
import callara.client.android.petstar.ui.media.photo.fragment.PrettifyToolsFragment;
import callara.client.android.petstar.ui.media.photo.fragment.StickerFragment;
import callara.client.android.petstar.ui.media.photo.singlefinger.StickerView;
import callara.client.android.petstar.ui.media.photo.widget.InputBarView;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.slidinguppanel.SlidingUpPanelLayout;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements five listener interfaces so the tools bar, the three content fragments and the
 * editing view can report user actions here; each callback acts on the image that mCurrentPosition
 * points at.
 */
public class PhotoPrettifyActivity extends PetstarActivity implements PrettifyToolsFragment.PrettifyToolsFragmentListener, StickerFragment.StickerFragmentListener, FiltersFragment.FiltersFragmentListener,BubblesFragment.BubblesFragmentListener,PhotoPrettifyView.PrettifyFragmentListener {

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the no-title and fullscreen
        // window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A missing extra means single mode, which hides the thumbnail strip; the static launch
        // helpers below always pass false, so their callers get the strip.
        isSingleMode = getIntent().getBooleanExtra("isSingleMode", true);

        setContentView(R.layout.activity_prettify_photo);

        initTitleBar();

        // initView must run before initFragments, because initFragments writes into mImageAdapter
        // and mPhotoPrettifyView, which initView creates.
        initView();

        if(isSingleMode){
            mImagesRecyclerView.setVisibility(View.GONE);
        }else{
            mImagesRecyclerView.setVisibility(View.VISIBLE);
        }

        List<GalleryFragment.ChoiceMedia> choiceMedias = null;
        if (getIntent() != null) {
            // If the extra is absent this stays null and falls through to the empty-list branch
            // below.
            choiceMedias = (List<GalleryFragment.ChoiceMedia>) getIntent().getSerializableExtra("datas");
        }
        if (choiceMedias != null) {
            // The incoming list is copied into a LinkedList that this activity owns, and later
            // picker results are merged into this copy in onSafeActivityResult.
            this.mChoiceImageMedias = new LinkedList<>(choiceMedias);
        } else {
            this.mChoiceImageMedias = new LinkedList<>();
        }
        initFragments(mChoiceImageMedias);
    }

    private BubblesFragment mBubblesFragment;
    private FiltersFragment mFiltersFragment;
    private StickerFragment mStickerFragment;
    private PrettifyToolsFragment mPrettifyToolsFragment;

    /**
     * Working list of selected photos in strip order; index i here lines up with index i in the
     * adapter and the editing view after each rebuild.
     */
    private LinkedList<GalleryFragment.ChoiceMedia> mChoiceImageMedias;

    /**
     * The sticker and bubble fragments are installed in both cases, but the filters and tools
     * fragments are built per branch because the filters fragment needs the first image's URI.
     * Every transaction uses replace, so each container holds exactly one fragment.
     */
    private void initFragments(LinkedList<GalleryFragment.ChoiceMedia> initMedias) {
        mStickerFragment = StickerFragment.newInstance();
        mStickerFragment.setStickersFragmentListener(this);
        // launchType defaults to 0 when the activity is started without the helpers below, which
        // pass 1 for share and 2 for moments.
        mStickerFragment.setLaunchType(getIntent().getIntExtra("launchType",0));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.prettify_content_tab2, mStickerFragment).commitAllowingStateLoss();

        mBubblesFragment = BubblesFragment.newInstance();
        mBubblesFragment.setBubblesFragmentListener(this);
        mBubblesFragment.setLaunchType(getIntent().getIntExtra("launchType",0));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.prettify_content_tab3, mBubblesFragment).commitAllowingStateLoss();

        if (initMedias != null && !initMedias.isEmpty()) {
            List<Uri> imageUris = new ArrayList<>();
            List<Uri> croppedUris = new ArrayList<>();
            // Each ChoiceMedia yields two parallel URIs at the same index, the original file and
            // its cropped version; the strip shows only the cropped ones.
            for (GalleryFragment.ChoiceMedia media : initMedias) {
                imageUris.add(Uri.fromFile(new File(media.media.path)));
                croppedUris.add(UriUtils.parseUri(media.croppedUri));
            }
            this.mImageAdapter.setData(croppedUris);
            // The editing view starts on index 0, which matches the initial value of
            // mCurrentPosition.
            this.mPhotoPrettifyView.setData(imageUris, croppedUris, 0);
            this.mPhotoPrettifyView.setPrettifyFragmentListener(this);
            // The filters fragment is seeded with the first cropped URI, the same image the
            // editing view opens on.
            mFiltersFragment = FiltersFragment.newInstance(this.mImageAdapter.getItem(0));
            mFiltersFragment.setFiltersFragmentListener(this);
            mFiltersFragment.setLaunchType(getIntent().getIntExtra("launchType",0));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.prettify_content_tab1, mFiltersFragment).commitAllowingStateLoss();
            mPrettifyToolsFragment = PrettifyToolsFragment.newInstance();
            mPrettifyToolsFragment.setPrettifyToolsFragmentListener(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.prettify_tools_fragment, mPrettifyToolsFragment).commitAllowingStateLoss();
        } else {
            // With no photos, the filters fragment starts without an image, and in this branch
            // neither it nor the tools fragment is handed this activity as listener.
            mFiltersFragment = FiltersFragment.newInstance();
            mFiltersFragment.setLaunchType(getIntent().getIntExtra("launchType",0));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.prettify_content_tab1, mFiltersFragment).commitAllowingStateLoss();
            mPrettifyToolsFragment = PrettifyToolsFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.prettify_tools_fragment, mPrettifyToolsFragment).commitAllowingStateLoss();
        }

    }

    /**
     * Child 0 holds filters, 1 stickers and 2 bubbles, as selected by the onClick tab callbacks.
     */
    private ViewFlipper mContentViewFlipper;
    /**
     * The panel is enabled only on the sticker tab, and only once that fragment reports it is set
     * up or a group is chosen.
     */
    private SlidingUpPanelLayout mPanelLayout;
    private PhotoPrettifyView mPhotoPrettifyView;

    private CommonRcvAdapter<Uri> mImageAdapter;
    private RecyclerView mImagesRecyclerView;
    private InputBarView mInputBarView;

    private void initView() {
        mContentViewFlipper = (ViewFlipper) findViewById(R.id.prettify_content_switcher);
        // The adapter starts with no data; setData is called from initFragments and after the
        // picker returns.
        mImageAdapter = new CommonRcvAdapter<Uri>(null) {
            @Override
            public boolean hasFootView() {
                // The add button shows only while there is room. With maxPickerCount 9 and 3
                // photos, 3 < 9 shows it; with 9 photos it hides. A passed value of 0 is raised to
                // 1 by Math.max.
                int maxCount = Math.max(1, getIntent().getIntExtra("maxPickerCount", 9));
                return getDataCount() < maxCount;
            }

            @Override
            public AdapterFootItem onCreateFootItem() {
                return new AdapterFootItem(getActivity(), mImagesRecyclerView) {

                    private FrescoImageView img;

                    @Override
                    public int getLayoutResId() {
                        return R.layout.photo_prettify_image_item_add;
                    }

                    @Override
                    public void onBindViews(View root) {
                        this.img = (FrescoImageView) root.findViewById(R.id.img);
                    }

                    @Override
                    public void onSetViews() {
                        // The add icon is fixed at 36dp square, the same size the thumbnails are
                        // decoded at.
                        img.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.dp2px(getContext(), 36), ScreenUtils.dp2px(getContext(), 36)));
                        root.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                // The limit is read again at click time and the current selection
                                // list is passed to the picker; the result comes back to
                                // onSafeActivityResult under REQUEST_CODE_ADD.
                                int maxCount = Math.max(1, getIntent().getIntExtra("maxPickerCount", 9));
                                MediaPickerActivity.launchToEditPickerOnlyPhotoForResult(getActivity(), mChoiceImageMedias, maxCount, REQUEST_CODE_ADD);
                            }
                        });
                    }

                    @Override
                    public void onUpdateViews() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        // With no thumbnails the add button sits alone and gets a 12dp left inset;
                        // otherwise it follows the list with a 4dp right gap.
                        if (isDataEmpty()) {
                            layoutParams.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                            layoutParams.rightMargin = 0;
                        } else {
                            layoutParams.leftMargin = 0;
                            layoutParams.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                        }
                        img.setLayoutParams(layoutParams);
                        img.setImageURI(R.drawable.photo_prettify_add_img, ScreenUtils.dp2px(getContext(), 36), ScreenUtils.dp2px(getContext(), 36));
                    }
                };
            }

            @Override
            public AdapterItem<Uri> onCreateItem(int viewType) {
                return new AdapterItem<Uri>() {

                    FrescoImageView frescoImageView;

                    @Override
                    public int getLayoutResId() {
                        return R.layout.photo_prettify_image_item;
                    }

                    @Override
                    public void onBindViews(View root) {
                        super.onBindViews(root);
                        frescoImageView = (FrescoImageView) root.findViewById(R.id.img);
                    }

                    @Override
                    public void onUpdateViews(Uri model, int position) {
                        super.onUpdateViews(model, position);
                        // Only the thumbnail at mCurrentPosition gets the 2dp border in the accent
                        // colour; all get 4dp rounded corners, so a redraw moves the highlight.
                        if (mCurrentPosition == position) {
                            RoundingParams roundingParams = new RoundingParams();
                            roundingParams.setCornersRadius(ScreenUtils.dp2px(getContext(), 4));
                            roundingParams.setBorder(ContextCompat.getColor(getContext(), R.color.vi), ScreenUtils.dp2px(getContext(), 2));
                            frescoImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP,roundingParams);
                        } else {
                            RoundingParams roundingParams = new RoundingParams();
                            roundingParams.setCornersRadius(ScreenUtils.dp2px(getContext(), 4));
                            frescoImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP,roundingParams);
                        }
                        frescoImageView.setImageURI(model, ScreenUtils.dp2px(getContext(), 36), ScreenUtils.dp2px(getContext(), 36));
                    }

                    @Override
                    public void onClickItem(Uri model, int position) {
                        // The position is set before notifyDataSetChanged so the redraw moves the
                        // border to the tapped thumbnail. The editing view then switches image,
                        // and the filters fragment receives that image's URI and stored filter id
                        // so its selection matches.
                        mCurrentPosition = position;
                        notifyDataSetChanged();
                        mPhotoPrettifyView.hideOptionView();
                        mPhotoPrettifyView.setCurrent(mCurrentPosition);
                        mPhotoPrettifyView.initCropFrame();
                        mFiltersFragment.setUpImageUri(model, mPhotoPrettifyView.getImageFilterId(mCurrentPosition));
                        System.gc();
                    }

                    @Override
                    public void onLongClickItem(Uri model, int position) {
                    }
                };
            }
        };

        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imageRecyclerView);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        // Without an item animator, notifyDataSetChanged redraws the border change with no change
        // animation on the thumbnails.
        mImagesRecyclerView.setItemAnimator(null);

        mImagesRecyclerView.setAdapter(mImageAdapter);

        mPhotoPrettifyView = (PhotoPrettifyView) findViewById(R.id.prettify_photo_view);

        mInputBarView = (InputBarView) findViewById(R.id.inputbar);
        mInputBarView.setInputBarListener(new InputBarView.InputBarListener() {
            @Override
            public void onShowInputMethod() {
                // The mask appears while the input bar's keyboard is up; tapping it calls hideAll
                // through the listener set further down.
                findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideInputMethod() {
                findViewById(R.id.input_mask).setVisibility(View.GONE);
            }
        });
        mPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
                // The tools bar and the expanded panel take turns: the bar shows when the panel
                // collapses and hides when it expands.
                mPrettifyToolsFragment.show();
            }

            @Override
            public void onPanelExpanded(View panel) {
                mPrettifyToolsFragment.hide();
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });
        findViewById(R.id.input_mask).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mInputBarView.hideAll();
            }
        });

        // The content area below the image is fixed at half the screen height, for example 960px
        // on a 1920px-tall screen.
        findViewById(R.id.prettify_content).getLayoutParams().height = ScreenUtils.getScreenHeight(getContext()) / 2;
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Starts on the filters tab, which also collapses the panel and disables dragging.
        onClickFilters();
        //register postCommon EventBus
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        //register postMessage EventBus
        EventBusUtil.getInstance().getMessageEventBus().register(this);

    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        //unregister postCommon EventBus
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        //unregister postMessage EventBus
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);

        // The input bar and editing view are released after the buses are unregistered; the null
        // checks cover a teardown where initView did not assign them.
        if (mInputBarView != null) {
            mInputBarView.release();
        }
        if (mPhotoPrettifyView != null) {
            mPhotoPrettifyView.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftView(R.drawable.icon_back_sel);
        titleBar.setRightView(getString(R.string.pet_text_1024));
        titleBar.setRightViewTextColor(ContextCompat.getColor(getContext(), R.color.vi));
        titleBar.setFullScreen(true);
        titleBar.setTitleViewIsGone();
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1024));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // addStatistics runs after saveImage even when saveImage returns early because
                // nothing can be prettified.
                saveImage();
                addStatistics();
            }
        });
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Leaving asks for confirmation first, and only the positive button finishes; the
                // back key uses the same dialog.
                new DraviDorDialogBuilder(getActivity())
                        .content(PetStringUtil.getString(R.string.pet_text_604))
                        .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key alone never closes the editor; only
        // the dialog's positive button finishes it.
        new DraviDorDialogBuilder(getActivity())
                .content(PetStringUtil.getString(R.string.pet_text_604))
                .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onClickFilters() {
        // Every tab switch first collapses the panel and shows the tools bar, so a sticker panel
        // left open does not carry over.
        closeStickersPanel();
        mContentViewFlipper.setDisplayedChild(0);
        mPanelLayout.setEnabled(false);
    }

    @Override
    public void onClickStickers() {
        closeStickersPanel();
        mContentViewFlipper.setDisplayedChild(1);
        // The panel can be dragged only if the sticker fragment reports it is already set up;
        // otherwise onChoiceStickerGroup enables it later.
        mPanelLayout.setEnabled(mStickerFragment.hasSetup());
        mPhotoPrettifyView.initCropFrame();
        // The remote sticker groups are initialised again when the stored flag for the logged-in
        // account is set.
        if(RedDotMsgPreferencesStore.getStaticStickersIsShowed(getLoginAccount())) {
            mStickerFragment.initRemoteStickerGroups(true);
        }
    }

    @Override
    public void onClickTags() {

    }

    @Override
    public void onClickBubbles() {
        closeStickersPanel();
        mContentViewFlipper.setDisplayedChild(2);
        mPanelLayout.setEnabled(false);
        mPhotoPrettifyView.initCropFrame();
    }


    public void closeStickersPanel() {
        // Collapsing also triggers onPanelCollapsed, which shows the tools bar; the explicit show
        // covers the case where the panel is already collapsed.
        mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        mPrettifyToolsFragment.show();
    }

    @Override
    public void onChoiceSticker(StickerBean sticker) {
        mPhotoPrettifyView.setupSticker(mCurrentPosition, sticker);
    }

    @Override
    public void onChoiceFilter(Filter filter) {
        // Any open filter option view is closed before the new filter is applied to the current
        // image.
        mPhotoPrettifyView.hideOptionView();
        mPhotoPrettifyView.setupFilter(mCurrentPosition, filter);
    }

    @Override
    public void onOptionFilter(boolean show) {
        if (show) {
            // The option view is opened for the image at mCurrentPosition, matching where
            // onFilterOptionProgress stores slider values.
            mPhotoPrettifyView.showOptionView(mCurrentPosition);
        } else {
            mPhotoPrettifyView.hideOptionView();
        }
    }

    @Override
    public void onChoiceBubble(Bubble bubble) {
        mPhotoPrettifyView.setupBubble(mCurrentPosition, bubble);
    }

    @Override
    public void onCreateScrollableView(View scrollableView) {
        // Lets the panel coordinate its drag with the list the sticker fragment creates, so
        // scrolling the list and sliding the panel work together.
        mPanelLayout.setScrollableView(scrollableView);
    }

    @Override
    public void onChoiceStickerGroup() {
        // Enabling the panel and moving it to ANCHORED go through runOnUiThread with 300 as its
        // second argument, while the tools bar is hidden at once below. A panel already expanded
        // or anchored keeps its state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPanelLayout.setEnabled(true);
                if (mPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                }
            }
        }, 300);
        mPrettifyToolsFragment.hide();
    }

    private void saveImage() {
        // When the editing view reports nothing to prettify, a toast is shown and no dialog or
        // background work starts.
        if (!mPhotoPrettifyView.canPrettify()) {
            ToastUtils.show(getContext(), R.string.pet_text_1441);
            return;
        }
        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), false);
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Rendering runs off the main thread and yields one output URI per image; a null
                // or empty result is treated as failure.
                final List<Uri> uris = mPhotoPrettifyView.getPrettifyBitmapSync();

                if (uris != null && !uris.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDialogModule().dismissDialog();
                            LinkedList<GalleryFragment.ChoiceMedia> choiceMedias = new LinkedList<>();
                            for (Uri uri : uris) {
                                // Each output file is wrapped as a picker Media, with its URI path
                                // used for both path fields and the full URI string as croppedUri,
                                // the same shape this activity reads from its own launch intent.
                                Media media = new Media(uri.getPath(), uri.getPath(), "picker", System.currentTimeMillis());
                                GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(media);
                                choiceMedia.croppedUri = uri.toString();
                                choiceMedias.add(choiceMedia);
                            }
                            Intent data = new Intent();
                            data.putExtra("datas", choiceMedias);
                            // The params bundle from the launching intent is passed back
                            // unchanged; it is null for the moments launchers, which do not set
                            // it.
                            data.putExtra("params",getIntent().getBundleExtra("params"));
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_363));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onTouchPrettifyLayout() {
        // Touching the image collapses an open sticker panel, which in turn shows the tools bar
        // again.
        if (mPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onStickerViewInput(StickerView stickerView) {
        mInputBarView.showInput(stickerView);
    }

    @Override
    public void onFilterOptionProgress(int percent) {
        // The slider percentage is cached against the current image, so each photo keeps its own
        // filter strength.
        mPhotoPrettifyView.cacheImageFilterProgress(mCurrentPosition, percent);
    }

    /**
     * Index of the image being edited, read by every callback that changes the image; reset to 0
     * whenever the picker adds or removes photos.
     */
    private int mCurrentPosition = 0;

    @SuppressWarnings("unchecked")
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A successful REQUEST_CODE_SHARE result is passed on as RESULT_OK without data, and the
        // editor closes.
        if (requestCode == REQUEST_CODE_SHARE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK && data != null) {
            List<GalleryFragment.ChoiceMedia> newConfirmList = (List<GalleryFragment.ChoiceMedia>) data.getSerializableExtra("datas");
            if (newConfirmList == null) {
                return;
            }
            // Reconciles by path. Old [A, B] and new [B', C]: B keeps its place and takes B' crop,
            // C is appended, giving [A, B, C], then A is removed in the next loop, leaving [B, C].
            for (GalleryFragment.ChoiceMedia newChoice : newConfirmList) {//new中有的，而old中没有的，增加
                GalleryFragment.ChoiceMedia oldChoice = hasChoicedMedia(mChoiceImageMedias, newChoice);
                if (oldChoice == null) {
                    mChoiceImageMedias.add(newChoice);
                    // Any change to the set of photos sends editing back to the first image; a
                    // crop-only update to an existing photo keeps the current position.
                    mCurrentPosition = 0;
                    LogUtils.d("demo", "添加了一张");
                } else {
                    oldChoice.croppedUri = newChoice.croppedUri;
                }
            }
            Iterator<GalleryFragment.ChoiceMedia> iterator = mChoiceImageMedias.iterator();
            while (iterator.hasNext()) { //old中有的，而new中没有的，删除
                if (hasChoicedMedia(newConfirmList, iterator.next()) == null) {
                    iterator.remove();
                    mCurrentPosition = 0;
                    LogUtils.d("demo", "删除了一张");
                }
            }
            // The two parallel URI lists are rebuilt exactly as in initFragments so indices stay
            // aligned across the adapter and the editing view.
            List<Uri> imageUris = new ArrayList<>();
            List<Uri> croppedUris = new ArrayList<>();
            for (GalleryFragment.ChoiceMedia media : mChoiceImageMedias) {
                imageUris.add(Uri.fromFile(new File(media.media.path)));
                croppedUris.add(UriUtils.parseUri(media.croppedUri));
            }
            this.mImageAdapter.setData(croppedUris);
            this.mPhotoPrettifyView.setData(imageUris, croppedUris, mCurrentPosition);

            // The URI comes from the editing view at the current index and is handed to the
            // filters fragment with that image's filter id, as in the thumbnail tap handler.
            Uri uri = mPhotoPrettifyView.getImageUri(mCurrentPosition);
            LogUtils.d("demo", "imageUris--->" + (croppedUris.get(0)).toString());
            LogUtils.d("demo", "uri--->" + uri.toString());
            mPhotoPrettifyView.hideOptionView();
            mPhotoPrettifyView.setCurrent(mCurrentPosition);
            mPhotoPrettifyView.initCropFrame();
            mFiltersFragment.setUpImageUri(uri, mPhotoPrettifyView.getImageFilterId(mCurrentPosition));
            System.gc();
        }
    }

    /**
     * Linear search comparing only media.path; the first entry with an equal path is returned, or
     * null if none. Two entries with the same path but different crops count as one photo.
     */
    private GalleryFragment.ChoiceMedia hasChoicedMedia(List<GalleryFragment.ChoiceMedia> medias, GalleryFragment.ChoiceMedia model) {
        for (int i = 0; i < medias.size(); i++) {
            GalleryFragment.ChoiceMedia media = medias.get(i);
            if (model.media.path.equals(media.media.path)) {
                return media;
            }
        }
        return null;
    }


    /**
     * Share launcher for one cropped image: the URI string is parsed, its path is used for both
     * Media path fields with source camera, and the original string is kept as croppedUri. It
     * sends launchType 1 and forwards the bundle for return in the result.
     */
    public static void launchToShareForResult(Activity context, String croppedUri, int maxPickerCount, int requestCode,Bundle bundle) {
        LinkedList<GalleryFragment.ChoiceMedia> choiceMedias = new LinkedList<>();
        String path = UriUtils.parseUri(croppedUri).getPath();
        Media media = new Media(path, path, "camera", System.currentTimeMillis());
        GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(media);
        choiceMedia.croppedUri = croppedUri;
        choiceMedias.add(choiceMedia);
        context.startActivityForResult(new Intent(context, PhotoPrettifyActivity.class)
                .putExtra("datas", choiceMedias)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("params",bundle)
                .putExtra("launchType", 1),
                requestCode);
    }

    /**
     * Share launcher for an existing selection; the list is passed as-is with the same extras as
     * the single-image form.
     */
    public static void launchToShareForResult(Activity context, LinkedList<GalleryFragment.ChoiceMedia> choiceMedias, int maxPickerCount, int requestCode,Bundle bundle) {
        context.startActivityForResult(new Intent(context, PhotoPrettifyActivity.class)
                .putExtra("datas", choiceMedias)
                .putExtra("params",bundle)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("launchType", 1),
                requestCode);
    }

    /**
     * Moments launcher with launchType 2; it sets no params bundle, so saveImage returns null
     * params.
     */
    public static void launchToMomentsForResult(Activity context, String croppedUri, int maxPickerCount, int requestCode) {
        LinkedList<GalleryFragment.ChoiceMedia> choiceMedias = new LinkedList<>();
        String path = UriUtils.parseUri(croppedUri).getPath();
        Media media = new Media(path, path, "camera", System.currentTimeMillis());
        GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(media);
        choiceMedia.croppedUri = croppedUri;
        choiceMedias.add(choiceMedia);
        context.startActivityForResult(new Intent(context, PhotoPrettifyActivity.class)
                .putExtra("datas", choiceMedias)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("launchType", 2),
                requestCode);
    }

    public static void launchToMomentsForResult(Activity context, LinkedList<GalleryFragment.ChoiceMedia> choiceMedias, int maxPickerCount, int requestCode) {
        context.startActivityForResult(new Intent(context, PhotoPrettifyActivity.class)
                .putExtra("datas", choiceMedias)
                .putExtra("isSingleMode", false)
                .putExtra("maxPickerCount", maxPickerCount)
                .putExtra("launchType", 2),
                requestCode);
    }

    /**
     * Set once in onSafeCreate and used only to choose whether the thumbnail strip is shown.
     */
    private boolean isSingleMode;

    /**
     * The two request codes are distinct values checked in onSafeActivityResult to tell a picker
     * result from a share result.
     */
    private static final int REQUEST_CODE_ADD = 0xFB01;
    private static final int REQUEST_CODE_SHARE = 0xFB00;

    /**
     * 埋点
     */
    private void addStatistics(){
        // Only launches of type 1 or 2 are counted, and the launch type is sent along with the
        // event; a default launch of type 0 records nothing.
        int type = getIntent().getIntExtra("launchType",0);
        if(type == 1 || type == 2){
            UmengStatistics.addStatisticEvent(36001005,
                    getIntent().getIntExtra("launchType",0));
        }

    }


    /**
     * 表情接口状态更新通知
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StaticStickersRedDotMsgChangeEvent event) {
        // Events that arrive after the activity is destroyed are dropped before any fragment is
        // touched.
        if (isDestroyedActivity()) {
            return;
        }
        setStickersFlag();
    }

    /**
     * 设置表情状态
     */
    private void setStickersFlag() {
        // The check guards the case where initFragments has not yet created the tools fragment
        // when the event arrives.
        if(mPrettifyToolsFragment != null){
            mPrettifyToolsFragment.setStickersFlag();
        }
    }
}
