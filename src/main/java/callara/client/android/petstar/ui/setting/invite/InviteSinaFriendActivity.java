/*
 * Lists the user's Weibo contacts in two sections and lets the user follow contacts who already
 * have an app account, or post an invite to Weibo for those who do not. After creation the
 * activity subscribes to follow/unfollow events, checks the stored Weibo token and falls back to a
 * fresh Weibo login, then syncs contacts through the user controller with that uid and token. The
 * sync result fills two lists, and one adapter shows them with a header row before each section.
 * Follow events flip the follow flag on matching rows, and release cancels the last sync and
 * unsubscribes.
 */
package callara.client.android.petstar.ui.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ContactUserBean;
import callara.client.android.library.bean.InviteFriendsBean;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnCheckTokenListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteSinaFriendActivity extends PetstarActivity {
    /**
     * Intent extra key that launch writes and onSafeCreate reads back into mInviteCode.
     */
    private static final String INViTE_CODE = "inviteCode";

    /**
     * Invite code taken from the launching intent; it is embedded in the invite URL built when a
     * contact's invite button is tapped.
     */
    private String mInviteCode;

    /**
     * Set by either the token check or a fresh Weibo login, and passed with mSinaUid to the
     * contact sync, so loadData runs only after one of those callbacks has filled both.
     */
    private String mSinaToken;

    private String mSinaUid;
    /**
     * The "@"-prefixed name of the last contact an invite was shared to; it is written only in the
     * invite click handler.
     */
    private String mSinaFriendName;

    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;

    /**
     * Most recent contact-sync controller; each loadData overwrites it, and onSafeRelease cancels
     * it.
     */
    private Controller              mLastController;
    private LayoutInflater          mLayoutInflater;
    /**
     * Defaults to 20 until the task-info reply in onSafePostCreate replaces it.
     */
    private int                     mCoinCount = 20;

    private final UsersRecyclerAdapter mUsersRecyclerAdapter = new UsersRecyclerAdapter();
    /**
     * Both lists are cleared and refilled on every successful sync, and the adapter's row layout
     * depends on whether the first list is empty.
     */
    private final List<ContactUserBean> mInvitedUsersBeans = new ArrayList<>();
    private final List<ContactUserBean> mUnInviteUsersBeans = new ArrayList<>();

    /**
     * Does nothing when activity is null; otherwise starts this screen with the invite code as an
     * extra.
     */
    public static void launch(Activity activity, String inviteCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, InviteSinaFriendActivity.class);
            intent.putExtra(INViTE_CODE, inviteCode);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_sina);

        mInviteCode = getIntent().getStringExtra(INViTE_CODE);

        initTitleBar();

        mLayoutInflater = LayoutInflater.from(this);

        mLoadingView = findViewById(R.id.loadingView);

        ListView listView = findViewById(R.id.users_recycler_view);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bounds check against the adapter count; header rows return null from getItem, so
                // the null check below ignores taps on them.
                if(position >= 0 && position < parent.getAdapter().getCount()) {
                    ContactUserBean contactUserBean = ((UsersRecyclerAdapter)parent.getAdapter()).getItem(position);
                    if (contactUserBean != null && contactUserBean.user != null) {
                        UserSpaceActivity.launch(getActivity(), contactUserBean.user.uid, contactUserBean.user);
                    }
                }
            }
        });
        listView.setAdapter(mUsersRecyclerAdapter);

        mPullToRefreshView = findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh repeats the whole token check and sync but passes false, so the loading
        // overlay is not shown over the current list.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initAuth(false);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Must pair with the unregister in onSafeRelease so the event handlers below stop once the
        // activity is released.
        EventBusUtil.getInstance().getCommonEventBus().register(this);

        // The first load passes true, so the loading overlay shows until the sync answers.
        initAuth(true);

        registController(ShopController.getInstance().getTaskInfo(getLoginAccount(), false, 5, new Listener<ScoreTaskBean>() {
            @Override
            public void onNext(Controller controller, ScoreTaskBean info) {
                mCoinCount = info.coinCount;
            }
        }));
    }
    
    /**
     * Tries the saved Weibo token first and, if it has expired, starts a Weibo login. Either
     * success stores uid and token and loads contacts. A failed or cancelled login shows a toast
     * and closes the screen, so the list is never loaded without a token.
     */
    private void initAuth(boolean isShowLoadingView){
        getThirdShareModule().checkWeiboTokenExpired(new OnCheckTokenListener() {
            @Override
            public void onComplete(String userId, String accessToken, long expired) {
                mSinaUid = userId;
                mSinaToken = accessToken;
                initData(isShowLoadingView);
            }

            @Override
            public void onFail() {
                getThirdShareModule().weiboAuth(new OnAuthListener() {
                    @Override
                    public void onComplete(String userId, String accessToken, String refreshToken, long expired) {
                        mSinaUid = userId;
                        mSinaToken = accessToken;
                        initData(isShowLoadingView);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_477));
                        InviteSinaFriendActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_477));
                        InviteSinaFriendActivity.this.finish();
                    }
                });
            }
        });
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // The sync is cancelled before unsubscribing from events during release.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initData(boolean isShowLoadingView) {
        loadData(isShowLoadingView);
    }

    /**
     * Runs the contact sync and registers it with the activity. The result fills both lists, a
     * null bean or null/empty arrays leave them empty, and the empty state, failure state and
     * pull-refresh state are updated from the outcome.
     */
    private void loadData(final boolean isShowLoadingView){
        registController(mLastController = UserController.getInstance().syncSinaContacts(getLoginAccount(), mSinaToken, mSinaUid, new Listener<InviteFriendsBean>() {
            @Override
            public void onStart(Controller controller) {
                if (isShowLoadingView) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, InviteFriendsBean inviteFriendsBean) {

                // Clearing before filling makes a refresh replace the previous result rather than
                // append to it.
                mInvitedUsersBeans.clear();
                mUnInviteUsersBeans.clear();

                if (inviteFriendsBean != null) {
                    if (inviteFriendsBean.invited != null && !inviteFriendsBean.invited.isEmpty()) {
                        mInvitedUsersBeans.addAll(inviteFriendsBean.invited);
                    }
                    if (inviteFriendsBean.unInvite != null && !inviteFriendsBean.unInvite.isEmpty()) {
                        mUnInviteUsersBeans.addAll(inviteFriendsBean.unInvite);
                    }
                }

                // An empty result in both sections shows the no-data view; otherwise the overlay
                // is hidden.
                if (mInvitedUsersBeans.isEmpty() && mUnInviteUsersBeans.isEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_744));
                } else {
                    mLoadingView.setLoading(false);
                }

                mUsersRecyclerAdapter.notifyDataSetChanged();
                // Ends the pull-refresh spinner whether or not any data arrived.
                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With nothing on screen, a full-page failure view is shown whose retry reruns the
                // sync with the same overlay flag and the already stored uid and token, without a
                // new login; if rows are already shown they stay and only a toast appears.
                if (mInvitedUsersBeans.isEmpty() && mUnInviteUsersBeans.isEmpty()) {
                    mLoadingView.setLoadFailVisible(e.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData(isShowLoadingView);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
                mPullToRefreshView.setRefreshFail();
            }
        }));
    }

    /**
     * Back arrow and title only; the right view is hidden, and the back tap closes the activity.
     */
    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_275));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                InviteSinaFriendActivity.this.finish();
            }
        });
    }

    /**
     * Searches only the invited list, on a copy, and marks the first entry whose user uid matches
     * as followed, then redraws the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        List<ContactUserBean> data = new ArrayList<>(mInvitedUsersBeans);
        for (ContactUserBean bean : data) {
            if (event.user.uid == bean.user.uid) {
                bean.user.setAttention(true);
                break;
            }
        }
        mUsersRecyclerAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        List<ContactUserBean> data = new ArrayList<>(mInvitedUsersBeans);
        for(ContactUserBean bean: data) {
            if (event.user.uid == bean.user.uid) {
                bean.user.setAttention(false);
                break;
            }
        }
        mUsersRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Row layout when the invited list is non-empty: header, invited entries, second header, then
     * the other entries. For example, with 3 invited and 2 others the count is 7: position 0 is a
     * header, 1–3 map to invited[0..2], 4 is the second header, and 5–6 map to the others at
     * 5−3−2=0 and 1. When the invited list is empty there are no headers and positions map
     * straight onto the other list.
     */
    private class UsersRecyclerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (mInvitedUsersBeans.isEmpty()) {
                return mUnInviteUsersBeans.size();
            }
            // The second header is counted even when the other list is empty; for example, 3
            // invited and 0 others give 5 rows with position 4 as a header.
            return mInvitedUsersBeans.size() + mUnInviteUsersBeans.size() + 2;
        }

        @Override
        public ContactUserBean getItem(int position) {
            if (mInvitedUsersBeans.isEmpty()){
                return mUnInviteUsersBeans.get(position);
            }
            // These two positions are the header rows and are reported as null, which
            // getItemViewType uses to choose the header layout.
            if (position == 0 || position == mInvitedUsersBeans.size() + 1) {
                return null;
            }
            if (position <= mInvitedUsersBeans.size()) {
                return mInvitedUsersBeans.get(position - 1);
            } else {
                return mUnInviteUsersBeans.get(position - mInvitedUsersBeans.size() - 2);
            }
        }

        /**
         * Type 0 is a contact row and type 1 a header, so ListView only hands back a recycled view
         * of the matching type.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            ContactUserBean contactUserBean = getItem(position);
            if (contactUserBean == null) {
                return 1;
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                UserViewHolder holder = null;
                // Inflates and tags a holder on first use; a recycled view of this type already
                // carries one.
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.invite_sina_user_list_item, parent, false);
                    holder = new UserViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (UserViewHolder) convertView.getTag();
                }

                final ContactUserBean contactUser = getItem(position);
                holder.contactUser = contactUser;

                // A recycled row may have been disabled as a friend or followed row, so the button
                // is re-enabled before the state below is applied.
                holder.invite.setEnabled(true);

                if (contactUser != null) {
                    if (contactUser.user != null) {
                        holder.icon.setImageURI(contactUser.user.getBigIconUri());
                        holder.name.setText(contactUser.user.getDisplayName());

                        // Followed users and friends get a greyed, disabled label, and friends
                        // also get an avatar icon.
                        if (contactUser.user.isAttentionOrFriend()) {
                            if (contactUser.user.isFriend()) {
                                holder.invite.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                            } else {
                                holder.invite.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                            }
                            holder.invite.setEnabled(false);
                        } else if (contactUser.user.uid > 0) {
                            holder.invite.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                            holder.invite.setOnClickListener(new OnNotFastClickListener() {
                                @Override
                                public void onSafeClickNotFast(View v) {
                                    if (InterceptUtils.interceptAvatar()) {
                                        return;
                                    }
                                    // The add-friend request passes no listener, so its result is
                                    // not handled in this method.
                                    registController(UserController.getInstance().addFriend(getLoginAccount(), contactUser.user, null));
                                }
                            });
                        }
                    } else {
                        // A contact with no app account shows the contact's own icon and name; an
                        // empty icon string gives a null URI.
                        holder.icon.setImageURI(TextUtils.isEmpty(contactUser.icon) ? null : UriUtils.parseUri(contactUser.icon));
                        holder.name.setText(contactUser.name);
                        holder.invite.setTextVi(PetStringUtil.getString(R.string.pet_text_589));
                        holder.invite.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View v) {
                                // Logs a statistics event before the network check, so it is
                                // recorded even when the share does not start.
                                UmengStatistics.addStatisticEvent(36015005, 2L);
                                if (NetworkUtils.isNetworkAvailable(getContext())) {
                                    // The share text is built as content, then "@" plus the
                                    // contact name, then the tracked invite URL, a space, and a
                                    // closing line.
                                    mSinaFriendName = "@" + contactUser.name;
                                    String content = PetStringUtil.getString(R.string.share_friend_content);
                                    String url = WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_WEIBO, getLoginAccount().getUid(), mInviteCode);
                                    String shareContent = content + mSinaFriendName + WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WEIBO) + " " + PetStringUtil.getString(R.string.third_share_youtpet_love);
                                    getThirdShareModule().shareToWeibo(shareContent, ThirdShareModule.LOGO_IMAGE_PATH_WEIBO, new ShareUtils.PlatformShareListener() {
                                        @Override
                                        public void onComplete(String shareMedia) {
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                                            // Only after Weibo reports success does the share get
                                            // reported through the business controller, with the
                                            // same URL and source used in the post.
                                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, getLoginAccount().getUid(), url, WebUrlConfig.SHARE_FROM_WEIBO, null);
                                        }

                                        @Override
                                        public void onError(String shareMedia, Throwable t) {
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_5));
                                        }

                                        @Override
                                        public void onCancel(String shareMedia) {
                                        }
                                    });
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                                }
                            }
                        });
                    }
                }
            } else if (viewType == 1) {
                // Header rows inflate the group layout once and reuse it. Position 0 gets the
                // first section title, and the other header position, the invited count plus one,
                // gets the second title.
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.list_group_item, parent, false);
                }
                if (position == 0) {
                    ((TextView)convertView.findViewById(R.id.title)).setText(PetStringUtil.getString(R.string.pet_text_663));
                } else {
                    ((TextView)convertView.findViewById(R.id.title)).setText(PetStringUtil.getString(R.string.pet_text_361));
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the row views and the bound contact so recycled rows skip repeated lookups.
     */
    private class UserViewHolder {
        public FrescoImageView   icon;
        public TextView             name;
        public CornersTextView      invite;
        public ContactUserBean   contactUser;

        public UserViewHolder(View view) {
            icon = view.findViewById(R.id.icon);
            name =  view.findViewById(R.id.name);
            invite = view.findViewById(R.id.invite);
            // Caps the name width at the screen width minus 140dp.
            name.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 140.0F));
        }
    }
}
