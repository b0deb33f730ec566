/*
 * Shows a one-to-one chat with a single user identified by uid. Stored messages are loaded a page
 * at a time, and the list is kept current by events from the message and common event buses. The
 * launch helpers bring forward an open chat with the same uid instead of starting another one.
 * Creation reads the uid and user from saved state or the intent, and post-create either builds
 * the screen at once or first fetches the user. Only initAll finds the views, creates the adapter
 * and registers with the buses, so every handler checks the adapter before doing anything. Release
 * unregisters, cancels the pending request and saves or clears the typed draft.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.ChatDraft;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.MapFace;
import callara.client.android.library.entity.PetCard;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.message.ChatAttachmentUploadEvent;
import callara.client.android.library.events.message.ClearUserMessageEvent;
import callara.client.android.library.events.message.ReceiveMessageEvent;
import callara.client.android.library.events.message.ReceiveMessagesEvent;
import callara.client.android.library.events.message.SaveMessageEvent;
import callara.client.android.library.events.message.SendMessageEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.events.person.UserInfoUpdateEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.pet.PetInfoUpdateEvent;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.message.adapter.MessagesListAdapter;
import callara.client.android.petstar.ui.message.bar.AudioRecordView;
import callara.client.android.petstar.ui.message.bar.MessageBar;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.BeepManagerUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserMessageActivity extends BaseChatActivity {

    /**
     * Request code for picking a user to forward a message to; onSafeActivityResult only runs the
     * forward branch for this code with RESULT_OK.
     */
    public static final int REQUEST_CODE_CHOICE_FORWARD_USER = 39024;

    /**
     * Page size for every message query. A page shorter than this marks the end of the history,
     * and the next offset is mPageNo times this value.
     */
    private static final int MESSAGE_LIST_SIZE = 20;

    /**
     * Chat partner. It may come from the intent, saved state or the user-info fetch, and it is
     * replaced by the user bean carried in incoming messages or in user-info update events.
     */
    private UserBean mTargetUser;
    /**
     * Full user info, set only when getUserInfo runs; the settings button prefers it over the bare
     * uid.
     */
    private UserInfoBean mUserInfoBean;

    /**
     * Target uid, -1 when neither saved state nor the intent supplies one.
     */
    private long mUid;
    private PullToZoomRecyclerViewEx mPullZoomView;
    private RecyclerView mMessagesListView;
    private MessagesListAdapter mMessagesListAdapter;
    private MessageBar mMessageBar;
    private View mEmptyLayout;
    private FrescoImageView mBackgroundView;
    private BeepManagerUtils mBeepManagerUtils;
    private RelativeLayout mAttentionLayout;
    private TextView mTopAccentionTextView;
    private AudioRecordView mAudioRecordView;
    private TitleBar mTitleBar;
    /**
     * Pending user-info request. It is non-null while the progress dialog is up, and dismissing
     * the dialog in that state cancels the request and finishes the screen.
     */
    private Controller mLastController;
    /**
     * Set by AccountInfoChangeEvent and consumed on the next resume, so avatars are redrawn once
     * when the user comes back.
     */
    private boolean isNeedRefreshAvatar = false;
    /**
     * True only after a page came back full. reLoadMessageData does nothing while this is false.
     */
    private boolean mHasMore = false;
    /**
     * Guards against overlapping loads. It is set in onStart of a query and cleared when results
     * or an error arrive.
     */
    private boolean mIsloading = false;
    /**
     * Number of full pages loaded so far. For example, after two full pages it is 2, so the next
     * load asks for offset 40 and limit 20.
     */
    private int mPageNo = 0;
    /**
     * Sticker face to open on resume. It is read only from the intent on a fresh start, where it
     * is -1 when absent.
     */
    private long mFaceId;
    /**
     * Background currently applied; showEmptyView reads it to decide whether the empty placeholder
     * may show.
     */
    private BackgroundBean mChatBackgroundBean;

    /**
     * When scrolling comes to rest, it asks for the next older page. reLoadMessageData ignores the
     * call unless the load-more row was bound, more pages exist and no load is running.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reLoadMessageData(mPageNo * MESSAGE_LIST_SIZE, MESSAGE_LIST_SIZE);
            }
        }
    };

    /**
     * Registered in onSafePostCreate and removed in onSafeRelease. On completion it re-reads the
     * stored background for this uid and applies the file only when the finished URL equals that
     * background's big image, so downloads for other chats or replaced backgrounds are ignored.
     */
    private DownloadController.DownloadListener mDownloadListener = new DownloadController.BaseDownloadListener() {
        @Override
        public void completed(BaseDownloadTask task) {
            BackgroundBean backgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), 1, mUid);
            if (backgroundBean != null && task.getUrl().equals(backgroundBean.bigImage)) {
                mBackgroundView.setImageURI(new File(task.getPath()), ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()), false, false);
            }
        }
    };

    /**
     * Does nothing when the activity or user is null. For a chattable user it brings an open chat
     * with the same uid forward and returns. Otherwise it starts a new screen carrying both the
     * user and the uid. A user who cannot be chatted with is routed to the uid overload, so the
     * new screen fetches the user info itself.
     */
    public static void launch(Activity activity, UserBean user) {
        if (activity != null && user != null) {
            if (user.isCanBeChat()) {
                List<Activity> activityList = ActivitiesHelper.getInstance().getTargetActivity(UserMessageActivity.class);
                if (activityList != null) {
                    // Unlike the uid overloads, this loop does not skip screens that are already
                    // finishing.
                    for (Activity targetActivity : activityList) {
                        UserMessageActivity userMessageActivity = (UserMessageActivity) targetActivity;
                        if (userMessageActivity.getUid() == user.uid) {
                            ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                            return;
                        }
                    }
                }
                activity.startActivity(new Intent(activity, UserMessageActivity.class).putExtra("user", user).putExtra("uid", user.uid));
            } else {
                launch(activity, user.uid);
            }
        }
    }

    /**
     * Requires a positive uid; zero or negative does nothing. Only screens that are not finishing
     * count as a match. A newly started screen has no user extra, so onSafePostCreate goes through
     * getUserInfo.
     */
    public static void launch(Activity activity, long uid) {
        if (activity != null && uid > 0) {
            List<Activity> activityList = ActivitiesHelper.getInstance().getTargetActivity(UserMessageActivity.class);
            if (activityList != null) {
                for (Activity targetActivity : activityList) {
                    if (!targetActivity.isFinishing()) {
                        UserMessageActivity userMessageActivity = (UserMessageActivity) targetActivity;
                        if (userMessageActivity.getUid() == uid) {
                            ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                            return;
                        }
                    }
                }
            }
            activity.startActivity(new Intent(activity, UserMessageActivity.class).putExtra("uid", uid));
        }
    }

    /**
     * Same reuse rule as the uid launch. A reused screen has its face panel opened right away,
     * while a new screen receives the faceId extra that onSafePostResume acts on.
     */
    public static void launchToUseFace(Activity activity, long uid, long faceId) {
        if (activity != null && uid > 0) {
            List<Activity> activityList = ActivitiesHelper.getInstance().getTargetActivity(UserMessageActivity.class);
            if (activityList != null) {
                for (Activity targetActivity : activityList) {
                    if (!targetActivity.isFinishing()) {
                        UserMessageActivity userMessageActivity = (UserMessageActivity) targetActivity;
                        if (userMessageActivity.getUid() == uid) {
                            ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                            // The panel is opened on the existing screen right after it is brought
                            // forward, instead of waiting for a resume.
                            userMessageActivity.showFaceLayout(faceId);
                            return;
                        }
                    }
                }
            }
            activity.startActivity(new Intent(activity, UserMessageActivity.class).putExtra("uid", uid).putExtra("faceId", faceId));
        }
    }

    /**
     * Face variant of the user launch. A chattable user reuses or starts a screen with the user,
     * uid and faceId extras, and any other user falls back to the uid form.
     */
    public static void launchToUseFace(Activity activity, UserBean user, long faceId) {
        if (activity != null && user != null) {
            if (user.isCanBeChat()) {
                List<Activity> activityList = ActivitiesHelper.getInstance().getTargetActivity(UserMessageActivity.class);
                if (activityList != null) {
                    for (Activity targetActivity : activityList) {
                        UserMessageActivity userMessageActivity = (UserMessageActivity) targetActivity;
                        if (userMessageActivity.getUid() == user.uid) {
                            ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                            userMessageActivity.showFaceLayout(faceId);
                            return;
                        }
                    }
                }
                activity.startActivity(new Intent(activity, UserMessageActivity.class).putExtra("user", user).putExtra("uid", user.uid).putExtra("faceId", faceId));
            } else {
                launchToUseFace(activity, user.uid, faceId);
            }
        }
    }

    public long getUid() {
        return mUid;
    }

    /**
     * Key built from the uid, so uid 42 gives "42".
     */
    @Override
    public String getActivityKey() {
        return String.valueOf(mUid);
    }

    /**
     * Restored state wins over the intent. On that path faceId is not read, so it keeps its field
     * default. Without a user and without a positive uid the screen finishes before any layout is
     * set. For example, an intent lacking "uid" gives -1, and with no user that ends the activity.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mUid = savedInstanceState.getLong("uid", -1);
            mTargetUser = (UserBean) savedInstanceState.getSerializable("user");
        } else {
            mUid = getIntent().getLongExtra("uid", -1);
            mTargetUser = (UserBean) getIntent().getSerializableExtra("user");
            mFaceId = getIntent().getLongExtra("faceId", -1);
        }
        if (mTargetUser == null && mUid <= 0) {
            finish();
            return;
        }


        setContentView(R.layout.activity_private_message);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved until the target user is known. A screen recreated while the fetch was
        // still pending then reads uid -1 and no user, and finishes in onSafeCreate.
        if (mTargetUser != null) {
            outState.putSerializable("user", mTargetUser);
            outState.putLong("uid", mUid);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // With no user bean the screen must wait for getUserInfo, whose completion calls initAll.
        // Otherwise initAll runs at once.
        if (mTargetUser == null) {
            getUserInfo();
        } else {
            initAll();
        }
        DownloadController.getInstance().addListener(mDownloadListener);
        // Records a statistics event only when the chat partner is uid 10001.
        if (getUid() == 10001L) {
            UmengStatistics.addStatisticEvent(34016024);
        }
    }

    /**
     * The previous request is cancelled first. The progress dialog's dismiss listener finishes the
     * screen whenever mLastController is still set. Cached and network results both overwrite the
     * user and the user info, and the last one to arrive wins.
     */
    private void getUserInfo() {
        cancelController(mLastController);
        registController(UserController.getInstance().getUserInfo(getLoginAccount(), mUid, new Listener<UserInfoBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mLastController != null) {
                            cancelController(mLastController);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onCacheComplete(Controller controller, UserInfoBean userInfoBean) {
                mUserInfoBean = userInfoBean;
                mTargetUser = userInfoBean.user;
            }

            @Override
            public void onNext(Controller controller, UserInfoBean userInfoBean) {
                mUserInfoBean = userInfoBean;
                mTargetUser = userInfoBean.user;

            }

            @Override
            public void onComplete(Controller controller) {
                // Cleared before the dialog is dismissed so that the dismiss listener sees no
                // pending request and keeps the screen open.
                mLastController = null;
                initAll();
                getDialogModule().dismissDialog();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // The failure can still be recovered if a cached user arrived earlier and can be
                // chatted with; the screen is then built from that user.
                if (mTargetUser != null && mTargetUser.isCanBeChat()) {
                    mLastController = null;
                    initAll();
                    getDialogModule().dismissDialog();
                } else {
                    // mLastController is still set here, so this dismissal triggers the listener,
                    // which cancels the request and finishes the screen after the toast.
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getApplicationContext(), e.getDetail());
                }
            }
        }));
    }

    /**
     * Order matters: views are found first because the title bar, attention layout and message bar
     * use them, and the adapter exists before the first page loads. Bus registration comes last,
     * so events only arrive once the adapter is ready.
     */
    private void initAll() {
        initView();
        initTitleBar();
        initAttentionLayout();
        initMessageBar();
        // When the container changes size, for example as the keyboard opens, the list jumps to
        // its last item so the newest message stays visible.
        mPullZoomView.setOnSizeChangedListener(new PullToZoomRecyclerViewEx.OnSizeChangedListener() {
            @Override
            public void onSizeChange() {
                RecyclerView.Adapter adapter = mMessagesListView.getAdapter();
                if (adapter != null && adapter.getItemCount() > 0) {
                    mMessagesListView.scrollToPosition(adapter.getItemCount() - 1);
                }
            }
        });
        mMessagesListView.addOnScrollListener(mOnScrollListener);
        // A press shorter than 300 ms counts as a tap and closes the message bar panels. Every
        // lift or cancel also tries to load an older page. Returning false leaves scrolling to the
        // list itself.
        mMessagesListView.setOnTouchListener(new View.OnTouchListener() {

            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (System.currentTimeMillis() - downTime < 300) {
                        mMessageBar.hideAll();
                    }
                    reLoadMessageData(mPageNo * MESSAGE_LIST_SIZE, MESSAGE_LIST_SIZE);
                }
                return false;
            }
        });
        // A single-column vertical staggered grid behaves as a plain vertical list.
        mMessagesListView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mMessagesListAdapter = new MessagesListAdapter(this, mMessagesListView, mTargetUser);
        mMessagesListView.setAdapter(mMessagesListAdapter);
        // Header and zoom views are empty placeholders and the header is 5 px tall, so the
        // container shows no real header.
        mPullZoomView.setHeaderView(new View(getContext()));
        mPullZoomView.setHeaderViewSize(ScreenUtils.getScreenWidth(getContext()), (int) (5f * 1));
        mPullZoomView.setZoomView(new View(getContext()));
        // mPageNo is still 0 at this point, so the first query starts at offset 0.
        loadMessageData(mPageNo, MESSAGE_LIST_SIZE);
        loadChatBackground();
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * A pending avatar refresh runs once, 500 ms after resume. Every resume also marks all
     * messages of this chat as read; that call only needs mUid, so it runs even before the screen
     * is built.
     */
    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        if (isNeedRefreshAvatar && mMessagesListAdapter != null) {
            isNeedRefreshAvatar = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMessagesListAdapter.notifyAvatarChanged();
                }
            }, 500);
        }
        MessagingController.getInstance().setReadedAllMessage(getLoginAccount(), 1, mUid, null);
    }

    public void showFaceLayout(long faceId) {
        mMessageBar.showFacePanel(faceId);
    }

    /**
     * The face panel is opened 100 ms after each post-resume whenever a face id other than -1 was
     * supplied. mFaceId is never reset, so this repeats on every resume.
     */
    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        if (mFaceId != -1l) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFaceLayout(mFaceId);
                }
            }, 100);
        }
    }

    /**
     * Voice playback stops whenever the screen leaves the foreground.
     */
    @Override
    protected void onSafePause() {
        super.onSafePause();
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.stopPlayVoice();
        }
    }

    /**
     * Open input panels are closed when the screen stops.
     */
    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        if (mMessageBar != null) {
            mMessageBar.hideAll();
        }
    }

    /**
     * A message being played is stopped as soon as the user starts recording.
     */
    @Override
    public void onTouchVoiceRecorder() {
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.stopPlayVoice();
        }
    }

    /**
     * For uids that UserController marks as not chattable, the bar is hidden and no listeners are
     * wired. Otherwise the bar gets focus, the record overlay with a 160 dp value, and this screen
     * as both listeners. A saved draft is restored in both cases.
     */
    private void initMessageBar() {
        if (UserController.getInstance().isSpecialUserNotChat(mUid)) {
            mMessageBar.setVisibility(View.GONE);
        } else {
            mMessageBar.setVisibility(View.VISIBLE);
            mMessageBar.requestInputFocus();
            mMessageBar.setAudioRecordView(mAudioRecordView, ScreenUtils.dp2px(getContext(), 160f));
            mMessageBar.setMessageBarListener(this);
            mMessageBar.setAddPanelListener(this);
        }
        ChatDraft draft = ChatPreferencesStore.getPrivateChatDraft(getLoginAccount(), mTargetUser);
        if (draft != null && !TextUtils.isEmpty(draft.content)) {
            mMessageBar.setInputDraft(draft.content);
        }
    }

    /**
     * The back button only finishes the screen. The info button is left out for uid 10005;
     * elsewhere it opens settings with the full user info when fetched, or with the uid alone.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(mTargetUser.getDisplayName());
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        if (mUid != 10005L) {
            mTitleBar.setRightView(R.drawable.selector_ic_person_info);
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mUserInfoBean != null) {
                        UserMessageSettingActivity.launch(getActivity(), mUserInfoBean);
                    } else {
                        UserMessageSettingActivity.launch(getActivity(), mTargetUser.uid);
                    }
                }
            });
        }
    }

    /**
     * setTarget uses type 1, the same value this class passes to the preferences store, the read
     * marking and the event filters for this one-to-one chat.
     */
    private void initView() {
        mEmptyLayout = findViewById(R.id.empty_layout);
        TextView emptyView = (TextView) findViewById(R.id.empty_text_view);
        emptyView.setTypeface(Helper.getCustomTypeface(getContext()));
        mBackgroundView = (FrescoImageView) findViewById(R.id.background);
        mMessageBar = (MessageBar) findViewById(R.id.message_bar);
        mMessageBar.listenKeyBoard();
        mMessageBar.setTarget(1, mUid);
        mPullZoomView = (PullToZoomRecyclerViewEx) findViewById(R.id.swipe_target);
        mMessagesListView = mPullZoomView.getPullRootView();
        // Without an item animator, row updates such as status or progress changes are drawn with
        // no change animation.
        mMessagesListView.setItemAnimator(null);
        mAudioRecordView = (AudioRecordView) findViewById(R.id.audioRecordView);
    }

    /**
     * The close icon only hides the prompt for this screen and records a statistic. The button
     * first passes the InterceptUtils check, which stops the request when it returns true, and
     * then sends an add-friend request.
     */
    private void initAttentionLayout() {
        mAttentionLayout = (RelativeLayout) findViewById(R.id.attention_layout);
        ImageView closeImg = (ImageView) findViewById(R.id.close_icon);
        closeImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                //隐藏菲友提示
                mAttentionLayout.setVisibility(View.GONE);
                UmengStatistics.addStatisticEvent(37015006, 2L);
            }
        });

        TextView attentionBtn = (TextView) findViewById(R.id.attention_button);
        attentionBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                //对陌生人打招呼
                registController(UserController.getInstance().addFriend(getLoginAccount(), mTargetUser, new Listener<Boolean>() {
                    // Only failure is handled: the detail is shown and a statistic recorded. This
                    // listener does not change the layout.
                    @Override
                    public void onError(Controller controller, ClientException e) {
                        ToastUtils.show(getContext(), e.getDetail());
                        UmengStatistics.addStatisticEvent(37015006, 1L);
                    }
                }));
            }
        });
        mTopAccentionTextView = (TextView) findViewById(R.id.top_attention_text);
        refreshAttentionView();
    }

    /**
     * Requires mTargetUser and the attention views. The prompt is hidden once the user is followed
     * or a friend. Otherwise its text depends on whether the user is a fan.
     */
    private void refreshAttentionView() {
        if (mTargetUser.isAttentionOrFriend()) {
            mAttentionLayout.setVisibility(View.GONE);
        } else {
            if (mTargetUser.isFans()) {
                mTopAccentionTextView.setText(PetStringUtil.getString(R.string.pet_text_339));
            } else {
                mTopAccentionTextView.setText(PetStringUtil.getString(R.string.pet_text_1060));
            }
            mAttentionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing before the adapter exists. The placeholder shows only for an empty chat with no
     * background or the default one, so a custom background hides it even when there are no
     * messages.
     */
    public void showEmptyView() {
        if (mMessagesListAdapter == null) {
            return;
        }
        if (mMessagesListAdapter.isEmpty() && (mChatBackgroundBean == null || mChatBackgroundBean.isDefault())) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            hideEmptyView();
        }
    }

    public void hideEmptyView() {
        mEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * The message bar handles back first, for example to close a panel; only when it declines does
     * the screen finish. Returning true keeps the system from handling the key again.
     */
    private boolean onBackKeyDown() {
        if (!mMessageBar.onBackKeyDown()) {
            finish();
        }
        return true;
    }

    /**
     * Undoes what onSafePostCreate and initAll set up. A failing unregister is printed and ignored
     * so the rest of the release still runs.
     */
    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        if (mMessagesListView != null) {
            mMessagesListView.removeOnScrollListener(mOnScrollListener);
        }
        DownloadController.getInstance().removeListener(mDownloadListener);
        try {
            EventBusUtil.getInstance().getMessageEventBus().unregister(this);
            EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelController(mLastController);
        if (mBeepManagerUtils != null) {
            mBeepManagerUtils.release();
        }
        // A non-empty draft is stored with the current time for this account and user, and
        // initMessageBar restores it next time; an empty input clears the stored draft.
        if (mMessageBar != null) {
            String draft = mMessageBar.getInputDraft();
            if (!TextUtils.isEmpty(draft)) {
                ChatDraft chatDraft = new ChatDraft();
                chatDraft.content = draft;
                chatDraft.time = System.currentTimeMillis();
                ChatPreferencesStore.savePrivateChatDraft(getLoginAccount(), mTargetUser, chatDraft);
            } else {
                ChatPreferencesStore.clearPrivateChatDraft(getLoginAccount(), mTargetUser);
            }
        }
    }

    /**
     * The message bar and adapter are released last, after onSafeRelease has saved the draft.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mMessageBar != null) {
            mMessageBar.release();
        }
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.release();
        }
    }

    /**
     * Only the back key is intercepted; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackKeyDown();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picker results are passed to the message bar and ignored before the bar has been created.
     */
    @Override
    public void onPickerImage(Uri imageFile) {
        if (mMessageBar != null) {
            mMessageBar.onChoiceImage(imageFile);
        }
    }

    @Override
    public void onPickerImages(List<Uri> imageFiles) {
        if (mMessageBar != null) {
            mMessageBar.onChoiceImages(imageFiles);
        }
    }

    @Override
    public void onPickerVideo(String videoFile) {
        if (mMessageBar != null) {
            mMessageBar.onPickerVideo(videoFile);
        }
    }

    @Override
    protected void onChoiceLocation(Location location) {
        if (mMessageBar != null) {
            mMessageBar.onChoiceLocation(location);
        }
    }

    @Override
    protected void onChoicePet(PetBean petBean) {
        if (mMessageBar != null) {
            mMessageBar.onChoicePet(petBean);
        }
    }

    /**
     * Sends the picked images as messages to the current target user; a null array sends nothing.
     */
    @Override
    public void onChoosePictures(Uri... pictrues) {
        if (pictrues != null) {
            MessagingController.getInstance().sendImagesMessageToUser(getLoginAccount(), mTargetUser, pictrues);
        }
    }

    /**
     * The file path is wrapped as a file Uri; an empty path sends nothing.
     */
    @Override
    public void onChooseVideo(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            MessagingController.getInstance().sendVideoMessageToUser(getLoginAccount(), mTargetUser, Uri.fromFile(new File(filePath)), null);
        }
    }

    /**
     * Routes the speaker choice to the adapter, which plays voice messages.
     */
    @Override
    protected void setSpeakerphoneOn(boolean on) {
        if (mMessagesListAdapter != null) {
            mMessagesListAdapter.setSpeakerphoneOn(on);
        }
    }

    @Override
    public void onChooseLocation(Location location) {
        if (location != null) {
            MessagingController.getInstance().sendLocationMessageToUser(getLoginAccount(), mTargetUser, location);
        }
    }

    @Override
    public void onChoosePetCard(PetCard petCard) {
        if (petCard != null) {
            MessagingController.getInstance().sendPetCardMessageToUser(getLoginAccount(), mTargetUser, petCard);
        }
    }

    /**
     * Opens gift sending for this uid. The cast requires this activity to be a PetstarActivity.
     */
    @Override
    public void onChooseGift() {
        GiftSendActivity.launch((PetstarActivity) getActivity(), getUid());
    }

    /**
     * Typed text is sent as-is to the current target user.
     */
    @Override
    public void onInputMessage(CharSequence text) {
        MessagingController.getInstance().sendTextMessageToUser(getLoginAccount(), mTargetUser, text.toString());
    }

    @Override
    public void onInputMapFace(MapFace mapFace) {
        MessagingController.getInstance().sendStickerFaceMessageToUser(getLoginAccount(), mTargetUser, mapFace);
    }

    /**
     * Recordings with a duration under 1 are not sent. For example, a duration of 0 only shows a
     * toast, which is posted through runOnUiThread. Longer recordings are sent and counted in
     * statistics.
     */
    @Override
    public void onInputVoice(Uri voiceFilePath, long duration) {
        if (duration >= 1) {
            MessagingController.getInstance().sendVoiceMessageToUser(getLoginAccount(), mTargetUser, voiceFilePath, duration);
            UmengStatistics.addStatisticEvent(37015006, 3L);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_689));
                }
            });
        }
    }


    /**
     * Loads the next older page only when the load-more row has been bound, more pages exist and
     * no load is running. Clearing the bind state means that one bound row triggers a single
     * request until it is bound again.
     */
    private synchronized void reLoadMessageData(final int offset, final int limit) {
        if (!mMessagesListAdapter.hasLoadMoreBind() || !mHasMore || mIsloading) {
            return;
        }
        mMessagesListAdapter.clearLoadMoreBindState();
        MessagingController.getInstance().getMessagesForUser(getLoginAccount(), mTargetUser, offset, limit, new Listener<List<MessageModel>>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mIsloading = true;
            }

            @Override
            public void onNext(Controller controller, List<MessageModel> messages) {
                if (mMessagesListAdapter == null) {
                    return;
                }
                // An empty result at offset 0 means the chat has no history. Otherwise the
                // messages are added as older ones, and the first page also scrolls to the end.
                if (offset == 0 && (messages == null || messages.isEmpty())) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                    if (offset == 0) {
                        mMessagesListAdapter.addOldMessages(messages);
                        setListviewAutoMoveToEnd();
                    } else {
                        mMessagesListAdapter.addOldMessages(messages);
                    }
                    // Decides whether paging continues. With limit 20, a 13-item page ends paging
                    // and hides the load-more row, while a 20-item page shows it and advances
                    // mPageNo so the next offset is 20 higher.
                    if (limit > messages.size()) {
                        mHasMore = false;
                        mMessagesListAdapter.hideLoadMore();
                    } else {
                        mMessagesListAdapter.showLoadMore();
                        mPageNo++;
                        mHasMore = true;
                    }
                }
                mIsloading = false;
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mIsloading = false;
            }
        });
    }


    /**
     * Loads the first page with the same result handling as reLoadMessageData, but without its
     * guards. The first full page sets mHasMore, which enables paging.
     */
    private synchronized void loadMessageData(final int offset, final int limit) {
        MessagingController.getInstance().getMessagesForUser(getLoginAccount(), mTargetUser, offset, limit, new Listener<List<MessageModel>>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mIsloading = true;
            }

            @Override
            public void onNext(Controller controller, List<MessageModel> messages) {
                if (mMessagesListAdapter == null) {
                    return;
                }
                if (offset == 0 && (messages == null || messages.isEmpty())) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                    if (offset == 0) {
                        mMessagesListAdapter.addOldMessages(messages);
                        setListviewAutoMoveToEnd();
                    } else {
                        mMessagesListAdapter.addOldMessages(messages);
                    }
                    if (limit > messages.size()) {
                        mHasMore = false;
                        mMessagesListAdapter.hideLoadMore();
                    } else {
                        mMessagesListAdapter.showLoadMore();
                        mPageNo++;
                        mHasMore = true;
                    }
                }
                mIsloading = false;
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mIsloading = false;
            }
        });
    }

    /**
     * Scrolls 200 ms later so newly added rows are laid out first. The target is the item count,
     * one past the last index, which lands at the bottom.
     */
    public void setListviewAutoMoveToEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMessagesListAdapter != null) {
                    mMessagesListView.smoothScrollToPosition(mMessagesListAdapter.getItemCount());
                }
            }
        }, 200);
    }

    /**
     * A forward result sends the message with the returned id (-1 when absent) to the chosen user
     * and opens that chat. Result code 2 with a user and a non-zero faceId opens that user's chat
     * with the face panel; that branch does not check the request code.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_FORWARD_USER
                && resultCode == Activity.RESULT_OK
                && data != null) {
            UserBean userBean = (UserBean) data.getSerializableExtra("user");
            long messageId = data.getLongExtra("messageModelId", -1);
            if (userBean != null) {
                MessagingController.getInstance().forwardMessage(getLoginAccount(), userBean, messageId);
                launch(getActivity(), userBean);
                UmengStatistics.addStatisticEvent(13230);
            }
        } else if (resultCode == 2
                && data != null) {
            UserBean userBean = (UserBean) data.getSerializableExtra("user");
            long faceId = data.getLongExtra("faceId", 0l);
            if (userBean != null && faceId != 0) {
                launchToUseFace(getActivity(), userBean, faceId);
            }
        }
    }

    /**
     * A targetId of 0 is ignored. Only a clear for type 1 and this uid empties the list and
     * re-evaluates the empty placeholder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearUserMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.targetId == 0) {
            return;
        }
        if (event.targetType == 1 && event.targetId == mUid) {
            if (mMessagesListAdapter == null) {
                return;
            }
            mMessagesListAdapter.deleteAllMessage();
            showEmptyView();
        }

    }

    /**
     * A message saved for this chat is appended, the list scrolls to it and the placeholder is
     * hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SaveMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModel == null) {
            return;
        }
        if (event.messageModel.getTargetType() == MessageModel.TARGET_TYPE_PRIVATE_MESSAGE && event.messageModel.getTargetId() == mUid) {
            if (mMessagesListAdapter == null) {
                return;
            }
            mMessagesListAdapter.addNewMessage(event.messageModel);
            setListviewAutoMoveToEnd();
            hideEmptyView();
        }
    }

    /**
     * Replaces the matching row of this chat with the updated message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModel == null) {
            return;
        }
        if (event.messageModel.getTargetType() == MessageModel.TARGET_TYPE_PRIVATE_MESSAGE && event.messageModel.getTargetId() == mUid) {
            if (mMessagesListAdapter == null) {
                return;
            }
            mMessagesListAdapter.updateMessage(event.messageModel);
        }
    }

    /**
     * The row is refreshed with the new send status. Exceeding the greeting limit shows a toast,
     * and a successfully sent voice message plays the beep player, which is created on first use
     * and released in onSafeRelease.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModel == null) {
            return;
        }
        if (event.messageModel.getTargetType() == MessageModel.TARGET_TYPE_PRIVATE_MESSAGE && event.messageModel.getTargetId() == mUid) {
            if (mMessagesListAdapter == null) {
                return;
            }
            mMessagesListAdapter.updateMessage(event.messageModel);
            if (event.messageModel.getStatus() == MessageModel.STATUS_SENDED_SAY_HELLO_EXCEED) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.message_say_hello_excess));
            }
            if (event.messageModel.getType() == MessageModel.TYPE_VOICE
                    && event.messageModel.getStatus() == MessageModel.STATUS_SENDED) {
                if (mBeepManagerUtils == null) {
                    mBeepManagerUtils = new BeepManagerUtils(getContext(), R.raw.after_upload_voice);
                }
                mBeepManagerUtils.playBeepSoundAndVibrate(0, -1);
            }
        }
    }

    /**
     * The sender's user bean from the message replaces mTargetUser. The attention prompt is
     * refreshed only when the relation changed, and the title only when the display name changed.
     * The message is marked read at once, and the beep for voice messages plays only while the
     * screen is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessageEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModel == null) {
            return;
        }
        if (event.messageModel.getTargetType() == MessageModel.TARGET_TYPE_PRIVATE_MESSAGE && event.messageModel.getTargetId() == mUid) {
            if (mMessagesListAdapter == null) {
                return;
            }
            UserBean oldUser = mTargetUser;
            mTargetUser = event.messageModel.getUserBean();
            if (oldUser.relation != mTargetUser.relation) {
                refreshAttentionView();
            }
            if (!oldUser.getDisplayName().equals(mTargetUser.getDisplayName())) {
                mTitleBar.setTitleView(mTargetUser.getDisplayName());
            }
            mMessagesListAdapter.setUserBean(mTargetUser);
            mMessagesListAdapter.addNewMessage(event.messageModel);
            setListviewAutoMoveToEnd();
            hideEmptyView();
            MessagingController.getInstance().setReadedWithId(getLoginAccount(), event.messageModel.getIdValue(), null);
            if (event.messageModel.getType() == MessageModel.TYPE_VOICE && isVisibleToUser()) {
                if (mBeepManagerUtils == null) {
                    mBeepManagerUtils = new BeepManagerUtils(getContext(), R.raw.after_upload_voice);
                }
                mBeepManagerUtils.playBeepSoundAndVibrate(0, -1);
            }
        }
    }

    /**
     * Every message in the batch for this chat is appended. The list scrolls even when none
     * matched. The user bean of the last match becomes the target user, and the whole chat is
     * marked read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessagesEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.messageModels == null || event.messageModels.isEmpty()) {
            return;
        }
        if (mMessagesListAdapter == null) {
            return;
        }
        MessageModel receiveMessageModel = null;
        for (int i = 0, size = event.messageModels.size(); i < size; i++) {
            MessageModel newMessageModel = event.messageModels.get(i);
            if (newMessageModel.getTargetType() == MessageModel.TARGET_TYPE_PRIVATE_MESSAGE && newMessageModel.getTargetId() == mUid) {
                mMessagesListAdapter.addNewMessage(newMessageModel);
                receiveMessageModel = newMessageModel;
            }
        }
        setListviewAutoMoveToEnd();
        if (receiveMessageModel != null) {
            UserBean oldUser = mTargetUser;
            mTargetUser = receiveMessageModel.getUserBean();
            if (oldUser.relation != mTargetUser.relation) {
                refreshAttentionView();
            }
            if (!oldUser.getDisplayName().equals(mTargetUser.getDisplayName())) {
                mTitleBar.setTitleView(mTargetUser.getDisplayName());
            }
            mMessagesListAdapter.setUserBean(mTargetUser);
            hideEmptyView();
            MessagingController.getInstance().setReadedAllMessage(getLoginAccount(), 1, mUid, null);
        }
    }


    /**
     * Type 0 with id 0 applies to every chat; otherwise only a change for type 1 and this uid
     * reloads the background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeChatBackgroundEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.targetType == 0 && event.targetId == 0) {
            loadChatBackground();
        } else if (event.targetType == 1 && event.targetId == mUid) {
            loadChatBackground();
        }
    }

    /**
     * With no stored background, or for uid 10005, the default is used, which clears the image.
     * Photos load straight from their URI. Other images go through a downloaded file: a missing
     * file starts a download that mDownloadListener applies later. An existing file with no
     * running task is shown only when the downloader reports a non-zero total equal to the bytes
     * so far; otherwise it is downloaded again.
     */
    private void loadChatBackground() {
        mChatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), 1, mUid);
        if (mChatBackgroundBean == null || mUid == 10005L) {
            mChatBackgroundBean = BackgroundBean.makeDefault();
        }
        if (mChatBackgroundBean.isDefault()) {
            mBackgroundView.setImageURI(Uri.EMPTY);
        } else if (mChatBackgroundBean.isPhoto()) {
            mBackgroundView.setImageURI(UriUtils.parseUri(mChatBackgroundBean.bigImage));
        } else {
            File file = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), mChatBackgroundBean.bigImage);
            if (!FileUtils.checkFile(file)) {
                DownloadController.getInstance().download(mChatBackgroundBean.bigImage, file);
            } else {
                // While a download for this URL is still running nothing is done here, because
                // mDownloadListener shows the image on completion.
                if (DownloadController.getInstance().getRunningDownloadTask(mChatBackgroundBean.bigImage) == null) {
                    int id = FileDownloadUtils.generateId(mChatBackgroundBean.bigImage, file.getAbsolutePath());
                    long sofar = FileDownloader.getImpl().getSoFar(id);
                    long total = FileDownloader.getImpl().getTotal(id);
                    if (total > 0 && sofar == total) {
                        mBackgroundView.setImageURI(file, ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()), false, false);
                    } else {
                        DownloadController.getInstance().download(mChatBackgroundBean.bigImage, file);
                    }
                }
            }
        }
        // Runs last because the placeholder's visibility depends on the background just chosen.
        showEmptyView();
    }

    /**
     * A follow of this uid updates the local user and hides the prompt; events for other users are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMessagesListAdapter == null) {
            return;
        }

        if (mUid == event.user.uid) {
            mTargetUser.setAttention(true);
            refreshAttentionView();
        }
    }

    /**
     * An unfollow of this uid updates the local user and shows the prompt again through
     * refreshAttentionView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMessagesListAdapter == null) {
            return;
        }
        if (mUid == event.user.uid) {
            mTargetUser.setAttention(false);
            refreshAttentionView();
        }
    }

    /**
     * A note change merges into the local user and refreshes the title, which uses the display
     * name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMessagesListAdapter == null) {
            return;
        }
        if (mUid == event.user.uid) {
            mTargetUser.updateUserNote(event.user);
            mTitleBar.setTitleView(mTargetUser.getDisplayName());
        }
    }

    /**
     * Upload progress for this chat is routed to the row identified by the message flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatAttachmentUploadEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMessagesListAdapter == null) {
            return;
        }
        if (event.targetType == 1
                && mUid == event.targetId) {
            mMessagesListAdapter.setProgress(event.messageFlag, event.progress);
        }
    }

    /**
     * A newer bean for this uid replaces the local user everywhere: in the field, in the adapter
     * and in the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMessagesListAdapter == null) {
            return;
        }
        if (mUid == event.userBean.uid) {
            mTargetUser = event.userBean;
            mMessagesListAdapter.setUserBean(mTargetUser);
            mTitleBar.setTitleView(mTargetUser.getDisplayName());
        }
    }


    /**
     * Only sets a flag; onSafeResume redraws the avatars the next time the screen resumes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMessagesListAdapter == null) {
            return;
        }
        isNeedRefreshAvatar = true;
    }

    /**
     * Pet card messages showing the updated pet are refreshed in the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetInfoUpdateEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (mMessagesListAdapter == null) {
            return;
        }
        mMessagesListAdapter.updatePetCardMessage(event.petBean);
    }
}
