/*
 * Builds the mall screen. When the view is created it sets up the title bar, then fetches the
 * "mall" scenes from the shop store on a background executor and passes the result back to the UI
 * thread. Each MallScenesBean becomes one Epoxy model, picked by newModel, and the adapter
 * replaces all of its models after every successful load. The same loadScenes path serves the
 * first load, pull-to-refresh and a tap on the failure view. Taps on goods go from the models to
 * openScene and openUrl, which either open a web page or run the string as a command.
 */
package callara.client.android.petstar.ui.mall;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.store.remote.HttpShopStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.mall.adaptermodel.MallFourImageModel;
import callara.client.android.petstar.ui.mall.adaptermodel.MallListImageModel;
import callara.client.android.petstar.ui.mall.adaptermodel.MallMoreImageModel;
import callara.client.android.petstar.ui.mall.adaptermodel.MallOneImageModel;
import callara.client.android.petstar.ui.mall.adaptermodel.MallSixImageModel;
import callara.client.android.petstar.ui.mall.adaptermodel.MallThreeImageModel;
import callara.client.android.petstar.ui.mall.adaptermodel.MallTwoImageModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import com.airbnb.epoxy.EpoxyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The coin mall: its blocks of goods, one Mall*ImageModel each, loaded from the shop host. A
 * goods opens its url: an http page in the web view, any other a command. The Mall tab of
 * MainActivity shows it without, MallActivity with a back button.
 */
public class MallFragment extends PetstarFragment {

    /**
     * Covers the list while loading and shows the failure or empty state; it is hidden only once a
     * non-empty result arrives.
     */
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private MallAdapter mAdapter;

    /**
     * Stores the back-button choice in the fragment's arguments, which are kept when the fragment
     * is recreated; onSafeViewCreated reads the same "hasBackButton" key.
     */
    public static MallFragment newInstance(boolean hasBackButton) {
        MallFragment fragment = new MallFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasBackButton", hasBackButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1295));
        // Missing arguments count as no back button. With a back button, a tap finishes the whole
        // hosting activity rather than popping this fragment.
        if (getArguments() != null && getArguments().getBoolean("hasBackButton")) {
            titleBar.setLeftViewIsBack();
            titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    getActivity().finish();
                }
            });
        } else {
            titleBar.setLeftViewIsGone();
        }
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        // A tap on the failure view turns the loading state back on before retrying, because
        // loadScenes itself never shows it.
        mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
            @Override
            public void onClickFailView() {
                mLoadingView.setLoading(true);
                loadScenes();
            }
        });
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        // Pulling reloads without the loading view, so the current list stays visible until the
        // new result arrives.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadScenes();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new MallAdapter();
        recyclerView.setAdapter(mAdapter);
        // The first load shows the loading view and then fetches; retries and refreshes reuse
        // loadScenes, so it behaves the same whichever of them called it.
        mLoadingView.setLoading(true);
        loadScenes();
    }

    /**
     * The store call returns its result directly, so it runs on the AsyncExecutor, and views are
     * touched only inside runOnUiThread.
     */
    private void loadScenes() {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Any exception from the store leaves scenes null, which the UI step handles the
                // same way as a null reply: it shows the failure view.
                MallScenesBean[] scenes = null;
                try {
                    scenes = getLoginAccount().getHttpStoreManager().getStore(HttpShopStore.class).getMallScenes("mall");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so that the inner Runnable can capture it.
                final MallScenesBean[] result = scenes;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh indicator is stopped on every outcome, so a pull never stays
                        // spinning.
                        mPullToRefreshView.setRefreshComplete();
                        // Null means failure (retry through the failure view) and an empty array
                        // means no goods. Anything else hides the loading view and replaces the
                        // whole list.
                        if (result == null) {
                            mLoadingView.setLoadFailVisible(true);
                        } else if (result.length == 0) {
                            mLoadingView.setNoDataVisible(true);
                        } else {
                            mLoadingView.setLoading(false);
                            mAdapter.setScenes(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * The block of a scene: a row of showDetail.showNum images when showDetail is given,
     * else by how many goods it holds (1, 2, 3, 4 or 6 pictures; any other count scrolls).
     */
    private EpoxyModel<?> newModel(MallScenesBean bean) {
        // A scene with no goods list counts as 0 goods and so falls through to the default,
        // scrolling list model.
        int count = bean.scenes == null ? 0 : bean.scenes.size();
        // A positive showNum takes priority over the goods count. For example, 6 goods with
        // showNum 3 get MallMoreImageModel, not MallSixImageModel.
        if (bean.showDetail != null && bean.showDetail.showNum > 0) {
            return new MallMoreImageModel(bean) {
                @Override
                public void onClickGoodsItem(MallScenesBean bean, int itemIndex) {
                    openScene(bean, itemIndex);
                }

                @Override
                public Activity getCurrentActivity() {
                    return getActivity();
                }
            };
        }
        // Each model is an anonymous subclass that sends taps to openScene by index and returns
        // the host activity, which is null once the fragment is detached.
        switch (count) {
            case 1:
                return new MallOneImageModel(bean) {
                    @Override
                    public void onClickGoodsItem(MallScenesBean bean, int itemIndex) {
                        openScene(bean, itemIndex);
                    }

                    @Override
                    public Activity getCurrentActivity() {
                        return getActivity();
                    }
                };
            case 2:
                return new MallTwoImageModel(bean) {
                    @Override
                    public void onClickGoodsItem(MallScenesBean bean, int index) {
                        openScene(bean, index);
                    }

                    @Override
                    public Activity getCurrentActivity() {
                        return getActivity();
                    }
                };
            case 3:
                return new MallThreeImageModel(bean) {
                    @Override
                    public void onClickGoodsItem(MallScenesBean bean, int index) {
                        openScene(bean, index);
                    }

                    @Override
                    public Activity getCurrentActivity() {
                        return getActivity();
                    }
                };
            case 4:
                return new MallFourImageModel(bean) {
                    @Override
                    public void onClickGoodsItem(MallScenesBean bean, int position) {
                        openScene(bean, position);
                    }

                    @Override
                    public Activity getCurrentActivity() {
                        return getActivity();
                    }
                };
            case 6:
                return new MallSixImageModel(bean) {
                    @Override
                    public void onClickGoodsItem(MallScenesBean bean, int itemIndex) {
                        openScene(bean, itemIndex);
                    }

                    @Override
                    public Activity getCurrentActivity() {
                        return getActivity();
                    }
                };
            // Counts 0, 5 and 7 or more land here. This model passes the tapped MallScenes item
            // itself, so its url goes straight to openUrl with no index check.
            default:
                return new MallListImageModel(bean) {
                    @Override
                    public void onClickGoodsItem(MallScenes scenes, int position) {
                        openUrl(scenes.url);
                    }

                    @Override
                    public Activity getCurrentActivity() {
                        return getActivity();
                    }
                };
        }
    }

    /**
     * Ignores a tap whose index lies outside the scene's goods list, such as index 3 on a scene
     * with 3 goods, and any tap on a scene with no list.
     */
    private void openScene(MallScenesBean bean, int index) {
        if (bean.scenes != null && index >= 0 && index < bean.scenes.size()) {
            openUrl(bean.scenes.get(index).url);
        }
    }

    /**
     * An empty url, or a tap after the fragment has lost its activity, does nothing.
     */
    private void openUrl(String url) {
        if (StringUtils.isEmpty(url) || getActivity() == null) {
            return;
        }
        // The prefix test also matches https urls. Every other string goes to the command handler,
        // which is built with the current activity.
        if (url.startsWith("http")) {
            PublicWebViewActivity.launch(getActivity(), url, "");
        } else {
            new DraviDorCommandHandlers(getActivity()).executeCommand(url);
        }
    }

    /**
     * A non-static inner class, so setScenes can build models through the fragment's newModel and
     * its click routing.
     */
    private class MallAdapter extends EpoxyAdapter {
        void setScenes(MallScenesBean[] scenes) {
            // Clearing before adding makes each load replace the list instead of appending to it;
            // the models keep the order of the array.
            removeAllModels();
            List<EpoxyModel<?>> models = new ArrayList<>();
            for (MallScenesBean bean : scenes) {
                models.add(newModel(bean));
            }
            addModels(models);
        }
    }
}
