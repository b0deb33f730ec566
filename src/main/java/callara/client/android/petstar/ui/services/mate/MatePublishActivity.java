/*
 * Runs the screen where the user composes a mate post for one pet: text, at most six images, a
 * city, and optional sharing to Weibo, QZone and WeChat Moments. It needs a positive pet id from
 * the launching intent or saved state, and finishes at once without one. Location callbacks, the
 * city picker result and restored state all write the same chosen-location field through
 * refreshLocation. next() checks the input, resolves the address and calls AdoptMateController. On
 * success the first uploaded image is downloaded and a share chain runs in the fixed order Weibo,
 * QZone, WeChat Moments, where each enabled step moves on to the next enabled one from every
 * callback.
 */
package callara.client.android.petstar.ui.services.mate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MatePublishCompleteEvent;
import callara.client.android.library.exception.LocationAccessException;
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
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MatePublishActivity extends PetstarActivity {
    /**
     * Key used both as the intent extra written by launchToPublish and as the saved-state key read
     * back in initArguments.
     */
    public static final String PET_ID = "pet_id";
    /**
     * Request codes keep the city picker result apart from the image editor result in
     * onSafeActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 8192;
    private static final int REQUEST_CODE_EDIT_IMAGES = 8193;

    /**
     * A null activity is ignored and nothing is launched; the id is read back in initArguments,
     * where a missing extra becomes -1 and closes the screen.
     */
    public static void launchToPublish(Activity activity, long petId) {
        if (activity != null) {
            Intent intent = new Intent(activity, MatePublishActivity.class);
            intent.putExtra(PET_ID, petId);
            activity.startActivity(intent);
        }
    }

    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;
    /**
     * Share flags are turned on only by the button handlers in initShareButton, after a valid
     * token check or a completed auth. The share chain reads them after a successful publish to
     * decide which steps run.
     */
    private boolean mShareWechat;
    private boolean mShareWeibo;
    private boolean mShareQZone;

    /**
     * Must be positive, or onSafeCreate finishes before any view is set up.
     */
    private long petId;

    private RecyclerView mImagesRecyclerView;
    /**
     * Only used to seed the adapter on recreation. It stays null on a fresh start or when the
     * saved state held no images.
     */
    private ArrayList<Uri> mImageUris;
    /**
     * Pixel width and height of one square thumbnail cell, set in onSafeCreate and used by both
     * the image cells and the add cell.
     */
    private int mImageSize;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;
    private EditText mContentView;
    private SimpleInputBar mPublishInputBar;
    private TextView mLocationTextView;
    /**
     * City-level location from the location callback, the city picker or restored state. When set,
     * initAddress takes every address field from it.
     */
    private ClientLocation mChoiceClientLocation;
    /**
     * Raw coordinates from onGetClientLocation(ClientLatLng). initAddress uses them only when no
     * city-level location has been chosen.
     */
    private ClientLatLng mChoiceClientLatLng;

    private String mContent;

    /**
     * These four fields are filled by initAddress right before a publish and are passed unchanged
     * to publishMate.
     */
    private int mCityId;
    private long mLat;
    private long mLng;
    private String mLongAddress;
    /**
     * Set once an image is picked or an edited list comes back. Together with the input bar's edit
     * state, it makes leaving the screen ask for confirmation.
     */
    private boolean isChooseImagse = false;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        initArguments(savedInstanceState);
        // On a fresh launch without the extra the id is -1. On restore a missing key keeps the
        // field's default of 0. Either way the return skips inflating the layout.
        if (petId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_mate_publish);
        // Splits the screen width minus 48 dp into four cells. For example, a 1080 px screen at
        // density 3 gives 48 dp = 144 px, so (1080 - 144) / 4 = 234 px per cell.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48)) / 4;
        initTitleBar();
        // initView must run before initPublishInputBar, because the input bar setup needs
        // mContentView, and the adapter built here needs mImageUris from initArguments.
        initView();
        initPublishInputBar();
    }

    /**
     * Restored state takes priority over the intent. The pet id default is the current field
     * value, which is still 0 here, so a bundle without the key leads to finish in onSafeCreate.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            petId = savedInstanceState.getLong(PET_ID, petId);
            mImageUris = savedInstanceState.getParcelableArrayList("LastCameraPicOutPath");
            isChooseImagse = savedInstanceState.getBoolean("isChooseImagse");
            mChoiceClientLocation = (ClientLocation) savedInstanceState.getSerializable("ChoiceClientLocation");
        } else {
            petId = getIntent().getLongExtra(PET_ID, -1);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here must match the ones initArguments reads. The image list is written
        // only when it is non-empty, so restoring an empty strip leaves mImageUris null.
        super.onSaveInstanceState(outState);
        outState.putLong(PET_ID, petId);
        outState.putBoolean("isChooseImagse", isChooseImagse);

        if (!mImagesRecyclerAdapter.getData().isEmpty()) {
            // The list is copied into an ArrayList because putParcelableArrayList needs that type,
            // whatever list the adapter holds.
            outState.putParcelableArrayList("LastCameraPicOutPath",new ArrayList<>(mImagesRecyclerAdapter.getData()));
        }
        outState.putSerializable("ChoiceClientLocation", mChoiceClientLocation);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Starts a location request. Its results come back through the onGetClientLocation
        // overloads and onGetClientLocationError below.
        getLocationModule().getClientLocation(false, true, true, true);
        // The input bar stays hidden until this runnable runs. The runnable is handed to the base
        // class's two-argument runOnUiThread with 1000 as the second argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentView, true, 300);
            }
        }, 1000);
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        // The null checks cover the case where onSafeCreate finished early because of a bad pet
        // id, so the views were never looked up.
        if (mPublishInputBar != null) {
            mPublishInputBar.hideAll();
        }
        if (mContentView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mImagesRecyclerAdapter);
    }

    private void initView() {
        mContentView = (EditText) findViewById(R.id.content);

        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mImagesRecyclerView.setLayoutManager(layoutManager);
        // The horizontal strip gets an 8-style divider drawable between thumbnails, and the item
        // animator is removed.
        ListDividerDecoration itemDecoration = new ListDividerDecoration(getContext(), 0, R.drawable.item_decoration_h_8);
        mImagesRecyclerView.addItemDecoration(itemDecoration);
        mImagesRecyclerView.setItemAnimator(null);
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(mImageUris);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);

        mLocationTextView = (TextView) findViewById(R.id.location);
        // The same placeholder string is shown by refreshLocation(null) and used as the address
        // fallback in initAddress.
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));

        findViewById(R.id.location_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The city picker is preselected with the chosen city, or failing that the last
                // stored location's city, or with none. Its result comes back under
                // REQUEST_CODE_CHOICE_CITY.
                if (mChoiceClientLocation != null) {
                    ChoiceChinaLocationActivity.launch(getActivity(), mChoiceClientLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
                } else {
                    ClientLocation lastLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    if (lastLocation != null) {
                        ChoiceChinaLocationActivity.launch(getActivity(), lastLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
                    } else {
                        ChoiceChinaLocationActivity.launch(getActivity(), REQUEST_CODE_CHOICE_CITY);
                    }
                }
            }
        });
        initShareButton();
    }

    private void initPublishInputBar() {
        // The field is capped at 600 characters while typing. The 100-character check in next() is
        // applied separately to the trimmed text.
        EditTextUtil.autoLimitLength(mContentView, 600);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean showStatus) {
                // Each time the input bar becomes visible it attaches to the content field again,
                // this time with false instead of the true used at startup.
                if (showStatus) {
                    mPublishInputBar.attachEditText(mContentView, false, 300);
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_519));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Same check as onBackPressed: unsaved text or picked images trigger the
                // confirmation dialog instead of an immediate finish.
                if (mPublishInputBar.isEditContent() || isChooseImagse == true) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                next();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: trimmed text over 100 characters,
     * then an empty image list, then a missing city. For example, 120 characters with no images
     * only shows the length toast.
     */
    private void next() {
        UmengStatistics.addStatisticEvent(14035);
        mContent = mContentView.getText().toString().trim();
        if (mContent.length() > 100) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_990));
            return;
        }
        if (mImagesRecyclerAdapter.getData().isEmpty()) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1275));
            return;
        }

        initAddress();

        // A city id of 0 means neither a chosen location nor the account had one. The picker
        // opened here only updates the location when it returns, so the user has to tap publish
        // again.
        if (mCityId <= 0) {
            ChoiceChinaLocationActivity.launch(getActivity(), mChoiceClientLocation==null?0:mChoiceClientLocation.getCityId(),
                    false, REQUEST_CODE_CHOICE_CITY, PetStringUtil.getString(R.string.pet_text_146));
        } else {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
            publishContrller(mContent);
        }
    }

    /**
     * Set from onStart, so a repeated publish cancels the request still running before it
     * registers the new one.
     */
    public Controller mLastController;
    private void publishContrller(String content) {
        cancelController(mLastController);
        // The adapter's list is copied into a new LinkedList, so the upload works on its own list
        // even if the strip changes later.
        registController(
                AdoptMateController.getInstance().publishMate(getLoginAccount(),
                        petId,
                        new LinkedList<Uri>(mImagesRecyclerAdapter.getData()),
                        StringUtils.filterSpace(content),
                        mCityId,
                        mLat,
                        mLng,
                        mLongAddress,
                        new Listener<ImageListBean>() {
                            @Override
                            public void onStart(Controller controller) {
                                mLastController = controller;
                                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                            }

                            @Override
                            public void onNext(Controller controller, ImageListBean bean) {
                                getDialogModule().dismissDialog();
                                downloadPicAndShare(bean, mContent);
                                ActivitiesHelper.getInstance().closeTarget(MatePetChoiceActivity.class);
                                EventBusUtil.getInstance().getCommonEventBus().post(new MatePublishCompleteEvent());
                                UmengStatistics.addStatisticEvent(14036);
                                finish();
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(), e.getDetail());
                                ExceptionLogUtils.postCatchedException("Publish", "publish mate post fail", e);
                            }
                        }));
    }

    /**
     * The order of preference is the chosen location first, then the account, then zero or the
     * placeholder. For example, with no chosen location and an account city of 5, the city is 5,
     * the address is the account's, and the coordinates come from mChoiceClientLatLng or are 0.
     */
    private void initAddress() {
        mCityId = mChoiceClientLocation == null ? (getLoginAccount().getCityId() > 0 ? getLoginAccount().getCityId() : 0) :
                mChoiceClientLocation.getCityId();
        mLat = mChoiceClientLocation == null ? (mChoiceClientLatLng == null ? 0 : mChoiceClientLatLng.getLongLat()) :
                mChoiceClientLocation.getLongLat();
        mLng = mChoiceClientLocation == null ? (mChoiceClientLatLng == null ? 0 : mChoiceClientLatLng.getLongLng()) :
                mChoiceClientLocation.getLongLng();
        mLongAddress = mChoiceClientLocation == null ? (getLoginAccount().getCityId() > 0 ? getLoginAccount().getAddress() :
                PetStringUtil.getString(R.string.pet_text_1093)) : mChoiceClientLocation.toString();
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean locationFound) {
        this.mChoiceClientLatLng = clientLatLng;
    }


    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean locationFound) {
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            refreshLocation(clientLocation);
        } else {
            refreshLocation(null);
            if (e instanceof LocationAccessException) {
                getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
            } else {
                ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
            }
        }
    }

    /**
     * Holds both the chosen location and its label. Passing null shows the placeholder and makes
     * initAddress fall back to account data.
     */
    private void refreshLocation(ClientLocation clientLocation) {
        mChoiceClientLocation = clientLocation;
        if (mChoiceClientLocation != null) {
            mLocationTextView.setText(clientLocation.getProvinceName() + " " + clientLocation.getCityName());
        } else {
            mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A city result only updates the location. It does not resume a publish that next()
        // interrupted.
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK) {
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            refreshLocation(clientLocation);
        } else if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == RESULT_OK) {
            // The editor returns the whole edited list as URI strings, which replaces the strip's
            // data. A null array leaves the current list unchanged.
            String[] strings = data.getStringArrayExtra("uris");
            if (strings != null) {
                List<Uri> datas = new ArrayList<>();
                for (String string : strings) {
                    // Caps the list at six. Entries past the sixth are skipped, though the loop
                    // still visits them.
                    if (datas.size() < 6) {
                        datas.add(UriUtils.parseUri(string));
                    }
                }
                isChooseImagse = true;
                mImagesRecyclerAdapter.setData(datas);
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * A null bean means no sharing at all. With images, the first URL's WebP 160 variant is
     * downloaded and its local path is passed on. Without images, an empty path makes the later
     * steps use their logo images.
     */
    private void downloadPicAndShare(final ImageListBean mImageListBean, final String content) {
        if (mImageListBean != null) {
            String url = "";
            if (mImageListBean.imageUrls != null && !mImageListBean.imageUrls.isEmpty()) {
                url = ImageDisplayer.getWebP160PicUrl(mImageListBean.imageUrls.get(0));
            }
            if (!TextUtils.isEmpty(url)) {
                final String finalUrl = url;
                // Only onNext is handled, so the share chain starts only when a downloaded file is
                // delivered.
                registController(PictureController.getInstance().downloadPic(getLoginAccount(), finalUrl, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File file) {
                        shareToWeibo(content, file.getPath(), mImageListBean);
                    }
                }));
            } else {
                shareToWeibo(content, "", mImageListBean);
            }
        }
    }

    /**
     * Head of the share chain. When Weibo is off it goes straight to QZone or WeChat. When it is
     * on, every callback moves on to the next enabled step, and the result toast appears only when
     * no step follows.
     */
    private void shareToWeibo(final String content, final String picturePath, final ImageListBean bean) {
        if (mShareWeibo) {
            final String shareUrl = WebUrlConfig.getMateWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WEIBO);
            // Empty content becomes a single space. Otherwise the text is limited with 20 and
            // wrapped in quotes before it goes into the format string.
            String text = TextUtils.isEmpty(content) ? " " : "“" + EditTextUtil.limitString(content, 20, false) + "”";
            String message = String.format(PetStringUtil.getString(R.string.pet_text_1115), text);
            // The length limit of 80 is applied before the share URL and Weibo name are added, so
            // the link is never cut off.
            message = EditTextUtil.limitString(message, 80, false) + shareUrl + ThirdShareModule.getWeiBoName();
            getThirdShareModule().shareToWeibo(message, TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : picturePath,
                    new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            if (mShareQZone) {
                                shareToQZone(content, picturePath, bean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, bean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                            // The share is reported to the server with the post id, URL and source
                            // only after Weibo reports completion, never on error or cancel.
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4,
                                    bean.id, shareUrl, WebUrlConfig.SHARE_FROM_WEIBO, null);
                        }

                        @Override
                        public void onError(String platformName, Throwable exception) {
                            if (mShareQZone) {
                                shareToQZone(content, picturePath, bean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, bean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }

                        // A cancel passes control on like the other callbacks but shows no toast
                        // when nothing follows.
                        @Override
                        public void onCancel(String platformName) {
                            if (mShareQZone) {
                                shareToQZone(content, picturePath, bean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, bean);
                            }
                        }
                    });
        } else if (mShareQZone) {
            shareToQZone(content, picturePath, bean);
        } else if (mShareWechat) {
            shareToWeiChatMoments(content, picturePath, bean);
        }
    }

    /**
     * Uses the remote S150 URL of the first image rather than the downloaded file. picturePath is
     * only passed through for the WeChat step.
     */
    private void shareToQZone(final String content, final String picturePath, final ImageListBean bean) {
        if (mShareQZone) {
            String photoUrl = "";
            if (bean.imageUrls != null && !bean.imageUrls.isEmpty()) {
                photoUrl = ImageDisplayer.getS150PicUrl(bean.imageUrls.get(0));
            }
            final String shareUrl = WebUrlConfig.getMateWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_QZONE);
            // Empty content is replaced by a fixed resource string. Otherwise the content is
            // limited with 100 and quoted.
            String message = TextUtils.isEmpty(content) ? PetStringUtil.getString(R.string.pet_text_1183) : "“" + EditTextUtil.limitString(content, 100, false) + "”";
            // When there is no photo URL, the logo is used and the boolean argument is true.
            getThirdShareModule().shareToQZone(" ", message, TextUtils.isEmpty(photoUrl) ? ThirdShareModule.LOGO_IMAGE_PATH : photoUrl, shareUrl, TextUtils.isEmpty(photoUrl),
                    new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, bean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4,
                                    bean.id, shareUrl, WebUrlConfig.SHARE_FROM_QZONE, null);
                        }

                        @Override
                        public void onError(String platformName, Throwable exception) {
                            if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, bean);
                            } else if (exception != null && exception instanceof QQClientNotExistException) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }

                        @Override
                        public void onCancel(String platformName) {
                            if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, bean);
                            }
                        }
                    });
        } else {
            shareToWeiChatMoments(content, picturePath, bean);
        }
    }

    /**
     * Last step of the chain. It does not check mShareWechat itself; the callbacks above call it
     * only when that flag is on. Content is limited with 60, and empty content uses the same fixed
     * string as QZone.
     */
    private void shareToWeiChatMoments(String content, String picturePath, final ImageListBean bean) {
        final String shareUrl = WebUrlConfig.getMateWebUrl(getLoginAccount().getUid(), bean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);
        String message = TextUtils.isEmpty(content) ? PetStringUtil.getString(R.string.pet_text_1183) : "“" + EditTextUtil.limitString(content, 60, false) + "”";
        getThirdShareModule().shareToWechatMoments(message, " ", TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH : picturePath, shareUrl, 4, new ShareUtils.PlatformShareListener() {
            @Override
            public void onComplete(String platformName) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4,
                        bean.id, shareUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
            }

            @Override
            public void onError(String platformName, Throwable exception) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
            }

            @Override
            public void onCancel(String platformName) {
            }
        });
    }

    /**
     * Each button toggles its flag and swaps its icon between grey and light. Turning a flag on
     * needs a valid token or a completed auth, and a cancelled or failed auth leaves it off.
     */
    private void initShareButton() {

        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);
        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // WeChat is also checked for a usable client before anything else. Without one, a
                // dialog is shown and the flag stays unchanged.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new DraviDorDialogBuilder(getActivity()).title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_ok)).show();
                    return;
                }
                if (mShareWechat) {
                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                    mShareWechat = false;
                } else {
                    if (getThirdShareModule().checkWechatToken()) {
                        mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                        mShareWechat = true;
                    } else {
                        getThirdShareModule().wechatAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String id, String accessToken, String refreshToken, long expireTime) {
                                mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                                mShareWechat = true;
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onFail(Throwable ex) {
                            }
                        });
                    }
                }
            }
        });

        mWeiboBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareWeibo) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
                    mShareWeibo = false;
                } else {
                    if (getThirdShareModule().checkWeiboToken()) {
                        mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                        mShareWeibo = true;
                    } else {
                        getThirdShareModule().weiboAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String id, String accessToken, String refreshToken, long expireTime) {
                                mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                                mShareWeibo = true;
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onFail(Throwable ex) {
                            }
                        });
                    }
                }
            }
        });

        mQZoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareQZone) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                    mShareQZone = false;
                } else {
                    // QZone counts as authorised with either a QZone token or a QQ token.
                    if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                        mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                        mShareQZone = true;
                    } else {
                        getThirdShareModule().qZoneAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String id, String accessToken, String refreshToken, long expireTime) {
                                mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                                mShareQZone = true;
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onFail(Throwable ex) {
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Index 0 opens the camera for one picture, delivered to onPickerImage. Index 1 opens the
     * multi-picker with a limit of 6 and the current URIs preselected, delivered to
     * onPickerImages.
     */
    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            getPickerModule().launchSystemCameraToPictureForResult();
                        } else if (index == 1) {
                            ArrayList<String> strings = new ArrayList<>();
                            for (Uri uri : mImagesRecyclerAdapter.getData()) {
                                strings.add(uri.toString());
                            }
                            getPickerModule().launchMultilPickerForResult(6, strings);
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                }).show();
    }

    @Override
    public void onPickerImages(List<Uri> uris) {
        if (uris != null) {
            List<Uri> datas = new ArrayList<>();
            for (Uri uri : uris) {
                if (datas.size() < 6) {
                    datas.add(uri);
                }
            }
            isChooseImagse = true;
            mImagesRecyclerAdapter.setData(datas);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onPickerImage(Uri uri) {
        if (uri != null) {
            // A camera picture is added only while fewer than six images exist. Otherwise it is
            // dropped without a message.
            if (mImagesRecyclerAdapter.getDataCount() < 6) {
                isChooseImagse = true;
                mImagesRecyclerAdapter.addData(uri);
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Adapter for the thumbnail strip. The add cell is shown as a footer only while fewer than six
     * images exist, so it disappears at six.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri> {
        protected ImagesRecyclerAdapter(List<Uri> dataList) {
            super(dataList);
        }

        @Override
        public boolean hasFootView() {
            return getDataCount() < 6;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(), mImagesRecyclerView) {
                public FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.mate_publish_image_item_add;
                }

                @Override
                public void onBindViews(View root) {
                    img = (FrescoImageView) root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
                    // The add cell gets a square size, and its click opens the image source menu.
                    // Its margins depend on whether any images exist.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            showChoiceImagesActionMenu();
                        }
                    });

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // With no images the add cell is the first cell, so it takes the 12 dp left
                    // margin. Otherwise it takes a 4 dp right margin after the last thumbnail.
                    if (isDataEmpty()) {
                        layoutParams.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        layoutParams.rightMargin = 0;
                    } else {
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(layoutParams);
                }

                @Override
                public void onUpdateViews() {
                    // Shows one icon when the strip is empty and another when images exist.
                    img.setImageURI(isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2,
                            ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                }
            };
        }

        @Override
        public AdapterItem<Uri> onCreateItem(int viewType) {
            return new AdapterItem<Uri>() {

                public String imagePath;
                // Updated on every bind, even when the image is unchanged. The delete listener
                // reads it at click time, so it removes the row's current position after earlier
                // rows were deleted.
                private int curPosition;
                public FrescoImageView img;
                public ImageView delete;

                @Override
                public int getLayoutResId() {
                    return R.layout.mate_publish_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(Uri uri, final int position) {
                    super.onUpdateViews(uri, position);
                    curPosition = position;
                    // Rebinding a row with the same path skips reloading the image, the margins
                    // and the listener.
                    if (imagePath == null || !imagePath.equals(uri.getPath())) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        // Only the first thumbnail gets the 12 dp left margin, which matches the
                        // add cell's margin when the strip is empty.
                        if (position == 0) {
                            layoutParams.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                            layoutParams.rightMargin = 0;
                        } else {
                            layoutParams.leftMargin = 0;
                            layoutParams.rightMargin = 0;
                        }
                        img.setLayoutParams(layoutParams);

                        img.setImageURI(uri, ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                        imagePath = uri.getPath();
                        delete.setVisibility(View.VISIBLE);
                        delete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View view) {
                                List<Uri> dataList = getData();
                                // Removes the entry from the adapter's own list and passes that
                                // list back to setData to refresh the strip. isChooseImagse is
                                // left as it is.
                                dataList.remove(curPosition);
                                setData(dataList);
                            }
                        });
                    }
                }

                @Override
                public void onClickItem(Uri uri, int position) {
                    List<Uri> urilist=mImagesRecyclerAdapter.getData();
                    String[]  Uris=new String[urilist.size()];
                    for(int i=0;i<urilist.size();i++){
                        Uris[i]=urilist.get(i).toString();
                    }
                    ShowImagesActivity.launchToEdit(getActivity(),REQUEST_CODE_EDIT_IMAGES,Uris,position);
                }

                @Override
                public void onLongClickItem(Uri uri, int position) {
                }
            };
        }
    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first. When it consumes the key, nothing else happens. When
        // it does not, unsaved text or images show the confirmation dialog, and otherwise the
        // default back action runs.
        if (!mPublishInputBar.onBackKeyDown()) {
            if (mPublishInputBar.isEditContent() || isChooseImagse == true) {
                showDialog();
                return;
            }
        } else {
            return;
        }
        super.onBackPressed();
    }

    private void showDialog() {
        // Confirming closes the pet choice screen as well as this one. No callback is passed for
        // the cancel button.
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ActivitiesHelper.getInstance().closeTarget(MatePetChoiceActivity.class);
                        finish();
                    }
                }, null);
    }
}
