/*
 * Shows one pet's space screen: a header built from the pet's detail, a tab bar, and either a
 * dated record timeline or a photo grid, all in one three-column RecyclerView fed by a single
 * adapter. onSafeCreate reads the ids from the Intent and wires the adapter and two page loaders,
 * one for records and one for photos, which share the RecyclerView and a scroll listener.
 * onSafeCheckData starts the pet detail request. That request's listener builds the header models
 * and then triggers the first record page, so records load after the detail. Event-bus
 * subscriptions reload records or detail when other screens change them, and isMe limits editing,
 * adding and deleting to the owner's own pet.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventGroupListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.bean.Poster;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.events.PetNoticeDeleteEvent;
import callara.client.android.library.events.pet.PetRecordAddEvent;
import callara.client.android.library.events.pet.PetRecordDelEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.bean.PetPhotoBean;
import callara.client.android.library.http.bean.PetPhotoListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.person.UserPhotoActivity;
import callara.client.android.petstar.ui.person.UserPhotoObserver;
import callara.client.android.petstar.ui.person.UserPhotoObserverAble;
import callara.client.android.petstar.ui.person.decoration.RecordDateDecoration;
import callara.client.android.petstar.ui.person.decoration.UserPhotoGridDecoration;
import callara.client.android.petstar.ui.pet.decoration.PetTabStickyDecoration;
import callara.client.android.petstar.ui.pet.me.EditPetInfoActivity;
import callara.client.android.petstar.ui.pet.model.PetPhotoModel;
import callara.client.android.petstar.ui.pet.model.PetRecordAddModel;
import callara.client.android.petstar.ui.pet.model.PetRecordModel;
import callara.client.android.petstar.ui.pet.model.PetSpaceHeaderModel;
import callara.client.android.petstar.ui.pet.model.PetTabModel;
import callara.client.android.petstar.ui.pet.notice.PetNoticeListActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetInfoActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.walk.WalkTrackActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides driving the screen, the activity is the data source for the photo viewer through
 * UserPhotoObserverAble: it hands out photo count, posters and image indexes, and pages more
 * photos on request.
 */
public class PetSpaceActivity extends PetstarActivity implements PetRecordAddPanel.OnAddRecordListener, PetSpaceHeaderModel.OnPetHeaderListener, UserPhotoObserverAble, PetPhotoModel.OnPhotoClickListener, PetRecordModel.OnRecordClickListener, PetTabModel.OnUserTabClickListener {
    /**
     * Matched in onSafeActivityResult to pick up a chosen food from the returned Intent's "result"
     * extra.
     */
    private static final int REQUEST_CODE_CHOICE_FOOD = 24578;

    /**
     * Page size sent with every record-list request; photo requests use the pageSize the photo
     * loader supplies instead.
     */
    private static final int mPageSize = 32;

    /**
     * Reuses an open screen for the same pet when there is one: any PetSpaceActivity whose
     * activity key equals this pet id is passed to closeToTarget, and the method returns without
     * starting anything. Otherwise it starts a new screen with petId, userId and the user bean as
     * extras. A null activity does nothing.
     */
    public static void launch(Activity activity, long petId, long userId, UserBean userBean) {
        if (null != activity) {
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(PetSpaceActivity.class);
            if (activities != null) {
                for (Activity petActivity : activities) {
                    PetSpaceActivity act = (PetSpaceActivity) petActivity;
                    // Keys are compared as strings, matching getActivityKey; for petId 15 the
                    // match is an activity whose key is "15".
                    if (String.valueOf(petId).equals(act.getActivityKey())) {
                        ActivitiesHelper.getInstance().closeToTarget(petActivity);
                        return;
                    }
                }
            }
            activity.startActivity(new Intent(activity, PetSpaceActivity.class).putExtra("petId", petId).putExtra("userId", userId).putExtra("user", userBean));
        }
    }


    private TitleBar mTitleBar;


    /**
     * Created on the first share and then given fresh parameters on every later share.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Built from the builder on the first share only and reused afterwards.
     */
    private ThirdSharePannel mThirdSharePannel;
    private RecyclerView mRecyclerView;

    private PetRecordAddPanel mAddRecordPanel;
    private RecordDateDecoration mDateDecoration;
    private PetSpaceAdapter mAdapter;

    private PetRecordAddModel mRecordAddModel;

    /**
     * Current record-list request; each new record load cancels it first, so at most one record
     * request runs at a time.
     */
    private Controller mLastController;
    /**
     * Current event-group request, cancelled before a reload and on release.
     */
    private Controller mLastGetEventController;
    private PageDataLoader<GetUserRecordListBean> mPostersPageDataLoader;

    /**
     * Current photo-list request, replaced the same way as mLastController.
     */
    private Controller mLastPhotoController;
    private PageDataLoader<PetPhotoListBean> mPhotoPageDataLoader;

    private View mInfoView;
    /**
     * Picker for adding an event record; its groups come from loadPetRecordEventList, and a choice
     * posts an add-event request.
     */
    private EventWindow mEventDialog;

    /**
     * Footer models handed to the adapter; mLoadingModel also carries the retry and empty-click
     * actions set in initLoadingModel.
     */
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    private long mUserId;
    private long mPetId;
    /**
     * True when the logged-in account owns this pet. It is set once in onSafeCreate and gates
     * editing, the add-record entry and deleting.
     */
    private boolean isMe;
    private Controller mLastGetPetDetailController;
    /**
     * Latest pet detail, possibly restored from saved state. While it is null, sharing, adding
     * records, the notice list and the record-add reaction all do nothing or show a toast.
     */
    private GetPetDetailBean mGetPetDetailBean;
    /**
     * Stays null until the event list arrives, so onSafeCheckData keeps requesting it for the
     * owner until it does.
     */
    private PetEventGroupListBean mPetEventListBean;
    private UserBean mUserBean;
    /**
     * At most one photo viewer observer, told when a new photo page enlarges the list.
     */
    private UserPhotoObserver mObserver;


    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // A detail bean saved under "data" is restored before anything else, so onSafeCheckData
        // skips the detail request and goes straight to loading the first page.
        super.onSafeCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mGetPetDetailBean = (GetPetDetailBean) savedInstanceState.getSerializable("data");
        }
        mUserBean = (UserBean) getIntent().getSerializableExtra("user");
        mUserId = getIntent().getLongExtra("userId", -1);
        mPetId = getIntent().getLongExtra("petId", -1);
        // Missing extras default to -1, so the screen closes before any view setup, and every
        // later method can rely on positive ids.
        if (mPetId <= 0 || mUserId <= 0) {
            finish();
            return;
        }

        isMe = getLoginAccount().isMyPet(mPetId);
        setContentView(R.layout.activity_other_petinfo);
        initLoadingModel();
        initView();

        // Three columns. The adapter's span lookup decides how many columns each model takes, and
        // setSpanCount(3) keeps the adapter in step with the manager.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mAdapter = new PetSpaceAdapter(mLoadingModel, mLoadMoreModel);
        layoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup());
        mAdapter.setSpanCount(3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Both loaders receive this listener. When scrolling stops, the adapter gets to notify the
        // models that need to play or load.
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter != null) {
                    mAdapter.notifyAllNeedPlayLoadModes();
                }
            }
        };
        // The last constructor argument is 5 on Wi-Fi and 2 otherwise, read once when the screen
        // is created.
        mPostersPageDataLoader = new PageDataLoader<GetUserRecordListBean>(mRecyclerView, onScrollListener, false, 20, NetworkUtils.isWifiConnected(getContext())?5:2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserRecordListBean> listener, boolean needCache, long cursor, int pageIndex, int pageSize) {
                // Cancelling before replacing keeps a slower earlier first-page reply from landing
                // after a newer one.
                cancelController(mLastController);
                // The first page passes true for the cache flag whatever needCache is, along with
                // mPageSize and the loader's cursor.
                mLastController = PetController.getInstance().getUserRecordList(getLoginAccount(), true, mPetId, mPageSize,
                        cursor, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserRecordListBean> listener, long cursor, int pageIndex, int pageSize) {
                // Both loaders see scrolls on the same RecyclerView, so this check stops the
                // record loader from paging while the photo tab is shown.
                if (mAdapter.isPostType()) {
                    cancelController(mLastController);
                    mLastController = PetController.getInstance().getUserRecordList(getLoginAccount(), false, mPetId, mPageSize,
                            cursor, listener);
                    registController(mLastController);
                }
            }
        };
        // Results of both first and next record pages reach mGetPetRecordListener.
        mPostersPageDataLoader.setDelegateLoadListener(mGetPetRecordListener);
        // Same pattern for photos, but the first page honours needCache and both pages use the
        // loader-supplied pageSize.
        mPhotoPageDataLoader = new PageDataLoader<PetPhotoListBean>(mRecyclerView, onScrollListener, false, 20, NetworkUtils.isWifiConnected(getContext())?5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<PetPhotoListBean> listener, boolean needCache, long cursor, int pageIndex, int pageSize) {
                cancelController(mLastPhotoController);
                mLastPhotoController = PetController.getInstance().recordPhotos(getLoginAccount(), needCache, mPetId, pageSize,
                        cursor, listener);
                registController(mLastPhotoController);
            }

            @Override
            protected void onLoadNextPageData(Listener<PetPhotoListBean> listener, long cursor, int pageIndex, int pageSize) {
                // Photos page only while the photo tab is active, mirroring the record check.
                if (mAdapter.isPhotoType()) {
                    cancelController(mLastPhotoController);
                    mLastPhotoController = PetController.getInstance().recordPhotos(getLoginAccount(), false, mPetId, pageSize,
                            cursor, listener);
                    registController(mLastPhotoController);
                }
            }
        };
        mPhotoPageDataLoader.setDelegateLoadListener(mGetPetPhotoListener);
    }


    /**
     * The retry item reloads the first page, with cache, of whichever tab is active. The empty
     * item opens the share picker for this pet.
     */
    private void initLoadingModel() {
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {
                if (mAdapter.isPostType()) {
                    mPostersPageDataLoader.loadFirstPageData(true);
                } else if (mAdapter.isPhotoType()) {
                    mPhotoPageDataLoader.loadFirstPageData(true);
                }
            }

            @Override
            public void onClickLoadEmptyItem() {
                getPickerModule().launchToShare(mPetId, true);
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }


    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered after creation and unregistered in onSafeRelease; until then none of the
        // onEventMainThread handlers run.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public String getActivityKey() {
        // Compared by launch to find an existing screen for the same pet. It follows mPetId, which
        // refreshPetInfoUI can overwrite.
        return String.valueOf(mPetId);
    }

    @Override
    protected void onSafeCheckData() {
        // Steps in order: the event list for the owner, then the detail if absent, then the first
        // page of the active tab only when the detail is already present and the adapter holds no
        // item models. A fresh detail request loads records itself from its listener.
        super.onSafeCheckData();
        if (isMe && mPetEventListBean == null) {
            loadPetRecordEventList();
        }
        if (mGetPetDetailBean == null) {
            loadPetDetailData();
        }
        if (mGetPetDetailBean != null && !mAdapter.hasItemModel()) {
            if (mAdapter.isPostType()) {
                mPostersPageDataLoader.loadFirstPageData(true);
            } else if (mAdapter.isPhotoType()) {
                mPhotoPageDataLoader.loadFirstPageData(true);
            }
        }
    }

    /**
     * The date decoration is added before the grid decoration, and the add-record panel reports
     * choices back through onAddRecord.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mDateDecoration = new RecordDateDecoration();
        mRecyclerView.addItemDecoration(mDateDecoration);
        mRecyclerView.addItemDecoration(new UserPhotoGridDecoration(mRecyclerView));
        mAddRecordPanel = (PetRecordAddPanel) findViewById(R.id.record_add_panel);
        mAddRecordPanel.setOnAddRecordListener(this);


        initTitleBar();
        mInfoView = findViewById(R.id.info_view);
        mInfoView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The owner goes to the edit screen by id. Others need the loaded detail to open
                // the read-only info screen and get a toast until it arrives.
                if (isMe) {
                    EditPetInfoActivity.launch(getActivity(), mPetId);
                } else {
                    if (mGetPetDetailBean != null) {
                        OtherPetInfoActivity.launch(getActivity(), mGetPetDetailBean);
                    } else {
                        ToastUtils.show(getContext(), R.string.pet_text_1207);
                    }
                }
            }
        });
        mEventDialog = new EventWindow(getActivity());
        // Only failures are handled here, with a toast of the error detail.
        mEventDialog.setOnRecordEventChoiceListener(new EventWindow.OnRecordEventChoiceListener() {
            @Override
            public void onRecordEventChoice(PetEventBean eventBean, long createTime) {
                registController(PetController.getInstance().petRecordAddEvent(getLoginAccount(), mPetId, eventBean, createTime, new Listener<PetRecordBean>() {

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        ToastUtils.show(getApplicationContext(), e.getDetail());
                    }
                }));
            }
        });
    }

    /**
     * Cached and network detail are handled the same way: store the bean, rebuild the header
     * models and refresh. So a cached result is shown first and then overwritten by the network
     * one.
     */
    private Listener<GetPetDetailBean> mGetPetDetailListener = new Listener<GetPetDetailBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetPetDetailBean data) {
            mGetPetDetailBean = data;
            initHeadModels(mGetPetDetailBean);
            refreshPetInfoUI(data);
        }

        @Override
        public void onCacheFail(Controller controller) {
            // With no cached detail, the adapter shows its loading state until the network
            // answers.
            startLoading();
        }

        @Override
        public void onNext(Controller controller, GetPetDetailBean data) {
            mGetPetDetailBean = data;
            initHeadModels(data);
            refreshPetInfoUI(data);
        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            // Records are requested only once the detail request finishes, which keeps the header
            // ahead of the timeline.
            loadFirstPageData(true);
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            super.onError(controller, e);
            // A detail from cache or an earlier load is enough to go on to records. With none, the
            // footer shows a load failure.
            if (mGetPetDetailBean != null) {
                loadFirstPageData(true);
            } else {
                loadFail(PetStringUtil.getString(R.string.load_fail));
            }
            // Error code 6205 also closes the screen, after the handling above.
            if (e.getCode() == 6205) {
                finish();
            }
        }
    };

    /**
     * Also called when a notice changes. The earlier detail request is cancelled, and the new one
     * asks for cached data first.
     */
    public void loadPetDetailData() {
        cancelController(mLastGetPetDetailController);
        mLastGetPetDetailController = PetController.getInstance().getPetDetail(getLoginAccount(), true, mPetId, mGetPetDetailListener);
        registController(mLastGetPetDetailController);
    }

    /**
     * The cache and network replies both replace the stored list and the dialog's groups, so the
     * picker is usable before the network reply arrives.
     */
    private void loadPetRecordEventList() {
        cancelController(mLastGetEventController);
        mLastGetEventController = PetController.getInstance().petRecordEventList(getLoginAccount(), mPetId, new Listener<PetEventGroupListBean>() {
            @Override
            public void onCacheComplete(Controller controller, PetEventGroupListBean data) {
                mPetEventListBean = data;
                mEventDialog.setPetEventGroups(mPetEventListBean.groupList);
            }

            @Override
            public void onNext(Controller controller, PetEventGroupListBean data) {
                mPetEventListBean = data;
                mEventDialog.setPetEventGroups(mPetEventListBean.groupList);
            }
        });
        registController(mLastGetEventController);

    }

    @Override
    protected void onSafeRelease() {
        // Releases the record loader, cancels the detail and event requests and leaves the event
        // bus, so no handler runs on a released screen.
        super.onSafeRelease();

        if (null != mPostersPageDataLoader) {
            mPostersPageDataLoader.release();
        }

        cancelController(mLastGetPetDetailController);
        cancelController(mLastGetEventController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Left button closes the screen. The title is set only when a user bean came with the Intent,
     * and the right button calls share().
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setRightView(R.drawable.selector_ic_pet_card);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
        mTitleBar.setRightView(R.drawable.icon_share_white);

        if (mUserBean != null) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_detail));
        }
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });
    }

    private void initHeadModels(GetPetDetailBean pet) {
        // This runs for every detail delivery, cached and network, so attaching the sticky tab
        // decoration depends on addTabModel returning true. The decoration is added both as a
        // decoration and as a touch listener.
        mAdapter.addHeadModelsWith(pet, isMe, this);
        if (mAdapter.addTabModel(1, this)) {
            PetTabStickyDecoration decoration = new PetTabStickyDecoration(mRecyclerView, mAdapter.getTabModel());
            mRecyclerView.addItemDecoration(decoration);
            mRecyclerView.addOnItemTouchListener(decoration);
        }

        // Only the owner gets the add-record entry, which opens the add panel.
        if (isMe) {
            mAdapter.addAddRecordModel(new OnClickListener() {
                @Override
                public void onSafeClick(View view) {
                    mAddRecordPanel.show();
                }
            });
        }
    }

    /**
     * Always drives the record loader, whichever tab is showing.
     */
    private void loadFirstPageData(boolean needCache) {
        mPostersPageDataLoader.loadFirstPageData(needCache);
    }

    /**
     * Owner only. The model is created once, reused on later calls, and its click opens the panel
     * only if it is not already open.
     */
    private void initAddPetModel() {
        if (!isMe) {
            return;
        }

        if (mRecordAddModel == null) {
            mRecordAddModel = new PetRecordAddModel();
            mRecordAddModel.setOnItemClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (!mAddRecordPanel.isShowing()) {
                        mAddRecordPanel.show();
                    }
                }
            });
        }
        mAdapter.addItemModel(mRecordAddModel);
    }

    /**
     * Builds timeline models one record at a time, comparing each record with the one before.
     * showYear needs a previous record from another year, and showDate needs one from another day.
     * For the first record lastCreateTime is 0, so showYear stays false and showDate is whatever
     * isSameDay(0, createTime) returns. A second record on the same day as the first gets both
     * flags false. Empty or null input yields an empty list.
     */
    private List<EpoxyModel<?>> getPosterItemModels(GetUserRecordListBean data, PetRecordModel.OnRecordClickListener onRecordClickListener) {
        List<EpoxyModel<?>> models = new ArrayList<EpoxyModel<?>>();
        if (data != null && data.records != null && data.records.size() > 0) {
            long lastCreateTime = 0;
            for (PetRecordBean posterBean : data.records) {
                long createTime = posterBean.getCreateTime();

                boolean showYear = false;
                boolean showDate = false;
                if (!DateUtils.isSameYear(lastCreateTime, createTime) && lastCreateTime != 0) {
                    showYear = true;
                }
                if (!DateUtils.isSameDay(lastCreateTime, createTime)) {
                    showDate = true;
                }

                PetRecordModel record = new PetRecordModel(posterBean, showDate, showYear);
                record.setOnRecordClickListener(onRecordClickListener);
                models.add(record);

                lastCreateTime = createTime;
            }
        }
        return models;
    }


    private void refreshPetInfoUI(GetPetDetailBean data) {
        // A null detail leaves the screen unchanged.
        if (data == null) {
            return;
        }
        mGetPetDetailBean = data;
        // From here on, requests and the activity key use the pet id from the detail rather than
        // the one from the Intent.
        mPetId = mGetPetDetailBean.pet.id;
        mAdapter.addHeadModelsWith(mGetPetDetailBean, isMe, this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetRecordAddEvent event) {
        // Ignored until the detail is loaded. After that only additions for this pet that carry a
        // record trigger a reload without cache.
        if (mGetPetDetailBean != null && mAdapter != null) {
            if (event.petId == mPetId && event.petRecordBean != null) {
                loadFirstPageData(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        // Copies the account's own version of this pet into the loaded detail and redraws the
        // header. Every account pet with a matching id triggers a refresh, and when none match
        // nothing changes.
        if (mGetPetDetailBean == null) {
            return;
        }
        List<PetBean> petList = getLoginAccount().getPets();
        PetBean mPetBeanCompare = null;
        for (PetBean petBean : petList) {
            if (petBean.id == mGetPetDetailBean.pet.id) {
                mPetBeanCompare = petBean;
                mGetPetDetailBean.pet = mPetBeanCompare;
                refreshPetInfoUI(mGetPetDetailBean);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetRecordDelEvent event) {
        // Any record deletion reloads the timeline without cache, whichever pet it belonged to.
        loadFirstPageData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        // Only shares published for this pet reload the timeline.
        if (event.share.pet.id == mPetId) {
            loadFirstPageData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        // Any dynamic deletion reloads the timeline without cache.
        loadFirstPageData(false);
    }


    /**
     * A single-item dialog. Choosing the item sends the delete with the record's type and id, and
     * only failures get a toast. mGetPetDetailBean must be non-null at that moment, because its
     * pet is read.
     */
    public void showDeleteDialog(final int deleteType, final long pecordId) {
        DraviDorDialogBuilder builder = new DraviDorDialogBuilder(getActivity())
                .items(new String[]{PetStringUtil.getString(R.string.pet_text_48)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        registController(PetController.getInstance().petEventRecordDel(getLoginAccount(), mGetPetDetailBean.pet, deleteType, pecordId, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException e) {
                                super.onError(controller, e);
                                ToastUtils.show(getApplicationContext(), e.getDetail());
                            }
                        }));
                    }
                });
        builder.show();
    }


    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a successful food pick with data is applied. The update sends the pet id, the
        // current food and the new food, with no listener.
        if (REQUEST_CODE_CHOICE_FOOD == requestCode && RESULT_OK == resultCode && data != null) {
            PetFoodBean foodBean = (PetFoodBean) data.getSerializableExtra("result");
            registController(PetController.getInstance().updatePetFood(getLoginAccount(), mGetPetDetailBean.pet.id, mGetPetDetailBean.food, foodBean, null));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same "data" key onSafeCreate reads, so a recreated screen skips
        // refetching the detail.
        if (mGetPetDetailBean != null) {
            outState.putSerializable("data", mGetPetDetailBean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAddRecord(int type) {
        // Choices are ignored until the detail is loaded. Type 1 opens the share picker and type 2
        // shows the event window anchored on the decor view with the pet's birthday. Other types
        // do nothing.
        if (mGetPetDetailBean == null) {
            return;
        }
        switch (type) {
            case 1:
                getPickerModule().launchToShare(mPetId, true);
                break;
            case 2:
                mEventDialog.show(getWindow().getDecorView(), mGetPetDetailBean.pet.birthday);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open add panel and only leaves the screen when the panel is closed.
        if (mAddRecordPanel != null && mAddRecordPanel.isShowing()) {
            mAddRecordPanel.hide();
            return;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        if (mAdapter != null) {
            if (event.petId == mPetId) {
                setPetNoticeChange(event);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeDeleteEvent event) {
        if (mAdapter != null) {
            if (event.petId == mPetId) {
                deletePetNotice();
            }
        }
    }

    /**
     * Clears the stored notice list in place. The header models are not rebuilt here.
     */
    public void deletePetNotice() {
        if (mGetPetDetailBean == null) {
            return;
        }

        List<PetNoticeBean> notices = mGetPetDetailBean.notices;
        if (notices != null) {
            notices.clear();
        }
    }

    /**
     * A change for the loaded pet reloads the whole detail, and the detail listener then rebuilds
     * the header and reloads records.
     */
    public void setPetNoticeChange(PetNoticeChangeEvent event) {
        if (mGetPetDetailBean == null || mGetPetDetailBean.pet.id != event.petId) {
            return;
        }
        loadPetDetailData();
    }

    @Override
    public void onPetNoticeClick() {
        // Without the detail a toast replaces the navigation, the same check the info view makes
        // for other users' pets.
        if (mGetPetDetailBean == null) {
            ToastUtils.show(getContext(), R.string.pet_text_1207);
            return;
        }

        PetNoticeListActivity.launch(getActivity(), mPetId);
        UmengStatistics.addStatisticEvent(37019003);
    }

    private void share() {
        // Needs the loaded pet. Every platform gets a pet-card URL built from the user id, the
        // account code, the pet id and that platform's share constant. The title is the pet name
        // plus a fixed string. Qzone's title and the moments second field are a single space.
        if (mGetPetDetailBean == null || mGetPetDetailBean.pet == null) {
            return;
        }
        UmengStatistics.addStatisticEvent(13052);

        String title = mGetPetDetailBean.pet.name + PetStringUtil.getString(R.string.pet_text_666);
        String imageUrl = mGetPetDetailBean.pet.getIcon();
        String summary = PetStringUtil.getString(R.string.third_share_pet_space_content);
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        mThirdShareBuilder.setWeiboParams(summary, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);

        //qq
        mThirdShareBuilder.setQQParams(title, summary, imageUrl, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_QQ));

        //qzone
        mThirdShareBuilder.setQzoneParams(" ", summary, imageUrl, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_QZONE));

        //wechat
        mThirdShareBuilder.setWechatParams(title, summary, imageUrl, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);

        //wechat moments
        mThirdShareBuilder.setWechatMomentsParams(summary, " ", imageUrl, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

        mThirdShareBuilder.setFacebookParams(summary, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(mGetPetDetailBean.pet.id);
        // The panel is built on the first share only; later shares show that same panel.
        if (mThirdSharePannel == null) {
            mThirdSharePannel = mThirdShareBuilder.build();
        }

        mThirdSharePannel.show();
    }


    /**
     * Thin wrappers that set the adapter's loading, failure and footer states; noData sets the
     * empty text on the loading model itself.
     */
    public void startLoading() {
        mAdapter.setupLoading();
    }

    public void noData() {
        mLoadingModel.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_1400));
    }

    public void loadFail(String text) {
        mAdapter.setupLoadFailure(text);
    }


    public void hasMore() {
        mAdapter.setupLoadHasMore();
    }

    public void notHasMore() {
        mAdapter.setupLoadEnd();
    }


    /**
     * Receives every record page. onStart shows the has-more footer at once. Cached pages are
     * added with true, network pages with the loader's isLoadFirstData(). Paging continues while
     * the adapter holds fewer records than the server count. Example: count 50 and pages of 32
     * give 32 < 50 after the first page, so more loads; after 18 more, 50 < 50 fails, so paging
     * stops.
     */
    private Listener<GetUserRecordListBean> mGetPetRecordListener = new Listener<GetUserRecordListBean>() {

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            hasMore();
        }

        @Override
        public void onCacheComplete(Controller controller, GetUserRecordListBean data) {
            if (data != null && data.records != null && data.records.size() > 0) {
                mAdapter.addRecordModel(data, true, PetSpaceActivity.this);
            }
        }

        @Override
        public void onNext(Controller controller, GetUserRecordListBean data) {
            if (data != null && data.records != null && data.records.size() > 0) {
                mAdapter.addRecordModel(data, mPostersPageDataLoader.isLoadFirstData(), PetSpaceActivity.this);
            }
            // An empty or null page also ends paging, so a server count larger than the records
            // actually returned cannot keep it going forever.
            if (data != null && data.records != null && !data.records.isEmpty() && mAdapter.getRecordBeanListCount() < data.count) {
                hasMore();
                mPostersPageDataLoader.setLoadMoreEnabled(true);
            } else {
                notHasMore();
                mPostersPageDataLoader.setLoadMoreEnabled(false);
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            super.onError(controller, e);
            ToastUtils.show(getApplicationContext(), e.getDetail());
        }
    };

    /**
     * Same flow as the record listener for photos. A non-empty page also tells the photo viewer
     * observer that the count changed.
     */
    private Listener<PetPhotoListBean> mGetPetPhotoListener = new Listener<PetPhotoListBean>() {

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            hasMore();
        }

        @Override
        public void onCacheComplete(Controller controller, PetPhotoListBean data) {
            if (data != null && data.photos != null && data.photos.size() > 0) {
                mAdapter.addPetPhotoModel(data, true, PetSpaceActivity.this);
            }
        }

        @Override
        public void onNext(Controller controller, PetPhotoListBean data) {
            if (data != null && data.photos != null && data.photos.size() > 0) {
                mAdapter.addPetPhotoModel(data, mPhotoPageDataLoader.isLoadFirstData(), PetSpaceActivity.this);
                if (mObserver != null) {
                    mObserver.notifyPageCountChange();
                }
            }
            if (data != null && data.photos != null && !data.photos.isEmpty() && mAdapter.getPhotoBeanListCount() < data.count) {
                hasMore();
                mPhotoPageDataLoader.setLoadMoreEnabled(true);
                // When the first photo page holds fewer photos than the record loader's page size
                // and more exist, the next page is requested at once.
                if (mPhotoPageDataLoader.isLoadFirstData() && mAdapter.getPhotoBeanListCount() < mPostersPageDataLoader.getPageSize()) {
                    mPhotoPageDataLoader.loadNextPageData();
                }
            } else {
                mPhotoPageDataLoader.setLoadMoreEnabled(false);
                // When paging ends with no photos at all, a no-photo view replaces the end footer.
                if (!mAdapter.hasPhotoItems()) {
                    mAdapter.showNoPhotoData(mRecyclerView);
                } else {
                    notHasMore();
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            super.onError(controller, e);
            ToastUtils.show(getApplicationContext(), e.getDetail());
        }
    };

    @Override
    public void onRecordClick(PetRecordBean poster) {
        long id = poster.getId();
        switch (poster.type) {
            case 2:
                ShareDetailActivity.launch(getActivity(), id);
                break;
            case 3:
                ShareDetailActivity.launch(getActivity(), id);
                break;
            case 6:
                WalkTrackActivity.launchToDetail(getActivity(), id, null);
                break;
        }
    }

    @Override
    public void onRecordLongClick(PetRecordBean poster) {
        // Only the owner can delete, and only records of type 1 or 4; the type is passed on to the
        // delete request.
        if (isMe) {
            if (poster.type == 4 || poster.type == 1) {
                showDeleteDialog(poster.type, poster.getId());
            }
        }
    }

    @Override
    public void onUserTabClick(int tab) {
        if (mAdapter != null) {
            if (tab == 1 && !mAdapter.isPostType()) {
                mAdapter.switchToPost();
                if (!mAdapter.hasRecordItems()) {
                    mAdapter.setupLoading();
                    mPostersPageDataLoader.loadFirstPageData(false);
                } else if (mPostersPageDataLoader.isLoadMoreEnabled()) {
                    mAdapter.setupLoadHasMore();
                } else {
                    mAdapter.setupLoadEnd();
                }
                mRecyclerView.scrollToPosition(0);
                UmengStatistics.addStatisticEvent(38030008);
            } else if (tab == 2 && !mAdapter.isPhotoType()) {
                mAdapter.switchToPhoto();
                if (!mAdapter.hasPhotoItems()) {
                    mAdapter.setupLoading();
                    mPhotoPageDataLoader.loadFirstPageData(false);
                } else if (mPhotoPageDataLoader.isLoadMoreEnabled()) {
                    mAdapter.setupLoadHasMore();
                } else {
                    mAdapter.setupLoadEnd();
                }
                mRecyclerView.scrollToPosition(0);
                UmengStatistics.addStatisticEvent(38030009);
            } else {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public int getPhotoCount() {
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter.getPhotoItems().size();
    }

    @Override
    public Poster getPoster(int pos) {
        PetPhotoModel photoModel = mAdapter.getPhotoItems().get(pos);
        if (photoModel != null && photoModel.getData() != null && photoModel.getData().record != null) {
            return photoModel.getData().record;
        }
        return null;
    }

    @Override
    public int getImageIndex(int pos) {
        PetPhotoModel photoModel = mAdapter.getPhotoItems().get(pos);
        if (photoModel != null && photoModel.getData() != null && photoModel.getData().record != null) {
            return photoModel.getImageIndex();
        }
        return 0;
    }

    @Override
    public void nextPageData() {
        if (mPhotoPageDataLoader.isLoadMoreEnabled()) {
            mPhotoPageDataLoader.loadNextPageData();
        }
    }

    @Override
    public void registerObserver(UserPhotoObserver observer) {
        mObserver = observer;
    }

    @Override
    public void unRegister() {
        mObserver = null;
    }

    @Override
    public void onPhotoClick(PetPhotoBean photo, int pos) {
        UserPhotoActivity.launch(this, this, pos);
    }
}
