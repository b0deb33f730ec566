/*
 * Builds the personal-centre screen as one RecyclerView whose epoxy adapter holds a header model
 * for account data, balances and mall shortcuts, and an item model for task-manager, theme,
 * setting and service entries. Each time the fragment becomes visible it requests user-centre data
 * through UserController and pushes every cached or live result into both models. EventBus events
 * about task counts and red-dot flags re-read stored values and rebind the item model. The skin
 * module is flagged before inflation and reset after the inflated tree is handed to it. The
 * adapter is created in onSafeViewCreated, so the visibility callback relies on the view already
 * existing.
 */
package callara.client.android.petstar.ui.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ProfessionalTaskNumReadedEvent;
import callara.client.android.library.events.message.NewVersionMsgChangeEvent;
import callara.client.android.library.events.message.ThemeSkinRedDotMsgChangeEvent;
import callara.client.android.library.events.push.ReceivePushProfessionalTaskNumEvent;
import callara.client.android.library.http.bean.UserCenterBean;
import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinRecordsActivity;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.me.adaptermodel.MeHeaderModel;
import callara.client.android.petstar.ui.me.adaptermodel.MeOtherModel;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.MyAddressListActivity;
import callara.client.android.petstar.ui.person.me.MyCommunityActivity;
import callara.client.android.petstar.ui.person.me.MyFavoritesActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.petstar.ui.services.game.GameActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;
import callara.client.android.petstar.ui.sign.SignActivity;
import callara.client.android.petstar.ui.taskmanager.TaskManagerActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.users.UserPetFriendsListActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeMainFragment extends PetstarFragment {

    /**
     * The request currently registered for user-centre data; it is cancelled before each new
     * request and again in onSafeRelease.
     */
    private Controller mLastController;
    private RecyclerView mBaseRecyclerView;
    private MeRecyclerAdapter mMeRecyclerAdapter;
    /**
     * Latest result from either the cache or the network callback; it stays null until the first
     * callback and for visitor accounts, and refreshMallInfo returns early while it is null.
     */
    private UserCenterBean mUserCenterBean;

    /**
     * Sum of the invited and review counts read from the stored push body, for example 3 invited
     * plus 2 to review gives 5; it is set to 0 when no body is stored and is read by
     * updateOtherModel and getTaskManagerCount.
     */
    private int mTaskMangerCount;
    /**
     * Both flags are overwritten from RedDotMsgPreferencesStore on every updateOtherModel call, so
     * they only mirror the stored state at the time of the last rebind.
     */
    private boolean mThemeSkinFlagShowed;
    private boolean mSettingFlagShowed;

    /**
     * 个人中心fragment
     *
     * @return fragment实体
     */
    public static MeMainFragment newInstance() {
        // Takes no arguments and sets no Bundle, so the fragment carries no launch state.
        return new MeMainFragment();
    }

    /**
     * Casts the host to MainActivity, so this fragment only works inside that activity. The flag
     * is raised before inflate and stays raised until onSafeViewCreated has given the inflated
     * tree to the skin module.
     */
    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //标记当前是否需要记录View改变,否:纳入管理  是:不纳入管理
        if (((MainActivity) getActivity()).getSkinModule() != null) {
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    /**
     * When the skin module exists, it first receives the whole inflated tree through
     * createSkinView and only then is the flag lowered; without a skin module both steps are
     * skipped.
     */
    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        //标记当前是否需要记录View改变,否:纳入管理  是:不纳入管理
        if (((MainActivity) getActivity()).getSkinModule() != null) {
            ((MainActivity) getActivity()).getSkinModule().createSkinView(view);
            ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }
        // This creates the adapter and mOtherModel, which onSafeVisibilityChanged later uses;
        // mMeRecyclerAdapter is not null-checked there.
        initView(view);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // The fragment subscribes to both buses because the four handlers below listen to events
        // that may arrive on either bus; ThreadMode.MAIN delivers each of them on the UI thread.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceivePushProfessionalTaskNumEvent event) {
        // A push only updates the stored counts, so the handler re-reads them instead of taking
        // numbers from the event.
        refreshTaskManagerInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfessionalTaskNumReadedEvent event) {
        refreshTaskManagerInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewVersionMsgChangeEvent event) {
        // Red dots are refreshed first, and then the activity is asked to recount. The null check
        // skips the recount while the fragment is detached.
        refrshRedDotMessage();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).refreshUnReadMessageCount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ThemeSkinRedDotMsgChangeEvent event) {
        refrshRedDotMessage();
    }

    /**
     * On each change to visible it resets the header tip, starts a new user-centre sync and
     * rebinds the header with the last known bean. It then shows or hides the guide tip. Becoming
     * hidden does nothing.
     */
    @Override
    protected void onSafeVisibilityChanged(boolean visible, boolean setVisibleOnCreate) {
        super.onSafeVisibilityChanged(visible, setVisibleOnCreate);
        if (visible) {
            mMeRecyclerAdapter.initTip();
            syncUserCenterInfo();
            refreshUnReadMessageCount();
            if (mOtherModel != null) {
                LocalPreferencesHelper helper = new LocalPreferencesHelper(BaseApplication.app, "common");
                // The flag is stored in the "common" preferences before the tip is shown, so only
                // the first visibility with the flag unset shows it; every later one hides it.
                if (!helper.getBoolean("isShowMeFragmentGuideTip")) {
                    helper.saveOrUpdate("isShowMeFragmentGuideTip", true);
                    mOtherModel.showGuideTip();
                } else {
                    mOtherModel.hideGuideTip();
                }
            }
        }
    }

    private void syncUserCenterInfo() {
        // Visitor accounts never request user-centre data, so for them mUserCenterBean stays null
        // and the header is rebound with null.
        if (getLoginAccount().isVistor()) {
            return;
        }
        cancelController(mLastController);
        // The cache and live callbacks run the same four steps, so whichever result arrives last
        // is what the screen shows.
        mLastController = registController(UserController.getInstance().userCenter(getLoginAccount(), new Listener<UserCenterBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserCenterBean userCenterBean) {
                mUserCenterBean = userCenterBean;
                mMeRecyclerAdapter.updateHeaderModel(userCenterBean);
                mMeRecyclerAdapter.updateOtherModel();
                // This runs after mUserCenterBean is assigned, so the null guard in
                // refreshMallInfo passes.
                refreshMallInfo();
            }

            @Override
            public void onNext(Controller controller, UserCenterBean userCenterBean) {
                mUserCenterBean = userCenterBean;
                mMeRecyclerAdapter.updateHeaderModel(userCenterBean);
                mMeRecyclerAdapter.updateOtherModel();
                refreshMallInfo();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // On error only a toast is shown; the previously loaded bean and models stay as
                // they were.
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
    }

    private void refreshTaskManagerInfo() {
        // Counts are stored per login account, so switching accounts reads a different body.
        ReceiveProfessionalTaskNumBody body = SystemPreferencesStore.getInstance().getReceiveProfessionalTaskNumBody(getContext(), getLoginAccount());
        if (body != null) {
            // Both counts are added as ints, for example invitedNum 1 plus reviewNum 4 gives 5.
            mTaskMangerCount = body.invitedNum + body.reviewNum;
            if (mMeRecyclerAdapter != null) {
                mMeRecyclerAdapter.updateOtherModel();
            }
        } else {
            // No rebind happens on this path, so a displayed count only drops to 0 at the next
            // updateOtherModel call.
            mTaskMangerCount = 0;
        }
        ((MainActivity) getActivity()).refreshUnReadMessageCount();
    }

    /**
     * The activity is asked to recount only once a user-centre bean has loaded.
     */
    private void refreshMallInfo() {
        if (mUserCenterBean == null) {
            return;
        }
        ((MainActivity) getActivity()).refreshUnReadMessageCount();
    }

    /**
     * Rebinds the header with the stored bean, which may be null before the first load; the null
     * check allows calls before the view is created.
     */
    public void refreshUnReadMessageCount() {
        if (mMeRecyclerAdapter != null) {
            mMeRecyclerAdapter.updateHeaderModel(mUserCenterBean);
        }
    }

    /**
     * Rebinds the item model from the stored red-dot flags and the current task count; it does
     * nothing before the view is created.
     */
    public void refrshRedDotMessage() {
        if (mMeRecyclerAdapter != null) {
            mMeRecyclerAdapter.updateOtherModel();
        }
    }

    public int getTaskManagerCount() {
        return mTaskMangerCount;
    }

    /**
     * The adapter must be built here because its constructor is what assigns mOtherModel.
     */
    private void initView(View rootView) {
        initTitleBar(rootView);
        mBaseRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        mBaseRecyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        mMeRecyclerAdapter = new MeRecyclerAdapter();
        mBaseRecyclerView.setAdapter(mMeRecyclerAdapter);
    }

    private void initTitleBar(View rootView) {
        //二维码扫描
        TitleBar titleBar = (TitleBar) rootView.findViewById(R.id.titleBar);
        titleBar.setLeftView(R.drawable.selector_ic_qrcode);
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // OnNotFastClickListener wraps the click, so this launch goes through
                // onSafeClickNotFast rather than a raw onClick.
                QRcodeActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(13000);
            }
        });
        //添加好友
        titleBar.setRightView(R.drawable.selector_ic_add_friend);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AddFriendActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(13001);
            }
        });
        // The title text is resolved once at view creation.
        titleBar.setTitleView(PetStringUtil.getString(R.string.person_center));
    }

    /**
     * Jumps to the first row with zero offset and no animation; it does nothing before the view
     * exists.
     */
    public void setScrollViewTop() {
        if (mBaseRecyclerView != null) {
            ((LinearLayoutManager) mBaseRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * A skin change only writes a log line; no view is rebuilt here.
     */
    public void onSkinChange() {
        LogUtils.e("meFragment : onSkinChange");
    }

    /**
     * Declared on the fragment but assigned inside the adapter constructor, so it is null until
     * initView runs.
     */
    private MeOtherModel mOtherModel;

    /**
     * Non-static inner class, so every model callback uses the fragment's getActivity and
     * getLoginAccount. The loading and load-more models go to the base class, the header model
     * becomes the header and the other model the single item.
     */
    private class MeRecyclerAdapter extends YCEpoxyAdapter {

        public MeRecyclerAdapter() {
            // The loading and load-more models are only passed to the base class here; nothing in
            // this fragment refers to them afterwards.
            super(new LoadingModel(), new LoadMoreModel());

            // mHeaderModel is a field initializer; Java runs those after super() and before this
            // body, so it is already non-null here.
            addHeaderModel(mHeaderModel);

            // The anonymous model is stored on the outer fragment so that onSafeVisibilityChanged
            // can toggle its guide tip.
            mOtherModel = new MeOtherModel() {
                @Override
                public void onClickAccountDetail() {
                    CoinRecordsActivity.launch(getActivity());
                    //积分页面点击查看
                    UmengStatistics.addStatisticEvent(34019037);
                }

                @Override
                public void onClickFeedbackLayout() {
                    UserBean userBean = UserBean.makeDraviDorHelper();
                    UserMessageActivity.launch(getActivity(), userBean);
                }

                @Override
                public void onClickThemeSkin() {
                    ThemeListActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(34023039);
                }

                @Override
                public void onClickTaskManager() {
                    // The task manager always opens, but the statistic is sent only when a bean
                    // with a user has loaded and its professionalType is 1 or 2.
                    TaskManagerActivity.launch(getActivity());
                    if (null != mUserCenterBean && null != mUserCenterBean.user) {
                        if (mUserCenterBean.user.professionalType == 1 || mUserCenterBean.user.professionalType == 2) {
                            UmengStatistics.addStatisticEvent(35033001, mUserCenterBean.user.professionalType);
                        }
                    }
                }

                @Override
                public void onClickSetting() {
                    SettingActivity.launch(getActivity());
                    //设置页面点击查看
                    UmengStatistics.addStatisticEvent(34024040);
                }

                @Override
                public void onClickGame() {
                    UmengStatistics.addStatisticEvent(40030008);
                    GameActivity.launch(getActivity());
                }

                @Override
                public void onClickCommonweal() {
                    UmengStatistics.addStatisticEvent(40030005);
                    PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getCommonwealUrl(),
                            PetStringUtil.getString(R.string.pet_text_1278));
                }

                @Override
                public void onClickCertificate() {
                    PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getProfessionalAuthUrl(), MeMainFragment.this.getString(R.string.professional_accreditation));
                    UmengStatistics.addStatisticEvent(40030006);
                }

                @Override
                public void onClickMerchantEntering() {
                    // Visitors are stopped by InterceptUtils before any statistic or launch.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    UmengStatistics.addStatisticEvent(40030007);
                    Account account = AccountManager.getInstance().getLoginAccount();
                    // Login type 1 opens the merchant page directly. Any other type needs a bound
                    // phone first and is otherwise sent to the bind-mobile flow.
                    if (account.getLoginType() == 1) {
                        PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getShopMerchantsSettledUrl(), "");
                    } else {
                        if (account.isBindPhone()) {
                            PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getShopMerchantsSettledUrl(), "");
                        } else {
                            BindMobileActivity.launchFromMerchantsEnter(getActivity());
                        }
                    }
                }

                @Override
                public boolean refreshLayout() {
                    int professionalType = getLoginAccount().getProfessionalType();
                    if (professionalType == 1 || professionalType == 2) {
                        return true;
                    } else {
                        return false;
                    }
                }
            };
            addItemModel(mOtherModel);
        }

        private MeHeaderModel mHeaderModel = new MeHeaderModel() {

            @Override
            public void onClickAccount() {
                // The space opens with the uid and a UserBean built from the login account, not
                // from mUserCenterBean.
                UserSpaceActivity.launch(getActivity(), getLoginAccount().getUid(), getLoginAccount().makeUserBean());
                UmengStatistics.addStatisticEvent(13002);
                UmengStatistics.addStatisticEvent(38030004);
            }

            @Override
            public void onClickDiamond() {
                DiamondChargeActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(34026017);
            }

            @Override
            public void onClickGold() {
                CoinTasksActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(34026018);
            }

            @Override
            public void onClickCoupon() {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallCouponWebUrl(), "");
                UmengStatistics.addStatisticEvent(34026019);
            }

            @Override
            public void onClickGift() {
                MyGiftActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(3070001);
            }

            @Override
            public void onClickSign() {
                SignActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(34028001);
            }

            @Override
            public void onClickPet() {
                // A null or empty pet list opens the add-pet screen; a list with at least one pet
                // opens the pet list. Only that second path sends a statistic.
                Account account = getLoginAccount();

                if (account.getPets() != null && !account.getPets().isEmpty()) {
                    MyPetListActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(34014030);
                } else {
                    AddPetActivity.launch(getActivity());
                }

            }

            @Override
            public void onClickFriend() {
                UserPetFriendsListActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(34015031);
            }

            @Override
            public void onClickCommunity() {
                MyCommunityActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(37036004);
            }

            @Override
            public void onClickMessage() {
                MessageChatsActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(34016021);
            }

            @Override
            public void onClickFavorites() {
                MyFavoritesActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(34021032);
            }

            @Override
            public void onClickMallMore() {
                //进入商城
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallCenterWebUrl(), PetStringUtil.getString(R.string.mall_centre));
                UmengStatistics.addStatisticEvent(14020);
            }

            @Override
            public void onClickShoppingCart() {
                //购物车
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallShopingCartWebUrl(), PetStringUtil.getString(R.string.pet_text_344));
                UmengStatistics.addStatisticEvent(34027033);
            }

            @Override
            public void onClickShopOrder() {
                //我的订单
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallOrderListWebUrl(), PetStringUtil.getString(R.string.me_mall_order_title));
                UmengStatistics.addStatisticEvent(34027034);
            }

            @Override
            public void onClickShopAfterSale() {
                //售后服务
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallCustomeServiceWebUrl(), PetStringUtil.getString(R.string.custome_service));
                UmengStatistics.addStatisticEvent(34027035);
            }

            @Override
            public void onClickDeliveryAddress() {
                //收货地址
                MyAddressListActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(34027036);
            }
        };

        private void initTip() {
            // Forwards to the header model; onSafeVisibilityChanged calls it on each visibility
            // before any data arrives.
            mHeaderModel.initTip();
        }

        private void updateHeaderModel(UserCenterBean userCenterBean) {
            // The bean is set before notifyModel, so the rebind shows the new data; a null bean is
            // passed through unchanged.
            mHeaderModel.setUserCenterBean(userCenterBean);
            notifyModel(mHeaderModel);
        }

        private void updateOtherModel() {
            // Both flags are re-read for the current login account on every call, so a rebind
            // always reflects what is stored now.
            mThemeSkinFlagShowed = RedDotMsgPreferencesStore.getThemeSkinRedDotIsShowed(getLoginAccount());
            mSettingFlagShowed = RedDotMsgPreferencesStore.getNewVersionRedDotIsShowed(getLoginAccount());
            mOtherModel.setFlagShowed(mThemeSkinFlagShowed, mSettingFlagShowed);
            // Uses whatever count refreshTaskManagerInfo last stored, which is 0 until the first
            // stored body is read.
            mOtherModel.setCount(mTaskMangerCount);
            notifyModel(mOtherModel);
        }

    }

    @Override
    protected void onSafeRelease() {
        // The request is cancelled and both buses are unregistered on release, which pairs with
        // the registration in onSafePostResume.
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

}
