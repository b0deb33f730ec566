/*
 * Runs the screen where a user writes and publishes a post in the moments feed, as free text, a
 * set of up to nine images, a single video, or a shared article. Launch extras or saved state set
 * the launch type, moment, topic and article, and the create steps then build the views that
 * depend on them. Title bar, pet picker, tag checkboxes, location and share toggles all write into
 * shared fields. publicPost reads those fields and sends one of four MomentsController requests.
 * On success mListener runs the Weibo, then QZone, then WeChat Moments share chain, opens the new
 * post, sets RESULT_OK and finishes.
 */
package callara.client.android.petstar.ui.dynamic.moments.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.dynamic.article.ArticlePreviewActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentVideoPostPreviewActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicSearchActivity;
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
import callara.client.android.uilibrary.publicview.FlowLayout;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.PetListSlideView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MomentPostPublishActivity extends PetstarActivity {
    /**
     * Every launcher passes this request code, so the calling activity sees RESULT_OK under it
     * once a post has been published.
     */
    public static final int REQUEST_CODE_FROM_MOMENTS_POST = 0x0402;

    /**
     * Launch types decide whether topics may be picked freely (moment) or one topic is fixed
     * (topic), and which ids go to the tag and publish requests.
     */
    public static final int LAUNCH_TYPE_MOMENT = 0x01;
    public static final int LAUNCH_TYPE_TOPIC = 0x02;

    /**
     * Request codes for the screens started from here; onSafeActivityResult tells the results
     * apart by these values.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 0x5000;
    private static final int REQUEST_CODE_CHOICE_TOPIC = 0x0301;
    private static final int REQUEST_CODE_ADD_IMAGE = 0x7799;
    private static final int REQUEST_CODE_EDIT_IMAGES = 0x6799;

    private TitleBar mTitleBar;
    private TopicSimpleInputBar mPublishInputBar;
    /**
     * Pixel size of one dp, computed once in initView and used for tag checkbox padding.
     */
    private int m1dp;
    private View tagsView;
    private FlowLayout tagFlowLayout;
    //公共宠物头像
    private FrescoImageView mPublicPetIcon;
    //微信分享按钮
    private ImageView mWechatBtn;
    /**
     * Share flags are set only when the matching button is lit, which needs a valid token or a
     * completed auth; shareToWeibo reads them after publishing.
     */
    private boolean mShareWechat;
    //新浪微博分享按钮
    private ImageView mWeiboBtn;
    private boolean mShareWeibo;
    //QQ空间分享按钮
    private ImageView mQZoneBtn;
    private boolean mShareQZone;
    //地址
    private TextView mLocationTextView;
    //选择宠物滑动分享框
    private PetListSlideView mPetChoiceView;

    //当前动态发布者
    private PetBean mPublicPet;

    //List列表
    private int mImageSize;
    /**
     * Horizontal list of chosen media, with a trailing add button supplied as the adapter's foot
     * item.
     */
    private RecyclerView mImagesRecyclerView;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;

    private FrescoImageView mArticleIconView;
    private TextView mArticleTitleView;
    private TextView mArticleSummaryView;

    //是否同步到动态
    private int mSyncDynamic = 1;
    //输入框
    private TopicEditText mContentEditView;
    //请求
    private Controller mLastController;
    //tag请求列表
    private Controller mLastGetTagController;

    /**
     * Draft text restored only from saved state; initView puts it back into the editor.
     */
    private String mContent;
    private int mLaunchType;
    private long mMomentsId;
    private String mTopicId;
    private String mTopicLabel;

    /**
     * When not null the screen works in article mode: the text editor is hidden and the article
     * summary becomes the post content.
     */
    private ArticleBean mArticleBean;

    //地址
    private ClientLocation mCurrentClientLocation;
    private ClientLatLng mCurrentClientLatLng;
    //tag集合的实体类
    private TagListBean mTagListBean;

    /**
     * Index 0 always holds the synthetic public identity with id 0, followed by the account's own
     * pets.
     */
    private final List<PetBean> mAllPets = new ArrayList<>();
    /**
     * Tags the user has checked, capped at three by the checkbox listener in setTagFlowLayout.
     */
    private final List<TagBean> mChoiceTagsList = new ArrayList<>(3);
    //点击发表 访问网络的结果
    private Listener<IdBean> mListener = new Listener<IdBean>() {
        @Override
        public void onStart(Controller controller) {
            // Keeps the controller so onSafeRelease can cancel it if the screen goes away while
            // the progress dialog is up.
            mLastController = controller;
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
        }

        @Override
        public void onNext(Controller controller, IdBean bean) {
            getDialogModule().dismissDialog();

            //1.分享到微博等第三方平台
            share(bean.id);

            //2.跳转到帖子详情页
            MomentsPostDetailActivity.launch(getActivity(), bean.id);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // On failure the screen stays open with its draft intact, so the user can retry
            // publishing.
            getDialogModule().dismissDialog();
            ToastUtils.show(getContext(), e.getDetail());
            ExceptionLogUtils.postCatchedException("Publish", "publish moments post fail", e);
        }
    };

    /**
     * 动态的发布
     */
    public static void launchFromMoment(Activity activity, long momentsId) {
        // A null activity makes the call a no-op instead of throwing.
        if (activity != null) {
            Intent intent = new Intent(activity, MomentPostPublishActivity.class);
            intent.putExtra("launchType", LAUNCH_TYPE_MOMENT);
            intent.putExtra("momentsId", momentsId);
            activity.startActivityForResult(intent, REQUEST_CODE_FROM_MOMENTS_POST);
        }
    }

    /**
     * Same as the plain moment launcher but also passes an article, which switches the screen into
     * article mode.
     */
    public static void launchFromMoment(Activity activity, long momentsId, ArticleBean articleBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, MomentPostPublishActivity.class);
            intent.putExtra("launchType", LAUNCH_TYPE_MOMENT);
            intent.putExtra("momentsId", momentsId);
            intent.putExtra("article", articleBean);
            activity.startActivityForResult(intent, REQUEST_CODE_FROM_MOMENTS_POST);
        }
    }

    /**
     * 话题的发布
     */
    public static void launchFromTopic(Activity activity, String topicId, String topicLabel) {
        if (activity != null) {
            Intent intent = new Intent(activity, MomentPostPublishActivity.class);
            intent.putExtra("launchType", LAUNCH_TYPE_TOPIC);
            intent.putExtra("topicId", topicId);
            intent.putExtra("topicLabel", topicLabel);
            activity.startActivityForResult(intent, REQUEST_CODE_FROM_MOMENTS_POST);
        }
    }

    public static void launchFromTopic(Activity activity, String topicId, String topicLabel, ArticleBean articleBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, MomentPostPublishActivity.class);
            intent.putExtra("launchType", LAUNCH_TYPE_TOPIC);
            intent.putExtra("topicId", topicId);
            intent.putExtra("topicLabel", topicLabel);
            intent.putExtra("article", articleBean);
            activity.startActivityForResult(intent, REQUEST_CODE_FROM_MOMENTS_POST);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_post_public);
        //获取List列表的大小
        mImageSize = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 48)) / 4;
        mContentEditView = (TopicEditText) findViewById(R.id.content);
        initArguments(savedInstanceState);
        initView();
        //标题栏
        initTitleBar();
        //选择宠物
        initChoicePet();
        //初始输入框中的变换
        initPublishInputBar();
        //初始选择的话题
        initDefaultTopic();
        //文章
        initDefaultArticle();
    }

    /**
     * 页面参数
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mLaunchType = savedInstanceState.getInt("launchType", -1);
            mMomentsId = savedInstanceState.getLong("momentsId");
            mTopicId = savedInstanceState.getString("topicId");
            mContent = savedInstanceState.getString("content");
            mTopicLabel = savedInstanceState.getString("topicLabel");
            mArticleBean = (ArticleBean) savedInstanceState.getSerializable("article");;
        } else {
            mLaunchType = getIntent().getIntExtra("launchType", -1);
            mMomentsId = getIntent().getLongExtra("momentsId", -1);
            mTopicId = getIntent().getStringExtra("topicId");
            mTopicLabel = getIntent().getStringExtra("topicLabel");
            mArticleBean = (ArticleBean) getIntent().getSerializableExtra("article");
        }
    }

    /**
     * 保存当前的状态，可以在此保存临时数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the editor's trimmed content text, so initArguments can hand it back to initView
        // after recreation.
        String content = mContentEditView.getContentText().trim();
        outState.putInt("launchType", mLaunchType);
        outState.putLong("momentsId", mMomentsId);
        outState.putString("topicId", mTopicId);
        outState.putString("topicLabel", mTopicLabel);
        outState.putString("content", content);
        outState.putSerializable("article", mArticleBean);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        //获取当前位置信息
        getLocationModule().getClientLocation(false, true, false);
        // Article posts have no editable text, so the input bar stays hidden. Otherwise it is
        // shown and bound to the editor through a delayed runnable.
        if(mArticleBean != null) {
            mPublishInputBar.setVisibility(View.GONE);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPublishInputBar.setVisibility(View.VISIBLE);
                    mPublishInputBar.attachEditText(mContentEditView, false, 800);
                }
            }, 1000);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // A successful tag load fills mTagListBean, so later data checks do not request the tags
        // again.
        if(mTagListBean == null) {
            //加载tag列表
            loadTagList();
        }
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isAutoLocation) {
        mCurrentClientLatLng = clientLatLng;
    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean isAutoLocation) {
        refreshLocation(clientLocation);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        ClientLocation lastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (lastClientLocation != null) {
            refreshLocation(lastClientLocation);
        } else {
            refreshLocation(null);
        }
    }

    /**
     * 刷新地址显示
     * @param clientLocation
     */
    private void refreshLocation(ClientLocation clientLocation) {
        mCurrentClientLocation = clientLocation;
        if (mCurrentClientLocation != null) {
            mLocationTextView.setText(mCurrentClientLocation.getProvinceName() + " " + mCurrentClientLocation.getCityName());
        } else {
            mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1353));
        }
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        if (mPublishInputBar != null) {
            mPublishInputBar.hideAll();
        }
        if(mContentEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mContentEditView);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
        cancelController(mLastController);
        cancelController(mLastGetTagController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mImagesRecyclerAdapter);
        if (mPublishInputBar != null) {
            mPublishInputBar.release();
        }
    }

    /**
     * Needs mContent and mArticleBean already set by initArguments. In article mode it fills the
     * article card and hides the content layout.
     */
    private void initView() {
        //1dp对应的像素值
        m1dp = ScreenUtils.dp2px(BaseApplication.app, 1);
        //选择宠物list
        mPetChoiceView = (PetListSlideView) findViewById(R.id.pet_choice_view);
        //地址
        findViewById(R.id.location_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(getStatisticsId(), 7L);
                if(mCurrentClientLocation != null) {
                    ChoiceChinaLocationActivity.launch(getActivity(), mCurrentClientLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
                }else{
                    ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    if(clientLocation != null){
                        ChoiceChinaLocationActivity.launch(getActivity(), clientLocation.getCityId(), REQUEST_CODE_CHOICE_CITY);
                    }else {
                        ChoiceChinaLocationActivity.launch(getActivity(), REQUEST_CODE_CHOICE_CITY);
                    }
                }
            }
        });
        mContentEditView = (TopicEditText) findViewById(R.id.content);
        // Deleting topic spans from the text re-enables the topic button once fewer than three
        // topics remain, matching the three-topic cap in onClickTopicIcon.
        mContentEditView.setOnDeleteObjectListener(new TopicEditText.OnDeleteObjectListener() {
            @Override
            public void onDelete(List<TopicModel> topicModels) {
                if(topicModels == null){
                    return;
                }
                if(topicModels.size() < 3){
                    mPublishInputBar.setTopicBtnClickable(true);
                }else{
                    mPublishInputBar.setTopicBtnClickable(false);
                }
            }
        });
        if(!TextUtils.isEmpty(mContent)) {
            mContentEditView.setText(mContent);
        }
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        mImagesRecyclerView.setItemAnimator(null);
        // The adapter starts with no data; media are added only through onSafeActivityResult and
        // removed by each item's delete button.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(null);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);

        if(mArticleBean != null) {
            mArticleIconView = (FrescoImageView) findViewById(R.id.article_icon);
            mArticleTitleView = (TextView) findViewById(R.id.article_title);
            mArticleSummaryView = (TextView) findViewById(R.id.article_summary);

            // The card shows the first article image only when the article has at least one;
            // otherwise the icon view is left unset.
            if (mArticleBean.imageUrls != null && !mArticleBean.imageUrls.isEmpty()) {
                mArticleIconView.setImageURI(mArticleBean.imageUrls.get(0).image);
            }
            mArticleTitleView.setText(mArticleBean.title);
            mArticleSummaryView.setText(mArticleBean.summary);

            // Tapping the article card opens a read-only preview of the same ArticleBean.
            findViewById(R.id.article_layout).setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    ArticlePreviewActivity.launch(getActivity(), mArticleBean);
                    UmengStatistics.addStatisticEvent(getStatisticsId(), 10L);
                }
            });

            findViewById(R.id.article_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.content_layout).setVisibility(View.GONE);
        }

        mPublicPetIcon = (FrescoImageView) findViewById(R.id.public_pet_icon);
        mLocationTextView = (TextView) findViewById(R.id.location);
        mLocationTextView.setText(PetStringUtil.getString(R.string.pet_text_1353));

        tagsView = findViewById(R.id.tags_layout);
        tagFlowLayout = (FlowLayout) findViewById(R.id.tag_flowlayout);
        initShareButton();
    }

    /**
     * 选择宠物的头像ui监听
     */
    private void initChoicePet() {
        // The marker beside the avatar and the avatar click handler are set only when the account
        // has pets; without pets the avatar cannot open the picker.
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

        //公共的头像
        PetBean bean = new PetBean();
        bean.id = 0;
        bean.name = PetStringUtil.getString(R.string.pet_text_227);
        bean.setIcon(FrescoUtils.getUriFromRes(R.drawable.public_share_owner_icon).toString());

        mAllPets.add(bean);
        mAllPets.addAll(getLoginAccount().getPets());
        //显示可供点击的头像
        mPetChoiceView.setPetList(mAllPets);
        mPetChoiceView.setOnPetClickListener(new PetListSlideView.OnPetSlideListener() {
            @Override
            public void onPetClick(PetBean pet) {
                // A tap chooses the pet and closes the list; onDismiss then redraws the avatar
                // from mPublicPet.
                if (pet != null) {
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
                // The picker highlights the entry equal to the current choice, using
                // PetBean.equals.
                return pet.equals(mPublicPet);
            }
        });

        // Starts with the public identity selected, then makes sure the picker is closed.
        bean = mAllPets.get(0);
        if (bean != null) {
            refreshDefaultPetIcon(bean);
        }

        mPetChoiceView.dismiss();
    }

    /**
     * 设置输入框的监听框
     */
    private void initPublishInputBar() {
        //设置输入框中的最大字符长度
        TopicEditTextUtil.autoLimitLength(mContentEditView, 1600);
        mPublishInputBar = (TopicSimpleInputBar) findViewById(R.id.input_bar);
        //默认监听打开键盘的高度
        mPublishInputBar.listenKeyBoard();
        mPublishInputBar.setPublishInputBarListener(new TopicSimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShowing) {
                if (isShowing) {
                    //将输入框与EditText绑定在一起
                    mPublishInputBar.attachEditText(mContentEditView, false, 800);
                }
            }
        });
        mPublishInputBar.setInputBarClickTopicListener(new TopicSimpleInputBar.InputBarClickTopicListener() {
            @Override
            public void onClickTopicIcon() {
                // Topic search opens only while fewer than three topics are in the text; the
                // chosen topic returns under REQUEST_CODE_CHOICE_TOPIC.
                if(mContentEditView.getTopics().size() < 3){
                    UmengStatistics.addStatisticEvent(getStatisticsId(), 9L);
                    TopicSearchActivity.launchForResult(getActivity(), mMomentsId, REQUEST_CODE_CHOICE_TOPIC);
                }
            }
        });
    }

    /**
     * 加载标签的列表
     * @param tagList
     */
    private void setTagFlowLayout(final List<TagBean> tagList) {
        if(tagList != null && tagList.size() > 0){
            tagsView.setVisibility(View.VISIBLE);
        }else{
            tagsView.setVisibility(View.GONE);
            return;
        }

        tagFlowLayout.removeAllViews();
        for(final TagBean tag : tagList){
            final CheckBox checkbox = new CheckBox(getContext());
            checkbox.setChecked(false);
            checkbox.setText(tag.tagName);
            checkbox.setTextSize(12);
            checkbox.setTextColor(0xFF999999);
            checkbox.setGravity(Gravity.CENTER);
            checkbox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            checkbox.setBackgroundResource(R.drawable.bg_f9f9f9_corner_16);
            checkbox.setMinWidth(ScreenUtils.dp2px(BaseApplication.app, 24));
            checkbox.setPadding(m1dp *12, m1dp *6, m1dp *12, m1dp *6);
            tagFlowLayout.addView(checkbox);

            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean b) {
                    // Checking adds the tag and highlights it only while fewer than three are
                    // chosen; at three a hint toast is shown and the tag is not added to
                    // mChoiceTagsList.
                    if(b) {
                        if(mChoiceTagsList.isEmpty() || mChoiceTagsList.size() < 3) {
                            checkbox.setTextColor(0xFF5599FC);
                            checkbox.setBackgroundResource(R.drawable.bg_f2f6ff_corner_16);
                            mChoiceTagsList.add(tag);
                        }else{
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moment_publish_choice_tag_hint));
                        }
                    }else{
                        checkbox.setTextColor(0xFF999999);
                        checkbox.setBackgroundResource(R.drawable.bg_f9f9f9_corner_16);
                        // Unchecking removes the chosen entry whose tagId matches; breaking right
                        // after the remove leaves the loop before it steps again over the changed
                        // list.
                        if(!mChoiceTagsList.isEmpty()){
                            for(TagBean bean : mChoiceTagsList){
                                if(bean.tagId == tag.tagId){
                                    mChoiceTagsList.remove(bean);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 选中的tag列表拼接
     * @return
     */
    private String getTagIds(){
        if(mChoiceTagsList == null || mChoiceTagsList.isEmpty()){
            return "";
        }
        String tagIds = "";
        for (int i=0;i<mChoiceTagsList.size();i++) {
            if(i == mChoiceTagsList.size()-1){
                tagIds = tagIds+mChoiceTagsList.get(i).tagId;
            }else{
                tagIds = tagIds+mChoiceTagsList.get(i).tagId+",";
            }
        }
        return tagIds;
    }

    /**
     * 同步到动态的监听
     */
    private void initShareButton() {
        // Sync checkbox: checked maps to mSyncDynamic 1 and unchecked to 0, and it starts checked.
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                mSyncDynamic = checked ? 1 : 0;
            }
        });

        mWechatBtn = (ImageView) findViewById(R.id.weichat);
        mWeiboBtn = (ImageView) findViewById(R.id.sina);
        mQZoneBtn = (ImageView) findViewById(R.id.qzone);

        mWechatBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // WeChat sharing needs the WeChat client. Without it a notice dialog is shown and
                // the flag stays false; with it a tap turns sharing off, or turns it on once a
                // token exists or auth completes.
                if (getThirdShareModule().checkWechatClientValid()) {
                    if (mShareWechat) {
                        mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_grey);
                        mShareWechat = false;
                    } else {
                        if (getThirdShareModule().checkWechatToken()) {
                            mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                            mShareWechat = true;
                        } else {
                            // Auth failure or cancel leaves the button grey and the flag false, so
                            // no WeChat share happens after publishing.
                            getThirdShareModule().wechatAuth(new OnAuthListener() {
                                @Override
                                public void onFail(Throwable e) {
                                }
                                @Override
                                public void onComplete(String openId, String accessToken, String token, long expiresInSeconds) {
                                    mWechatBtn.setBackgroundResource(R.drawable.icon_weichat_light);
                                    mShareWechat = true;
                                }
                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                } else {
                    new DraviDorDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                            .show();
                }
            }
        });
        // Same toggle as WeChat but with no client check: an existing Weibo token lights it at
        // once, otherwise it lights only when Weibo auth completes.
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
                            public void onFail(Throwable e) {
                            }

                            @Override
                            public void onComplete(String openId, String accessToken, String token, long expiresInSeconds) {
                                mWeiboBtn.setBackgroundResource(R.drawable.icon_sina_weibo_light);
                                mShareWeibo = true;
                            }

                            @Override
                            public void onCancel() {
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
                    // A QZone token or a QQ token is enough to enable QZone sharing without a new
                    // auth.
                    if (getThirdShareModule().checkQZoneToken() || getThirdShareModule().checkQQToken()) {
                        mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                        mShareQZone = true;
                    } else {
                        getThirdShareModule().qZoneAuth(new OnAuthListener() {
                            @Override
                            public void onFail(Throwable e) {
                            }

                            @Override
                            public void onComplete(String openId, String accessToken, String token, long expiresInSeconds) {
                                mQZoneBtn.setBackgroundResource(R.drawable.icon_qzone_light);
                                mShareQZone = true;

                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 标题栏监听
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setOnClickListener(null);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_publish_title));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));

        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(getStatisticsId(), 2L);
                // A draft counts as unsaved when the input bar reports edited content or any media
                // are attached.
                if (mPublishInputBar.isEditContent() || !mImagesRecyclerAdapter.isDataEmpty()) {
                    showDialog();
                } else {
                    finish();
                }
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

        showRightTitle();
    }

    /**
     * Puts the publish action on the right title view; this listener replaces the pet-list toggle
     * set just before in initTitleBar.
     */
    private void showRightTitle(){
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                publicPost();
            }
        });
    }

    /**
     * 设置头像，并且在标题处显示隐藏
     * @param pet
     */
    public void refreshDefaultPetIcon(PetBean pet) {
        mPublicPet = pet;
        if(mPublicPet != null){
            mPublicPetIcon.setVisibility(View.VISIBLE);
            if (mPublicPet.id == 0) {
                mPublicPetIcon.setImageURI(mPublicPet.getIcon());
            } else {
                mPublicPetIcon.setImageURI(mPublicPet.getBigIconUri());
            }
            mTitleBar.setTitleViewIsGone();
            mTitleBar.setOnClickListener(null);
        }
    }

    /**
     * Toggles the pet picker: opens it, logging the event, when closed, and closes it when open.
     */
    private void switchPetsListShown() {
        if (!mPetChoiceView.isShowing()) {
            UmengStatistics.addStatisticEvent(getStatisticsId(), 6L);
            mPetChoiceView.show();
        } else {
            mPetChoiceView.dismiss();
        }
    }

    /**
     * 话题栏
     */
    private void initDefaultTopic() {
        if(mLaunchType == LAUNCH_TYPE_TOPIC) {
            mPublishInputBar.setTopicBtnVisible(false);
            mContentEditView.setIsCanDeleteTopic(false);
            // Any # signs are stripped from the label for the model text, and the link bean title
            // adds one # on each side, so "#cats#" becomes "cats" and "#cats#".
            TopicModel topicModel = new TopicModel(Long.parseLong(mTopicId), mTopicLabel.replace("#",""));
            TopicBean topicBean = new TopicBean();
            topicBean.id = topicModel.getId();
            topicBean.title = "#" + topicModel.getTopicText()+"#";
            topicModel.setTopicLinkBean(topicBean);
            mContentEditView.addTopic(topicModel);
        }else if(mLaunchType == LAUNCH_TYPE_MOMENT) {
            mPublishInputBar.setTopicBtnVisible(true);
            mContentEditView.setIsCanDeleteTopic(true);
        }
    }

    private void initDefaultArticle() {
    }

    /**
     * tag列表加载
     */
    private void loadTagList() {
        cancelController(mLastGetTagController);
        // Only the id matching the launch type is sent and the other is 0; a topic launch needs a
        // numeric topic id here.
        long momentsId = (mLaunchType == LAUNCH_TYPE_MOMENT)? mMomentsId : 0l;
        long topicId = (mLaunchType == LAUNCH_TYPE_TOPIC)? Long.parseLong(mTopicId) : 0L;
        mLastGetTagController = registController(MomentsController.getInstance().getTagList(getLoginAccount(), false, mLaunchType, momentsId, topicId, new Listener<TagListBean>(){
            @Override
            public void onNext(Controller controller, TagListBean bean) {
                super.onNext(controller, bean);
                mTagListBean = bean;
                setTagFlowLayout(mTagListBean.tagList);
            }
        }));
    }

    /**
     * mWeibo，mWechat，mQZone分别转发到这几个软件上点击
     * @param momentsPostId
     */
    private void share(final long momentsPostId) {
        String thumbPath = "";
        if(mImagesRecyclerAdapter != null && !mImagesRecyclerAdapter.getData().isEmpty()) {
            if(mImagesRecyclerAdapter.getData().get(0).media.isVideo()){
                thumbPath = UriUtils.getFromMediaUri(getContext(), Uri.fromFile(new File(mImagesRecyclerAdapter.getData().get(0).media.thumb)));
            }else{
                thumbPath = UriUtils.getFromMediaUri(getContext(), UriUtils.parseUri(mImagesRecyclerAdapter.getData().get(0).croppedUri));
            }
        }

        final String content = mContentEditView.getText().toString().trim();
        shareToWeibo(momentsPostId, TextUtils.isEmpty(content) ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : content, thumbPath);
    }

    /**
     * Weibo is first in a fixed chain: after any Weibo outcome, or straight away when Weibo is
     * off, QZone runs if enabled, else WeChat Moments. Only the last enabled platform shows the
     * success or failure toast.
     */
    private void shareToWeibo(final long momentsPostId, final String content, final String thumbPath) {
        if (mShareWeibo) {
            String targetUrl = WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WEIBO);
            // The Weibo text is the content cut to 80 by limitString, then a space, the post's web
            // URL and the Weibo name suffix; without a thumbnail the Weibo logo path is used.
            getThirdShareModule().shareToWeibo(
                    TopicEditTextUtil.limitString(content, 80, false)+" "+targetUrl+ ThirdShareModule.getWeiBoName(),
                    TextUtils.isEmpty(thumbPath) ? ThirdShareModule.LOGO_IMAGE_PATH_WEIBO : thumbPath,
                    new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onError(String platformName, Throwable t) {
                            if (mShareQZone) {
                                shareToQZone(momentsPostId, content, thumbPath);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(momentsPostId, content, thumbPath);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                        }

                        @Override
                        public void onComplete(String platformName) {
                            // 2 is the Weibo share type passed to the statistics and to the share
                            // report below; QZone uses 3 and WeChat Moments 1.
                            addThirdShareStatistics(2);
                            if (mShareQZone) {
                                shareToQZone(momentsPostId, content, thumbPath);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(momentsPostId, content, thumbPath);
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            }

                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 2, momentsPostId, targetUrl, WebUrlConfig.SHARE_FROM_WEIBO, null);
                        }

                        @Override
                        public void onCancel(String platformName) {
                            if (mShareQZone) {
                                shareToQZone(momentsPostId, content, thumbPath);
                            } else if (mShareWechat) {
                                shareToWeiChatMoments(momentsPostId, content, thumbPath);
                            }
                        }
                    });
        } else {
            if (mShareQZone) {
                shareToQZone(momentsPostId, content, thumbPath);
            } else if (mShareWechat) {
                shareToWeiChatMoments(momentsPostId, content, thumbPath);
            }
        }
    }

    private void shareToQZone(final long momentsPostId, final String content, final String thumbPath) {
        // QZone second in the chain: it sends a blank title and the content cut to 100, then
        // passes control to WeChat Moments on error, success or cancel if that is enabled.
        final String targetUrl = WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_QZONE);
        getThirdShareModule().shareToQZone(" ", TopicEditTextUtil.limitString(content, 100, false),
                TextUtils.isEmpty(thumbPath) ? ThirdShareModule.LOGO_IMAGE_PATH : thumbPath, targetUrl, true, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onError(String platformName, Throwable t) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(momentsPostId, content, thumbPath);
                        } else if (t != null && t instanceof QQClientNotExistException) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                        }
                    }

                    @Override
                    public void onComplete(String platformName) {
                        addThirdShareStatistics(3);
                        if (mShareWechat) {
                            shareToWeiChatMoments(momentsPostId, content, thumbPath);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        }

                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 2, momentsPostId, targetUrl, WebUrlConfig.SHARE_FROM_QZONE, null);
                    }

                    @Override
                    public void onCancel(String platformName) {
                        if (mShareWechat) {
                            shareToWeiChatMoments(momentsPostId, content, thumbPath);
                        }
                    }
                });
    }

    /**
     * Last in the chain, so it always shows the toast itself; the title is the content cut to 60
     * and the description a single space.
     */
    private void shareToWeiChatMoments(final long momentsPostId, final String content, final String thumbPath) {
        String targetUrl = WebUrlConfig.getMomentsPostWebUrl(momentsPostId, getLoginAccount().getUid(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);
        getThirdShareModule().shareToWechatMoments(TopicEditTextUtil.limitString(content, 60, false),
                " ", TextUtils.isEmpty(thumbPath) ? ThirdShareModule.LOGO_IMAGE_PATH : thumbPath, targetUrl, 4, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onError(String platformName, Throwable t) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }

                    @Override
                    public void onComplete(String platformName) {
                        addThirdShareStatistics(1);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 2, momentsPostId, targetUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
                    }

                    @Override
                    public void onCancel(String platformName) {
                    }
                });
    }

    /**
     * 提交内容
     */
    private void publicPost() {
        UmengStatistics.addStatisticEvent(getStatisticsId(), 1L);
        String content;
        if (mArticleBean != null) {
            content = mArticleBean.summary;
        } else {
            //输入框中的内容
            content = mContentEditView.getContentText().trim();
            if(ValidationUtils.isEmptyOrNull(content) || TopicEditTextUtil.calculateLength(content, true) < 10){
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_publish_less_tip));
                return;
            }else if(TopicEditTextUtil.calculateLength(content, true) > 1600){
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_3000));
                return;
            }
        }

        //获取话题的id
        if (mLaunchType == LAUNCH_TYPE_MOMENT) {
            mTopicId = getTopicIds();
        }

        KeyBoardUtils.hideSoftInput(getActivity());
        if(mSyncDynamic == 1){
            UmengStatistics.addStatisticEvent(getStatisticsId(), 4L);
        }
        if(!StringUtils.isEmpty(getTagIds())){
            UmengStatistics.addStatisticEvent(getStatisticsId(), 5L);
        }
        UmengStatistics.addStatisticEvent(3021008, mImagesRecyclerAdapter.getDataCount());

        // Turns each topic span in the editor into the TopicBean it was linked with, for the
        // request body.
        List<TopicBean> topics = new ArrayList<>();
        List<TopicModel> topicModelList = mContentEditView.getTopics();
        if(topicModelList != null && !topicModelList.isEmpty()){
            for (TopicModel topicModel : topicModelList) {
                topics.add(topicModel.getTopicLinkBean());
            }
        }

        // Drops any publish still running, so one publish at most is in flight.
        cancelController(mLastController);
        if(mArticleBean != null) {
            registController(MomentsController.getInstance().addArticlePost(getLoginAccount(), mLaunchType,
                    mMomentsId, mTopicId, topics, getTagIds(), mArticleBean.id, mSyncDynamic, mCurrentClientLocation, mCurrentClientLatLng,
                    mPublicPet == null ? 0 : mPublicPet.id, content, mArticleBean.imageUrls, mListener));
        } else {
            // Chooses the request by media: no media sends a text post, exactly one video item a
            // video post, and anything else an images post built from each item's cropped URI. The
            // public identity or no pet sends pet id 0.
            if (mImagesRecyclerAdapter.isDataEmpty()) {
                registController(MomentsController.getInstance().addTextPost(getLoginAccount(),
                        mLaunchType, mMomentsId, mTopicId, topics, getTagIds(), mSyncDynamic, mCurrentClientLocation, mCurrentClientLatLng, mPublicPet == null ? 0 : mPublicPet.id, content, mListener));
            } else if (mImagesRecyclerAdapter.getDataCount() == 1 && mImagesRecyclerAdapter.getData().get(0).media.isVideo()) {
                GalleryFragment.ChoiceMedia choiceMedia = mImagesRecyclerAdapter.getData().get(0);
                Media media = choiceMedia.media;
                registController(MomentsController.getInstance().addVideoPost(getLoginAccount(),
                        mLaunchType, mMomentsId, mTopicId, topics, getTagIds(), mSyncDynamic, mCurrentClientLocation, mCurrentClientLatLng, mPublicPet == null ? 0 : mPublicPet.id, media.path, media.thumb, content, choiceMedia.isLocalVideo, mListener));
            } else {
                LinkedList<Uri> uris = new LinkedList<Uri>();
                for (GalleryFragment.ChoiceMedia media : mImagesRecyclerAdapter.getData()) {
                    uris.add(UriUtils.parseUri(media.croppedUri));
                }
                registController(MomentsController.getInstance().addImagesPost(getLoginAccount(),
                        mLaunchType, mMomentsId, mTopicId, topics, getTagIds(), mSyncDynamic, mCurrentClientLocation, mCurrentClientLatLng, mPublicPet == null ? 0 : mPublicPet.id, uris, content, mListener));
            }
        }

    }

    /**
     * 处理各页面返回的结果
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == RESULT_OK){
            String[] uris = data.getStringArrayExtra("uris");
            if (uris != null) {
                mImagesRecyclerAdapter.clearDatas();
                for (String uri : uris) {
                    String path = UriUtils.parseUri(uri).getPath();
                    // Edited images come back only as URIs, so each is wrapped in a new Media
                    // whose path and thumb are both the URI path, tagged "camera".
                    Media media = new Media(path, path, "camera", System.currentTimeMillis());
                    GalleryFragment.ChoiceMedia choiceMedia = new GalleryFragment.ChoiceMedia(media);
                    choiceMedia.croppedUri = uri;
                    if (mImagesRecyclerAdapter.getDataCount() >= 9) {
                        break;
                    }
                    mImagesRecyclerAdapter.addData(choiceMedia);
                }
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }else if(requestCode == REQUEST_CODE_ADD_IMAGE && resultCode == RESULT_OK && data != null) {
            List<GalleryFragment.ChoiceMedia> choiceMediaList = (List<GalleryFragment.ChoiceMedia>) data.getSerializableExtra("datas");
            if (choiceMediaList != null) {
                for (GalleryFragment.ChoiceMedia choiceMedia : choiceMediaList) {
                    if(mImagesRecyclerAdapter.getDataCount() >= 9){
                        break;
                    }
                    mImagesRecyclerAdapter.addData(choiceMedia);
                }
                mImagesRecyclerView.getLayoutManager().scrollToPosition(mImagesRecyclerAdapter.getItemCount() - 1);
            }
        }else if(requestCode == REQUEST_CODE_CHOICE_CITY && resultCode == RESULT_OK){
            ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
            refreshLocation(clientLocation);
        }else if(requestCode == REQUEST_CODE_CHOICE_TOPIC && resultCode == RESULT_OK){
            TopicBean topic = (TopicBean) data.getSerializableExtra("topic");
            if(topic != null){
                // A topic whose id is already one of the joined ids is not added again.
                if(Arrays.asList(getTopicIds().split(",")).contains(String.valueOf(topic.id))){
                    return;
                }
                TopicModel topicModel = new TopicModel(topic.id, topic.title.replace("#",""));
                topicModel.setTopicLinkBean(topic);
                mContentEditView.addTopic(topicModel);

                // The topic button is disabled once three topics are in the text, matching the cap
                // in onClickTopicIcon.
                if(mContentEditView.getTopics().size() >= 3){
                    mPublishInputBar.setTopicBtnClickable(false);
                }else{
                    mPublishInputBar.setTopicBtnClickable(true);
                }
                UmengStatistics.addStatisticEvent(37003006, mMomentsId);
            }
        }
    }

    /**
     * 拼接话题id串
     * @return
     */
    private String getTopicIds() {
        List<TopicModel> topicModelList = mContentEditView.getTopics();
        if(topicModelList == null || topicModelList.size() == 0){
            return "";
        }
        String topicIds = "";

        for (int i=0;i<topicModelList.size();i++) {
            if(i == topicModelList.size()-1){
                topicIds = topicIds+topicModelList.get(i).getId();
            }else{
                topicIds = topicIds+topicModelList.get(i).getId()+",";
            }
        }

        return topicIds;
    }

    /**
     * 返回键的重写
     */
    @Override
    public void onBackPressed() {
        boolean consumed = mPublishInputBar.onBackKeyDown();
        if(!consumed && (mPublishInputBar.isEditContent() || !mImagesRecyclerAdapter.isDataEmpty())){
            showDialog();
            return;
        }
        super.onBackPressed();
    }

    /**
     * 弹出框提示
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction aciton) {
                finish();
            }
        }, null);
    }

    /**
     * 数字统计
     * @return
     */
    private int getStatisticsId(){
        if(mArticleBean == null) {
            return 38003020;
        }

        return 40003006;
    }

    /**
     * shareType is 1 for WeChat Moments, 2 for Weibo and 3 for QZone, as passed by the share
     * methods above.
     */
    private void addThirdShareStatistics(int shareType){
        if(mArticleBean == null) {
            UmengStatistics.addStatisticEvent(36003010, shareType);
        } else {
            UmengStatistics.addStatisticEvent(40003016, shareType);
        }
    }

    /**
     * 图片列表适配器
     */
    private class ImagesRecyclerAdapter extends CommonRcvAdapter<GalleryFragment.ChoiceMedia> {
        private ImagesRecyclerAdapter(List<GalleryFragment.ChoiceMedia> dataList) {
            super(dataList);
        }

        @Override
        public boolean hasFootView() {
            // The add button shows unless the list is a single video or already holds nine items;
            // empty, or eight images, show it, and nine images do not.
            return (getDataCount() != 1 || !getData().get(0).media.isVideo()) && getDataCount() < 9;
        }

        /**
         * 加号按钮设置
         */
        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(getActivity(), mImagesRecyclerView) {
                private FrescoImageView img;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_publish_list_item_image_item_add;
                }

                @Override
                public void onBindViews(View root) {
                    img = (FrescoImageView) root.findViewById(R.id.img);
                }

                @Override
                public void onSetViews() {
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // An empty list opens the general picker with a limit of nine; once
                            // something is attached, only photos may be added, up to the nine-item
                            // total, so four attached gives a limit of five.
                            UmengStatistics.addStatisticEvent(getStatisticsId(), 3L);
                            List<GalleryFragment.ChoiceMedia> mData = new LinkedList<>(mImagesRecyclerAdapter.getData());
                            if (mData.isEmpty()) {
                                MediaPickerActivity.launchToMomentsForResult(getActivity(), 9, REQUEST_CODE_ADD_IMAGE);
                            } else {
                                MediaPickerActivity.launchToMomentsOnlyPhotoForResult(getActivity(), 9 - mData.size(), REQUEST_CODE_ADD_IMAGE);
                            }
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    // An empty list shows the first-add drawable with a 12dp left margin;
                    // otherwise the later-add drawable with a 4dp right margin.
                    RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    if (ImagesRecyclerAdapter.this.isDataEmpty()) {
                        layoutParam.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        layoutParam.rightMargin = 0;
                    } else {
                        layoutParam.leftMargin = 0;
                        layoutParam.rightMargin = ScreenUtils.dp2px(getContext(), 4);
                    }
                    img.setLayoutParams(layoutParam);
                    img.setImageURI(ImagesRecyclerAdapter.this.isDataEmpty() ? R.drawable.help_public_add_pet : R.drawable.help_public_add_img2, ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                }
            };
        }

        @Override
        public AdapterItem<GalleryFragment.ChoiceMedia> onCreateItem(int viewType) {
            return new AdapterItem<GalleryFragment.ChoiceMedia>() {
                private FrescoImageView img;
                private ImageView delete;

                @Override
                public int getLayoutResId() {
                    return R.layout.moments_post_publish_list_item_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById(R.id.img);
                    delete = (ImageView) root.findViewById(R.id.delete);
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageSize, mImageSize));
                }

                @Override
                public void onUpdateViews(GalleryFragment.ChoiceMedia data, int position) {
                    super.onUpdateViews(data, position);
                    // Images show their cropped URI; videos show the local thumb file with an
                    // extra video overlay drawable passed into the hierarchy.
                    if (!data.media.isVideo()){
                        img.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_pic_s,
                                ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER);
                        img.setImageURI(data.croppedUri, ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                    } else {
                        img.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_pic_s,
                                ScalingUtils.ScaleType.CENTER, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, R.drawable.public_share_type_video_icon);
                        img.setImageURI(Uri.fromFile(new File(data.media.thumb)), ScreenUtils.dp2px(getContext(), mImageSize), ScreenUtils.dp2px(getContext(), mImageSize));
                    }
                    RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // Only the first item gets a 12dp left margin, so the row lines up with the
                    // add button's empty-list margin.
                    if (position == 0) {
                        layoutParam.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        layoutParam.rightMargin = 0;
                    } else {
                        layoutParam.leftMargin = 0;
                        layoutParam.rightMargin = 0;
                    }
                    img.setLayoutParams(layoutParam);
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Deleting removes the item at the position bound here and resets the
                            // data, which also brings back the add button when it was hidden.
                            List<GalleryFragment.ChoiceMedia> mData = getData();
                            mData.remove(position);
                            setData(mData);
                        }
                    });
                }

                @Override
                public void onLongClickItem(GalleryFragment.ChoiceMedia data, int position) {

                }

                @Override
                public void onClickItem(GalleryFragment.ChoiceMedia data, int position) {
                    // Tapping an image opens the image editor on all cropped URIs at this
                    // position, and its result replaces the list. Tapping a video opens a preview
                    // instead.
                    if (!data.media.isVideo()) {
                        List<GalleryFragment.ChoiceMedia> mData = getData();
                        String[] uris = new String[mData.size()];
                        for (int i = 0; i < mData.size(); i++) {
                            uris[i] = mData.get(i).croppedUri;
                        }
                        ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, position);
                    } else {
                        // The preview bean carries the thumb's size as "width,height" with type 3
                        // and the video path as its attachment; the input bar is hidden before the
                        // preview opens.
                        int[] imageSize = BitmapUtils.getBitmapSize(new File(data.media.thumb));
						ImageUrlBean imageUrlBean = new ImageUrlBean(data.media.thumb,imageSize[0]+","+imageSize[1]);
                        LinkedList<ImageUrlBean> imageUrlBeanList = new LinkedList<>();
                        imageUrlBeanList.add(imageUrlBean);
                        MomentPostBean momentPostBean = new MomentPostBean();

                        momentPostBean.type = 3;
                        momentPostBean.imageUrls = imageUrlBeanList;
                        momentPostBean.attachment = data.media.path;
                        mPublishInputBar.hideAll();
                        MomentVideoPostPreviewActivity.launch(getActivity(), momentPostBean);
                    }
                }
            };
        }
    }
}
