/*
 * Lists pet races with how many months the user has raised each, and lets the user edit that
 * value. Loading takes two steps. getPetRaces fetches the races, cache first; the first non-null
 * result is stored and starts getUserInfo, whose petLifes are merged into those race beans by race
 * id before the list is replaced. Both requests are tracked in mLastController, and each cancels
 * whatever it holds before starting. Tapping a row opens a month picker; the new value is shown at
 * once and sent with updatePetLife, and is put back to the old value if the request fails.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CompletenessBean;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.adapteritem.RaiseAgeModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.ChoiceFeedMonthWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RaiseAgeActivity extends PetstarActivity {
    private TitleBar mTitleBar;

    private RecyclerView mRecyclerView;

    private ListAdapter mListAdapter;

    /**
     * Race list kept from getPetRaces. setRacesBean writes the user's months into these same
     * beans, and the rows are built from them.
     */
    private GetPetRacesBean mGetPetRacesBean;

    /**
     * Shared by getPetRaces and getUserInfo; whichever starts cancels the request currently stored
     * here.
     */
    private Controller mLastController;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RaiseAgeActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_age);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getPetRaces();
    }

    private void getUserInfo() {
        cancelController(mLastController);
        registController(mLastController = UserController.getInstance().getUserInfo(getLoginAccount(), getLoginAccount().getUid(), new Listener<UserInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserInfoBean bean) {
                // Cached and network user info take the same path. Because addAgeModels replaces
                // the whole list, the later result overwrites the earlier one instead of appending
                // to it.
                setRacesBean(bean);
                if (mGetPetRacesBean != null && mGetPetRacesBean.races != null) {
                    mListAdapter.addAgeModels(mGetPetRacesBean.races);
                }

            }

            @Override
            public void onNext(Controller controller, UserInfoBean bean) {
                setRacesBean(bean);

                if (mGetPetRacesBean != null && mGetPetRacesBean.races != null) {
                    mListAdapter.addAgeModels(mGetPetRacesBean.races);
                }
            }
        }));
    }

    /**
     * Copies each petLife onto the race with the same id; races with no matching entry keep their
     * current value. For example, petLifes [{raceId 3, petLife 14}] sets race 3 to 14. Nothing
     * happens until the race list has been stored.
     */
    private void setRacesBean(UserInfoBean bean) {
        if (mGetPetRacesBean != null && mGetPetRacesBean.races != null) {
            if (bean != null && bean.petLifes != null) {
                for (PetLifeBean petLifeBean : bean.petLifes) {
                    for (PetRaceBean petRaceBean : mGetPetRacesBean.races) {
                        if (petLifeBean.raceId == petRaceBean.id) {
                            petRaceBean.petLife = petLifeBean.petLife;
                        }
                    }
                }
            }
        }
    }

    private void getPetRaces() {
        cancelController(mLastController);
        registController(mLastController = PetController.getInstance().getPetRaces(getLoginAccount(), true, new Listener<GetPetRacesBean>() {
                    // Makes sure only the first race result, cached or network, is stored and
                    // starts getUserInfo; later results are not stored again.
                    boolean isGetData;

                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        mListAdapter.setupLoading();
                    }

                    @Override
                    public void onCacheComplete(Controller controller, GetPetRacesBean bean) {
                        if (bean != null && bean.races != null && !isGetData) {
                            isGetData = true;
                            mGetPetRacesBean = bean;
                            getUserInfo();
                        }

                    }

                    @Override
                    public void onNext(Controller controller, GetPetRacesBean bean) {
                        if (bean != null && bean.races != null) {
                            // A network result hides the loading row even when cached data was
                            // already used.
                            mListAdapter.hideLoadingModel();
                            if (!isGetData) {
                                isGetData = true;
                                mGetPetRacesBean = bean;
                                getUserInfo();
                            }
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // Shows the error detail in the failure row; tapping that row calls
                        // getPetRaces again.
                        mListAdapter.setupLoadFailure(e.getDetail());
                    }
                }

        ));
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        mListAdapter = new ListAdapter();
        mRecyclerView.setAdapter(mListAdapter);
    }

    private void showWindow(final RaiseAgeModel model) {
        final PetRaceBean petRaceBean = model.petRaceBean;
        // The old value is captured before the picker changes the bean, so a failed update can
        // restore it.
        final int oldMonth = petRaceBean.petLife;
        ChoiceFeedMonthWindow choiceFeedMonthWindow = new ChoiceFeedMonthWindow(getContext());
        choiceFeedMonthWindow.setChoiceWeightListener(new ChoiceFeedMonthWindow.OnChoiceMothListener() {
            @Override
            public void onChoiceMonth(int month) {
                //请求接口
                petRaceBean.petLife = month;
                model.upData(petRaceBean);
                mListAdapter.notifyModel(model);

                // This request is registered but not stored in mLastController, so a later list
                // load does not cancel it.
                registController(UserController.getInstance().updatePetLife(getLoginAccount(), petRaceBean.id, month, new Listener<CompletenessBean>() {
                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        // On failure, the bean, its model and the row go back to the earlier
                        // month, and the error detail is shown as a toast.
                        petRaceBean.petLife = oldMonth;
                        model.upData(petRaceBean);
                        mListAdapter.notifyModel(model);
                        ToastUtils.show(getContext(), e.getDetail());

                    }

                }));
            }
        });
        // The picker receives the current months and the user's age in years, computed from the
        // account birthday, and is anchored to the title bar.
        int userAgeYear = PetTimeUtils.getUserAge(getLoginAccount().getBirthday());
        choiceFeedMonthWindow.show(mTitleBar, petRaceBean.petLife, userAgeYear);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_874));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private class ListAdapter extends YCEpoxyAdapter {
        public ListAdapter() {
            // Both the empty row and the failure row retry the whole load from getPetRaces.
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    getPetRaces();
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    getPetRaces();

                }
            }, new LoadMoreModel());
        }

        /**
         * A null or empty collection leaves the current rows unchanged. Otherwise every race gets
         * a RaiseAgeModel whose tap opens the month picker for that model, and the new list
         * replaces all existing item models.
         */
        private void addAgeModels(Collection<PetRaceBean> collection) {
            if (collection != null && !collection.isEmpty()) {
                List list = new ArrayList<>();
                for (PetRaceBean petRaceBean : collection) {
                    final RaiseAgeModel model = new RaiseAgeModel(petRaceBean);
                    model.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            showWindow(model);
                        }
                    });
                    list.add(model);
                }
                replaceItemModels(list);
            }

        }
    }

}
