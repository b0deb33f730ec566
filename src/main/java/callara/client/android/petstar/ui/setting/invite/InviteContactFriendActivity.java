/*
 * Shows the phone's contacts, synced through UserController, in one list split into two groups:
 * contacts already on the service and contacts to invite. onSafeCreate builds the views, and
 * onSafePostCreate joins the common event bus, starts the first sync and fetches a task coin
 * count. initData cancels any sync still running, then its listener refills the two lists that the
 * adapter reads straight from. Follow and unfollow events from the bus update the matching contact
 * in the invited list and redraw the list. Each row opens the user's space, sends a friend
 * request, or opens an SMS that carries the login user's invite link.
 */
package callara.client.android.petstar.ui.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ContactUserBean;
import callara.client.android.library.bean.InviteFriendsBean;
import callara.client.android.library.bean.ScoreTaskBean;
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
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteContactFriendActivity extends PetstarActivity {

    /**
     * Starts at 20 and is replaced by the value from the getTaskInfo response in onSafePostCreate.
     */
    private int mCoinCount = 20;//宠币
    private LayoutInflater mLayoutInflater;
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    /**
     * The sync request now running, kept so that a new refresh or onSafeRelease can cancel it
     * before its callbacks run.
     */
    private Controller mLastController;
    /**
     * Read once at creation and put into the invite URL of every SMS invitation.
     */
    private String mInviteCode;
    /**
     * The adapter keeps no data of its own: it reads the two lists below, which are cleared and
     * refilled in initData's onNext.
     */
    private final UsersRecyclerAdapter mUsersRecyclerAdapter = new UsersRecyclerAdapter();
    private final List<ContactUserBean> mInvitedUsersBeans = new ArrayList<>();
    private final List<ContactUserBean> mUnInviteUsersBeans = new ArrayList<>();

    /**
     * Does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, InviteContactFriendActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contact);
        initTitleBar();
        mInviteCode = getLoginAccount().getInviteCode();
        mLayoutInflater = LayoutInflater.from(this);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        ListView listView = (ListView) findViewById(R.id.users_recycler_view);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows give null from getItem, so the null check after the bounds check
                // means header taps, and rows without a user, open nothing.
                if (position >= 0 && position < parent.getAdapter().getCount()) {
                    ContactUserBean bean = ((UsersRecyclerAdapter) parent.getAdapter()).getItem(position);
                    if(bean != null && bean.user != null) {
                        UserSpaceActivity.launch(getActivity(), bean.user.uid, bean.user);
                    }
                }
            }
        });
        listView.setAdapter(mUsersRecyclerAdapter);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh passes false so the full LoadingView spinner does not cover a
                // list already showing.
                initData(false);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease; the two calls must stay paired so the
        // bus drops this activity when it goes away.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        initData(true);
        // Its only effect is to overwrite mCoinCount when a ScoreTaskBean arrives.
        registController(ShopController.getInstance().getTaskInfo(getLoginAccount(), false, 5, new Listener<ScoreTaskBean>() {
            @Override
            public void onNext(Controller controller, ScoreTaskBean bean) {
                mCoinCount = bean.coinCount;
            }
        }));
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Cancels the last sync so its listener cannot touch views or lists after release.
        cancelController(mLastController);
    }

    /**
     * isShowLoadingView is true only for the first load; the same flag is reused when the fail
     * view's retry is tapped.
     */
    private void initData(final boolean isShowLoadingView) {
        // Cancelling first keeps two syncs from running together and clearing or filling the
        // shared lists in turns.
        cancelController(mLastController);
        mLastController = UserController.getInstance().syncPhoneContacts(getLoginAccount(), getContext(), new Listener<InviteFriendsBean>() {
            @Override
            public void onStart(Controller controller) {
                if (isShowLoadingView) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, InviteFriendsBean inviteFriendsBean) {
                // Both lists are cleared before the refill, so a null bean, or null or empty
                // groups, leave them empty and show the no-data view.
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
                if (mInvitedUsersBeans.isEmpty() && mUnInviteUsersBeans.isEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_440));
                } else {
                    mLoadingView.setLoading(false);
                }
                mPullToRefreshView.setRefreshComplete();
                mUsersRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With no earlier rows, the full fail view with a retry is shown; with rows
                // already loaded they stay on screen and only a toast shows the error.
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
                // The pull indicator is told the refresh failed in both branches.
                mPullToRefreshView.setRefreshFail();
            }
        });
        registController(mLastController);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_128));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Loops over a copy of the invited list and stops at the first uid match, so only one
        // entry changes even when uids repeat; the other list is never searched.
        List<ContactUserBean> users = new ArrayList<ContactUserBean>(mInvitedUsersBeans);
        for (ContactUserBean bean : users) {
            if ((event.user.uid) == bean.user.uid) {
                bean.user.setAttention(true);
                break;
            }
        }
        mUsersRecyclerAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        // Same search as the follow handler, but clears the attention flag.
        List<ContactUserBean> users = new ArrayList<ContactUserBean>(mInvitedUsersBeans);
        for (ContactUserBean bean : users) {
            if ((event.user.uid) == bean.user.uid) {
                bean.user.setAttention(false);
                break;
            }
        }
        mUsersRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * When the invited list is empty, rows are just the other contacts with no headers. Otherwise
     * row 0 is a header, then the invited rows, then a second header, then the rest. With 3
     * invited and 2 others the count is 7: headers at 0 and 4, invited at 1 to 3, and the others
     * at 5 and 6 (5 - 3 - 2 = 0).
     */
    private class UsersRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInvitedUsersBeans.isEmpty() ? mUnInviteUsersBeans.size() : (mInvitedUsersBeans.size() + mUnInviteUsersBeans.size() + 2);
        }

        @Override
        public ContactUserBean getItem(int position) {
            if (mInvitedUsersBeans.isEmpty()) {
                return mUnInviteUsersBeans.get(position);
            }

            // The second header sits right after the last invited row, at invited size + 1.
            if (position == 0 || position == (mInvitedUsersBeans.size() + 1)) {
                return null;
            } else if (position <= mInvitedUsersBeans.size()) {
                return mInvitedUsersBeans.get(position - 1);
            } else {
                return mUnInviteUsersBeans.get(position - mInvitedUsersBeans.size() - 2);
            }
        }

        @Override
        public long getItemId(int position) {
            // Always 0; nothing in this code reads row ids.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Contacts use type 0 and headers, the only null items, use type 1; declaring two types
         * lets the ListView hand back a recycled view of the matching layout.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position) != null ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    UserViewHolder holder;
                    if (convertView == null) {
                        convertView = mLayoutInflater.inflate(R.layout.invite_contact_user_list_item, parent, false);
                        holder = new UserViewHolder(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (UserViewHolder) convertView.getTag();
                    }
                    final ContactUserBean contactUser = getItem(position);
                    holder.contactUser = contactUser;
                    // A recycled row may have been disabled while showing a followed contact, so
                    // it is enabled again before being bound.
                    holder.invite.setEnabled(true);
                    // A contact linked to a user gets an avatar and one of three states: friend,
                    // followed, or a friend request button when uid > 0.
                    if (contactUser.user != null) {
                        holder.icon.setImageURI(contactUser.user.getBigIconUri());
                        holder.name.setText(contactUser.user.getDisplayName());
                        if (contactUser.user.isAttentionOrFriend()) {
                            if (contactUser.user.isFriend()) {
                                holder.invite.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                            } else {
                                holder.invite.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                            }
                            // Followed contacts and friends get a grey button that cannot be
                            // pressed and has no new click listener.
                            holder.invite.setEnabled(false);
                        } else if (contactUser.user.uid > 0) {
                            holder.invite.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                            holder.invite.setOnClickListener(new OnNotFastClickListener() {
                                @Override
                                public void onSafeClickNotFast(View v) {
                                    // When InterceptUtils.interceptAvatar() returns true the click
                                    // is dropped and no request is sent.
                                    if (InterceptUtils.interceptAvatar()) {
                                        return;
                                    }
                                    // Only onError is overridden: a failure shows its detail as a
                                    // toast, and nothing in this listener changes the row on
                                    // success.
                                    registController(UserController.getInstance().addFriend(getLoginAccount(), contactUser.user, new Listener<Boolean>() {
                                        @Override
                                        public void onError(Controller controller, ClientException e) {
                                            super.onError(controller, e);
                                            ToastUtils.show(getContext(), e.getDetail());
                                        }
                                    }));
                                }
                            });
                        }
                    } else {
                        // A contact with no user gets an empty image, the contact's own name and
                        // an SMS invite button.
                        holder.icon.setImageURI(Uri.EMPTY);
                        holder.name.setText(contactUser.name);
                        holder.invite.setTextVi(PetStringUtil.getString(R.string.pet_text_589));
                        holder.invite.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View v) {
                                // A statistics event is logged before the share opens.
                                UmengStatistics.addStatisticEvent(36015005, 1L);
                                // The SMS goes to contact.account, with the share text formatted
                                // around an invite URL built from the mobile share source, the
                                // login uid and mInviteCode.
                                getThirdShareModule().shareToShortMessage(contactUser.account, String.format(PetStringUtil.getString(R.string.share_friend_contact_content), WebUrlConfig.getInviteFriendUrl(WebUrlConfig.SHARE_FROM_MOBILE, getLoginAccount().getUid(), mInviteCode)));
                            }
                        });
                    }
                    break;
                case 1:
                    // Header rows use the group layout with no holder; only the title text changes
                    // per position.
                    if (convertView == null) {
                        convertView = mLayoutInflater.inflate(R.layout.list_group_item, parent, false);
                    }
                    // Position 0 is always the first header, so any other header position takes
                    // the second title.
                    if (position == 0) {
                        ((TextView) convertView.findViewById(R.id.title)).setText(PetStringUtil.getString(R.string.pet_text_663));
                    } else {
                        ((TextView) convertView.findViewById(R.id.title)).setText(PetStringUtil.getString(R.string.pet_text_361));
                    }
                    break;
            }
            return convertView;
        }
    }

    /**
     * Holds the row's views so recycled rows skip findViewById; contactUser is set again on every
     * bind.
     */
    private class UserViewHolder {
        public ContactUserBean contactUser;
        public FrescoImageView icon;
        public TextView name;
        public CornersTextView invite;

        public UserViewHolder(View itemView) {
            this.icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            this.name = (TextView) itemView.findViewById(R.id.name);
            this.invite = (CornersTextView) itemView.findViewById(R.id.invite);
            // Caps the name width at the screen width minus 140dp; on a 1080px screen at density
            // 3, that is 1080 - 420 = 660px.
            name.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 140.0F));
        }
    }
}
