/*
 * Shows one city shop as a single scrolling list: a header item with the shop's details, followed
 * by paged review rows. The shop id travels in the launch intent. onSafeCheckData calls loadData,
 * which fetches the shop info; a network success then starts the first review page through the
 * page loader, whose results fill ReviewAdapter. mBusinessInfoBean and mReviewListBean are shared
 * state: the header, the review rows and every click handler read them whenever they are called.
 * Event-bus handlers keep the list and the review count in step with reviews published or deleted
 * elsewhere; they are registered in onSafePostCreate and unregistered in onSafeRelease.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.BusinessActivityBean;
import callara.client.android.library.bean.BusinessReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ShopDeleteReviewEvent;
import callara.client.android.library.events.ShopReviewPublishCompleteEvent;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.http.bean.GetBusinessReviewListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.services.cityshop.adapteritem.ShopDetailItem;
import callara.client.android.petstar.ui.services.cityshop.adapteritem.ShopReviewItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.LimitStringUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopDetailActivity extends PetstarActivity {
    /**
     * Intent extra key written by launch and read in onSafeCreate; both sides must use this same
     * key.
     */
    private static final String BUSINESSID = "businessId";
    /**
     * Read from the intent with a default of -1, so a missing extra or any id of zero or below
     * closes the screen before any layout is set.
     */
    private long mShopId;
    private ShopDetailItem mShopDetailItem;
    private ActionSheet mActionSheet;
    /**
     * Latest shop info, from cache or network. It stays null until the first load succeeds, and
     * while it is null the collect, correct, review, share and dial handlers show a toast and
     * return.
     */
    private BusinessInfoBean mBusinessInfoBean;
    private RecyclerView mRecyclerView;
    private ReviewAdapter mReviewAdapter;
    private PageDataLoader<GetBusinessReviewListBean> mReviewPageDataLoader;
    /**
     * Last review page response. Its count is the shop's total review count, not the number of
     * rows loaded; the header and every row display it, and the publish and delete events adjust
     * it locally.
     */
    private GetBusinessReviewListBean mReviewListBean;
    /**
     * Created on the first share and reused; each share refills it with the current shop's
     * parameters.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Built from the builder only on the first share; later shares update the builder and show
     * this same panel again.
     */
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Review request currently in flight. Every new page request cancels it first, so only one
     * review request runs at a time, and onSafeRelease cancels it.
     */
    private Controller mLastController;

    /**
     * Does nothing when activity is null; otherwise passes the shop id as a long extra under
     * BUSINESSID.
     */
    public static void launch(Activity activity, long shopId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShopDetailActivity.class).putExtra(BUSINESSID, shopId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mShopId = getIntent().getLongExtra(BUSINESSID, -1);
        if (mShopId <= 0) {
            finish();
            return;
        }
        // Order matters: initPageLoader uses mRecyclerView and mShopDetailItem, and both are
        // created in initView.
        setContentView(R.layout.activity_shop_detail);
        initTitleBar();
        initView();
        initPageLoader();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_889));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The right title-bar view opens the share panel, which needs the shop info to be loaded.
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        // Header item, written as an anonymous subclass so that each callback reads the activity's
        // fields when it runs; calling onUpdateViews therefore redraws from whatever
        // mBusinessInfoBean holds at that moment.
        mShopDetailItem = new ShopDetailItem(getActivity(), mRecyclerView) {
            @Override
            public BusinessInfoBean getBusinessInfoBean() {
                return mBusinessInfoBean;
            }

            @Override
            public void clickCollect() {
                collect();
            }

            @Override
            public void clickCorrect() {
                correct();
            }

            @Override
            public void clickReview() {
                review();
            }

            @Override
            public void clickIcon() {
                // Does nothing until the info is loaded and it has at least one image; otherwise
                // the viewer opens at the first image, using the converted URLs from getImages.
                if (mBusinessInfoBean != null) {
                    if(mBusinessInfoBean.images == null || mBusinessInfoBean.images.isEmpty()) {
                        return;
                    }
                    ShowImagesActivity.launchToPosition(getActivity(), getImages(), 0);
                }
            }

            @Override
            public void clickTel() {
                dialPhone();
            }

            @Override
            public void clickAddress() {
                if (mBusinessInfoBean != null) {
                    // Opens the map screen for the shop and records a statistics event, but only
                    // once the info is loaded.
                    ShopDetailLocationActivity.launch(getActivity(), mBusinessInfoBean);
                    UmengStatistics.addStatisticEvent(37009005, 2L);
                }
            }

            @Override
            public void onClickLoadFailView() {
                // Retry from the header's fail view reloads the shop info with cache allowed; on
                // success that also reloads the first review page.
                loadData(true);
            }

            @Override
            public int getReviewCount() {
                // Returns 0 while the adapter has no rows, even if an earlier response reported a
                // total; otherwise it returns that total.
                if (mReviewAdapter == null || mReviewAdapter.isDataEmpty()) {
                    return 0;
                }
                return mReviewListBean.count;
            }

            @Override
            public void clickActivity(BusinessActivityBean businessActivityBean) {
                if(businessActivityBean != null) {
                    // openType chooses the target: 1 opens redirectUrl in the in-app web view, 2
                    // runs it as a command through DraviDorCommandHandlers, and 3 opens it
                    // externally. Any other value, or a null bean, is ignored.
                    if(businessActivityBean.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), businessActivityBean.redirectUrl, "");
                    } else if(businessActivityBean.openType == 2) {
                        DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                        handlers.executeCommand(businessActivityBean.redirectUrl);
                    } else if (businessActivityBean.openType == 3) {
                        PublicWebViewActivity.launchExternal(getActivity(),businessActivityBean.redirectUrl);
                    }
                }
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
    }

    private void initPageLoader() {
        // The last constructor argument is chosen once, when the loader is created: 5 on Wi-Fi,
        // otherwise 2. It is not re-evaluated if the network changes later.
        mReviewPageDataLoader = new PageDataLoader<GetBusinessReviewListBean>(mRecyclerView,
                false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetBusinessReviewListBean> listener, boolean isReadCache,
                                               long lastId, int page, int pageSize) {
                // Cancels the previous review request before starting a new one, so a late
                // response from an earlier load cannot reach the listener.
                cancelController(mLastController);
                // The first page may be served from cache, depending on isReadCache; the next-page
                // call below always passes false.
                mLastController = CityServiceController.getInstance().getBusinessReviewList(getLoginAccount(),
                        mShopId, lastId, pageSize, isReadCache, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetBusinessReviewListBean> listener, long lastId, int page,
                                              int pageSize) {
                cancelController(mLastController);
                mLastController = CityServiceController.getInstance().getBusinessReviewList(getLoginAccount(),
                        mShopId, lastId, pageSize, false, listener);
                registController(mLastController);
            }
        };
        // The loader's loading and fail states are shown inside the header item, which supplies
        // the loading height and the retry click.
        mReviewPageDataLoader.setDepositLoadingViewHeadItem(mShopDetailItem);
        // Every review response from the loader is passed to this listener, which owns the adapter
        // updates and the load-more state.
        mReviewPageDataLoader.setDelegateLoadListener(getBusinessReviewListListener());

        // Starts with no rows; the header is still shown because hasHeadView returns true.
        mReviewAdapter = new ReviewAdapter(null);
        mRecyclerView.setAdapter(mReviewAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here is balanced by the unregister call in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Runs on every data check but loads only until shop info exists, so later checks do not
        // refetch.
        if (mBusinessInfoBean != null) {
            return;
        }
        loadData(true);
    }

    /**
     * The cache callback shows cached info but does not start the reviews; only the network
     * result, or a network error after cached info, starts the first review page. For example, a
     * cache hit followed by a network failure keeps the cached header, shows a toast and loads
     * reviews with cache allowed. With no info at all, the error becomes the loader's fail view
     * instead.
     */
    private void loadData(boolean readCache) {
        registController(CityServiceController.getInstance().getBusinessInfo(getLoginAccount(), true, mShopId, new Listener<CityBusinessInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, CityBusinessInfoBean businessInfoBean) {
                mBusinessInfoBean = businessInfoBean.businessInfo;
                mShopDetailItem.onUpdateViews();
            }

            @Override
            public void onCacheFail(Controller controller) {
                // The loading state is shown only when nothing is displayed yet; it is not shown
                // over info that is already visible.
                if (mBusinessInfoBean == null) {
                    mReviewPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onNext(Controller controller, CityBusinessInfoBean businessInfoBean) {
                mBusinessInfoBean = businessInfoBean.businessInfo;
                mShopDetailItem.onUpdateViews();
                mReviewPageDataLoader.loadFirstPageData(readCache);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (mBusinessInfoBean == null) {
                    mReviewPageDataLoader.setUILoadFail(exception.getDetail());
                } else {
                    ToastUtils.show(getContext(), exception.getDetail());
                    mReviewPageDataLoader.loadFirstPageData(true);
                }
            }
        }));
    }

    private Listener<GetBusinessReviewListBean> getBusinessReviewListListener() {
        return new Listener<GetBusinessReviewListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetBusinessReviewListBean businessReviewListBean) {
                // Empty cached pages are skipped, so an empty cache entry does not clear rows that
                // are already shown. A first-page load replaces the rows and a later page appends
                // them.
                if (businessReviewListBean.reviewList == null || businessReviewListBean.reviewList.isEmpty()) {
                    return;
                }
                mReviewListBean = businessReviewListBean;
                if (mReviewPageDataLoader.isLoadFirstData()) {
                    mReviewAdapter.setData(businessReviewListBean.reviewList);
                } else {
                    mReviewAdapter.addDatas(businessReviewListBean.reviewList);
                }
            }

            @Override
            public void onNext(Controller controller, GetBusinessReviewListBean businessReviewListBean) {

                // Non-null network results are always stored, even with an empty list, so the
                // total count stays current.
                if (businessReviewListBean != null) {
                    mReviewListBean = businessReviewListBean;
                    if (businessReviewListBean.reviewList != null && !businessReviewListBean.reviewList.isEmpty()) {
                        if (mReviewPageDataLoader.isLoadFirstData()) {
                            mReviewAdapter.setData(businessReviewListBean.reviewList);
                        } else {
                            mReviewAdapter.addDatas(businessReviewListBean.reviewList);
                        }
                    }
                    // Load-more stays enabled only while the page had rows and the loaded rows are
                    // fewer than the total. For example, with a total of 45, after 20 rows it is
                    // enabled; after 45 it is disabled. The header and footer are rebuilt only
                    // when the flag actually changes.
                    if (businessReviewListBean.reviewList != null && !businessReviewListBean.reviewList.isEmpty() && 
                            mReviewAdapter.getDataCount() < businessReviewListBean.count) {

                    	if(!mReviewPageDataLoader.isLoadMoreEnabled()){
                            mReviewPageDataLoader.setLoadMoreEnabled(true);
                            mReviewAdapter.updateHeaderAndFooter();
                        }
                    	
                        // If the first page came back shorter than the page size while the total
                        // says more exist, the next page is requested at once. For example, with a
                        // page size of 20, 12 rows loaded and a total of 30, the next page is
                        // fetched immediately.
                        if (mReviewPageDataLoader.isLoadFirstData() && mReviewAdapter.getDataCount() < mReviewPageDataLoader.getPageSize()) {
                            mReviewPageDataLoader.loadNextPageData();

                        }
                    }else{
                    	if(mReviewPageDataLoader.isLoadMoreEnabled()){
	                        mReviewPageDataLoader.setLoadMoreEnabled(false);
	                        mReviewAdapter.updateHeaderAndFooter();
                    	}
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Clears the loading state only when rows exist; with an empty list the loader
                // keeps its own state.
                if (!mReviewAdapter.isDataEmpty()) {
                    mReviewPageDataLoader.setUILoading(false);
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // A toast is shown only when rows are already on screen; with an empty list, this
                // listener does not report the error.
                if (!mReviewAdapter.isDataEmpty()) {
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }
        };
    }

    /**
     * Needs loaded info. A null or blank tel does nothing beyond the statistics event. Spaces are
     * removed and the rest is split on commas: for example, "010 1, 020 2" becomes "0101,0202" and
     * gives two choices in a list dialog. A single entry dials the whole stripped string. A dial
     * intent starts only if some app can handle it.
     */
    private void dialPhone() {
        if (mBusinessInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
            return;
        }
        UmengStatistics.addStatisticEvent(37009005, 1L);
        if (!TextUtils.isEmpty(mBusinessInfoBean.tel) && !TextUtils.isEmpty(mBusinessInfoBean.tel.trim())) {
            String phone = mBusinessInfoBean.tel.replaceAll(" ", "");
            String[] phones = phone.split(",");
            if (phones.length == 1) {
                Intent intent = IntentUtils.dialPhone(phone);
                if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                    UmengStatistics.addStatisticEvent(10065);
                }
            } else {
                DraviDorDialogBuilder builder = new DraviDorDialogBuilder(getActivity());
                builder.items(phones).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        Intent intent = IntentUtils.dialPhone(text.toString());
                        if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                            startActivity(intent);
                            UmengStatistics.addStatisticEvent(10065);
                        }
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Visitors are intercepted before anything else. The flag is flipped and the header redrawn
     * before the request, and the new state decides whether to call collect or cancelCollect; the
     * shown listeners only toast on success.
     */
    private void collect() {
        if (InterceptUtils.interceptVistor()) {
            return;
        }
        if (mBusinessInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
            return;
        }

        mBusinessInfoBean.toggleCollect();
        mShopDetailItem.onUpdateViews();
        if (mBusinessInfoBean.isCollect()) {
            registController(UserController.getInstance().collect(getLoginAccount(), 5, mBusinessInfoBean.id, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean aBoolean) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1422));
                    UmengStatistics.addStatisticEvent(10066);
                }

            }));
        } else {
            registController(UserController.getInstance().cancelCollect(getLoginAccount(), 5, mBusinessInfoBean.id, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean aBoolean) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1088));
                }
            }));
        }
    }

    private void correct() {
        if (InterceptUtils.interceptVistor()) {
            return;
        }
        if (mBusinessInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
            return;
        }

        // Offers four reasons. The sheet is kept in mActionSheet so that onBackPressed can dismiss
        // it.
        mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.shop_correct_nonentity),
                        PetStringUtil.getString(R.string.shop_correct_address_err),
                        PetStringUtil.getString(R.string.shop_correct_info_err),
                        PetStringUtil.getString(R.string.shop_correct_other_err))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        // Only a cancel dismissal records a statistics event; picking a reason is
                        // recorded below.
                        if(isCancel){
                            UmengStatistics.addStatisticEvent(36006005, 5L);
                        }
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Only indexes 0 to 3, matching the four reason buttons, are accepted;
                        // each is sent to the server as 1 to 4.
                        if (index < 0 || index > 3) {
                            return;
                        }
                        // The coordinates stay 0 when no location has been recorded, and the
                        // report is still sent.
                        long longLat = 0;
                        long longLng = 0;
                        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
                        if (clientLatLng != null) {
                            longLat = clientLatLng.getLongLat();
                            longLng = clientLatLng.getLongLng();
                        }
                        UmengStatistics.addStatisticEvent(36006005, index + 1);
                        registController(CityServiceController.getInstance().checkError(getLoginAccount(),
                                mShopId, index + 1, longLat, longLng,
                                new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean aBoolean) {
                                        super.onNext(controller, aBoolean);
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.shop_correct_success_hint));
                                    }
                                }));
                    }
                }).show();
    }

    private void review() {
        // The statistics event is recorded before the visitor check, so it is counted even when a
        // visitor is intercepted.
        UmengStatistics.addStatisticEvent(37009005, 3L);
        if (InterceptUtils.interceptVistor()) {
            return;
        }
        if (mBusinessInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
            return;
        }

        ShopPublishReviewActivity.launch(getActivity(), mShopId);
    }

    private void share() {
        if (mBusinessInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
            return;
        }
        UmengStatistics.addStatisticEvent(35009014);

        // The icon URL is passed as the share image, and the shop name is cut to 30 characters for
        // most targets. The weibo and facebook parameters quote the full name instead.
        String title = PetStringUtil.getString(R.string.pet_text_660);
        String content = mBusinessInfoBean.icon;
        String shareContext = LimitStringUtil.limitString(mBusinessInfoBean.name, 30);

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each share target gets the shop's web URL built with its own source constant, so the
        // page can tell which target a visit came from.
        mThirdShareBuilder.setDravidorParams(title, shareContext, content,
                WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                PetLinkConfig.getShopInfoLink(mBusinessInfoBean.id));
        mThirdShareBuilder.setWeiboParams(title + "  “" + mBusinessInfoBean.name + "”  " , WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_WEIBO),content);
        mThirdShareBuilder.setQQParams(title, shareContext, content,
                WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title + "“" + shareContext + "”", content,
                WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title,
                shareContext,
                content,
                WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title + "“" + shareContext + "”", " ",
                content,
                WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(title + "  “" + mBusinessInfoBean.name + "”  " , WebUrlConfig.getCityShopWebUrl(mBusinessInfoBean.id, WebUrlConfig.SHARE_FROM_FACEBOOK),content);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(mBusinessInfoBean.id);

        if (mThirdSharePannel == null) {
            mThirdSharePannel = mThirdShareBuilder.build();
        }
        mThirdSharePannel.show();
    }

    /**
     * Returns an empty array when there is no info or no image list; otherwise each image is
     * converted by ImageDisplayer.getWebPPicUrl, in the same order.
     */
    private String[] getImages() {
        if (mBusinessInfoBean == null || mBusinessInfoBean.images == null) {
            return new String[0];
        }

        String[] urls = new String[mBusinessInfoBean.images.size()];

        for (int i = 0; i < urls.length; i++) {
            urls[i] = ImageDisplayer.getWebPPicUrl(mBusinessInfoBean.images.get(i));
        }

        return urls;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShopReviewPublishCompleteEvent event) {
        // Ignored once the activity is destroyed, and for reviews of other shops or before the
        // info is loaded.
        if (isDestroyedActivity()) {
            return;
        }
        if (mReviewAdapter == null || mBusinessInfoBean == null || mBusinessInfoBean.id != event.shopId) {
            return;
        }
        // The new review goes to the top of the list, and the loading state is cleared so the row
        // shows even on an empty list.
        mReviewAdapter.insertData(0, event.businessReviewBean);
        mReviewPageDataLoader.setUILoading(false);

        // With no earlier response, a list bean is built from the adapter rows so the counts work.
        // For example, the first review on an empty shop gives a count of 1.
        if (mReviewListBean != null) {
            mReviewListBean.count++;
            mShopDetailItem.onUpdateViews();
        } else {
            mReviewListBean = new GetBusinessReviewListBean();
            mReviewListBean.reviewList = new ArrayList<BusinessReviewBean>();
            mReviewListBean.reviewList.addAll(mReviewAdapter.getData());
            mReviewListBean.count = mReviewAdapter.getDataCount();
            mShopDetailItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShopDeleteReviewEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // Ignored when no rows are shown. Otherwise the total is decremented and the row whose id
        // matches is removed.
        if (event == null || mReviewAdapter == null || mReviewAdapter.isDataEmpty()) {
            return;
        }
        mReviewListBean.count--;
        mReviewAdapter.deleteData(event.reviewId);
        mReviewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open reason sheet; only when none is open does it leave the screen.
        if (mActionSheet != null && !mActionSheet.isDismissed()) {
            mActionSheet.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        cancelController(mLastController);
        if (mReviewPageDataLoader != null) {
            mReviewPageDataLoader.release();
        }
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released on destroy, after onSafeRelease has already stopped the loads
        // that feed it.
        releaseCommonAdapter(mReviewAdapter);
    }

    /**
     * Rows are reviews; the head item is the shared shop header, and a load-more footer is added
     * while more pages are being fetched.
     */
    private class ReviewAdapter extends CommonRcvAdapter<BusinessReviewBean> {

        protected ReviewAdapter(List<BusinessReviewBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the single shop header instance, so header updates and loader states all go
            // through the same object.
            return mShopDetailItem;
        }

        @Override
        public AdapterItem<BusinessReviewBean> onCreateItem(int viewType) {
            return new ShopReviewItem() {
                @Override
                public int getReviewCount() {
                    // Every row shows the shop's total review count, or 0 before any response.
                    if (mReviewListBean != null) {
                        return mReviewListBean.count;
                    }
                    return 0;
                }

                @Override
                public void onClickImage(BusinessReviewBean businessReviewBean, String[] images, int pos) {
                    // The viewer opens only when the review has images, starting at the tapped
                    // position.
                    if (images != null && images.length > 0) {
                        ShowImagesActivity.launchToPosition(getActivity(), images, pos);
                    }
                }

                @Override
                public void onClickUserIcon(UserBean userBean) {
                    if (getActivity() == null || userBean == null) {
                        return;
                    }
                    UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                }

                @Override
                public void onClickItem(BusinessReviewBean businessReviewBean, int pos) {
                    super.onClickItem(businessReviewBean, pos);
                    if (businessReviewBean != null) {
                        ShopReviewDetailActivity.launch(getActivity(), businessReviewBean);
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is on, at least one row exists and a page is
            // being loaded.
            return mReviewPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        /**
         * Walks the rows in order, counting positions, and stops at the first review whose id
         * matches. removeData is called with that position only when a match was found; an unknown
         * id changes nothing.
         */
        public void deleteData(long reviewId) {
            List<BusinessReviewBean> mDatas = getData();
            if (!mDatas.isEmpty()) {
                Iterator<BusinessReviewBean> iterator = mDatas.iterator();
                int deletePosition = 0;
                boolean hasDelete = false;
                while (iterator.hasNext()) {
                    BusinessReviewBean bean = iterator.next();
                    if (reviewId == bean.id) {
                        iterator.remove();
                        hasDelete = true;
                        break;
                    }
                    deletePosition++;
                }
                if (hasDelete) {
                    mReviewAdapter.removeData(deletePosition);
                }
            }
        }
    }
}
