/*
 * Shows a list of pet breeds fetched through PetController and opens the disease wiki for the
 * breed the user taps. onSafeCreate builds the title bar and an empty RecyclerView, then initData
 * starts one breed request whose controller is kept in mLastController. Cached data fills the list
 * first. The network result then replaces it and decides whether the loading view hides, shows a
 * no-data message, or shows a failure view whose tap runs initData again. Each row binds a breed
 * icon and name, and a click passes the breed name and id to DiseaseWikiActivity.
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

public class DiseaseWikiChoiceRaceActivity extends PetstarActivity {

    /**
     * Does nothing when activity is null, so callers need not check it first.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DiseaseWikiChoiceRaceActivity.class));
        }
    }

    private LoadingView mLoadingView;
    private BreedsRecyclerAdapter mBreedsRecyclerAdapter;

    /**
     * Tracks the running breed request so that initData can cancel it before a retry and
     * onSafeRelease can cancel it on teardown.
     */
    private Controller mLastController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_wiki_choice_pet_race);

        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.breed_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, setData refreshes the rows without change animations.
        recyclerView.setItemAnimator(null);
        // The adapter starts with null data; rows only appear once a listener calls setData.
        mBreedsRecyclerAdapter = new BreedsRecyclerAdapter(null);
        recyclerView.setAdapter(mBreedsRecyclerAdapter);

        initData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mBreedsRecyclerAdapter);
    }

    private void initData() {
        // Cancelling first keeps a retry from the failure view from leaving two requests writing
        // into the same adapter.
        cancelController(mLastController);
        // mLastController is assigned inside the argument, so the same controller is both
        // registered with the activity and kept for cancelling.
        registController(mLastController = PetController.getInstance().getPetRaces(getLoginAccount(), true, new Listener<GetPetRacesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetRacesBean bean) {
                if (bean != null) {
                    mBreedsRecyclerAdapter.setData(bean.races);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetPetRacesBean bean) {
                if (bean != null) {
                    mBreedsRecyclerAdapter.setData(bean.races);
                }

                // The outcome follows the adapter contents, not the bean. A null network bean
                // after a successful cache load still hides the loading view.
                if (!mBreedsRecyclerAdapter.isDataEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_694));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // When rows are already shown, for example from the cache, an error only toasts.
                // An empty list gets the failure view with a retry.
                if (!mBreedsRecyclerAdapter.isDataEmpty()) {
                    ToastUtils.show(getContext(), e.getDetail());
                } else {
                    mLoadingView.setLoadFailVisible(e.getDetail());

                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            // Re-entering initData cancels the failed controller and registers a
                            // fresh request.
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
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_700));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The back view only closes this screen; no result is returned.
                finish();
            }
        });
    }

    private class BreedsRecyclerAdapter extends CommonRcvAdapter<PetRaceBean> {

        protected BreedsRecyclerAdapter(List<PetRaceBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetRaceBean> onCreateItem(int viewType) {
            return new AdapterItem<PetRaceBean>() {
                public FrescoImageView icon;
                public TextView name;

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(PetRaceBean petRaceBean, int position) {
                    super.onUpdateViews(petRaceBean, position);
                    // The breed icon is turned into a WebP 160 URL by ImageDisplayer, then parsed
                    // into a Uri for the Fresco view.
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(petRaceBean.icon)));
                    // The row text is the breed name followed directly by a fixed suffix string.
                    name.setText(petRaceBean.name + PetStringUtil.getString(R.string.pet_text_1443));
                }

                @Override
                public void onClickItem(PetRaceBean petRaceBean, int position) {
                    // Passes both name and id so the wiki screen can show the breed without
                    // another lookup here.
                    DiseaseWikiActivity.launch(getActivity(), petRaceBean.name, petRaceBean.id);
                }

                @Override
                public void onLongClickItem(PetRaceBean petRaceBean, int position) {

                }

                @Override
                public int getLayoutResId() {
                    return R.layout.wiki_choice_pet_race_list_item;
                }
            };
        }
    }

}
