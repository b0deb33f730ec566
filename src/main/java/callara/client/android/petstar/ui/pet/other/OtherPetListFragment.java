/*
 * Lists the pets of one user, whose id comes from the "uid" argument set by newUserPetsInstance.
 * Once the view is built, onSafeActivityCreated reads the id and asks UserController for that
 * user's info. Both cached and fresh results go to setData, which fills the recycler adapter,
 * keeps the user and shows either the list or a no-data message. Pull-to-refresh repeats the
 * request and ends the refresh indicator on success or failure. Tapping a pet opens
 * PetSpaceActivity.
 */
package callara.client.android.petstar.ui.pet.other;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.adapteritem.PetItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.StikkyViewUtils;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

public class OtherPetListFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private StikkyViewUtils mStikkyViewUtils;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    /**
     * Holds the latest info result, whether from cache or fresh.
     */
    private UserInfoBean mUserInfoBean;
    private long mUid;
    /**
     * The owner from the latest result, handed on to PetSpaceActivity when a pet is tapped.
     */
    private UserBean mUserBean;

    /**
     * The id goes through the arguments Bundle instead of a field, so it survives the fragment
     * being recreated by the framework.
     */
    public static OtherPetListFragment newUserPetsInstance(long uid) {
        OtherPetListFragment fragment = new OtherPetListFragment();
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_pet_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.pets_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With the animator set to null, the rows are replaced without change animations when
        // setData swaps the list.
        mRecyclerView.setItemAnimator(null);
        mLoadingView= (LoadingView) view.findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }
        });
        // The adapter starts with no list and gets its data later from setData.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // mUid is read here, after the view exists, and must be set before refreshData runs,
        // because the request and the item clicks both use it.
        mUid = getArguments().getLong("uid");
        refreshData(true);
    }

    /**
     * Both fields are checked for null, so this can be called before the view is built. When the
     * view exists, the list scrolls smoothly back to the first row.
     */
    public void resetHeaderAnim() {
        if (mStikkyViewUtils != null) {
            mStikkyViewUtils.reset();
        }
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    private void refreshData(boolean cache) {
        // The returned controller is handed to registController. Each request reports through one
        // listener: onCacheComplete for a cached result, onNext for a fresh one, onError for a
        // failure.
        registController(UserController.getInstance().getUserInfo(getLoginAccount(), mUid, new Listener<UserInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserInfoBean userInfoBean) {
                mUserInfoBean = userInfoBean;
                setData(mUserInfoBean.user, userInfoBean.pets);
            }

            @Override
            public void onNext(Controller controller, UserInfoBean userInfoBean) {
                mUserInfoBean = userInfoBean;
                setData(mUserInfoBean.user, userInfoBean.pets);
                // Only the fresh result ends the pull-to-refresh indicator; a cached result leaves
                // it alone.
                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Shows the error detail as a toast and marks the refresh as failed, leaving any
                // rows already shown in place.
                ToastUtils.show(getContext(), e.getDetail());
                mPullToRefreshView.setRefreshFail();
            }
        }));
    }

    /**
     * The owner is stored before the list changes, so a click on a new row sees the matching user.
     * An empty list swaps the loading view to the pet_text_1061 no-data message instead of simply
     * hiding it.
     */
    private void setData(UserBean userBean, List<PetBean> petBeen) {
        mUserBean = userBean;
        mPetsRecyclerAdapter.setData(petBeen);
        if(!mPetsRecyclerAdapter.isDataEmpty()){
            mLoadingView.setLoading(false);
        }else{
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1061));
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released through the base class once the fragment is destroyed.
        releaseCommonAdapter(mPetsRecyclerAdapter);
    }

    public void setGetStikkyAnimationViewCallBack(StikkyViewUtils.GetStikkyAnimationViewCallBack callBack) {
    }

    /**
     * Each row is a PetItem with both selection modes turned off: no multi-choice list, no default
     * pick, and choose-one and choose-more both false. A tap therefore only opens the pet's space,
     * passing the pet id, the owner id mUid and the stored mUserBean.
     */
    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {
        protected PetsRecyclerAdapter(List<PetBean> list) {
            super(list);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int position) {
            return new PetItem() {
                @Override
                public void onClickItem(PetBean data, int position) {
                    PetSpaceActivity.launch(getActivity(), data.id, mUid, mUserBean);
                }

                @Override
                public List<PetBean> getChooseMorePets() {
                    return null;
                }

                @Override
                public long getChooseOneDefault() {
                    return 0;
                }

                @Override
                public boolean isChooseMore() {
                    return false;
                }

                @Override
                public boolean isChooseOne() {
                    return false;
                }
            };
        }
    }
}
