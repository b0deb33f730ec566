/*
 * Shows the logged-in account's pets as a list so the user can pick one to publish for mating.
 * When data is checked and the list is still empty, it asks AdoptMateController for the pets
 * already published for mating. It stores those in mAdoptedList and refills mPetList from the
 * account's own pets. Each row opens the publish screen for its pet, unless the pet's id matches
 * one in mAdoptedList, in which case a tap only shows a toast. A footer opens the add-pet screen,
 * and any AccountPetInfoChangeEvent on the common event bus reloads the data.
 */
package callara.client.android.petstar.ui.services.mate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptChoicePetItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择宠物
 */
public class MatePetChoiceActivity extends PetstarActivity {

    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;

    /**
     * Rows shown by the adapter, always copied from the account's pets. If it is non-empty,
     * onSafeCheckData skips the request. If it is empty, checkAdopted skips the published-pet
     * check.
     */
    private final ArrayList<PetBean> mPetList = new ArrayList<>();
    /**
     * Pets already published for mating, used only to match row ids in checkAdopted. It is
     * replaced only on a successful load, so onError leaves whatever an earlier load put here.
     */
    public ArrayList<PetBean> mAdoptedList= new ArrayList<>();

    private PetsRecyclerAdapter mPetsRecyclerAdapter;

    /**
     * A null activity starts nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MatePetChoiceActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_adopt_choice_pet_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Registered after creation and unregistered in onSafeRelease, so the subscriber below
        // only receives events between those two points.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_746));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mLoadingView = (LoadingView)findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with no data; rows arrive through setData once the request finishes
        // or fails.
        mPetsRecyclerAdapter = new MatePetChoiceActivity.PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Returning to the screen after a load does not fetch again; later refreshes come only
        // from onEventMainThread.
        if (!mPetList.isEmpty()){
            return;
        }

        getMatePublishedList();
    }

    private void getMatePublishedList() {
        // The controller returned by the request is handed to registController; the loading view
        // is shown in onStart and hidden in both onNext and onError.
        registController(AdoptMateController.getInstance().getMatePublishedList(getLoginAccount(), new Listener<PetListBean>() {
            @Override
            public void onStart(Controller controller) {
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, PetListBean mMatePetBean) {
                setData(mMatePetBean);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // On failure, all of the account's pets are listed without fresh published data,
                // so rows only toast if an earlier successful load marked them.
                mPetList.clear();
                mPetList.addAll(getLoginAccount().getPets());
                mPetsRecyclerAdapter.setData(mPetList);
                mLoadingView.setLoading(false);
                mPetsRecyclerAdapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Both lists are cleared before refilling, so repeated loads never duplicate rows. For
     * example, with account pets 1, 2 and 3 and a published list holding pet 2, three rows appear
     * and only row 2 shows the toast on tap.
     */
    private void setData(PetListBean mMatePetBean) {
        mAdoptedList.clear();
        mAdoptedList.addAll(mMatePetBean.pets);
        mPetList.clear();
        mPetList.addAll(getLoginAccount().getPets());
        mLoadingView.setLoading(false);
        mPetsRecyclerAdapter.setData(mPetList);
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released on destroy, after the bus was already unregistered in
        // onSafeRelease.
        releaseCommonAdapter(mPetsRecyclerAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent accountPetInfoChangeEvent){
        // Any change to the account's pets reloads both lists, whether or not mPetList already has
        // rows.
        getMatePublishedList();
    }

    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int type) {
            return new AdoptChoicePetItem(){
                @Override
                public void checkAdopted(final PetBean model, int position) {
                    if (model == null){
                        return;
                    }
                    root.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            MatePublishActivity.launchToPublish(MatePetChoiceActivity.this.getActivity(),model.id);
                        }
                    });
                    // With no published pets, or no rows, the publish listener set above stays.
                    if (mAdoptedList==null || mAdoptedList.isEmpty() || mPetList.isEmpty()){
                        return;
                    }
                    // The loop does not stop at the first match; a repeated id just sets the same
                    // toast listener again.
                    for(PetBean species:mAdoptedList){
                        if (species.id==model.id) {
                            root.setOnClickListener(new OnNotFastClickListener() {
                                @Override
                                public void onSafeClickNotFast(View v) {
                                    ToastUtils.show(MatePetChoiceActivity.this.getContext(),model.name+PetStringUtil.getString(R.string.pet_text_392));
                                }
                            });
                        }

                    }
                }

                @Override
                public void onClickItem(PetBean petBean, int position) {

                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer is always shown, even when the account has no pets, so a pet can still be
            // added.
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new AdapterFootItem(MatePetChoiceActivity.this.getActivity(), mRecyclerView) {
                private TextView add;

                @Override
                public void onBindViews(View root) {
                    add = (TextView)root.findViewById(R.id.add);
                }

                @Override
                public void onSetViews() {
                    // foot_ly is hidden each time the footer's views are set, leaving the add
                    // button as the footer's action.
                    root.findViewById(R.id.foot_ly).setVisibility(View.GONE);
                    add.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            AddPetActivity.launchToPublicMate(MatePetChoiceActivity.this.getActivity());
                        }
                    });
                }

                @Override
                public void onUpdateViews() {

                }

                @Override
                public int getLayoutResId() {
                    return R.layout.adopt_choice_pet_footitem_agreement;
                }
            };
        }
    }

}
