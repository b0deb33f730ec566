/*
 * Lets the user compose and publish a post made of text, up to nine images or a single video,
 * tagged with a pet and a city, and optionally repost it to Weibo, QZone and WeChat Moments. On a
 * fresh start the media picker opens once, and the results from the picker, the image editor and
 * the city chooser come back through onSafeActivityResult to fill ImagesRecyclerAdapter and the
 * location fields. The title bar's right action runs publicDynamic, which validates the text and
 * chooses a text, video or image upload on DynamicController with mListener as callback. On
 * success mListener starts the repost chain (Weibo if enabled, then QZone, then WeChat Moments,
 * each driven by the mShare flags), opens the detail screen and finishes.
 */
package callara.client.android.petstar.ui.dynamic.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.petstar.ui.location.ChoiceChinaLocationActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.picker.MediaPickerActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.PetListSlideView;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 发表动态页面
 *
 */
public class SharePublishActivity extends PetstarActivity {

    /**
     * Request code for MediaPickerActivity; its result appends media to the list, and a non-OK
     * result finishes this screen.
     */
    private static final int REQUEST_CODE_ADD_IMAGE = 30617;

    /**
     * Request code for ShowImagesActivity in edit mode; its "uris" result replaces the whole image
     * list.
     */
    private static final int REQUEST_CODE_EDIT_IMAGES = 26521;

    /**
     * Request code for ChoiceChinaLocationActivity; its "clientLocation" result becomes the post's
     * location.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 20480;

    private TitleBar mTitleBar;

    /**
     * 选择宠物滚动条
     */
    private PetListSlideView mPetChoiceView;

    /**
     * Draft editor; its trimmed text is the post body, is saved across recreation and is checked
     * for content in the leave-confirmation paths.
     */
    private PetstarEditText mContentEditView;

    /**
     * 键盘和表情隐藏布局
     */
    private SimpleInputBar mPublishInputBar;

    private RecyclerView mImagesRecyclerView;

    /**
     * Holds the chosen ChoiceMedia items; the add tile disappears at nine items or when the only
     * item is a video.
     */
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;

    private TextView mLocationTextView;

    /**
     * Side length in pixels of each thumbnail: a quarter of the screen width after 48dp is
     * removed. Example: 1080px wide at density 3 gives (1080 - 144) / 4 = 234px.
     */
    private int mImageSize;

    private ImageView mWechatBtn;

    private ImageView mWeiboBtn;

    private ImageView mQZoneBtn;

    /**
     * Repost flags, one per platform. Each becomes true only after a valid token or a completed
     * auth, and the share chain reads them once the post is created.
     */
    private boolean mShareWechat;

    private boolean mShareWeibo;

    private boolean mShareQZone;

    /**
     * 默认公开标签 宠物
     */
    private PetBean mPublicPet;

    /**
     * Index 0 is a synthetic owner entry with id 0, followed by the account's pets, so a size
     * above 1 means the account has at least one pet.
     */
    private List<PetBean> mAllPets = new ArrayList<>();

    private FrescoImageView mPublicPetIcon;

    /**
     * 地址
     */
    private ClientLocation mCurrentClientLocation;

    /**
     * Coordinates from the location module, sent with every upload; they stay null if no
     * coordinates arrive.
     */
    private ClientLatLng mCurrentClientLatLng;

    /**
     * Read from the launch params; when true the pet icon gets no click listener, so the pet
     * picker cannot be opened from it.
     */
    private boolean isNotChangePet;

    /**
     * Pet id from the launch params, -1 when absent; only a value above 0 preselects a pet.
     */
    private long mDefaultPublishPetId;

    /**
     * Upload request in flight; it is cancelled before a new publish starts and when the screen is
     * released.
     */
    private Controller mLastController;

    /**
     * Draft text restored from saved state and written into the editor by initView.
     */
    private String mContent;

    /**
     * Set once the picker has been auto-opened; it starts true after recreation so the picker does
     * not open again.
     */
    private boolean mPickerShown;

    /**
     * Opens the composer without params, so no pet is preselected and the pet can be changed.
     */
    public static void launch(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, SharePublishActivity.class));
        }
    }

    /**
     * The params bundle may carry "isNotChangePet" and "defaultPetId", read in initArguments; the
     * same bundle is passed on to the photo-only picker from the add tile.
     */
    public static void launch(Activity activity, Bundle params) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, SharePublishActivity.class).putExtra("params", params));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_share_post_public);
        // A non-null saved state means the picker was already shown before recreation.
        mPickerShown = savedInstanceState != null;

        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48))/4;
        mContentEditView = (PetstarEditText)findViewById(R.id.content);
        // The arguments must be read before initView (which uses mContent) and initChoicePet
        // (which uses isNotChangePet and mDefaultPublishPetId). initTitleBar must run before
        // initChoicePet because refreshDefaultPetIcon touches mTitleBar.
        initArguments(savedInstanceState);
        initView();
        initTitleBar();
        initChoicePet();
        initPublishInputBar();
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Opens the picker with a nine-item limit, once per fresh launch; cancelling it finishes
        // the screen through the REQUEST_CODE_ADD_IMAGE branch.
        if (!mPickerShown) {
            mPickerShown = true;
            MediaPickerActivity.launchToShareForResult(getActivity(), 9, REQUEST_CODE_ADD_IMAGE);
        }
    }

    private void initArguments(Bundle savedInstanceState) {
        // After recreation only the draft text is read; the launch params are read only on a fresh
        // start, so the pet fields keep their defaults otherwise.
        if(savedInstanceState != null) {
            mContent = savedInstanceState.getString("content");
        }else {
            Bundle params = getIntent().getBundleExtra("params");
            if (params != null) {
                isNotChangePet = params.getBoolean("isNotChangePet", false);
                mDefaultPublishPetId = params.getLong("defaultPetId",-1);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "content" and read back in initArguments.
        outState.putString("content", mContentEditView.getText().toString().trim());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The answers arrive asynchronously through the onGetClientLocation and
        // onGetClientLocationError callbacks below.
        getLocationModule().getClientLocation(false, true, false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a one-second delay the input bar is shown and bound to the editor with a
                // limit of 140.
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentEditView, true, 140);
            }
            },1000);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean update) {
        // Stores only the coordinates; the label shown on screen comes from the ClientLocation
        // callback.
        mCurrentClientLatLng = clientLatLng;
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean update) {
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // Falls back to the last stored location; with none, the label goes back to its default
        // text and mCurrentClientLocation becomes null.
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if(clientLocation != null) {
            refreshLocation(clientLocation);
        }else {
            refreshLocation(null);
        }
    }

    /**
     * 刷新地址
     */
    private void refreshLocation(ClientLocation clientLocation) {
        // Sets the location used both by the upload and as the preselected city in the chooser;
        // null clears it.
        mCurrentClientLocation = clientLocation;
        if(mCurrentClientLocation != null) {
            // Shows the province name and city name joined by one space.
            mLocationTextView.setText(mCurrentClientLocation.getProvinceName() + " " + mCurrentClientLocation.getCityName());
        }else {
            mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1353));
        }
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        // Collapses the input panels and the soft keyboard whenever the screen stops, including
        // while the picker or a preview is open.
        if(mPublishInputBar != null) {
            mPublishInputBar.hideAll();
        }

        if(mContentEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentEditView);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if(mPublishInputBar != null) {
            mPublishInputBar.release();
        }

        // Cancels a pending upload so that mListener does not act on a released screen.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Frees the adapter's resources; the input bar is released here as well as in
        // onSafeRelease.
        releaseCommonAdapter(mImagesRecyclerAdapter);
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }

    private void initView() {
        mPetChoiceView = (PetListSlideView) findViewById(R.id.pet_choice_view);

        findViewById(R.id.location_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(38002021, 5);
                // Preselects the current city if known, otherwise the last stored location's city,
                // otherwise opens the chooser without a preselection.
                if(mCurrentClientLocation != null) {
                    ChoiceChinaLocationActivity.launch(getActivity(), mCurrentClientLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
                }else {
                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    if(clientLocation != null) {
                        ChoiceChinaLocationActivity.launch(getActivity(), clientLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
                    }else {
                        ChoiceChinaLocationActivity.launch(getActivity(), REQUEST_CODE_CHOICE_CITY);
                    }
                }
            }
        });

        mContentEditView = (PetstarEditText)findViewById(R.id.content);
        // Restores the draft saved in onSaveInstanceState; on a fresh start mContent is null and
        // the editor stays empty.
        if(!TextUtils.isEmpty(mContent)) {
            mContentEditView.setText(mContent);
        }

        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        // Thumbnails scroll horizontally, separated by the 8-width divider drawable.
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 0, R.drawable.item_decoration_h_8));
        mImagesRecyclerView.setItemAnimator(null);

        // Starts with no data; items are added only through the picker and editor results.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(null);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);

        mPublicPetIcon = (FrescoImageView) findViewById(R.id.public_pet_icon);

        mLocationTextView = (TextView) findViewById(R.id.location);
        // Default label, shown until a location arrives.
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1353));

        initShareButton();
    }

    private void initChoicePet() {
        // The pet icon opens the picker only when changing is allowed and the account has at least
        // one pet; otherwise the indicator dot is hidden.
        if(!isNotChangePet) {
            if (getLoginAccount().getPets().size() > 0) {
                findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
                mPublicPetIcon.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        switchPetsListShown();
                    }
                });

            } else {
                findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
            }
        }else {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        }

        // Synthetic "owner" entry with id 0 and a bundled icon; refreshDefaultPetIcon loads it
        // through getIcon because of its id, and publishing with it sends pet id 0.
        PetBean ownerPet = new PetBean();
        ownerPet.id = 0;
        ownerPet.name = PetStringUtil.getString(R.string.pet_text_227);
        ownerPet.setIcon(FrescoUtils.getUriFromRes(R.drawable.public_share_owner_icon).toString());
        mAllPets.add(ownerPet);
        mAllPets.addAll(getLoginAccount().getPets());
        mPetChoiceView.setPetList(mAllPets);
        // Choosing a pet stores it and closes the list. Closing shows the icon again with the
        // chosen pet, and opening hides the input panels.
        mPetChoiceView.setOnPetClickListener(new PetListSlideView.OnPetSlideListener() {
            @Override
            public void onPetClick(PetBean pet) {
                if (pet != null) {
                    UmengStatistics.addStatisticEvent(38002021, 4);
                    mPublicPet = pet;
                    mPetChoiceView.dismiss();
                }
            }

            @Override
            public void onShow() {
                mPublishInputBar.hideAll();
            }

            @Override
            public void onDismiss() {
                mTitleBar.setTitleViewIsGone();
                mPublicPetIcon.setVisibility(View.VISIBLE);
                refreshDefaultPetIcon(mPublicPet);
            }

            @Override
            public boolean isPetSelect(PetBean pet) {
                // Marks as selected the entry that equals mPublicPet.
                return pet.equals(mPublicPet);
            }
        });

        // A positive id found among the account's pets is preselected. If the id is not found,
        // mPublicPet stays null and publishDynamic sends 0. With no id, the owner entry at index 0
        // is used.
        if(mDefaultPublishPetId > 0) {
            PetBean defaultPet = getLoginAccount().getPet(mDefaultPublishPetId);
            if(defaultPet != null) {
                refreshDefaultPetIcon(defaultPet);
            }
        }else {
            PetBean ownerPetBean = mAllPets.get(0);
            if(ownerPetBean != null) {
                refreshDefaultPetIcon(ownerPetBean);
            }
        }

        // The pet list starts hidden.
        mPetChoiceView.dismiss();
    }


    private void initPublishInputBar() {
        // The editor's length is limited to 1600 by EditTextUtil; publicDynamic separately rejects
        // text whose calculated length exceeds 280.
        EditTextUtil.autoLimitLength(mContentEditView, 1600);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean inputShow) {
                // Re-attaches the editor, with a limit of 140, each time the input panel is shown.
                if(inputShow) {
                    mPublishInputBar.attachEditText(mContentEditView, false, 140);
                }
            }
        });
    }

    /**
     * Each repost button toggles its flag and switches its icon between grey and light. Turning a
     * flag on needs a valid stored token or a completed auth, and a cancelled or failed auth
     * leaves it off.
     */
    private void initShareButton() {
        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);

        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Without a valid WeChat client an info dialog is shown and the flag is not
                // changed.
                if(!getThirdShareModule().checkWechatClientValid()) {
                    new DraviDorDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                            .show();
                    return;
                }

                if(mShareWechat) {
                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                    mShareWechat = false;
                }else {
                    if(getThirdShareModule().checkWechatToken()) {
                        mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                        mShareWechat = true;
                    }else {
                        // Auth runs asynchronously; the flag is set only when onComplete arrives.
                        getThirdShareModule().wechatAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String access_token, String expires_in, String openid, long userId) {
                                mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                                mShareWechat = true;
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onFail(Throwable e) {

                            }
                        });
                    }
                }

            }
        });
        mWeiboBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(mShareWeibo) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
                    mShareWeibo = false;
                }else {
                    // Turns Weibo on immediately with a stored token, otherwise only after auth
                    // completes.
                    if(getThirdShareModule().checkWeiboToken()) {
                        mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                        mShareWeibo = true;
                    }else {
                        getThirdShareModule().weiboAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String access_token, String expires_in, String openid, long userId) {
                                mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                                mShareWeibo = true;
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onFail(Throwable e) {

                            }
                        });
                    }
                }

            }
        });

        mQZoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(mShareQZone) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                    mShareQZone = false;
                }else {
                    // Either a stored QZone token or a stored QQ token is enough to enable QZone.
                    if(getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                        mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                        mShareQZone = true;
                    }else {
                        getThirdShareModule().qZoneAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String access_token, String expires_in, String openid, long userId) {
                                mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                                mShareQZone = true;
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onFail(Throwable e) {

                            }
                        });
                    }
                }

            }
        });

    }

    private void initTitleBar() {
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setOnClickListener(null);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_publish_title));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // With text in the input bar or any chosen media, back asks for confirmation;
                // otherwise the screen closes directly.
                if (mPublishInputBar.isEditContent() || !mImagesRecyclerAdapter.isDataEmpty()) {
                    showDialog();
                } else {
                    finish();
                }
                UmengStatistics.addStatisticEvent(38002021, 2);
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(mAllPets.size() > 1) {
                    switchPetsListShown();
                }
            }
        });

        // Installs the publish action as the right view's click listener.
        showRightTitle();
    }

    private void showRightTitle() {
        // The right view publishes the post through publicDynamic.
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publicDynamic();
            }
        });
    }

    private void hideRightTitle() {
        mTitleBar.setRightViewIsGone();
        mTitleBar.setRightViewOnClickListener(null);
    }
    public void refreshDefaultPetIcon(PetBean bean){
        // Stores the pet even when it is null; a null pet leaves the icon and title bar unchanged.
        mPublicPet = bean;
        if(bean != null) {
            mPublicPetIcon.setVisibility(View.VISIBLE);
            // The owner entry's icon is a resource URI, while real pets load their big icon.
            if (bean.id == 0) {
                mPublicPetIcon.setImageURI(bean.getIcon());
            } else {
                mPublicPetIcon.setImageURI(bean.getBigIconUri());
            }

            mTitleBar.setTitleViewIsGone();
            mTitleBar.setOnClickListener(null);
        }
    }

    private void switchPetsListShown(){
        // Toggles the pet list; showing it fires onShow, which hides the input panels.
        if (!mPetChoiceView.isShowing()) {
            mPetChoiceView.show();
        } else {
            mPetChoiceView.dismiss();
        }
    }

    private void share(long shareId) {
        String shareIcon = "";
        // The first media item becomes the repost image: a video's thumbnail file, or an image's
        // cropped URI. With no media shareIcon stays empty, and each platform call then uses the
        // bundled logo.
        if(mImagesRecyclerAdapter != null && !mImagesRecyclerAdapter.getData().isEmpty()) {
            if(mImagesRecyclerAdapter.getData().get(0).media.isVideo()) {
                shareIcon = UriUtils.getFromMediaUri(getContext(), Uri.fromFile(new File(mImagesRecyclerAdapter.getData().get(0).media.thumb)));
            }else {
                shareIcon = UriUtils.getFromMediaUri(getContext(), UriUtils.parseUri(mImagesRecyclerAdapter.getData().get(0).croppedUri));
            }
        }
        String content = mContentEditView.getText().toString().trim();
        // Empty text is replaced by a default string before reposting. The chain always enters
        // through shareToWeibo, which skips itself when the Weibo flag is off.
        shareToWeibo(shareId, TextUtils.isEmpty(content) ?
                PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : content, shareIcon);
    }

    private void shareToWeibo(final long shareId, final String content, final String shareIcon) {
        // The Weibo text is the content cut to 80 by limitString, a space, the share URL, then the
        // Weibo name suffix.
        if(mShareWeibo) {
            final String shareUrl = WebUrlConfig.getShareWebUrl(shareId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO);
            getThirdShareModule().shareToWeibo(EditTextUtil.limitString(content,
                    80, false)
                    + " " + shareUrl + ThirdShareModule.getWeiBoName(), TextUtils.isEmpty(shareIcon) ?
                    ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : shareIcon, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platform) {
                    // After Weibo, whatever the outcome, QZone comes next if enabled; WeChat is
                    // reached directly only when QZone is off, because the QZone step itself
                    // chains on to WeChat. A toast appears only when Weibo is the last step.
                    if(mShareQZone) {
                        shareToQZone(shareId, content, shareIcon);
                    }else if(mShareWechat){
                        shareToWeiChatMoments(shareId, content, shareIcon);
                    }else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    }
                    // The share is reported to the server only when Weibo completes, with the
                    // Weibo source tag.
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 2, shareId, shareUrl, WebUrlConfig.SHARE_FROM_WEIBO, null);
                }

                @Override
                public void onError(String platform, Throwable t) {
                    if(mShareQZone) {
                        shareToQZone(shareId, content, shareIcon);
                    }else if(mShareWechat){
                        shareToWeiChatMoments(shareId, content, shareIcon);
                    }else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }

                @Override
                public void onCancel(String platform) {
                    if(mShareQZone) {
                        shareToQZone(shareId, content, shareIcon);
                    }else if(mShareWechat){
                        shareToWeiChatMoments(shareId, content, shareIcon);
                    }
                }
            });
        }else {
            // With Weibo off the chain goes straight on; with no flag set, nothing is shared and
            // no toast is shown.
            if(mShareQZone) {
                shareToQZone(shareId, content, shareIcon);
            }else if(mShareWechat){
                shareToWeiChatMoments(shareId, content, shareIcon);
            }
        }
    }

    private void shareToQZone(final long shareId, final String content, final String shareIcon) {
        // The QZone post has a blank title, the content cut to 100 as summary, the first media or
        // bundled logo as image, and the share URL.
        final String shareUrl = WebUrlConfig.getShareWebUrl(shareId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE);
        getThirdShareModule().shareToQZone(" ", EditTextUtil.limitString(content,
                100, false),
                TextUtils.isEmpty(shareIcon) ? ThirdShareModule.LOGO_IMAGE_PATH : shareIcon, shareUrl, true, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platform) {
                // After a successful QZone post, WeChat follows if enabled; otherwise this step
                // shows the success toast.
                if(mShareWechat) {
                    shareToWeiChatMoments(shareId, content, shareIcon);
                }else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }
                BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 2, shareId, shareUrl, WebUrlConfig.SHARE_FROM_QZONE, null);
            }

            @Override
            public void onError(String platform, Throwable t) {
                if(mShareWechat) {
                    shareToWeiChatMoments(shareId, content, shareIcon);
                }else {
                    // A missing QQ client gets its own message, shown only when no WeChat step
                    // follows.
                    if(t != null && t instanceof QQClientNotExistException) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                    }else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }

            }

            @Override
            public void onCancel(String platform) {
                if(mShareWechat) {
                    shareToWeiChatMoments(shareId, content, shareIcon);
                }
            }
        });
    }

    private void shareToWeiChatMoments(final long shareId, final String content, String shareIcon) {
        // WeChat Moments is always the last step: the title is the content cut to 60, followed by
        // a blank description, so this step shows the final toast itself.
        final String shareUrl = WebUrlConfig.getShareWebUrl(shareId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);
        getThirdShareModule().shareToWechatMoments(EditTextUtil.limitString(content,
                60, false), " ",
                TextUtils.isEmpty(shareIcon) ? ThirdShareModule.LOGO_IMAGE_PATH : shareIcon, shareUrl, 4, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platform) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                // Reports the share to the server only on completion, with the Moments source tag.
                BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 2, shareId, shareUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
            }

            @Override
            public void onError(String platform, Throwable t) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));

            }

            @Override
            public void onCancel(String platform) {

            }
        });
    }

    /**
     * Shared callback for all three upload types started in publicDynamic.
     */
    private Listener<AddShareBean> mListener = new Listener<AddShareBean>() {
        @Override
        public void onStart(Controller controller) {
            // Remembers the request so a later publish or release can cancel it.
            mLastController = controller;
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
        }

        @Override
        public void onNext(Controller controller, AddShareBean data) {
            getDialogModule().dismissDialog();
            // Starts the repost chain with the new post id, then opens its detail screen and
            // finishes this one.
            share(data.shareInfo.getId());
            ShareDetailActivity.launch(getActivity(), data.shareInfo.id);

            finish();
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // On failure the dialog closes, the error detail is shown and logged, and the screen
            // stays open so the user can retry.
            getDialogModule().dismissDialog();
            ToastUtils.show(getContext(), e.getDetail());
            ExceptionLogUtils.postCatchedException("Publish", "publish moments post fail", e);
        }
    };

    private void publicDynamic() {
        UmengStatistics.addStatisticEvent(38002021, 1);
        String content = mContentEditView.getText().toString().trim();
        // With no media, text shorter than 5 characters is rejected. For example, "hi" alone is
        // rejected, but "hi" with one image passes this check.
        if(mImagesRecyclerAdapter.isDataEmpty() && (ValidationUtils.isEmptyOrNull(content) || content.length() < 5)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_publish_less_tip));
            return;
        }

        // The length is measured by calculateLength, not by String.length, and the post is refused
        // above 280.
        if(EditTextUtil.calculateLength(content, true) > 280) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1424));
            return;
        }

        KeyBoardUtils.hideSoftInput(getActivity());
        // Drops any earlier in-flight upload before a new one is registered.
        cancelController(mLastController);
        // The upload type follows the list: no items gives a text post, one video item gives a
        // video post, and anything else gives an image post. The pet id is 0 when no pet is
        // selected.
        if(mImagesRecyclerAdapter.getDataCount() == 0) {
            registController(DynamicController.getInstance().addTextShare(
                    getLoginAccount(), mCurrentClientLocation, mCurrentClientLatLng,
                    mPublicPet != null ? mPublicPet.id : 0, content, mListener));
        }else if(mImagesRecyclerAdapter.getDataCount() == 1 && mImagesRecyclerAdapter.getData().get(0).media.isVideo()) {
            GalleryFragment.ChoiceMedia choiceMedia = mImagesRecyclerAdapter.getData().get(0);
            Media video = choiceMedia.media;

            registController(DynamicController.getInstance().addVideoShare(
                    getLoginAccount(), mCurrentClientLocation, mCurrentClientLatLng,
                    mPublicPet != null ? mPublicPet.id : 0,
                    video.path, video.thumb, content, choiceMedia.isLocalVideo, mListener));
        }else {
            List<GalleryFragment.ChoiceMedia> imgs =  mImagesRecyclerAdapter.getData();
            // Each item's cropped URI string is parsed, in list order, into the upload list.
            LinkedList<Uri> uris = new LinkedList<>();
            for (GalleryFragment.ChoiceMedia image : imgs) {
                uris.add(UriUtils.parseUri(image.croppedUri));
            }
            registController(DynamicController.getInstance().addImagesShare(
                    getLoginAccount(), mCurrentClientLocation, mCurrentClientLatLng,
                    mPublicPet != null ? mPublicPet.id : 0,uris, content, mListener));
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The editor returns the final list of URIs, so the list is cleared and rebuilt. Each
        // entry gets a Media whose path and thumb are both the URI path, with type "camera" and
        // the current time; the list is capped at nine.
        if(requestCode == REQUEST_CODE_EDIT_IMAGES) {
            if(resultCode == Activity.RESULT_OK) {
                String[] uriString = data.getStringArrayExtra("uris");
                if(uriString != null) {
                    mImagesRecyclerAdapter.clearDatas();
                    for (String uri : uriString) {
                        Media media = new Media(UriUtils.parseUri(uri).getPath(), UriUtils.parseUri(uri).getPath(), "camera", System.currentTimeMillis());

                        GalleryFragment.ChoiceMedia choiceImg = new GalleryFragment.ChoiceMedia(media);
                        choiceImg.croppedUri = uri;

                        if (mImagesRecyclerAdapter.getDataCount() < 9) {
                            mImagesRecyclerAdapter.addData(choiceImg);
                        } else {
                            break;
                        }
                    }

                    // Scrolls to the end so the newest item is visible.
                    mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount()-1);
                }
            }
        }else if(requestCode == REQUEST_CODE_ADD_IMAGE) {
            // Picked media is appended until the list holds nine items. For example, with 7
            // present and 3 returned, 2 are added and the loop stops. Any non-OK result or missing
            // data finishes this screen.
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<GalleryFragment.ChoiceMedia> images = (List<GalleryFragment.ChoiceMedia>) data.getSerializableExtra("datas");
                if (images != null) {
                    for (GalleryFragment.ChoiceMedia imageUrl : images) {
                        if (mImagesRecyclerAdapter.getDataCount() < 9) {
                            mImagesRecyclerAdapter.addData(imageUrl);
                        } else {
                            break;
                        }
                    }

                    mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount()-1);
                }
            } else {
                finish();
            }
        }else if(requestCode == REQUEST_CODE_CHOICE_CITY){
            if(resultCode == RESULT_OK) {
                // Replaces the post location with the chosen city's ClientLocation.
                ClientLocation clientLocation = (ClientLocation)data.getSerializableExtra("clientLocation");
                refreshLocation(clientLocation);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first, for example by closing an open panel. Only when it
        // does not, and a draft exists, the leave-confirmation dialog is shown instead of closing.
        if(!mPublishInputBar.onBackKeyDown() && (mPublishInputBar.isEditContent() || !mImagesRecyclerAdapter.isDataEmpty())) {
            showDialog();
            return;
        }
        super.onBackPressed();
    }

    private void showDialog() {
        // The positive button finishes the screen; the negative button has no callback.
        getDialogModule().showTwoButtonDialog(
                PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }, null);
    }

    private class ImagesRecyclerAdapter extends CommonRcvAdapter<GalleryFragment.ChoiceMedia> {

        protected ImagesRecyclerAdapter(List<GalleryFragment.ChoiceMedia> dataList) {
            super(dataList);
        }

        @Override
        public boolean hasFootView() {
            // Shows the add tile unless the list holds exactly one video or already has nine
            // items. For example, 8 images keep the tile, 9 images remove it, and one video
            // removes it.
            return !((getDataCount() == 1 && getData().get(0).media.isVideo()) || getDataCount() >= 9);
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
                    // The add tile uses the same square size as the thumbnails.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            UmengStatistics.addStatisticEvent(38002021, 3);
                            // Works on a copy only to count items. An empty list opens the full
                            // picker for up to nine items; otherwise the photo-only picker opens
                            // with the remaining room, so 3 items allow 6 more.
                            List<GalleryFragment.ChoiceMedia> datas = new LinkedList<>(mImagesRecyclerAdapter.getData());
                            if (datas.isEmpty()) {
                                MediaPickerActivity.launchToShareForResult(getActivity(), 9 - datas.size(), REQUEST_CODE_ADD_IMAGE);
                            } else {
                                MediaPickerActivity.launchToShareOnlyPhotoForResult(getActivity(), 9 - datas.size(), REQUEST_CODE_ADD_IMAGE,
                                        getIntent().getBundleExtra("params"));
                            }
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)img.getLayoutParams();
                    // When the tile is alone it takes the 12dp left margin that the first
                    // thumbnail normally has; after thumbnails it has a 4dp right margin instead.
                    if(isDataEmpty()) {
                        layoutParams.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        layoutParams.rightMargin = 0;
                    }else {
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(layoutParams);
                    // The empty list shows a different add artwork than a list that already has
                    // items.
                    img.setImageURI(isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2,
                            ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_publish_list_item_image_item_add;
                }
            };
        }

        @Override
        public AdapterItem<GalleryFragment.ChoiceMedia> onCreateItem(int type) {
            return new AdapterItem<GalleryFragment.ChoiceMedia>() {
                private FrescoImageView img;
                private ImageView delete;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);
                    // Each thumbnail is a square of mImageSize pixels.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(GalleryFragment.ChoiceMedia imageUrl, final int position) {
                    super.onUpdateViews(imageUrl, position);
                    // Images load from their cropped URI; videos load their thumbnail file, with
                    // the video badge drawable in the hierarchy.
                    if(!imageUrl.media.isVideo()) {
                        img.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER);
                        img.setImageURI(imageUrl.croppedUri, ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                    }else {
                        img.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_s,
                                ScalingUtils.ScaleType.CENTER, R.drawable.public_share_type_video_icon);
                        img.setImageURI(Uri.fromFile(new File(imageUrl.media.thumb)), ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                    }

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)img.getLayoutParams();
                    // Only the first thumbnail gets the 12dp left inset, matching the add tile's
                    // inset when the list is empty.
                    if(position == 0) {
                        layoutParams.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        layoutParams.rightMargin = 0;
                    }else {
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = 0;
                    }
                    img.setLayoutParams(layoutParams);

                    delete.setVisibility(View.VISIBLE);

                    delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Removes the item at the position this view was bound with and sets
                            // the data again, which also re-evaluates whether the add tile is
                            // shown.
                            List<GalleryFragment.ChoiceMedia> datas = getData();
                            datas.remove(position);
                            setData(datas);
                        }
                    });
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_publish_list_item_image_item;
                }

                @Override
                public void onClickItem(GalleryFragment.ChoiceMedia imageUrl, int position) {
                    // Tapping an image opens the viewer in edit mode with every item's cropped URI
                    // and the tapped index; the edited list comes back under
                    // REQUEST_CODE_EDIT_IMAGES.
                    if(!imageUrl.media.isVideo()) {
                        List<GalleryFragment.ChoiceMedia> imgs =  mImagesRecyclerAdapter.getData();
                        String[] uris = new String[imgs.size()];
                        for(int i = 0; i< imgs.size(); i++) {
                            uris[i] = imgs.get(i).croppedUri;
                        }

                        ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                    }else {
                        // Tapping a video builds a ShareBean of type 3 from the thumbnail and its
                        // dimensions, plus the video path, and opens the preview.
                        int[] size = BitmapUtils.getBitmapSize(new File(imageUrl.media.thumb));
                        // The two values from getBitmapSize are joined by a comma, so {720, 1280}
                        // becomes "720,1280".
                        ImageUrlBean imageUrlBean = new ImageUrlBean(imageUrl.media.thumb, size[0] + "," + size[1]);
                        LinkedList<ImageUrlBean> list = new LinkedList<>();
                        list.add(imageUrlBean);
                        ShareBean shareBean = new ShareBean();
                        shareBean.type = 3;
                        shareBean.imageUrls = list;
                        shareBean.url = imageUrl.media.path;

                        // Collapses the input panels before the preview screen opens.
                        mPublishInputBar.hideAll();

                        ShareVideoPreviewActivity.launch(getActivity(), shareBean);
                    }
                }

                @Override
                public void onLongClickItem(GalleryFragment.ChoiceMedia imageUrl, int position) {

                }
            };
        }
    }

}
