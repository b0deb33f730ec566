/*
 * Lets the user write a review of one shop, with up to 9 images, and posts it through
 * CityServiceController.publishReview; callers open it for a result under
 * REQUEST_CODE_FROM_PUBLISH_REVIEW. The image list is kept in ImagesRecyclerAdapter. It is filled
 * from three places: a camera shot (onPickerImage), the multi-picker (onPickerImages) and the
 * image editor (onSafeActivityResult). The typed text and the shop id are saved in
 * onSaveInstanceState and put back through initArguments and initView. Leaving by back or the
 * title's left button after edits or an edited image set asks first.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShopPublishReviewActivity extends PetstarActivity {

    /**
     * Request code for ShowImagesActivity.launchToEdit; its result replaces the whole image list
     * in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_EDIT_IMAGES = 26521;
    /**
     * Public so that callers can match the result of launch.
     */
    public static final int REQUEST_CODE_FROM_PUBLISH_REVIEW = 1026;
    private long                  mShopId;
    private String                mContent;
    private EditText              mContentView;

    private RecyclerView          mImagesRecyclerView;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;
    /**
     * Side length in pixels of each square thumbnail and of the add tile, computed in
     * onSafeCreate.
     */
    private int                   mImageSize;

    /**
     * The controller of the latest publish request; it is cancelled before a new one is
     * registered.
     */
    public Controller             mLastController;
    private ActionSheet           mActionSheet;
    private SimpleInputBar        mPublishInputBar;
    /**
     * Set only when the image editor returns a list; picker results leave it unchanged. isChange
     * reads it.
     */
    private boolean isChooseImagse = false;

    public static void launch(Activity activity, long shopId) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopPublishReviewActivity.class);
            intent.putExtra("shopId",shopId);
            activity.startActivityForResult(intent,REQUEST_CODE_FROM_PUBLISH_REVIEW);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_review_public);
        // Screen width minus 48dp, split into four; for example 1080 px wide at density 3 gives
        // (1080 - 144) / 4 = 234 px.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48)) / 4;
        mContentView = (EditText) findViewById(R.id.content);
        initArguments(savedInstanceState);
        initView();
        initTitleBar();
        initPublishInputBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The trimmed text is saved; initArguments reads it back into mContent, and initView puts
        // it into the field.
        String content = mContentView.getText().toString().trim();
        outState.putLong("shopId",mShopId);
        outState.putString("content", content);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The input bar is shown and attached to the text field (true, limit 200) only after the
        // 1000 delay passed here; onInputShowStatusChange attaches it again with false whenever it
        // shows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentView, true, 200);
            }
        }, 1000);
    }

    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mShopId = savedInstanceState.getLong("shopId");
            mContent = savedInstanceState.getString("content");
        }else{
            // Falls back to -1 when the launching intent has no "shopId".
            mShopId = getIntent().getLongExtra("shopId",-1);
        }
    }

    private void initView() {
        mContentView = (EditText) findViewById(R.id.content);
        // Text is put back only when the saved state held non-empty content.
        if (!TextUtils.isEmpty(mContent)){
            mContentView.setText(mContent);
        }
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 0, R.drawable.item_decoration_h_8));
        // Without an item animator, setData and removals redraw the strip at once.
        mImagesRecyclerView.setItemAnimator(null);
        // Starts with a null list, so the strip shows only the add tile at first.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(null);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setOnClickListener(null);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.shop_publish_review));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addStatistics(1);
                // Asks before closing if the input bar reports edited text or images came back
                // from the editor.
                if (isChange()) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addStatistics(2);
                publicReview();
            }
        });
    }

    private void initPublishInputBar() {
        // The field accepts up to 1600 characters, but publishReview still rejects text whose
        // calculated length is over 200.
        EditTextUtil.autoLimitLength(mContentView, 1600);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {

            @Override
            public void onInputShowStatusChange(boolean show) {
                if (show) {
                    mPublishInputBar.attachEditText(mContentView, false, 200);
                }
            }
        });
    }

    private void publicReview() {
        String content = mContentView.getText().toString().trim();
        // Trimmed text shorter than 15 characters is rejected; for example "great shop" (10
        // characters) only shows the tip.
        if (ValidationUtils.isEmptyOrNull(content) || content.length() < 15) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.shop_publish_less_tip));
            return;
        }
        // The length here is measured by EditTextUtil.calculateLength with true, not by
        // String.length, against a limit of 200.
        if(EditTextUtil.calculateLength(content,true)>200){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.shop_publish_tanto_tip));
            return;
        }
        KeyBoardUtils.hideSoftInput(getActivity());
        // The previous request is cancelled before registering, so only the newest one is tracked.
        cancelController(mLastController);
        // The image URIs are copied into a new LinkedList, so later changes to the adapter do not
        // change the list being sent.
        registController(CityServiceController.getInstance()
                .publishReview(getLoginAccount(), mShopId, content, new LinkedList<>(mImagesRecyclerAdapter.getData()),
                new Listener<IdBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        // The running controller is stored so that a later publish can cancel it.
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426),false);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        getDialogModule().dismissDialog();
                        // On success the progress dialog is closed and the activity finishes.
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), e.getDetail());
                        // On failure the dialog is closed, the server detail is shown and the
                        // exception is logged under "Publish"; the screen stays open for another
                        // try.
                        ExceptionLogUtils.postCatchedException("Publish", "publish shop review fail", e);
                    }
                }));
    }

    private void showChoiceImagesActionMenu() {
        mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                                  .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                  .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614))
                                  .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Button 0 opens the camera; button 1 opens the multi-picker with a limit
                        // of 9, with the current images pre-selected.
                        if (index == 0) {
                            getPickerModule().launchSystemCameraToPictureForResult();
                        } else if (index == 1) {
                            ArrayList<String> uris = new ArrayList<>();
                            for (Uri uri : mImagesRecyclerAdapter.getData()) {
                                uris.add(uri.toString());
                            }
                            getPickerModule().launchMultilPickerForResult(9, uris);
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
    }

    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri> {

        protected ImagesRecyclerAdapter(List<Uri> list) {
            super(list);
        }

        @Override
        public boolean hasFootView() {
            // The add tile shows only while there are fewer than 9 images, so it disappears when
            // the 9th is added.
            return getDataCount() < 9;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(), mImagesRecyclerView) {

                public FrescoImageView img;

                @Override
                public void onBindViews(View root) {
                    img = (FrescoImageView) root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
                    // The add tile is a square of mImageSize.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                    root.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onSafeClick(View v) {
                            addStatistics(3);
                            showChoiceImagesActionMenu();
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // With no images the tile shows the larger placeholder at a 12dp left margin;
                    // after images it shows the smaller add icon with a 4dp right margin.
                    if (isDataEmpty()) {
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    } else {
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(params);
                    img.setImageURI(isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2,
                            ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.shop_review_publish_list_item_image_item_add;
                }
            };
        }

        @Override
        public AdapterItem<Uri> onCreateItem(int position) {
            return new AdapterItem<Uri>() {
                private String        imagePath;
                // -1 matches no real position, so the first bind always loads.
                private int           boundPosition = -1;
                private FrescoImageView img;
                private ImageView delete;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(Uri uri, int position) {
                    super.onUpdateViews(uri, position);
                    // Rebinding is skipped while this holder already shows the same path at the
                    // same position, so scrolling does not reload the image or reset its margins.
                    if (imagePath == null || !imagePath.equals(uri.getPath()) || boundPosition != position) {
                        boundPosition = position;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        // Only the first image gets the 12dp left inset, which lines it up with
                        // the empty-state add tile.
                        if(position == 0){
                            params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                            params.rightMargin = 0;
                        }else{
                            params.leftMargin = 0;
                            params.rightMargin = 0;
                        }
                        img.setLayoutParams(params);
                        img.setImageURI(uri, ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(),
                                mImageSize));
                        imagePath = uri.getPath();
                        delete.setVisibility(View.VISIBLE);
                        // The listener captures the position of this bind and removes that index,
                        // then hands the list back to setData so every row rebinds.
                        delete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                List<Uri> data = getData();
                                data.remove(position);
                                setData(data);
                            }
                        });
                    }
                }

                @Override
                public void onClickItem(Uri uri, int position) {
                    // Opens the editor with all image URIs as strings and the tapped index; the
                    // edited list comes back under REQUEST_CODE_EDIT_IMAGES.
                    List<Uri> data = getData();
                    String[] uris = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        uris[i] = data.get(i).toString();
                    }
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                }

                @Override
                public void onLongClickItem(Uri t, int position) {

                }

                @Override
                public int getLayoutResId() {
                    return R.layout.shop_review_publish_list_item_image_item;
                }
            };
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_EDIT_IMAGES:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned array replaces the list, cut to the first 9; for example 12
                    // returned URIs keep only the first 9.
                    String[] uris = data.getStringArrayExtra("uris");
                    if (uris != null) {
                        List<Uri> newUris = new ArrayList<>();
                        for (String uri : uris) {
                            if (newUris.size() >= 9) {
                                break;
                            }
                            newUris.add(UriUtils.parseUri(uri));
                        }
                        isChooseImagse = true;
                        mImagesRecyclerAdapter.setData(newUris);
                        // Scrolls to the last adapter item so that the end of the strip is in
                        // view.
                        mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount()-1);
                    }
                }
                break;
        }
    }

    @Override
    public void onPickerImages(List<Uri> uris) {
        if (uris != null) {
            List<Uri> newUris = new ArrayList<>();
            for (Uri uri : uris) {
                if (newUris.size() >= 9) {
                    break;
                }
                newUris.add(uri);
            }

            mImagesRecyclerAdapter.setData(newUris);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount()-1);
        }
    }

    @Override
    public void onPickerImage(Uri uri) {
        // A camera image is appended only while there are fewer than 9 images.
        if (uri != null && mImagesRecyclerAdapter.getDataCount() < 9) {
            mImagesRecyclerAdapter.addData(uri);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount()-1);
        }
    }

    private boolean isChange() {
        return mPublishInputBar.isEditContent() || isChooseImagse;
    }

    private void showDialog() {
        // The confirm button finishes the activity; the other button has no callback and only
        // closes the dialog.
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                },null);
    }

    @Override
    public void onBackPressed() {
        // The back key is handled in this order: close an open action sheet, then let the input
        // bar use it, then ask about unsaved changes, then the default back.
        if (mActionSheet != null && !mActionSheet.isDismissed()) {
            mActionSheet.dismiss();
        } else if (mPublishInputBar.onBackKeyDown()) {
            // The input bar consumed the key.
        } else if (isChange()) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mContentView != null) {
            // The keyboard is hidden through the content view when the activity is released.
            KeyBoardUtils.hideSoftInput(getActivity(),mContentView);
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The images adapter is passed to releaseCommonAdapter when the activity is destroyed.
        releaseCommonAdapter(mImagesRecyclerAdapter);
    }

    private void addStatistics(int which) {
        // Event 36006008 is logged with the action code: 1 for the back button, 2 for publish, 3
        // for the add-image tile.
        UmengStatistics.addStatisticEvent(36006008, which);
    }
}
