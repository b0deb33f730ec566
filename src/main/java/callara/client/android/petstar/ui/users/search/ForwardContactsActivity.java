/*
 * Lets the user pick a contact to send something to. It is launched with a message id and preview,
 * with a face id, or with third-party share fields. Recent private chats load through
 * ChatController, are filtered into mChatRecordListBean, and a copy is handed to the list adapter.
 * Header rows open a search screen or typed user lists that report back through
 * onSafeActivityResult. The intent's isFromThirdShare flag is read once in onSafeCreate and then
 * decides the request code for those pickers and what a picked user leads to: the share popup when
 * set, UserSelectUtil otherwise.
 */
package callara.client.android.petstar.ui.users.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.publicview.InsideSharePopWindow;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ForwardContactsActivity extends PetstarActivity {
    private LayoutInflater mLayoutInflater;
    /**
     * Holds only chats that passed the filter in mMessagingListener; onSafeCheckData skips
     * reloading while it is non-empty.
     */
    private final List<ChatModel> mChatRecordListBean = new ArrayList<>();
    private UsersRecyclerAdapter mUsersRecyclerAdapter;

    private TitleBar mTitleBar;

    /**
     * Read at click and result time, so it must be set from the intent before the user can
     * interact.
     */
    private boolean mIsFromThirdShare;
    /**
     * These share fields are passed unchanged to the popup and to shareToDravidorUser; each is
     * null when its extra was not supplied.
     */
    private String mThirdShareTitle;
    private String mThirdShareContent;
    private String mThirdShareImage;
    private String mThirdShareUrl;
    private String mThirdShareLink;

    /**
     * Does nothing when activity is null; the caller receives the outcome under its own
     * requestCode.
     */
    public static void launchForResult(Activity activity, int requestCode, long messageModelId, String messagePreView) {
        if (activity != null) {
            Intent intent = new Intent(activity, ForwardContactsActivity.class).putExtra("messageModelId", messageModelId).putExtra("messagePreView", messagePreView);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as the overload above, but the intent carries only the faceId extra.
     */
    public static void launchForResult(Activity activity, int requestCode, long FaceId) {
        if (activity != null) {
            Intent intent = new Intent(activity, ForwardContactsActivity.class).putExtra("faceId", FaceId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Started without a result, because the share outcome is handled here with a toast and, on
     * success, by opening the chat.
     */
    public static void launchFromThirdShare(Activity activity, String title, String content, String image, String url, String link) {
        if (activity != null) {
            Intent intent = new Intent(activity, ForwardContactsActivity.class).putExtra("isFromThirdShare", true).putExtra("thirdShareTitle", title).putExtra("thirdShareContent", content).putExtra("thirdShareImageUrl", image).putExtra("thirdShareUrl", url).putExtra("thirdShareLink", link);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_message_forward_choice_contact);

        // Intent extras are read before the views and listeners are wired up.
        initThirdShareArguments();

        initTitleBar();

        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Chats already loaded (for example when the check runs again after a return from a
        // sub-picker) are kept rather than fetched again.
        if (!mChatRecordListBean.isEmpty()) {
            return;
        }
        // The chat list arrives asynchronously in mMessagingListener.
        registController(ChatController.getInstance().getChats(getLoginAccount(), mMessagingListener));
    }
    private Listener<List<ChatModel>> mMessagingListener = new Listener<List<ChatModel>>() {
        @Override
        public void onNext(Controller controller, List<ChatModel> data) {
            // A late callback for a gone activity returns without touching views.
            if (getActivity() == null) {
                return;
            }
            // Clearing first keeps a repeated delivery from duplicating rows.
            mChatRecordListBean.clear();
            if (data != null && !data.isEmpty()) {
                for (ChatModel model : data) {
                    // Keeps private chats with a positive chater id, a chater bean and no
                    // isSpecialUserNotChat flag; getView calls getChaterBean().isBoy(), so a row
                    // without a bean would throw there.
                    if (model.getChaterId() > 0 && model.getChaterType() == ChatModel.CHAT_TYPE_PRIVATE && !UserController.getInstance().isSpecialUserNotChat(model.getChaterId()) && model.getChaterBean() != null) {
                        mChatRecordListBean.add(model);
                    }
                }
            }
            // setData copies the list, so the adapter sees later changes to mChatRecordListBean
            // only after another setData.
            mUsersRecyclerAdapter.setData(mChatRecordListBean);
            mUsersRecyclerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            if (getActivity() == null) {
                return;
            }
            // On failure the list keeps whatever it showed before.
            ToastUtils.show(getContext(), e.getDetail());
        }
    };

    private void initThirdShareArguments() {
        mIsFromThirdShare = getIntent().getBooleanExtra("isFromThirdShare", false);
        mThirdShareTitle = getIntent().getStringExtra("thirdShareTitle");
        mThirdShareContent = getIntent().getStringExtra("thirdShareContent");
        mThirdShareImage = getIntent().getStringExtra("thirdShareImageUrl");
        mThirdShareUrl = getIntent().getStringExtra("thirdShareUrl");
        mThirdShareLink = getIntent().getStringExtra("thirdShareLink");
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(this);
        ListView listView = (ListView)findViewById(R.id.search_listview);
        listView.setDrawingCacheEnabled(false);
        listView.setHeaderDividersEnabled(false);

        View headView = mLayoutInflater.inflate(R.layout.forward_contacts_list_head, listView, false);

        // With a header added, the ListView wraps the adapter, so parent.getAdapter() in the item
        // listener counts the header as position 0.
        listView.addHeaderView(headView);
        getUIModule().setViewInertOnClickListener(headView, R.id.search_view, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                startActivityForChoiceUser();
            }
        });
        getUIModule().setViewInertOnClickListener(headView, R.id.friend_user_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Each header row passes a different type code, 4, 2 or 3, to the typed user list;
                // the code is forwarded unchanged.
                startActivityForChoiceUserInType(4);
            }
        });
        getUIModule().setViewInertOnClickListener(headView, R.id.attention_user_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                startActivityForChoiceUserInType(2);
            }
        });
        getUIModule().setViewInertOnClickListener(headView, R.id.fans_user_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                startActivityForChoiceUserInType(3);
            }
        });
        mUsersRecyclerAdapter = new UsersRecyclerAdapter();
        listView.setAdapter(mUsersRecyclerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 && position >= parent.getAdapter().getCount()) {
                    return;
                }
                // Tapping the header, position 0, yields a null item and returns below; position 1
                // maps to the first chat.
                ChatModel model = (ChatModel) parent.getAdapter().getItem(position);
                if (model == null || model.getChaterBean() == null) {
                    return;
                }
                // In share mode the tap opens the share popup; otherwise UserSelectUtil handles
                // the chosen user.
                if (mIsFromThirdShare) {
                    showShareToUserDialog(model.getChaterBean());
                } else {
                    UserSelectUtil.handleUserSelect(getActivity(), getDialogModule(), model.getChaterBean());
                }
            }
        });
    }

    private void startActivityForChoiceUser() {
        // When interceptVistor returns true, the search screen is not opened.
        if (InterceptUtils.interceptVistor()) {
            return;
        }
        // third-party shares use their own request code so the result opens the share dialog
        int requestCode = mIsFromThirdShare ? 2449 : 2448;
        UserSelectUtil.startActivityForChoiceUser(getActivity(), ForwardMessageSearchUserActivity.class, requestCode);
    }

    private void startActivityForChoiceUserInType(int type) {
        // Uses the same request code choice as the search row, so onSafeActivityResult routes both
        // pickers alike.
        int requestCode = mIsFromThirdShare ? 2449 : 2448;
        UserSelectUtil.startActivityForChoiceUserInType(getActivity(), ForwardMessageUsersListActivity.class, type, requestCode);
    }
    
    private class UsersRecyclerAdapter extends BaseAdapter {
        /**
         * Stays null until the first setData, which is why getCount returns 0 before chats have
         * loaded.
         */
        private List<ChatModel> mAdapterUserBeans;

        public void setData(List<ChatModel> list) {
            if (list == null) {
                mAdapterUserBeans = new ArrayList<>();
            } else {
                // A private copy, so clearing the activity's list does not change the rows on
                // screen.
                mAdapterUserBeans = new ArrayList<>(list);
            }
        }

        @Override
        public int getCount() {
            return mAdapterUserBeans == null ? 0 : mAdapterUserBeans.size();
        }

        @Override
        public ChatModel getItem(int position) {
            // No bounds check; positions come from the ListView and stay within getCount.
            return mAdapterUserBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the item listener reads the model by position rather than
            // by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserViewHolder holder;
            // Rows are recycled: a new view gets its holder stored as a tag, and a reused view
            // gets it back from the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.forward_connects_user_list_item, parent, false);
                holder = new UserViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (UserViewHolder)convertView.getTag();
            }
            ChatModel data = getItem(position);
            holder.icon.showUser(data.getChaterBean());
            holder.nickname.setText(data.getChaterName());
            // Picks the boy or girl icon from the chat partner's bean, which the filter guarantees
            // is present.
            ViewUtils.setRightDrawable(holder.nickname, data.getChaterBean().isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

            return convertView;
        }

        private class UserViewHolder {
            public UserAvatarView icon;
            public TextView nickname;

            public UserViewHolder(View view) {
                icon = (UserAvatarView)view.findViewById(R.id.icon);
                nickname = (TextView)view.findViewById(R.id.nickname);
                // Leaves 180dp for the avatar and margins; for example, on a 1080px screen where
                // 180dp is 540px, the nickname may be at most 540px wide.
                nickname.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 180.0F));
            }
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back arrow simply finishes, with no result set.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_846));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // 2448 results go to UserSelectUtil; 2449 results carry the picked user for the share
        // popup. Cancelled results and those without data are ignored.
        if (requestCode == 2448 && resultCode == Activity.RESULT_OK && data != null) {
            UserSelectUtil.onActivityResult(getActivity(), requestCode, resultCode, data);
        } else if (requestCode == 2449 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing "user" extra gives null, and nothing is shown.
            UserBean user = (UserBean) data.getSerializableExtra("user");
            if (user != null) {
                showShareToUserDialog(user);
            }
        }
    }

    private void showShareToUserDialog(final UserBean userBean) {
        // The popup is anchored to the title bar and previews the share title and url next to the
        // chosen user.
        InsideSharePopWindow shareWindow = new InsideSharePopWindow(getActivity());
        shareWindow.show(mTitleBar, userBean, mThirdShareTitle, mThirdShareUrl, new InsideSharePopWindow.OnShareListener() {
            @Override
            public void onShare(InsideSharePopWindow popWindow, String shareChannel) {
                // The popup closes before the share starts, so it does not stay on screen while
                // the share runs.
                popWindow.dismiss();
                getThirdShareModule().shareToDravidorUser(userBean, mThirdShareTitle, mThirdShareContent, mThirdShareImage, mThirdShareUrl, mThirdShareLink, shareChannel, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platform) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                        // After a successful share this screen closes and the chat with the chosen
                        // user opens.
                        finish();
                        UserMessageActivity.launch(getActivity(), userBean);
                    }

                    @Override
                    public void onError(String platform, Throwable t) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                        // On failure, the activity closes after an error toast, without opening
                        // the chat.
                        finish();
                    }

                    // A cancelled share leaves this screen open so another contact can be picked.
                    @Override
                    public void onCancel(String platform) {
                    }
                });
            }
        });
    }

}
