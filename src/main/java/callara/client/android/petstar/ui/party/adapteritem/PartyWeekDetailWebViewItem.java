/*
 * Shows the weekly party detail: an HTML body rendered by the web-view header base class from a
 * bound bean, then a horizontal row of featured users, a link to past weeklies and a banner for a
 * related party. The extras stay hidden until the base class reports that the web content has
 * finished loading. That callback sets isShowOther and is then passed on to whatever listener the
 * owner registered. Callers supply the bean through bindData, and onBindDataKey and onBindImageKey
 * answer key lookups from it. Taps on users, the banner and the past-weekly link go to abstract
 * methods.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyWeekDetailOtherBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WebInfoHeadItem;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class PartyWeekDetailWebViewItem extends WebInfoHeadItem {

    /**
     * The owner's load listener, stored by the overridden setLoadListener and notified after
     * isShowOther is set.
     */
    private WebDetailLoadingListener mListener;
    private View mBannerLayout, mUsersLayout;
    private FrescoImageView mIcon;
    private TextView mTitleView;
    private TextView mContentView,mOtherWeeklyView,mGoWeeklyView;
    private RecyclerView mUsersRecyclerView;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private PartyWeekDetailBean mPartyWeekDetailBean;
    /**
     * Turns true once the web content reports completion and is never reset; it gates the users
     * row, the past-weekly link and the banner.
     */
    private boolean isShowOther = false;

    public PartyWeekDetailWebViewItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mUsersLayout = itemView.findViewById(R.id.users_layout);
        mOtherWeeklyView = (TextView) itemView.findViewById(R.id.other_weekly);
        mUsersRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        mBannerLayout = itemView.findViewById(R.id.banner_layout);
        mIcon = (FrescoImageView) itemView.findViewById(R.id.img);
        mTitleView = (TextView) itemView.findViewById(R.id.title);
        mContentView = (TextView) itemView.findViewById(R.id.content);
        mGoWeeklyView = (TextView) itemView.findViewById(R.id.go_weekly);
        // Starts with no data; onUpdateViews fills it through setData once users are shown.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        // Installed through super because this class's own setLoadListener only stores the owner's
        // listener. Calling it here would leave the base class without this wrapper, and
        // isShowOther would never turn true.
        super.setLoadListener(new WebDetailLoadingListener() {
            @Override
            public void onDataLoadComplete() {
                isShowOther = true;
                if(mListener!=null){
                    mListener.onDataLoadComplete();
                }
            }
        });
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        getLoadingView().setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));
        // Users scroll horizontally with a divider drawable between them, and the item animator is
        // removed so changed data is not animated.
        mUsersRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false));
        ListDividerDecoration listDividerDecoration = new ListDividerDecoration(BaseApplication.app, 0, R.drawable.item_decoration_h_8);
        mUsersRecyclerView.addItemDecoration(listDividerDecoration);
        mUsersRecyclerView.setItemAnimator(null);
        mUsersRecyclerView.setAdapter(mUsersRecyclerAdapter);
        // The banner image click is ignored until a bean is bound; it passes the related activity,
        // which may be null.
        mIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(mPartyWeekDetailBean!=null){
                    onClickRelativeParty(mPartyWeekDetailBean.relativeActivity);
                }
            }
        });
        mOtherWeeklyView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickPastWeekly();
            }
        });
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // The users row needs a finished load and a non-empty user list; otherwise it is hidden,
        // so a later update without users hides an earlier list.
        if(isShowOther && mPartyWeekDetailBean!=null && mPartyWeekDetailBean.users!=null && !mPartyWeekDetailBean.users.isEmpty()){
            mUsersLayout.setVisibility(View.VISIBLE);
            mUsersRecyclerAdapter.setData(mPartyWeekDetailBean.users);
        }else{
            mUsersLayout.setVisibility(View.GONE);
        }

        if(!isShowOther){
            mOtherWeeklyView.setVisibility(View.GONE);
        }else{
            mOtherWeeklyView.setVisibility(View.VISIBLE);
        }

        // The banner needs a finished load, a related activity and a non-empty banner URL. The URL
        // is passed through ImageDisplayer.getWebPPicUrl before being parsed into a URI.
        if(isShowOther && mPartyWeekDetailBean!=null && mPartyWeekDetailBean.relativeActivity!=null && !TextUtils.isEmpty(mPartyWeekDetailBean.relativeActivity.banner)){
            mBannerLayout.setVisibility(View.VISIBLE);
            mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mPartyWeekDetailBean.relativeActivity.banner)));
            mTitleView.setText(mPartyWeekDetailBean.relativeActivity.title);
            mContentView.setText(mPartyWeekDetailBean.relativeActivity.content);
            mGoWeeklyView.setText(mPartyWeekDetailBean.relativeActivity.btnName+" >>");
        }else{
            mBannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoadListener(WebDetailLoadingListener loadListener) {
        this.mListener = loadListener;
    }

    public void bindData(PartyWeekDetailBean partyWeekDetailBean) {
        // A null bean is ignored and keeps any earlier bean; otherwise the bean is stored before
        // the base bindData() runs. onBindDataKey and onBindImageKey read this field.
        if(partyWeekDetailBean==null){
            return;
        }
        this.mPartyWeekDetailBean = partyWeekDetailBean;
        bindData();
    }

    @Override
    protected String onBindDataKey(String dataKey) {
        // Only the key 'body' maps to data, the bean's HTML body; any other key gets an empty
        // string. A bean must already be bound, since the field is read without a null check.
        if("body".equals(dataKey)){
            return mPartyWeekDetailBean.body;
        }else{
            return "";
        }
    }

    @Override
    protected WebImageBean onBindImageKey(String imageKey) {
        // Linear search for the first image whose ref equals the key; it returns null when the
        // bean has no image list or nothing matches. imageKey must be non-null because equals is
        // called on it.
        if(mPartyWeekDetailBean.images==null){
            return null;
        }

        for(int i=0; i< mPartyWeekDetailBean.images.size(); i++){
            WebImageBean webImageBean = mPartyWeekDetailBean.images.get(i);
            if(imageKey.equals(webImageBean.ref)){
                return webImageBean;
            }
        }
        return null;
    }
    @Override
    public int getWebContentWidth(Context context){
        // The screen width, converted from pixels to dp by ScreenUtils.
        return ScreenUtils.px2dp(context, ScreenUtils.getScreenWidth(context));
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_week_detail_web_item;
    }

    @Override
    public int getWebViewId() {
        return R.id.web_view;
    }

    @Override
    protected String getAssetsPath() {
        return "party/";
    }

    public abstract void onClickWeekUser(UserBean userBean);

    public abstract void onClickRelativeParty(PartyWeekDetailOtherBean partyWeekDetailOtherBean);

    public abstract void onClickPastWeekly();

    /**
     * Adapter for the horizontal users row; each item shows an avatar and a display name and
     * reports avatar taps to onClickWeekUser.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean>{

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int type) {
            return new AdapterItem<UserBean>() {
                // Views belong to this item so recycled rows don't overwrite each other
                private UserAvatarView mUserAvatarView;
                private TextView mName;
                private LinearLayout mRootView;

                @Override
                public void onBindViews(View itemView) {
                    super.onBindViews(itemView);
                    mUserAvatarView = (UserAvatarView) itemView.findViewById(R.id.icon);
                    mName = (TextView) itemView.findViewById(R.id.name);
                    mRootView = (LinearLayout) itemView.findViewById(R.id.root_view);
                }

                @Override
                public void onUpdateViews(final UserBean userBean, int position) {
                    super.onUpdateViews(userBean, position);
                    RelativeLayout.LayoutParams layoutParams;
                    layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
                    // Only the first user gets a 10 dp left margin. Other positions are set back
                    // to 0 explicitly because a recycled row may still carry the margin from
                    // position 0.
                    if(position==0){
                        layoutParams.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 10.0F);
                    }else{
                        layoutParams.leftMargin = 0;
                    }
                    mRootView.setLayoutParams(layoutParams);
                    mUserAvatarView.showUser(userBean);
                    mName.setText(userBean.getDisplayName());
                    // The listener is replaced on every update, so a recycled row reports the user
                    // it currently shows.
                    mUserAvatarView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            onClickWeekUser(userBean);
                        }
                    });
                }

                // Whole-row clicks are not used; only the avatar listener reports a user.
                @Override
                public void onClickItem(UserBean model, int position) {

                }

                @Override
                public void onLongClickItem(UserBean model, int position) {

                }

                @Override
                public int getLayoutResId() {
                    return R.layout.party_week_detail_users_list_item;
                }
            };
        }
    }
}
