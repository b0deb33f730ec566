/*
 * Lists pet races fetched through PetController, with an extra first row that shows the same text
 * the filter screen uses when no breed is set, and returns a breed choice to its caller. Loading
 * starts from onSafeCheckData only while the adapter is empty, and each load cancels the previous
 * request held in mLastController. Tapping the first row returns a PetBreedBean that carries only
 * that row's name. Tapping any other row opens PetBreedChoiceThreeActivity for that race, and on
 * RESULT_OK its result intent is forwarded unchanged to the caller.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceThreeActivity;
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptPetFilterRaceItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public class AdoptPetFilterChoiceRaceActivity extends PetstarActivity {
    private static final int REQUEST_CODE_CHOICE_FILTER_BREED = 0x9011;
    /**
     * Holds the latest request so it can be cancelled before a reload and in onSafeRelease.
     */
    private Controller mLastController;
    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;
    /**
     * Extra key under which the first-row choice is returned.
     */
    public static final String RESULT = "result";

    public static void launch(Activity activity,int requestCode) {
        if (null != activity) {
            Intent intent = new Intent(activity, AdoptPetFilterChoiceRaceActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_wiki_choice_pet_race);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Fetching only when the list is empty keeps a return to this screen from reloading data
        // it already shows.
        if (mBreedsRecyclerAdapter.isDataEmpty()) {
            initData();
        }
    }

    private void initView() {
        RecyclerView breedRecyclerView = (RecyclerView) findViewById(R.id.breed_recycler_view);
        breedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        breedRecyclerView.addItemDecoration(YCDecoration.divider());
        breedRecyclerView.setItemAnimator(null);
        // The adapter starts without data; initData fills it.
        mBreedsRecyclerAdapter = new BreedsRecyclerAdapter(null);
        breedRecyclerView.setAdapter(mBreedsRecyclerAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Releases the adapter when the screen is destroyed.
        releaseCommonAdapter(mBreedsRecyclerAdapter);
    }

    private void initData() {
        // Cancelling first keeps an older request's callbacks from overwriting the list after a
        // newer one starts.
        cancelController(mLastController);

        // The cache and network callbacks below both replace the whole list, so a network answer
        // simply supersedes the cached one.
        registController(mLastController = PetController.getInstance()
                .getPetRaces(getLoginAccount(), true, new Listener<GetPetRacesBean>() {

                    @Override
                    public void onCacheComplete(Controller controller, GetPetRacesBean getPetRacesBean) {
                        if (null != getPetRacesBean && getPetRacesBean.races != null) {
                            // The copy lets addFirst add a row without touching the response's own
                            // list. Example: 3 races become 4 rows, and row 0 is a PetRaceBean
                            // with only its name set.
                            LinkedList<PetRaceBean> races = new LinkedList<PetRaceBean>(getPetRacesBean.races);
                            PetRaceBean race = new PetRaceBean();
                            race.name = PetStringUtil.getString(R.string.pet_text_304);
                            races.addFirst(race);
                            mBreedsRecyclerAdapter.setData(races);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, GetPetRacesBean getPetRacesBean) {
                        if (null != getPetRacesBean && getPetRacesBean.races != null) {
                            LinkedList<PetRaceBean> races = new LinkedList<PetRaceBean>(getPetRacesBean.races);
                            PetRaceBean race = new PetRaceBean();
                            race.name = PetStringUtil.getString(R.string.pet_text_304);
                            races.addFirst(race);
                            mBreedsRecyclerAdapter.setData(races);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        // Errors are only toasted; the list keeps whatever it already shows.
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                }));
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_191));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private class BreedsRecyclerAdapter extends CommonRcvAdapter<PetRaceBean> {

        protected BreedsRecyclerAdapter(List<PetRaceBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<PetRaceBean> onCreateItem(int viewType) {
            return new AdoptPetFilterRaceItem(){
                @Override
                public void onClickItem(PetRaceBean petRaceBean,int position) {
                    // Row 0 is always the added name-only row, because both callbacks insert it
                    // with addFirst.
                    if (position ==0){
                        PetBreedBean petBreedBean = new PetBreedBean();
                        petBreedBean.name  = petRaceBean.name;
                        Intent intent = new Intent();
                        intent.putExtra(RESULT,petBreedBean);
                        setResult(RESULT_OK,intent);
                        finish();
                    }else {
                        // Passes the race's id, name and icon plus two true flags to the breed
                        // screen.
                        PetBreedChoiceThreeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_FILTER_BREED, petRaceBean.id, petRaceBean.name, petRaceBean.icon, true, true);
                    }
                }
            };
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_FILTER_BREED && resultCode == RESULT_OK) {
            // Passes the breed screen's result intent on as it is. A cancelled breed screen leaves
            // the user on this list.
            setResult(RESULT_OK,data);
            finish();
        }
    }
}
