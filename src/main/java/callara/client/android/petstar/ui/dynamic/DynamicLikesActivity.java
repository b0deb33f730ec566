/*
 * Screen that lists the users who liked one dynamic item, loaded page by page. launch passes the
 * dynamic type, a target id and a user id as extras, and onSafeCreate checks them before it builds
 * a RecyclerView, a pull-to-refresh view and a PageDataLoader. The loader's callbacks ask
 * DynamicController for likes, and each one cancels the previous request first. The delegate
 * listener turns each result into Epoxy rows in the adapter and decides whether more pages may
 * load. The adapter's loading, empty, end and failure states follow that result, and tapping a row
 * opens that user's space.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.LikedUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetDynamicLikesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.users.adaptermodel.SystemUserModel;
import callara.client.android.petstar.ui.users.adaptermodel.UserModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DynamicLikesActivity extends PetstarActivity {

    /**
     * Does nothing when activity is null. onSafeCreate reads the extras back under the same keys.
     */
    public static void launch(Activity activity, long uid, int dynamicType, long targetId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DynamicLikesActivity.class)
                    .putExtra("dynamicType", dynamicType)
                    .putExtra("targetId", targetId)
                    .putExtra("uid", uid));
        }
    }

    private RecyclerView mRecyclerView;

    private PageDataLoader<GetDynamicLikesBean> mLikeUsersPageDataLoader;

    private PullToRefreshView mPullToRefreshView;

    private int mDynamicType;

    private long mTargetId;

    private long mUid;

    /**
     * The request most recently started by either page callback. Each new load cancels it before
     * replacing it, then registers the new one with the activity.
     */
    private Controller mLastController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Missing extras default to -1, so they fail the check below.
        mDynamicType = getIntent().getIntExtra("dynamicType", -1);
        mTargetId = getIntent().getLongExtra("targetId", -1);
        mUid = getIntent().getLongExtra("uid", -1);
        // Either id is enough: targetId 0 with uid 7 passes, but both at -1 do not. On failure no
        // views, loader or adapter are built, which is why onSafeCheckData and onSafeRelease test
        // their fields for null.
        if (mDynamicType <= 0 || (mTargetId <= 0 && mUid <= 0)) {
            finish();
        } else {
            setContentView(R.layout.activity_share_likes);
            initTitleBar();

            mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            mRecyclerView.setLayoutManager(linearLayoutManager);

            mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
            mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull refresh reloads page one without the full loading indicator.
                    loadFirstPageData(false);
                }
            });

            initLikeUsersPageDataLoader(mPullToRefreshView);

            mUsersRecyclerAdapter = new UsersRecyclerAdapter();
            mRecyclerView.setAdapter(mUsersRecyclerAdapter);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1210));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private boolean isLoadingData() {
        return mLikeUsersPageDataLoader.isLoadingData();
    }

    private void loadFirstPageData(boolean showLoadingIfNoData) {
        mLikeUsersPageDataLoader.loadFirstPageData(showLoadingIfNoData);
    }

    private void initLikeUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // Pages hold 20 rows. The fourth argument is 5 on Wi-Fi and 2 otherwise, decided once when
        // the loader is built.
        mLikeUsersPageDataLoader = new PageDataLoader<GetDynamicLikesBean>(mRecyclerView,
                false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetDynamicLikesBean> listener, boolean showLoadingIfNoData,
                                               long requestTime, int pageNumber, int pageSize) {
                cancelController(mLastController);
                // Only requestTime and pageSize go to the controller; the page number is not
                // passed on.
                mLastController = DynamicController.getInstance().getDynamicLikes(getLoginAccount(),
                        showLoadingIfNoData, mDynamicType, mTargetId, requestTime, pageSize,
                        listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetDynamicLikesBean> listener, long requestTime, int pageNumber,
                                              int pageSize) {
                cancelController(mLastController);
                // Next pages never ask for the loading indicator.
                mLastController = DynamicController.getInstance().getDynamicLikes(getLoginAccount(), false, mDynamicType,
                        mTargetId, requestTime, pageSize, listener);
                registController(mLastController);
            }
        };
        mLikeUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mLikeUsersPageDataLoader.setDelegateLoadListener(getGetShareLikesListener());
    }

    private Listener<GetDynamicLikesBean> getGetShareLikesListener() {
        return new Listener<GetDynamicLikesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetDynamicLikesBean result) {
                // A cached result replaces whatever rows are there, and the first network page
                // later replaces them again in onNext.
                if (getActivity() != null && mLikeUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null && result.likeList != null) {
                        mUsersRecyclerAdapter.addUsers(result.likeList, true);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cache, the loading state shows until the network answers.
                mUsersRecyclerAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetDynamicLikesBean result) {
                if (getActivity() != null && mLikeUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    if (result != null) {
                        // Page one replaces the rows, so a refresh does not duplicate them; later
                        // pages are appended.
                        if (mLikeUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.addUsers(result.likeList, true);
                        } else {
                            mUsersRecyclerAdapter.addUsers(result.likeList, false);
                        }
                        // Paging stops on a null or empty page, or once the adapter holds at least
                        // result.count rows. For example, with count 45, pages of 20, 20 and 5
                        // reach 45 and stop. The footer then reads empty if no rows exist, and end
                        // otherwise.
                        if (result.likeList == null || result.likeList.isEmpty()
                                || mUsersRecyclerAdapter.getItemModelsCount() >= result.count) {
                            mLikeUsersPageDataLoader.setLoadMoreEnabled(false);
                            if (!mUsersRecyclerAdapter.hasItemModel()) {
                                mUsersRecyclerAdapter.setupLoadEmpty();
                            } else {
                                mUsersRecyclerAdapter.setupLoadEnd();
                            }
                        } else {
                            mLikeUsersPageDataLoader.setLoadMoreEnabled(true);
                            mUsersRecyclerAdapter.setupLoadHasMore();
                            // If page one filled less than a page, say 12 of 20 while count says
                            // there are more, the next page is asked for at once so the screen is
                            // not left short.
                            if (mLikeUsersPageDataLoader.isLoadFirstData()
                                    && mUsersRecyclerAdapter.getItemModelsCount() < mLikeUsersPageDataLoader.getPageSize()) {
                                mLikeUsersPageDataLoader.loadNextPageData();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                if (getActivity() != null && mLikeUsersPageDataLoader != null && mUsersRecyclerAdapter != null) {
                    // With no rows shown, the error becomes the failure state, and an empty detail
                    // falls back to a stock message. With rows shown, the detail is only toasted
                    // and the rows stay.
                    if (!mUsersRecyclerAdapter.hasItemModel()) {
                        if (!StringUtils.isEmpty(clientException.getDetail())) {
                            mUsersRecyclerAdapter.setupLoadFailure(clientException.getDetail());
                        } else {
                            mUsersRecyclerAdapter.setupLoadFailure(PetStringUtil
                                    .getString(R.string.loading_no_data));
                        }
                    } else {
                        ToastUtils.show(getContext(), clientException.getDetail());
                    }
                }
            }
        };
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Reloads only when the list is empty, so coming back to a filled screen keeps its rows.
        if (mUsersRecyclerAdapter != null) {
            if (!mUsersRecyclerAdapter.hasItemModel()) {
                loadFirstPageData(false);
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mLikeUsersPageDataLoader != null) {
            mLikeUsersPageDataLoader.release();
        }
    }

    UsersRecyclerAdapter mUsersRecyclerAdapter;

    private class UsersRecyclerAdapter extends YCEpoxyAdapter {
        /**
         * Tapping the loading model's failure item retries page one.
         */
        public UsersRecyclerAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadFailItem() {
                    mLikeUsersPageDataLoader.loadFirstPageData(false);
                }
            }, new LoadMoreModel());
        }

        public void setupLoadEmpty() {
            // The empty text depends on whether uid is the logged-in user's own id.
            if (mUid == getLoginAccount().getUid()) {
                super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_423));
            } else {
                super.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_308));
            }
        }

        @Override
        public void setupLoadEnd() {
            super.setupLoadEnd();
        }

        public void addUsers(Collection<LikedUserBean> userBeans, boolean replace) {
            // Null or empty input changes nothing, even when replace is true, so an empty first
            // page leaves the rows already shown in place.
            if (userBeans != null && !userBeans.isEmpty()) {
                List<EpoxyModel<?>> epoxyModels = new ArrayList<>();
                for (LikedUserBean likedUserBean : userBeans) {
                    UserBean userBean = likedUserBean.user;
                    // Special users get a system user row, and everyone else gets a liked-user row
                    // that also shows city and like time. A tap on either opens the user's space.
                    if (UserController.getInstance().isSpecialUser(userBean.uid)) {
                        epoxyModels.add(new SystemUserModel(userBean){
                            @Override
                            public void onClickItem(UserBean user) {
                                UserSpaceActivity.launch(getActivity(), user.uid, user);
                            }
                        });
                    } else {
                        epoxyModels.add(new LikedUserModel(likedUserBean){

                            @Override
                            public void onClickItem(UserBean user) {
                                UserSpaceActivity.launch(getActivity(), user.uid, user);
                            }
                        });
                    }
                }
                if(replace){
                    replaceItemModels(epoxyModels);
                }else {
                    addItemModels(epoxyModels);
                }
            }
        }

        /**
         * Puts a full user row at the top. Its taps open the user's space, one pet's space, or
         * that user's pet list.
         */
        public void addUserToFirst(UserBean userBean) {
            super.insertItemModelToFirst(new UserModel(userBean) {
                @Override
                public void onClickItem(UserBean user) {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }

                @Override
                public void onClickPet(UserBean user, PetBean petBean) {
                    PetSpaceActivity.launch(getActivity(), petBean.id, user.uid, user);
                }

                @Override
                public void onClickPetMore(UserBean user) {
                    OtherPetListActivity.launch(getActivity(), user.uid, user.getDisplayName());
                }
            });
        }

        /**
         * Looks only at rows that are UserModel instances and compares their uid. An empty or null
         * model list gives false.
         */
        public boolean contains(UserBean userBean) {
            List<EpoxyModel<?>> userModels = getItemModels();
            if (userModels != null && !userModels.isEmpty()) {
                for (EpoxyModel<?> epoxyModel : userModels) {
                    if(epoxyModel instanceof UserModel){
                        UserModel userModel = (UserModel) epoxyModel;
                        if(userModel.getUser().uid == userBean.uid){
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Row for one like: avatar, display name, city when present and the time of the like. Each
     * anonymous subclass made in addUsers decides what a tap does.
     */
    private abstract class LikedUserModel extends YCEpoxyModelWithHolder<LikedUserModel.UserHolder> {

        LikedUserBean likedUserBean;

        private OnClickListener mConclickListener = new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                switch (v.getId()) {
                }
            }
        };

        LikedUserModel(LikedUserBean likedUserBean2) {
            likedUserBean = likedUserBean2;
        }

        @Override
        protected int getDefaultLayout() {
            return R.layout.item_liked_user_layout;
        }

        @Override
        protected UserHolder createNewHolder() {
            return new UserHolder();
        }

        @Override
        public void bind(UserHolder holder) {
            super.bind(holder);
            // When the nested user is null, only the time is written. Avatar, name, city and the
            // click listener keep whatever the recycled holder had.
            if(likedUserBean != null) {
                UserBean userBean = likedUserBean.user;
                if (userBean != null) {


                    holder.iconView.showUser(userBean);

                    holder.userNameView.setText(userBean.getDisplayName());
                    // The name colour comes from the skin manager under this key, with the bundled
                    // colour resource passed as the second argument.
                    int resId = SkinManager.getInstance().getColor("skin_choice_user_name_txt", R.color.skin_choice_user_name_txt);
                    holder.userNameView.setTextColor(resId);
                    if (!TextUtils.isEmpty(userBean.cityName)) {
                        holder.address.setText(userBean.cityName);
                        holder.address.setVisibility(View.VISIBLE);
                    } else {
                        // GONE rather than INVISIBLE, so rows without a city close the gap.
                        holder.address.setVisibility(View.GONE);
                    }
                    // The listener is rebuilt on every bind so that a tap always reports the user
                    // this row now shows.
                    setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            onClickItem(userBean);
                        }
                    });
                }

                // createTime is formatted by the dynamic-time helper, whether or not a user was
                // present.
                long time = likedUserBean.createTime;
                holder.timeView.setText(PetTimeUtils.timeFormatForDynamic(time));
            }
        }

        public abstract void onClickItem(UserBean userBean);

        class UserHolder extends YCEpoxyHolder {

            UserAvatarView iconView;
            TextView userNameView;

            TextView address;
            TextView timeView;

            /**
             * Runs once per inflated view; bind only fills these cached views.
             */
            @Override
            protected void bindView(View itemView) {
                super.bindView(itemView);

                iconView = (UserAvatarView) itemView.findViewById(R.id.icon);
                userNameView = (TextView) itemView.findViewById(R.id.user_name);
                address = (TextView) itemView.findViewById(R.id.address);
                timeView = (TextView) itemView.findViewById(R.id.time);
            }
        }
    }
}
