/*
 * Collects a trimmed text and one recorded video for an adoption post, then either creates a new
 * post or updates an existing one through AdoptMateController, chosen by mJumpType. Pet attributes
 * arrive as intent extras or restored instance state in initArguments and pass unchanged to the
 * controller. Location comes from the location module callbacks or the city picker, and
 * initAddress turns it into city id, coordinates and address just before submit. After a
 * successful submit, the share toggles set by initShareButton drive a chain that posts to Weibo,
 * then QZone, then WeChat Moments, each step starting only the next enabled one.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDetailUpdateEvent;
import callara.client.android.library.events.AdoptPublishCompleteEvent;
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
import callara.client.android.petstar.ui.media.picker.GalleryFragment;
import callara.client.android.petstar.ui.media.picker.RecordVideoActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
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
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AdoptPublishActivity extends PetstarActivity {

    /**
     * 发布
     */
    public static final int TYPE_PUBLISH = 1;

    /**
     * 更新
     */
    public static final int TYPE_UPDATE = 2;

    /**
     * Request codes that onSafeActivityResult uses to tell the city picker result from the video
     * recorder result.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 8192;
    private static final int REQUEST_CODE_CHOICE_VIDEO = 8194;

    private ImageView mWechatBtn;
    private ImageView mWeiboBtn;
    private ImageView mQZoneBtn;
    private EditText mContentView;
    private FrescoImageView mFrescoImageView;
    private TextView mLocationTextView;

    private SimpleInputBar mPublishInputBar;

    /**
     * Filled only by initAddress when next() runs, so they reflect the location chosen at submit
     * time, not at creation.
     */
    private int mCityId;
    private long mLng;
    private long mLat;
    /**
     * Raw coordinates from the coordinate-only location callback; initAddress uses them only when
     * no full ClientLocation has been chosen.
     */
    private ClientLatLng mChoiceClientLatLng;
    private String mLongAddress;
    /**
     * Full location from the location callback, the cached fallback or the city picker; when set
     * it takes precedence over every other source in initAddress.
     */
    private ClientLocation mChoiceClientLocation;

    /**
     * Video and thumbnail are set together or cleared together; next() refuses to submit unless
     * both are non-null.
     */
    private Uri mVideoUri;
    private Uri mThumbUri;
    /**
     * Either TYPE_PUBLISH or TYPE_UPDATE; it decides whether next() calls publishController or
     * updateController.
     */
    private int mJumpType;
    /**
     * Share toggles flipped by the buttons in initShareButton and read only after a successful
     * submit, when the share chain runs.
     */
    private boolean mShareWeibo;
    private boolean mShareQZone;
    private boolean mShareWechat;

    /**
     * Passed to the controller and also used as the share text, so shares quote this value rather
     * than what was typed in mContentView; it can be null when no extra or saved value carries it.
     */
    private String mDescription = "";

    public static final String JUMP_TYPE = "jumpType";

    public static final String ADOPT_DETAIL_BEAN = "adopt_detail_bean";

    public static final String PET_IMMUNE = "pet_immune";
    public static final String PET_WORMS = "pet_worms";
    public static final String PET_DESCRIPTION = "pet_description";
    public static final String PET_STERILIZATION = "pet_sterilization";
    public static final String PET_SOURCE = "pet_source";
    public static final String BREED_ID = "breed_id";
    public static final String GENDER = "gender";
    public static final String AGE = "age";
    public static final String SOURCE = "source";

    /**
     * Defaults used when neither the intent nor the saved state carries the matching key, because
     * initArguments passes the current field value as the fallback.
     */
    private int mImmune = 3;
    private int mWorms = 3;
    private int mSterilization = 3;
    private long mBreedId = 1L;
    private int mGender = 1;
    private int mAge = 1;
    private int mSource = 1;

    private AdoptDetailBean mAdoptDetailBean;

    /**
     * Set in each listener's onStart and cancelled at the start of the next submit, so a second
     * tap on submit drops the earlier request first.
     */
    private Controller mLastController;

    /**
     * Side length in pixels of the placeholder image: a quarter of the screen width after 48dp is
     * taken off.
     */
    private int mImageSize;

    /**
     * A null activity does nothing. btnId is written under both PET_SOURCE and SOURCE;
     * initArguments reads SOURCE into mSource, and that is what publishController sends.
     */
    public static void launchToPublish(Activity activity, int sterilization, int immune, int deworming, int btnId, long breedId, int gender, int age, String description) {
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPublishActivity.class);
            intent.putExtra(PET_WORMS, deworming);
            intent.putExtra(PET_IMMUNE, immune);
            intent.putExtra(PET_STERILIZATION, sterilization);
            intent.putExtra(PET_DESCRIPTION, description);
            intent.putExtra(PET_SOURCE, btnId);
            intent.putExtra(BREED_ID, breedId);
            intent.putExtra(GENDER, gender);
            intent.putExtra(AGE, age);
            intent.putExtra(SOURCE, btnId);
            intent.putExtra(JUMP_TYPE, TYPE_PUBLISH);
            activity.startActivity(intent);
        }
    }

    /**
     * Breed, gender, age and SOURCE are not put here; in update mode updateController takes them
     * from the detail bean instead of the fields. The bean must survive serialization because
     * initArguments reads it back with getSerializableExtra.
     */
    public static void launchToUpdate(Activity activity, AdoptDetailBean adoptDetailBean, int sterilization, int immune, int worms, int source, String description) {
        if (activity != null) {
            Intent intent = new Intent(activity, AdoptPublishActivity.class);
            intent.putExtra(ADOPT_DETAIL_BEAN, adoptDetailBean);
            intent.putExtra(PET_WORMS, worms);
            intent.putExtra(PET_IMMUNE, immune);
            intent.putExtra(PET_STERILIZATION, sterilization);
            intent.putExtra(PET_DESCRIPTION, description);
            intent.putExtra(PET_SOURCE, source);
            intent.putExtra(JUMP_TYPE, TYPE_UPDATE);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        initArguments(savedInstanceState);

        // Update mode cannot work without the bean, so the activity finishes before any layout is
        // inflated; the stop and release hooks check for null views for this reason.
        if (mJumpType == TYPE_UPDATE && mAdoptDetailBean == null) {
            finish();
            return;
        }

        // Example: a 1080px-wide screen at density 3 gives 48dp = 144px, so (1080 - 144) / 4 =
        // 234px per side.
        mImageSize = ((ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48)) / 4);

        // Views must exist before the init calls that look them up, and initAdoptDetail comes last
        // because it needs both mImageSize and the bound views.
        setContentView(R.layout.activity_adopt_publish);
        initView();
        initTitleBar();
        initPublishInputBar();
        initAdoptDetail();
    }

    /**
     * In update mode the preview is shown only when both URIs were recovered; if only one was,
     * both are cleared so the rest of the screen sees no video at all. Any existing content is
     * prefilled with the cursor at its end. In publish mode the add-pet placeholder is shown at
     * mImageSize.
     */
    private void initAdoptDetail() {
        if (mAdoptDetailBean != null) {
            if (mThumbUri != null && mVideoUri != null) {
                setVideoThumbUI();
            } else {
                mThumbUri = null;
                mVideoUri = null;
            }
            if (!StringUtils.isEmpty(mAdoptDetailBean.content)) {
                mContentView.setText(mAdoptDetailBean.content);
                mContentView.setSelection(mAdoptDetailBean.content.length());
            }
        } else {
            mFrescoImageView.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
        }
    }

    /**
     * Saved state takes precedence over the intent, so after recreation values come from
     * onSaveInstanceState rather than the original extras. In update mode the bean comes from the
     * same source, and for a video post the thumbnail is taken from its first image URL and the
     * video from its attachment string.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mJumpType = savedInstanceState.getInt(JUMP_TYPE, TYPE_PUBLISH);
            mWorms = savedInstanceState.getInt(PET_WORMS, mWorms);
            mImmune = savedInstanceState.getInt(PET_IMMUNE, mImmune);
            mDescription = savedInstanceState.getString(PET_DESCRIPTION);
            mSterilization = savedInstanceState.getInt(PET_STERILIZATION, mSterilization);
            mGender = savedInstanceState.getInt(GENDER, mGender);
            mAge = savedInstanceState.getInt(AGE, mAge);
            mSource = savedInstanceState.getInt(SOURCE, mSource);
            mBreedId = savedInstanceState.getLong(BREED_ID, mBreedId);
        } else {
            mJumpType = getIntent().getIntExtra(JUMP_TYPE, TYPE_PUBLISH);
            mDescription = getIntent().getStringExtra(PET_DESCRIPTION);
            mSterilization = getIntent().getIntExtra(PET_STERILIZATION, mSterilization);
            mImmune = getIntent().getIntExtra(PET_IMMUNE, mImmune);
            mWorms = getIntent().getIntExtra(PET_WORMS, mWorms);
            mGender = getIntent().getIntExtra(GENDER, mGender);
            mAge = getIntent().getIntExtra(AGE, mAge);
            mSource = getIntent().getIntExtra(SOURCE, mSource);
            mBreedId = getIntent().getLongExtra(BREED_ID, mBreedId);
        }

        if (mJumpType == TYPE_UPDATE) {
            if (savedInstanceState != null) {
                mAdoptDetailBean = (AdoptDetailBean) savedInstanceState.getSerializable(ADOPT_DETAIL_BEAN);
            } else {
                mAdoptDetailBean = (AdoptDetailBean) getIntent().getSerializableExtra(ADOPT_DETAIL_BEAN);
            }
            if (mAdoptDetailBean != null && mAdoptDetailBean.type == AdoptDetailBean.TYPE_VIDEO) {
                if (mAdoptDetailBean.hasImage() && mAdoptDetailBean.type == AdoptDetailBean.TYPE_VIDEO) {
                    mThumbUri = UriUtils.parseUri(mAdoptDetailBean.imageUrls.get(0));
                }
                if (mAdoptDetailBean.type == AdoptDetailBean.TYPE_VIDEO && !TextUtils.isEmpty(mAdoptDetailBean.attachment)) {
                    mVideoUri = UriUtils.parseUri(mAdoptDetailBean.attachment);
                }
            }
        }
    }

    /**
     * Only delegates; the state this screen needs is written by the single-argument overload
     * below.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Writes the same keys initArguments reads back. The chosen location and the picked video URIs
     * are not written here; in update mode initArguments rebuilds the URIs from the saved bean.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(JUMP_TYPE, mJumpType);
        outState.putInt(PET_WORMS, mWorms);
        outState.putInt(PET_IMMUNE, mImmune);
        outState.putInt(PET_STERILIZATION, mSterilization);
        outState.putString(PET_DESCRIPTION, mDescription);
        outState.putInt(SOURCE, mSource);
        outState.putInt(AGE, mAge);
        outState.putInt(GENDER, mGender);
        outState.putLong(BREED_ID, mBreedId);
        if (mAdoptDetailBean != null) {
            outState.putSerializable(ADOPT_DETAIL_BEAN, mAdoptDetailBean);
        }
    }

    /**
     * Asks the location module for a position; results arrive later through the
     * onGetClientLocation overloads or onGetClientLocationError. The input bar is shown and bound
     * to the content field only after a delay of 1000.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        getLocationModule().getClientLocation(false, true, true, true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mContentView, true, 300);
            }
        }, 1000);
    }

    /**
     * Closes the input bar panels and the soft keyboard when the screen leaves view; the null
     * checks cover the early finish in onSafeCreate.
     */
    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        if (mPublishInputBar != null) {
            mPublishInputBar.hideAll();
        }
        if (mContentView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        }
    }

    /**
     * Releases the input bar; it can be null when onSafeCreate finished before the layout was
     * inflated.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }

    private void initView() {
        mContentView = (EditText) findViewById(R.id.content);
        mFrescoImageView = (FrescoImageView) findViewById(R.id.imageView);
        // With no video, the tap opens the recorder for a result. With a video, it builds a
        // throwaway video-type bean holding the thumbnail and video so the preview screen can play
        // it. mThumbUri is non-null here because every path that sets mVideoUri also sets the
        // thumbnail or clears both.
        mFrescoImageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mVideoUri == null) {
                    RecordVideoActivity.launchToRecordForResult(getActivity(), false, false, REQUEST_CODE_CHOICE_VIDEO);
                    UmengStatistics.addStatisticEvent(36010001);
                } else {
                    List<String> imageUrls = new ArrayList<>();
                    imageUrls.add(mThumbUri.toString());

                    AdoptDetailBean petMateDetailBean = new AdoptDetailBean();
                    petMateDetailBean.type = AdoptDetailBean.TYPE_VIDEO;
                    petMateDetailBean.imageUrls = imageUrls;
                    petMateDetailBean.attachment = mVideoUri.toString();
                    mPublishInputBar.hideAll();
                    AdoptVideoPostPreviewActivity.launch(getActivity(), petMateDetailBean);
                }
            }
        });
        mLocationTextView = (TextView) findViewById(R.id.location);
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));

        View locationLayout = findViewById(R.id.location_layout);
        // The picker preselects the chosen location's city, else the city of the last cached
        // location, else opens with nothing preselected.
        locationLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mChoiceClientLocation != null) {
                    ChoiceChinaLocationActivity.launch(getActivity(), mChoiceClientLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
                } else {
                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    if (clientLocation != null) {
                        ChoiceChinaLocationActivity.launch(getActivity(), clientLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
                    } else {
                        ChoiceChinaLocationActivity.launch(getActivity(), REQUEST_CODE_CHOICE_CITY);
                    }
                }
            }
        });

        initShareButton();
    }

    private void initPublishInputBar() {
        // The 600 limit matches the length check in next().
        EditTextUtil.autoLimitLength(mContentView, 600);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        // Each time the input bar becomes visible, the content field is attached to it again.
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                if (isShow) {
                    mPublishInputBar.attachEditText(mContentView, false, 300);
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // Back finishes at once only when nothing was typed and no video is attached; otherwise
        // showDialog asks for confirmation, the same rule onBackPressed uses.
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.add_video));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!mPublishInputBar.isEditContent()) {
                    if (mThumbUri == null || mVideoUri == null) {
                        finish();
                        return;
                    }
                }
                showDialog();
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
     * Checks run in order and each failure shows a toast and stops: non-empty trimmed text, length
     * of at most 600 as counted by calculateLength, and an attached video. Only then is the
     * address resolved. A missing city opens the picker instead, and the user must submit again
     * after choosing.
     */
    private void next() {
        UmengStatistics.addStatisticEvent(14031);

        String content = mContentView.getText().toString().trim();
        if (ValidationUtils.isEmptyOrNull(content)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_44));
            return;
        }

        if (EditTextUtil.calculateLength(content, true) > 600) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_755));
            return;
        }

        if (mThumbUri == null || mVideoUri == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.please_add_vedio));
            return;
        }

        initAddress();

        // mCityId is 0 when no location was chosen and the account has no positive city id; the
        // picker is then opened with an extra prompt text.
        if (mCityId <= 0) {
            ChoiceChinaLocationActivity.launch(getActivity(),
                    mChoiceClientLocation == null ? 0 : mChoiceClientLocation.getCityId(), false, REQUEST_CODE_CHOICE_CITY, PetStringUtil.getString(R.string.pet_text_146));
            return;
        }

        KeyBoardUtils.hideSoftInput(getActivity(), mContentView);

        if (mJumpType == TYPE_PUBLISH) {
            publishController(content);
        } else if (mJumpType == TYPE_UPDATE) {
            updateController(content);
        }
    }

    /**
     * The video is sent as a local file path from getPath, while the update path sends the full
     * URI string, which can be a remote URL taken from the bean. On success it posts
     * AdoptPublishCompleteEvent, starts the share chain, then closes back to an open
     * AdoptPetActivity if one exists, else finishes this screen only.
     */
    private void publishController(String content) {
        cancelController(mLastController);

        LinkedList<Uri> thumbList = new LinkedList<>();
        thumbList.add(mThumbUri);
        Controller controller = AdoptMateController.getInstance().publishAdopt(getLoginAccount(), mSterilization, mImmune, mWorms, mDescription, thumbList, StringUtils.filterSpace(content), mCityId, mLat, mLng, mLongAddress, mBreedId, mGender, mAge, mSource, mVideoUri.getPath(), new Listener<ImageListBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;

                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
            }

            @Override
            public void onNext(Controller controller, ImageListBean imageListBean) {
                getDialogModule().dismissDialog();

                EventBusUtil.getInstance().getCommonEventBus().post(new AdoptPublishCompleteEvent());

                UmengStatistics.addStatisticEvent(14032);

                // The share chain is started before the screen closes, and its callbacks still run
                // on this activity after finish.
                downloadPicAndShare(imageListBean, mDescription);
                Activity adoptPetActivity = ActivitiesHelper.getInstance().getTopTargetActivity(AdoptPetActivity.class);
                if (adoptPetActivity != null) {
                    ActivitiesHelper.getInstance().closeToTarget(adoptPetActivity);
                } else {
                    finish();
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), clientException.getDetail());

                // Publish failures are also logged as caught exceptions; the update path only
                // shows the toast.
                ExceptionLogUtils.postCatchedException("Publish", "publish adopt post fail", clientException);
            }
        });
        registController(controller);
    }

    /**
     * Breed, gender, age and source come from the detail bean, not from the fields. A response
     * whose result flag is false counts as failure: a toast is shown and the screen stays open. On
     * success it shares, closes AdoptPetPerfectInfoActivity, posts an update event with the post
     * id and finishes.
     */
    private void updateController(String content) {
        cancelController(mLastController);

        LinkedList<Uri> thumbList = new LinkedList<>();
        thumbList.add(mThumbUri);
        Controller controller = AdoptMateController.getInstance().updateAdopt(getLoginAccount(), mAdoptDetailBean.id, mSterilization, mImmune, mWorms, mDescription, thumbList, StringUtils.filterSpace(content), mCityId, mLat, mLng, mLongAddress, mAdoptDetailBean.breed.id,mAdoptDetailBean.gender,mAdoptDetailBean.age, mAdoptDetailBean.source,mVideoUri.toString(), new Listener<ImageListBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;

                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
            }

            @Override
            public void onNext(Controller controller, ImageListBean imageListBean) {
                getDialogModule().dismissDialog();
                if (imageListBean.result) {
                    downloadPicAndShare(imageListBean, mDescription);
                    ActivitiesHelper.getInstance().closeTarget(AdoptPetPerfectInfoActivity.class);
                    EventBusUtil.getInstance().getCommonEventBus().post(new AdoptDetailUpdateEvent(mAdoptDetailBean.id));
                    finish();
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_608));
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), clientException.getDetail());
            }
        });
        registController(controller);
    }

    /**
     * If a full location exists, city, coordinates and address all come from it. Otherwise the
     * city is the account city when positive, else 0; coordinates come from the last coordinate
     * callback, else 0; the address is the account address when the account city is positive, else
     * the placeholder text. Example: no location, account city 0 and coordinates received gives
     * mCityId 0, so next() opens the picker.
     */
    private void initAddress() {
        mCityId = mChoiceClientLocation == null ? (getLoginAccount().getCityId() > 0 ? getLoginAccount().getCityId() : 0) : mChoiceClientLocation.getCityId();
        mLat = mChoiceClientLocation == null ? (mChoiceClientLatLng == null ? 0 : mChoiceClientLatLng.getLongLat()) : mChoiceClientLocation.getLongLat();
        mLng = mChoiceClientLocation == null ? (mChoiceClientLatLng == null ? 0 : mChoiceClientLatLng.getLongLng()) : mChoiceClientLocation.getLongLng();
        mLongAddress = mChoiceClientLocation == null ? (getLoginAccount().getCityId() > 0 ? getLoginAccount().getAddress() : PetStringUtil.getString(R.string.pet_text_1093)) : mChoiceClientLocation.toString();
    }

    /**
     * Coordinate-only result; it is kept for initAddress without changing the label.
     */
    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean b) {
        mChoiceClientLatLng = clientLatLng;
    }

    /**
     * Full location result; it replaces any earlier choice, including one made in the picker if it
     * arrives later.
     */
    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean b) {
        refreshLocation(clientLocation);
    }

    /**
     * Falls back to the last cached location. Only when none exists is the choice cleared, and a
     * denied-permission error then gets a dialog while any other error gets a toast.
     */
    @Override
    public void onGetClientLocationError(ClientException clientException) {
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            refreshLocation(clientLocation);
        } else {
            refreshLocation(null);
            if(clientException instanceof LocationAccessException){
                getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location),
                        PetStringUtil.getString(R.string.pet_text_508),null);
            }else {
                ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
            }
        }
    }

    /**
     * Stores the location and shows "province city"; null resets the label to the placeholder and
     * shows a toast, so initAddress then falls back to account data.
     */
    private void refreshLocation(ClientLocation clientLocation) {
        mChoiceClientLocation = clientLocation;
        if (mChoiceClientLocation != null) {
            mLocationTextView.setText(clientLocation.getProvinceName() + " " + clientLocation.getCityName());
        } else {
            mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1093));
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The picker returns its choice under the "clientLocation" extra. The label and stored
        // choice are updated only on RESULT_OK.
        if (requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == Activity.RESULT_OK) {
            mChoiceClientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            refreshLocation(mChoiceClientLocation);
        } else if (requestCode == REQUEST_CODE_CHOICE_VIDEO && resultCode == Activity.RESULT_OK) {
            List<GalleryFragment.ChoiceMedia> choiceMedias = null;
            if (data != null) {
                choiceMedias = (List<GalleryFragment.ChoiceMedia>) data.getSerializableExtra("datas");
            }
            if (choiceMedias != null && choiceMedias.size() > 0) {
                GalleryFragment.ChoiceMedia choiceMedia = choiceMedias.get(0);
                mThumbUri = Uri.fromFile(new File(choiceMedia.media.thumb));
                mVideoUri = Uri.fromFile(new File(choiceMedia.media.path));
                setVideoThumbUI();
            }
        }
    }

    /**
     * Without a thumbnail it shows the add-image placeholder at mImageSize. With one, it sets
     * focus-crop scaling, default_pic_s in the next two image slots and the video icon as the last
     * hierarchy argument, then loads the thumbnail as a 64dp square.
     */
    private void setVideoThumbUI() {
        if (mThumbUri == null) {
            mFrescoImageView.setImageURI(R.drawable.help_public_add_img2, mImageSize, mImageSize);
        } else {
            mFrescoImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP,
                    R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                    R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                    R.drawable.public_share_type_video_icon);
            mFrescoImageView.setImageURI(mThumbUri, ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
        }

    }

    /**
     * A null bean starts no sharing. The first server image is requested as a WebP-160 URL and
     * downloaded so the local file can be attached. If the download fails or there is no image,
     * the chain starts with an empty path and each share step falls back to a logo. Every branch
     * calls shareToWeibo exactly once.
     */
    private void downloadPicAndShare(ImageListBean imageListBean, String content) {
        if (imageListBean != null) {
            String picUrl = "";
            if (imageListBean.imageUrls != null && !imageListBean.imageUrls.isEmpty()) {
                picUrl = ImageDisplayer.getWebP160PicUrl(imageListBean.imageUrls.get(0));
            }

            if (!TextUtils.isEmpty(picUrl)) {
                PictureController.getInstance().downloadPic(getLoginAccount(), picUrl, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File file) {
                        shareToWeibo(content, file.getPath(), imageListBean);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        shareToWeibo(content, "", imageListBean);
                    }
                });
            } else {
                shareToWeibo(content, "", imageListBean);
            }
        }
    }

    /**
     * Each step runs the next enabled platform whether it completed, failed or was cancelled, so
     * one platform failing does not stop the rest. A result toast appears only when no later
     * platform is enabled. With Weibo off, control passes straight to QZone or WeChat; with every
     * toggle off, nothing happens.
     */
    private void shareToWeibo(final String content, final String picturePath, final ImageListBean imageListBean) {
        if (mShareWeibo) {
            // Empty content becomes a single space; otherwise the text is cut by limitString to 80
            // and wrapped in curly quotes. The final message is the formatted template, then the
            // link, then the Weibo name suffix.
            String summary = TextUtils.isEmpty(content) ? " " : "“" + EditTextUtil.limitString(content, 80, false) + "”";
            String url = WebUrlConfig.getAdoptWebUrl(getLoginAccount().getUid(), imageListBean.id, WebUrlConfig.SHARE_FROM_WEIBO);
            String shareContent = String.format(PetStringUtil.getString(R.string.pet_text_821), summary) + url + ThirdShareModule.getWeiBoName();
            getThirdShareModule().shareToWeibo(shareContent,
                    (TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : picturePath),
                    new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String s) {
                            if (mShareQZone) {
                                shareToQZone(content, picturePath, imageListBean);
                            } else if (mShareWechat) {

                                shareToWeiChatMoments(content, picturePath, imageListBean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                            // The share is reported to the server only on completion, with the
                            // Weibo source constant and the same link that was shared.
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, imageListBean.id, url, WebUrlConfig.SHARE_FROM_WEIBO, null);
                        }

                        @Override
                        public void onError(String s, Throwable throwable) {
                            if (mShareQZone) {
                                shareToQZone(content, picturePath, imageListBean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, imageListBean);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }

                        @Override
                        public void onCancel(String s) {

                            if (mShareQZone) {
                                shareToQZone(content, picturePath, imageListBean);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(content, picturePath, imageListBean);
                            }
                        }
                    });
        } else {
            if (mShareQZone) {
                shareToQZone(content, picturePath, imageListBean);
            } else if (mShareWechat) {
                shareToWeiChatMoments(content, picturePath, imageListBean);
            }
        }
    }

    /**
     * The image is the 150-size URL of the first server image, not the downloaded file, and the
     * fifth argument is true only when it falls back to the logo. The title is a single space.
     * picturePath is not used here; it is only passed on to the WeChat step.
     */
    private void shareToQZone(final String content, String picturePath, final ImageListBean imageListBean) {
        String titleUrl = "";
        if (imageListBean.imageUrls != null && !imageListBean.imageUrls.isEmpty()) {
            titleUrl = ImageDisplayer.getS150PicUrl(imageListBean.imageUrls.get(0));
        }

        // Empty content uses a default text; otherwise the text is cut by limitString to 100 and
        // quoted.
        String summary = TextUtils.isEmpty(content) ? PetStringUtil.getString(R.string.pet_text_687) : "“" + EditTextUtil.limitString(content, 100, false) + "”";
        String url = WebUrlConfig.getAdoptWebUrl(getLoginAccount().getUid(), imageListBean.id, WebUrlConfig.SHARE_FROM_QZONE);
        getThirdShareModule().shareToQZone(" ", summary,
                (TextUtils.isEmpty(titleUrl) ? ThirdShareModule.LOGO_IMAGE_PATH : titleUrl), url, TextUtils.isEmpty(titleUrl), new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String s) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(content, picturePath, imageListBean);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }
                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                                4, imageListBean.id, url, WebUrlConfig.SHARE_FROM_QZONE, null);
                    }

                    @Override
                    public void onError(String s, Throwable throwable) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(content, picturePath, imageListBean);
                        } else if (throwable != null && throwable instanceof QQClientNotExistException) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                        }
                    }

                    @Override
                    public void onCancel(String s) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(content, picturePath, imageListBean);
                        }
                    }
                });
    }

    /**
     * Last link of the chain, so it always shows its own result toast; a cancel does nothing. The
     * summary is cut by limitString to 60, and the downloaded file or the logo is used as the
     * image.
     */
    private void shareToWeiChatMoments(final String content, String picturePath, final ImageListBean imageListBean) {
        String summary = TextUtils.isEmpty(content) ? PetStringUtil.getString(R.string.pet_text_687) : "“" + EditTextUtil.limitString(content, 60, false) + "”";
        String url = WebUrlConfig.getAdoptWebUrl(getLoginAccount().getUid(), imageListBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);
        getThirdShareModule().shareToWechatMoments(summary,
                " ", (TextUtils.isEmpty(picturePath) ? ThirdShareModule.LOGO_IMAGE_PATH : picturePath), url, 4, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String s) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                                4, imageListBean.id, url, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
                    }

                    @Override
                    public void onError(String s, Throwable throwable) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }

                    @Override
                    public void onCancel(String s) {

                    }
                });
    }

    /**
     * Each button toggles its flag and swaps the icon between grey and light. Enabling needs an
     * existing token, or else an auth flow that sets the flag only in onComplete, so a cancelled
     * or failed auth leaves sharing off. WeChat also requires an installed, valid client and shows
     * a dialog otherwise. QZone accepts either a QZone or a QQ token.
     */
    private void initShareButton() {
        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);

        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new DraviDorDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                            .show();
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
                            public void onComplete(String token, String refreshToken, String uid, long expiresIn) {
                                mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                                mShareWechat = true;
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onFail(Throwable throwable) {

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
                            public void onComplete(String token, String refreshToken, String uid, long expiresIn) {
                                mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                                mShareWeibo = true;
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onFail(Throwable throwable) {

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
                    if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                        mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                        mShareQZone = true;
                    } else {
                        getThirdShareModule().qZoneAuth(new OnAuthListener() {
                            @Override
                            public void onComplete(String token, String refreshToken, String uid, long expiresIn) {
                                mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                                mShareQZone = true;
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onFail(Throwable throwable) {

                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the back key first, for example to close its own panel. Only when it
        // does not consume the key is the unsaved-work check applied.
        if (!mPublishInputBar.onBackKeyDown()) {
            // Typed content or an attached video triggers the confirmation dialog; otherwise
            // default back handling finishes the screen.
            if (mPublishInputBar.isEditContent() || (mThumbUri != null && mVideoUri != null)) {
                showDialog();
                return;
            }
        } else {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Confirming also closes AdoptPetPerfectInfoActivity before finishing, so the earlier step is
     * discarded together with this one. The second button has no callback and leaves the screen
     * open.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ActivitiesHelper.getInstance().closeTarget(AdoptPetPerfectInfoActivity.class);
                        finish();
                    }
                }, null
        );
    }

}
