/*
 * Shows a list of pet races and opens a race's breed-wiki page when a row is tapped. onSafeCreate
 * builds the list with an empty adapter and then calls initData, which asks PetController for the
 * races. A cached result fills the list first, and the network result fills it again and sets the
 * final state of the loading view. onSafeRelease cancels the request that is still running, and
 * onSafeDestroy releases the adapter.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceThreeActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class BreedWikiChoiceRaceActivity extends PetstarActivity {

    private LoadingView mLoadingView;

    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;

    /**
     * The request started most recently, kept so that a retry or release can cancel it before its
     * callbacks touch the views.
     */
    private Controller mLastController;

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity a) {
        if (a != null) {
            a.startActivity(new Intent(a, BreedWikiChoiceRaceActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_wiki_choice_pet_race);
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.breed_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, the list is replaced without change animations when setData runs
        // twice, once for the cache and once for the network.
        recyclerView.setItemAnimator(null);
        // The adapter starts with no list, and rows arrive only through setData in the listener
        // callbacks.
        mBreedsRecyclerAdapter = new BreedsRecyclerAdapter(null);
        recyclerView.setAdapter(mBreedsRecyclerAdapter);

        // This must come after the adapter is created, because every callback reads
        // mBreedsRecyclerAdapter.
        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Cancelling here keeps the listener from updating views after the activity is released.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        if (mBreedsRecyclerAdapter != null) {
            mBreedsRecyclerAdapter.release();
        }
    }

    private void initData() {
        // The earlier request is cancelled first, so tapping retry never leaves two requests
        // writing to the same list.
        cancelController(mLastController);
        registController(mLastController = PetController.getInstance().getPetRaces(getLoginAccount(), true, new Listener<GetPetRacesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetRacesBean result) {
                // A cache hit only fills the rows and does not change the loading view, which is
                // left for onNext to settle.
                if (result != null) {
                    mBreedsRecyclerAdapter.setData(result.races);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cached data, the loading text stays up while the network request runs.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetPetRacesBean result) {
                if (result != null) {
                    mBreedsRecyclerAdapter.setData(result.races);
                }

                // Once the network answers, the loading view is hidden if there are rows, and
                // otherwise it shows the no-data message.
                if (!mBreedsRecyclerAdapter.isDataEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_694));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // If cached rows are already showing, they stay and the error is only toasted.
                // Otherwise the fail view appears, and tapping it calls initData again.
                if (!mBreedsRecyclerAdapter.isDataEmpty()) {
                    ToastUtils.show(getContext(), e.getDetail());
                } else {
                    mLoadingView.setLoadFailVisible(e.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                }
            }
        }));
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_choice_breed));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private class BreedsRecyclerAdapter extends CommonRcvAdapter<PetRaceBean> {

        protected BreedsRecyclerAdapter(List<PetRaceBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetRaceBean> onCreateItem(int type) {
            return new AdapterItem<PetRaceBean>() {

                // These views are looked up once in onBindViews and reused by every onUpdateViews
                // call for this item.
                public FrescoImageView icon;
                public TextView name;

                @Override
                public void onBindViews(View rootView) {
                    super.onBindViews(rootView);

                    icon = (FrescoImageView) rootView.findViewById(R.id.icon);
                    name = (TextView) rootView.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(final PetRaceBean bean, int position) {
                    super.onUpdateViews(bean, position);

                    // The icon Uri is built from the 160-size WebP URL that ImageDisplayer derives
                    // from bean.icon.
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(bean.icon)));
                    name.setText(bean.name);
                }

                @Override
                public void onClickItem(PetRaceBean bean, int position) {
                    // Opens the breed page for the tapped race, passing its id and name.
                    PetBreedChoiceThreeActivity.launchWithBreedWiki(getActivity(), bean.id, bean.name, false, false);
                }

                // A long press does nothing.
                @Override
                public void onLongClickItem(PetRaceBean bean, int position) {

                }

                @Override
                public int getLayoutResId() {
                    return R.layout.wiki_choice_pet_race_list_item;
                }
            };
        }
    }
}
