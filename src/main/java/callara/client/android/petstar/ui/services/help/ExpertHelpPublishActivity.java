/*
 * Lets a user compose and publish an expert-help post. The user picks a help type and a pet,
 * writes a title and body, attaches up to six images, can address one professional, and can turn
 * on sharing to Weibo, QZone and WeChat Moments. Choices made on other screens come back through
 * onSafeActivityResult and the picker callbacks. onSaveInstanceState and initArguments carry the
 * draft across recreation. Publishing validates in publicHelp and then sends the post in publish;
 * on success the new post id starts share, which walks the selected platforms in the fixed order
 * Weibo, QZone, WeChat Moments. The isChoose* flags and the input bar's edit state decide whether
 * leaving first asks for confirmation.
 */
package callara.client.android.petstar.ui.services.help;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.ShareUtils;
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
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExpertHelpPublishActivity extends PetstarActivity {

    /**
     * Both launch methods start this screen with this code, so the caller can match the result
     * when it comes back.
     */
    public static final int REQUEST_CODE_FROM_EXPRET_HELP = 0x302;
    /**
     * Code for the MyPetListActivity choice, used when the account already has pets; the chosen
     * pet comes back under "result_from_choose".
     */
    public static final int REQUEST_CODE_FROM_CHOOSE = 0x301;
    /**
     * Code for AddPetActivity, used when the account has no pet; the new pet comes back under
     * "result".
     */
    private static final int REQUEST_CODE_CHOICE_PET = 26489;
    /**
     * Code for ExpertHelpTypeActivity; its result carries "type", "costCoin" and "name".
     */
    private static final int REQUEST_CODE_CHOICE_TYPE = 26505;
    /**
     * Code for ShowImagesActivity in edit mode; its result carries the edited list as a string
     * array under "uris".
     */
    private static final int REQUEST_CODE_EDIT_IMAGES = 26521;


    /**
     * Key for the professional, used both as the launch extra and as the saved-state key.
     */
    private static final String PROFESSIONAL_BEAN = "ProfessionalBean";

    /**
     * -1 means no pet is chosen yet, and publicHelp refuses to publish on -1. onSafeCheckData sets
     * 0 for an account with no pets, which passes that check. Restoring from saved state defaults
     * to 0.
     */
    private long mPetId = -1;
    private EditText mTitleView;
    private EditText mContentView;

    private ScrollView mScrollView;

    private ImageView mWechatBtn;
    private ImageView mQZoneBtn;
    private ImageView mWeiboBtn;

    /**
     * The three share flags change only through the share buttons and their auth callbacks; the
     * share chain reads them after publishing succeeds.
     */
    private boolean mShareWechat;
    private boolean mShareQZone;
    private boolean mShareWeibo;
    /**
     * Help type id; publicHelp rejects any value of 0 or less, so a type must be chosen before
     * publishing.
     */
    private int mType;
    /**
     * Coins the chosen type costs; a value above 0 shows the coin row with this count.
     */
    private int mCostCoin;
    private String mTypeName;
    private PetBean mPetBean;
    private View mProfessionalLayout;
    private ProfessionalBean mProfessionalBean;
    private TextView mProfessionalNameView;
    private TextView mProfessionalTitleView;
    private RelativeLayout mCoinLayoutView;
    private TextView mCoinCountView;
    private TextView mMakeCoinView;
    private TextView mTypeView;
    private TextView mPetNameView;
    private RelativeLayout mChoosePetView;
    private RecyclerView mImagesRecyclerView;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;
    /**
     * The three isChoose* flags record changes the user made, as opposed to defaults, and feed
     * isChange.
     */
    private boolean isChooseType = false;
    private boolean isChoosePet = false;
    private boolean isChooseImagse = false;
    /**
     * mTitle and mContent are set only when restoring; initView copies them into the editors when
     * they are non-empty.
     */
    private String mTitle;
    private String mContent;
    /**
     * The adapter is built on this list. After a restore it is replaced by the saved list before
     * initView runs.
     */
    private List<Uri> mImageUris = new ArrayList<>();
    private TextView mDisclaimer;
    /**
     * The publish request in flight; publish cancels it before starting another.
     */
    public Controller mLastController;

    private SimpleInputBar mPublishInputBar;
    /**
     * Side length in pixels of each image tile, computed once in onSafeCreate.
     */
    private int mImageSize;

    /**
     * Opens the form with no professional, so the professional row stays hidden and the post is
     * sent with uid 0. A null activity does nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertHelpPublishActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE_FROM_EXPRET_HELP);
        }
    }
    /**
     * Opens the form addressed to one professional; the bean travels as a serializable extra and
     * initArguments reads it back.
     */
    public static void launch(Activity activity, ProfessionalBean professionalBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, ExpertHelpPublishActivity.class);
             intent.putExtra(PROFESSIONAL_BEAN, professionalBean);
            activity.startActivityForResult(intent, REQUEST_CODE_FROM_EXPRET_HELP);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_public);
        // Four tiles plus 48dp of spacing fill the screen width. For example, on a 1080px-wide
        // screen at density 3, 48dp is 144px, so each tile is (1080 - 144) / 4 = 234px.
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 12 * 4)) / 4;
        // Must run before initView, which reads the restored fields; initPublishInputbar must
        // follow initView because it uses the editors it finds.
        initArguments(savedInstanceState);
        initTitleBar();
        initView();

        initPublishInputbar();
    }

    private void initArguments(Bundle savedInstanceState) {
        // Restoring after recreation; the keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("mType", 0);
            mCostCoin = savedInstanceState.getInt("mCostCoin", 0);
            mTypeName = savedInstanceState.getString("mTypeName");
            mPetId = savedInstanceState.getLong("mPetId", 0);


            mImageUris = savedInstanceState.getParcelableArrayList("LastCameraPicOutPath");
            mPetBean = (PetBean) savedInstanceState.getSerializable("mPetBean");
            mProfessionalBean = (ProfessionalBean) savedInstanceState.getSerializable(PROFESSIONAL_BEAN);
            mTitle = savedInstanceState.getString("title");
            mContent = savedInstanceState.getString("content");
        } else {
            // Fresh start. The launch methods here put only the professional extra, so type, cost
            // and name stay 0, 0 and null unless a caller adds them.
            mType = getIntent().getIntExtra("type", 0);
            mCostCoin = getIntent().getIntExtra("costCoin", 0);
            mTypeName = getIntent().getStringExtra("typeName");
            mProfessionalBean = (ProfessionalBean) getIntent().getSerializableExtra(PROFESSIONAL_BEAN);


        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Title and body are saved trimmed. The images are saved as a copy of the adapter's
        // current list, so deletions and picks made since launch survive recreation.
        String title = mTitleView.getText().toString().trim();
        String content = mContentView.getText().toString().trim();
        outState.putString("title", title);
        outState.putString("content", content);
        outState.putInt("mType", mType);
        outState.putInt("mCostCoin", mCostCoin);
        outState.putString("mTypeName", mTypeName);
        outState.putLong("mPetId", mPetId);


        outState.putParcelableArrayList("LastCameraPicOutPath", new ArrayList<Uri>(mImagesRecyclerAdapter.getData()));
        // The pet and the professional are written only when set, so they restore as null
        // otherwise.
        if (mPetBean != null) {
            outState.putSerializable("mPetBean", mPetBean);
        }
        if(mProfessionalBean != null){
            outState.putSerializable(PROFESSIONAL_BEAN, mProfessionalBean);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Three cases: no pet, exactly one pet, or several pets; each gives the pet row a
        // different action.
        if (!getLoginAccount().hasPet()) {
            // Setting 0 instead of -1 lets an account with no pets pass the pet check in
            // publicHelp; tapping the row offers to add a pet instead.
            mPetId = 0;
            mPetNameView.setText(PetStringUtil.getString(R.string.pet_text_250));
            mPetNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mChoosePetView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    KeyBoardUtils.hideSoftInput(getActivity());
                   AddPetActivity.launchForResult(getActivity(), REQUEST_CODE_CHOICE_PET);
                }
            });
        } else if (getLoginAccount().hasSinglePet()) {
            // The only pet is preselected with choose=false, so this default alone does not make
            // isChange true.
            PetBean petBean = getLoginAccount().getPets().get(0);
            setPetChooseView(petBean, false);
            mChoosePetView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    KeyBoardUtils.hideSoftInput(getActivity());
                    MyPetListActivity.launchToChoice(getActivity(), mPetId, REQUEST_CODE_FROM_CHOOSE);
                }
            });
        } else {
            // With several pets nothing is preselected. mPetId keeps its current value, which is
            // -1 on a fresh start, so the user must pick a pet before publishing.
            mChoosePetView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    KeyBoardUtils.hideSoftInput(getActivity());
                    MyPetListActivity.launchToChoice(getActivity(), mPetId, REQUEST_CODE_FROM_CHOOSE);
                }
            });
        }
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        // When the screen stops, the input bar's panels and the soft keyboard are hidden, so they
        // are not left open on return.
        if (mPublishInputBar != null) {
            mPublishInputBar.hideAll();
        }

        if (mContentView != null) {

            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Frees the input bar and the image adapter when the activity is destroyed.
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
        releaseCommonAdapter(mImagesRecyclerAdapter);
    }


    private void initView() {
        mProfessionalLayout = findViewById(R.id.professional_layout);
        mChoosePetView = (RelativeLayout) findViewById(R.id.choose_pet);
        mCoinLayoutView = (RelativeLayout) findViewById(R.id.coin_layout);
        mCoinCountView = (TextView) findViewById(R.id.coin_count);
        mMakeCoinView = (TextView) findViewById(R.id.make_coin);
        mPetNameView = (TextView) findViewById(R.id.pet_name);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mTypeView = (TextView) findViewById(R.id.type);
        mTitleView = (EditText) findViewById(R.id.title);
        mContentView = (EditText) findViewById(R.id.content);
        mDisclaimer = (TextView) findViewById(R.id.disclaimer);
        // The disclaimer opens the professional protocol page in the in-app web view.
        mDisclaimer.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getProfessionalProtocol(), PetStringUtil.getString(R.string.disclaimer));
            }
        });
        // Opens the coin tasks screen, where the user can earn coins for types that cost them.
        mMakeCoinView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                CoinTasksActivity.launch(getActivity());
            }
        });

        RelativeLayout typeLayout = (RelativeLayout) findViewById(R.id.type_click_view);
        // Passes the current mType so the type screen can show the current choice; the result
        // returns under REQUEST_CODE_CHOICE_TYPE.
        typeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                KeyBoardUtils.hideSoftInput(getActivity());
                ExpertHelpTypeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_TYPE, mType);
            }
        });
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        // Images scroll in a single horizontal row with 8dp dividers.
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(
                new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        mImagesRecyclerView.setItemAnimator(null);// 屏蔽动画
        // The adapter wraps mImageUris itself, which after a restore is the saved list.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(mImageUris);

        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);


        // The professional row is shown only when a professional was passed in or restored; its
        // name and title views are looked up only in that case.
        if (mProfessionalBean == null) {
            mProfessionalLayout.setVisibility(View.GONE);
        } else {
            mProfessionalNameView = (TextView) findViewById(R.id.professional_name);
            mProfessionalTitleView = (TextView) findViewById(R.id.professional_title);

            mProfessionalLayout.setVisibility(View.VISIBLE);
            mProfessionalNameView.setText(mProfessionalBean.name);
            mProfessionalTitleView.setText(mProfessionalBean.title);
        }
        // With no type name, a grey placeholder asks for a type; once a type is set, its name is
        // shown in black.
        if (TextUtils.isEmpty(mTypeName)) {
            mTypeView.setText(PetStringUtil.getString(R.string.pet_text_176));
            mTypeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        } else {
            mTypeView.setText(mTypeName);
            mTypeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
        }

        // A restored pet fills the pet row with choose=false, so isChoosePet is not restored and a
        // restored pet alone does not trigger the leave confirmation.
        if (mPetBean != null) {
            setPetChooseView(mPetBean, false);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mContent)) {
            mContentView.setText(mContent);
        }


        initShareButton();
    }

    private void initPublishInputbar() {
        // The title is capped at 40 and the body at 1600, in EditTextUtil's length units;
        // publicHelp checks calculateLength against the same limits.
        EditTextUtil.autoLimitLength(mTitleView, 40);
        EditTextUtil.autoLimitLength(mContentView, 800 * 2);

        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();

        // Both editors share one touch listener, which attaches the input bar to whichever field
        // was touched.
        mTitleView.setOnTouchListener(mTouchListener);
        mContentView.setOnTouchListener(mTouchListener);
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                // While the input bar is shown, the scroll view is lifted by 96dp, or 144dp when
                // the professional row is visible, so the fields stay above it. At density 3 that
                // is 288px or 432px; the shift animates over 150 ms in both directions.
                int marginBottom = ScreenUtils.dp2px(getContext(), mProfessionalBean == null ? 96f : 96f + 48);
                if (isShow) {
                    ObjectAnimator inputbar = ObjectAnimator.ofFloat(mScrollView, "translationY", 0f, -marginBottom);
                    inputbar.setDuration(150).start();
                } else {
                    ObjectAnimator inputbar = ObjectAnimator.ofFloat(mScrollView, "translationY", -marginBottom, 0f);
                    inputbar.setDuration(150).start();
                }
            }
        });
    }

    /**
     * On each touch the listener shows the input bar, focuses the touched field and attaches the
     * bar to it with different arguments for title and body. It returns false so the EditText
     * still handles the touch itself, for example cursor placement.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mPublishInputBar.setVisibility(View.VISIBLE);
            v.setFocusable(true);
            v.requestFocus();
            if (v == mTitleView) {
                mPublishInputBar.attachEditText(mTitleView, false, 20, false);
                mContentView.setOnTouchListener(mTouchListener);
            } else if (v == mContentView) {
                mPublishInputBar.attachEditText(mContentView, false, 800);
                mTitleView.setOnTouchListener(mTouchListener);
            }
            return false;
        }
    };

    /**
     * Each share button toggles its flag and swaps between grey and light icons. Turning a
     * platform on needs a stored token or a successful auth; a cancelled or failed auth leaves the
     * flag off.
     */
    private void initShareButton() {
        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);
        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // WeChat is checked first for a usable client; without one a dialog explains it
                // and the flag is left unchanged.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new DraviDorDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                            .show();
                } else if (mShareWechat) {
                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                    mShareWechat = false;
                } else if (getThirdShareModule().checkWechatToken()) {
                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                    mShareWechat = true;
                } else {
                    getThirdShareModule().wechatAuth(new OnAuthListener() {
                        @Override
                        public void onComplete(String token, String openId, String unionId, long expiresIn) {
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
        });
        mWeiboBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareWeibo) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_grey);
                    mShareWeibo = false;
                } else if (getThirdShareModule().checkWeiboToken()) {
                    mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                    mShareWeibo = true;
                } else {
                    getThirdShareModule().weiboAuth(new OnAuthListener() {
                        @Override
                        public void onComplete(String token, String openId, String unionId, long expiresIn) {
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
        });
        mQZoneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mShareQZone) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_grey);
                    mShareQZone = false;
                } else if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                    mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                    mShareQZone = true;
                } else {
                    getThirdShareModule().qZoneAuth(new OnAuthListener() {
                        @Override
                        public void onComplete(String token, String openId, String unionId, long expiresIn) {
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
        });
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        // Removes any click listener from the bar itself. The left view goes back, asking for
        // confirmation when isChange is true, and the right view publishes.
        titleBar.setOnClickListener(null);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_593));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isChange()) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publicHelp();
                UmengStatistics.addStatisticEvent(10201);
            }
        });

    }

    /**
     * Called once the server returns the post id. The first attached image is resolved to a file
     * path; with no images the path stays empty and each platform falls back to its logo image.
     * The chain always starts at Weibo.
     */
    private void share(final long helpId) {
        String largeImagePath = "";
        if (mImagesRecyclerAdapter != null && !mImagesRecyclerAdapter.getData().isEmpty()) {
            Uri imageUri = mImagesRecyclerAdapter.getData().get(0);
            largeImagePath = UriUtils.getFromMediaUri(getContext(), imageUri);
        }
        final String content = mContentView.getText().toString().trim();
        final String title = mTitleView.getText().toString().trim();
        String imagePath = largeImagePath;
        shareToWeibo(helpId, title, content, imagePath);
    }

    /**
     * Runs the selected platforms in the order Weibo, QZone, WeChat Moments. Every callback of a
     * step, whether complete, error or cancel, passes on to the next selected platform. A result
     * toast appears only when no later platform remains. For example, with Weibo and WeChat on:
     * Weibo completes, QZone is skipped, and WeChat Moments shows the final toast.
     */
    private void shareToWeibo(final long helpId, final String title, final String content, final String
            imagePath) {
        if (mShareWeibo) {
            // Each platform gets its own post URL built from the post id, the user's uid and a
            // source tag for that platform.
            final String url = WebUrlConfig.getExpertHelpWebUrl(helpId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO);
            // The Weibo text is the title cut to 80 units, then a space, the post URL and the
            // suffix from ThirdShareModule.getWeiBoName.
            getThirdShareModule().shareToWeibo(
                    EditTextUtil.limitString(title, 40 * 2, false)
                            + " " + url
                            + ThirdShareModule.getWeiBoName(),
                    TextUtils.isEmpty(imagePath) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO :
                            imagePath, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String s) {
                            // Only a completed share records the statistic and reports to the
                            // server through shareToThird; errors and cancels pass on to the next
                            // platform without either.
                            addStatistics(2);
                            if (mShareQZone) {
                                shareToQZone(helpId, title, content, imagePath);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(helpId, title, content, imagePath);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, helpId, url, WebUrlConfig.SHARE_FROM_WEIBO, null);

                        }

                        @Override
                        public void onError(String s, Throwable throwable) {
                            // After a Weibo error the chain continues; if nothing else is
                            // selected, the failure toast is shown.
                            if (mShareQZone) {
                                shareToQZone(helpId, title, content, imagePath);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(helpId, title, content, imagePath);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }

                        @Override
                        public void onCancel(String s) {
                            // A cancelled Weibo share continues the chain but shows no toast when
                            // it is the last platform.
                            if (mShareQZone) {
                                shareToQZone(helpId, title, content, imagePath);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(helpId, title, content, imagePath);
                            }
                        }
                    });
        } else if (mShareQZone) {
            shareToQZone(helpId, title, content, imagePath);
        } else if (mShareWechat) {
            shareToWeiChatMoments(helpId, title, content, imagePath);
        }
    }

    private void shareToQZone(final long helpId, final String title, final String content, final String
            imagePath) {
        // QZone is shared with a single space as the first text argument, the title cut to 100
        // units, the image path or logo, and the post URL.
        final String url = WebUrlConfig.getExpertHelpWebUrl(helpId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE);
        getThirdShareModule().shareToQZone(
                " ",
                EditTextUtil.limitString(title, 50 * 2, false),
                TextUtils.isEmpty(imagePath) ? ThirdShareModule.LOGO_IMAGE_PATH : imagePath,
                url, true, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String s) {
                        addStatistics(3);
                        if (mShareWechat) {
                            shareToWeiChatMoments(helpId, title, content, imagePath);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }
                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, helpId, url, WebUrlConfig.SHARE_FROM_QZONE, null);


                    }

                    @Override
                    public void onError(String s, Throwable throwable) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(helpId, title, content, imagePath);
                        } else {
                            // When QZone is the last step and the QQ client is missing, a specific
                            // toast names that cause instead of the generic failure message.
                            if (throwable != null && throwable instanceof QQClientNotExistException) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }

                        }
                    }

                    @Override
                    public void onCancel(String s) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(helpId, title, content, imagePath);
                        }
                    }
                });
    }

    /**
     * WeChat Moments is always the last step: it shows a success or failure toast itself and stays
     * silent on cancel. The title is cut to 60 units.
     */
    private void shareToWeiChatMoments(final long helpId, final String title, final String content, final
    String imagePath) {
        final String url = WebUrlConfig.getExpertHelpWebUrl(helpId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);
        getThirdShareModule().shareToWechatMoments(
                EditTextUtil.limitString(title, 30 * 2, false),
                " ",
                TextUtils.isEmpty(imagePath) ? ThirdShareModule.LOGO_IMAGE_PATH : imagePath,
                url, 4, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String s) {
                        addStatistics(1);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, helpId, url, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);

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
     * Shows the attached images as tiles, followed by an "add" footer tile. Adding, replacing and
     * deleting all go through the adapter's data, which publish and onSaveInstanceState read back.
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<Uri> {

        protected ImagesRecyclerAdapter(List<Uri> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The add tile is shown only below six images. With 5 images it appears; with 6 it is
            // gone, matching the cap of 6 in the picker callbacks.
            return getDataCount() < 6;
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
                public int getLayoutResId() {
                    return R.layout.expert_help_publish_list_item_image_item_add;
                }

                @Override
                public void onSetViews() {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mImageSize, mImageSize);
                    img.setLayoutParams(layoutParams);

                    // Tapping the add tile opens the camera or gallery action sheet.
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            showChoiceImagesActionMenu();
                            UmengStatistics.addStatisticEvent(35006013);

                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // With no images the add tile is the first tile, so it takes the 12dp left
                    // margin that the first image otherwise gets; after images it takes a 4dp
                    // right margin. It also uses a different icon in each case.
                    if (isDataEmpty()) {
                        layoutParams.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        layoutParams.rightMargin = 0;
                    } else {
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(layoutParams);

                    img.setImageURI(isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2, ScreenUtils
                            .dp2px(BaseApplication.app, mImageSize), ScreenUtils
                            .dp2px(BaseApplication.app, mImageSize));
                }
            };
        }

        @Override
        public AdapterItem<Uri> onCreateItem(int viewType) {
            return new AdapterItem<Uri>() {
                public FrescoImageView img;
                private String imagePath;
                private int curPosition;
                public ImageView delete;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);

                    img = (FrescoImageView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mImageSize, mImageSize);
                    img.setLayoutParams(layoutParams);
                }

                @Override
                public void onUpdateViews(Uri item, final int position) {
                    super.onUpdateViews(item, position);
                    curPosition = position;
                    // The image and margins are rebound only when the URI path differs from the
                    // one already shown, which avoids reloading the same picture. For example,
                    // after deleting b from [a, b, c], the holder showing c moves to position 1
                    // without a reload, and curPosition becomes 1.
                    if (imagePath == null || !imagePath.equals(item.getPath())) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        if (position == 0) {
                            layoutParams.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                            layoutParams.rightMargin = 0;
                        } else {
                            layoutParams.leftMargin = 0;
                            layoutParams.rightMargin = 0;
                        }
                        img.setLayoutParams(layoutParams);
                        img.setImageURI(item, ScreenUtils.dp2px(BaseApplication.app, mImageSize), ScreenUtils
                                .dp2px(BaseApplication.app, mImageSize));
                        imagePath = item.getPath();

                        delete.setVisibility(View.VISIBLE);
                        delete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                // Deleting removes the entry from the adapter's own list and
                                // resets it, which also brings back the add tile once the count
                                // drops below 6.
                                List<Uri> releaseImagsList = getData();
                                releaseImagsList.remove(curPosition);
                                setData(releaseImagsList);
                            }
                        });


                    }
                }

                @Override
                public int getLayoutResId() {
                    return R.layout.expert_help_publish_list_item_image_item;
                }

                @Override
                public void onLongClickItem(Uri item, int position) {

                }

                @Override
                public void onClickItem(Uri item, int position) {
                    // Opens the full-screen editor with every attached URI as a string and the
                    // tapped index; the edited list returns under REQUEST_CODE_EDIT_IMAGES.
                    List<Uri> urisList = mImagesRecyclerAdapter.getData();
                    String[] uriArray = new String[urisList.size()];
                    for (int i = 0; i < urisList.size(); i++) {
                        uriArray[i] = urisList.get(i).toString();
                    }
                    ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uriArray, position);
                }
            };
        }

    }

    /**
     * Checks in order: type, pet, empty title, title over 40, empty body, body over 1600. The
     * first failing check shows a toast and stops.
     */
    private void publicHelp() {
        String title = mTitleView.getText().toString().trim();
        String content = mContentView.getText().toString().trim();


        if (mType <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1454));
            return;
        }

        if (mPetId == -1) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_15));
            return;
        }


        if (ValidationUtils.isEmptyOrNull(title)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1073));
            return;
        }
        if (EditTextUtil.calculateLength(title, true) > 40) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_998));
            return;
        }
        if (ValidationUtils.isEmptyOrNull(content)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_151));
            return;
        }
        int contentLengh = EditTextUtil.calculateLength(content, true);
        if (contentLengh > 800 * 2) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_3000));
            return;
        }
        // Hides the keyboard from whichever editor has focus, or from the activity when neither
        // does.
        if (mTitleView.hasFocus()) {
            KeyBoardUtils.hideSoftInput(getActivity(), mTitleView);
        } else if (mContentView.hasFocus()) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentView);
        } else {
            KeyBoardUtils.hideSoftInput(getActivity());
        }

        // The match check runs only when a professional, a pet and the pet's breed are all
        // present. It is a substring test of the breed's raceId against the professional's
        // raceType string. For example, raceType "1,2" with raceId 3 does not contain "3", so the
        // mismatch dialog opens.
        if(mProfessionalBean == null || mPetBean == null || mPetBean.breed == null) {
            publish();
        } else if (!mProfessionalBean.raceType.contains(String.valueOf(mPetBean.breed.raceId))) {

            showMismatchingDialog();
        } else {
            publish();
        }

    }

    /**
     * Sends the trimmed title, the body after StringUtils.filterSpace, a LinkedList copy of the
     * images, the pet bean and id, and the professional's uid, or 0 when there is none.
     */
    private void publish() {
        String title = mTitleView.getText().toString().trim();
        String content = mContentView.getText().toString().trim();
        UmengStatistics.addStatisticEvent(36006022);
        // Cancels any earlier request still held in mLastController before starting a new one.
        cancelController(mLastController);

        ExpertHelpController.getInstance().publicHelp(getLoginAccount(), mType, title, StringUtils.filterSpace(content), new LinkedList<Uri>(mImagesRecyclerAdapter.getData()), mPetBean, mPetId, mProfessionalBean == null ? 0 : mProfessionalBean.uid, new Listener<IdBean>() {
            @Override
            public void onStart(Controller controller) {
                // Kept so a later publish can cancel this request; the progress dialog cannot be
                // dismissed by the user.
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
            }

            @Override
            public void onNext(Controller controller, IdBean data) {
                // On success the share chain is started with the new id, the detail screen is
                // opened, and this screen finishes.
                getDialogModule().dismissDialog();

                share(data.id);
                ExpertHelpDetailActivity.launch(getActivity(), data.id);
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // On failure the progress dialog closes, the server's detail message is shown, and
                // the exception is logged; the form stays open with its content so the user can
                // retry.
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), e.getDetail());
                ExceptionLogUtils.postCatchedException("Publish", "publish help post fail", e);
            }
        });
    }


    /**
     * Index 0 opens the system camera, and its photo arrives in onPickerImage. Index 1 opens the
     * multi-picker, capped at 6 with the current images preselected, and its selection arrives in
     * onPickerImages and replaces the list.
     */
    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {


            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                if (index == 0) {
                    getPickerModule().launchSystemCameraToPictureForResult();
                } else if (index == 1) {
                    ArrayList<String> uriStrings = new ArrayList<>();
                    for (Uri uri : mImagesRecyclerAdapter.getData()) {
                        uriStrings.add(uri.toString());
                    }
                    getPickerModule().launchMultilPickerForResult(6, uriStrings);
                }
            }
        }).show();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_PET && resultCode == RESULT_OK) {
            PetBean petBean = (PetBean) data.getSerializableExtra("result");
            if (petBean != null) {
                setPetChooseView(petBean, true);
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_TYPE && resultCode == RESULT_OK) {
            isChooseType = true;
            // Missing extras default to -1, so a type result without "type" leaves mType at -1,
            // which publicHelp rejects.
            mCostCoin = data.getIntExtra("costCoin", -1);
            mType = data.getIntExtra("type", -1);
            mTypeName = data.getStringExtra("name");
            mTypeView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
            mTypeView.setText(mTypeName);
            // A cost of 0 or less hides the coin row; otherwise the row shows the cost.
            if (mCostCoin <= 0) {
                mCoinLayoutView.setVisibility(View.GONE);
            } else {
                mCoinLayoutView.setVisibility(View.VISIBLE);
                mCoinCountView.setText(String.valueOf(mCostCoin));
            }
        } else if (requestCode == REQUEST_CODE_EDIT_IMAGES
                && resultCode == RESULT_OK) {
            // The edited list replaces the attachments, keeping at most the first 6 entries, then
            // the row scrolls to the last adapter position.
            String[] preUriList = data.getStringArrayExtra("uris");
            if (preUriList != null) {
                List<Uri> uris = new ArrayList<>();
                for (String uriString : preUriList) {
                    if (uris.size() < 6) {
                        uris.add(UriUtils.parseUri(uriString));
                    }
                }
                isChooseImagse = true;
                mImagesRecyclerAdapter.setData(uris);
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        } else if (requestCode == REQUEST_CODE_FROM_CHOOSE
                && resultCode == RESULT_OK) {
            PetBean petBean = (PetBean) data.getSerializableExtra("result_from_choose");
            if (petBean != null) {
                setPetChooseView(petBean, true);
            }
        }
    }

    /**
     * Updates the pet row and the pet fields. choose is stored as isChoosePet, so a later call
     * with false clears a change the user made earlier.
     */
    private void setPetChooseView(PetBean petBean, boolean chooose) {
        isChoosePet = chooose;
        mPetBean = petBean;
        mPetId = petBean.id;
        mPetNameView.setText(petBean.name);
        mPetNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
    }

    /**
     * A multi-pick replaces the current attachments with the first 6 URIs returned; a null list
     * leaves them untouched.
     */
    @Override
    public void onPickerImages(List<Uri> uris) {
        if (uris != null) {
            List<Uri> selUris = new ArrayList<>();
            for (Uri uri : uris) {
                if (selUris.size() < 6) {
                    selUris.add(uri);
                }
            }
            isChooseImagse = true;
            mImagesRecyclerAdapter.setData(selUris);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onPickerImage(Uri uri) {
        if (uri != null && mImagesRecyclerAdapter.getDataCount() < 6) {
            isChooseImagse = true;
            mImagesRecyclerAdapter.addData(uri);
            mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first, for example to close its panel; only then is the leave
        // confirmation considered.
        if (mPublishInputBar.onBackKeyDown()) {
            return;
        }
        if (isChange()) {
            showDialog();
            return;
        }
        super.onBackPressed();
    }

    /**
     * True once the user has chosen a type, pet or images, or when the input bar reports edited
     * text.
     */
    private boolean isChange() {
        return isChooseType || isChoosePet || mPublishInputBar.isEditContent() || isChooseImagse ;
    }

    /**
     * Asks before leaving: the positive button finishes the screen, and the negative button has no
     * callback, so the dialog simply closes.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }, null);
    }


    /**
     * Platform codes passed by the share steps are 1 for WeChat Moments, 2 for Weibo and 3 for
     * QZone.
     */
    private void addStatistics(int platform) {
        UmengStatistics.addStatisticEvent(36006011, platform);
    }


    /**
     * Asks whether to publish despite the pet not matching the professional. The positive button
     * drops the professional, hides its row and publishes with uid 0. The negative button
     * publishes with the professional kept. Each button records the statistic with 1 or 2
     * respectively.
     */
    private void showMismatchingDialog(){
        if(mPetBean == null){
            return;
        }
        String tip = PetStringUtil.getString(R.string.publishHelpMismatchingDialogTip);

        getDialogModule().showTwoButtonDialog(tip, PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mProfessionalBean = null;
                        mProfessionalLayout.setVisibility(View.GONE);
                        publish();
                        UmengStatistics.addStatisticEvent(39006003, 1L);
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        publish();
                        UmengStatistics.addStatisticEvent(39006003, 2L);
                    }
                });
    }
}
