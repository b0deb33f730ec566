/*
 * Shows the logged-in account's notices in a vertical recycler list. The list is reloaded on every
 * resume and on every ReceiveNoticeEvent posted to the message event bus. Each load result goes to
 * mSearchNoticesListener, which either fills the adapter or puts the loading view into its empty
 * or failed state, and after a successful load it marks all notices read. The inner adapter maps
 * each notice's type to one of five item views. Every item click logs a "msg_click" statistics
 * event and then opens a user space, a review detail, a web page or command, or a pet notice
 * display through getNoticeInfo.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NoticeMaintainBean;
import callara.client.android.library.bean.NoticeReviewHelpBean;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.events.message.ReceiveNoticeEvent;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.message.adapteritem.NoticeAttentionItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticeFriendJoinItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticePetNoticeItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticeReviewHelpItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticeSystemItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.AdminSpaceActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpReviewDetailActivity;
import callara.client.android.petstar.ui.services.help.ProfessionalSpaceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticeMessagesActivity extends PetstarActivity {
    private LoadingView mLoadingView;
    private NoticesListAdapter mNoticesListAdapter;
    /**
     * Holds the latest pet notice info request. getNoticeInfo passes it to cancelController before
     * registering a new one, so rapid taps on pet notice items leave only the newest request
     * tracked.
     */
    private Controller mLastInfoController;

    /**
     * Does nothing when activity is null, so callers need not check before launching.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NoticeMessagesActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notices);
        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        RecyclerView noticeRcv = (RecyclerView) findViewById(R.id.notices_list_view);
        noticeRcv.setLayoutManager(new LinearLayoutManager(getContext()));
        noticeRcv.addItemDecoration(YCDecoration.divider());
        // Item animations are off because the whole list is replaced through setData on every
        // resume and on every incoming notice event.
        noticeRcv.setItemAnimator(null);
        // Starts with no data and shows nothing until the first load in onSafeResume reaches
        // mSearchNoticesListener.
        mNoticesListAdapter = new NoticesListAdapter(null);
        noticeRcv.setAdapter(mNoticesListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here is paired with unregister in onSafeRelease. onEventMainThread only
        // receives ReceiveNoticeEvent while the activity is registered.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Loading in resume rather than create refreshes the list each time the user returns from
        // a screen opened by an item click.
        loadData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mNoticesListAdapter != null) {
            // The adapter is created in onSafeCreate, but the null check keeps destroy from
            // failing if creation never got that far.
            mNoticesListAdapter.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_540));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true after finish(). All other keys fall through
        // to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called from onSafeResume, from the event subscriber and from the retry tap in onError. Every
     * call reports to the same mSearchNoticesListener, so overlapping loads each overwrite the
     * adapter's data in turn.
     */
    private void loadData() {
        MessagingController.getInstance().getNotices(getLoginAccount(), mSearchNoticesListener);
    }

    private Listener<List<NoticeModel>> mSearchNoticesListener = new Listener<List<NoticeModel>>() {

        @Override
        public void onNext(Controller dataController, List<NoticeModel> dataModels) {
            // A null list and an empty list are both treated as "no notices". Only a non-empty
            // list clears the loading state and replaces the adapter data.
            if (dataModels != null && !dataModels.isEmpty()) {
                mLoadingView.setLoading(false);
                mNoticesListAdapter.setData(dataModels);
            } else {
                mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_529));
            }
            // Runs after every successful load, including an empty one, with a null listener, so
            // the outcome of marking read is not observed here. It does not run on error.
            MessagingController.getInstance().setNoticeAllReaded(getLoginAccount(), null);
        }

        @Override
        public void onError(Controller controller, ClientException cause) {
            // Shows the failure detail and installs a retry handler that calls loadData again. A
            // new handler is set on each error.
            mLoadingView.setLoadFailVisible(cause.getDetail());
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    loadData();
                }
            });

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveNoticeEvent event) {
        loadData();
    }

    /**
     * Fetches the pet notice history for petId and noticeType and opens DisplayNoticeActivity with
     * the next time it returns. Any previous request is cancelled first.
     */
    private void getNoticeInfo(int noticeType, long petId) {
        cancelController(mLastInfoController);
        registController(mLastInfoController = NoticeController.getInstance().getPetNoticeInfo(getLoginAccount(),
                petId, noticeType, new Listener<GetPetNoticeHistoryBean>() {
            @Override
            public void onStart(Controller dataController) {
                super.onStart(dataController);
                // The progress dialog shown here is dismissed in both onNext and onError, so
                // either outcome closes it.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), null);
            }

            @Override
            public void onNext(Controller dataController, GetPetNoticeHistoryBean dataModel) {
                super.onNext(dataController, dataModel);
                getDialogModule().dismissDialog();
                // A missing bean, a missing notice, or a nextTime of 0 all end in a toast instead
                // of opening the display screen. For example, a response whose notice has nextTime
                // 0 never reaches DisplayNoticeActivity.
                if (null == dataModel || null == dataModel.notice || 0 == dataModel.notice.nextTime) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1142));
                } else {
                    DisplayNoticeActivity.launch(getActivity(), noticeType, petId, dataModel.notice.nextTime);
                }
            }

            @Override
            public void onError(Controller dataController, ClientException cause) {
                super.onError(dataController, cause);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), cause.getDetail());
            }
        }));
    }

    /**
     * Builds one item view per view type from onCreateItem. getItemType converts each notice's
     * type into that view type.
     */
    private class NoticesListAdapter extends CommonRcvAdapter<NoticeModel> {

        protected NoticesListAdapter(List<NoticeModel> data) {
            super(data);
        }

        @Override
        public AdapterItem<NoticeModel> onCreateItem(int type) {
            // View type 0 corresponds to notice type 1. Types 1 to 4 follow the same offset down
            // to NoticePetNoticeItem for notice type 5.
            if (type == 0) {
                return new NoticeAttentionItem() {

                    @Override
                    public void onClickIcon(NoticeModel data) {
                        UserBean sender = data.getUserBean();
                        if (sender != null) {
                            if (UserController.getInstance().isSpecialUser(sender.uid)) {
                                AdminSpaceActivity.launch(getActivity(), sender.getIcon());
                            } else {
                                UserSpaceActivity.launch(getActivity(), sender.uid, null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel data, int position) {
                        // Every item type logs the same event shape: "type" is always 1, "sender"
                        // is the user's uid or 0 when the notice has no user, and "msgId" is the
                        // notice id. Only after logging does it navigate.
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 1);
                        params.put("sender", data.getUserBean() != null ? data.getUserBean().uid : 0);
                        params.put("msgId", data.getNoticeId());
                        StatisticsController.getInstance().onStatisticsEvent(
                                YcStatistics.newCommonStatistics("msg_click", params));

                        UserBean userBean = data.getUserBean();
                        if (userBean != null) {
                            // Unlike the icon click, this passes the whole UserBean along with the
                            // uid and never checks for special users.
                            UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                        }
                    }
                };
            } else if (type == 1) {
                return new NoticeFriendJoinItem() {
                    @Override
                    public void onClickIcon(NoticeModel data) {
                        UserBean sender = data.getUserBean();
                        if (sender != null) {
                            if (UserController.getInstance().isSpecialUser(sender.uid)) {
                                AdminSpaceActivity.launch(getActivity(), sender.getIcon());
                            } else {
                                UserSpaceActivity.launch(getActivity(), sender.uid, null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel data, int position) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 1);
                        params.put("sender", data.getUserBean() != null ? data.getUserBean().uid : 0);
                        params.put("msgId", data.getNoticeId());
                        StatisticsController.getInstance().onStatisticsEvent(
                                YcStatistics.newCommonStatistics("msg_click", params));

                        UserBean userBean = data.getUserBean();
                        if (userBean != null) {
                            // The statistics event is logged first even when the notice has no
                            // user, in which case nothing is opened.
                            UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                        }
                    }
                };
            } else if (type == 2) {
                return new NoticeReviewHelpItem() {
                    @Override
                    public void onClickIcon(NoticeModel data) {
                        UserBean sender = data.getUserBean();
                        if (sender != null) {
                            NoticeReviewHelpBean noticeReviewHelpBean = data.getReviewHelpNoticeBean();
                            // The icon only opens a professional space when the review help bean
                            // exists and reports an expert. In every other case the tap does
                            // nothing.
                            if (noticeReviewHelpBean != null && noticeReviewHelpBean.isExpert()) {
                                ProfessionalSpaceActivity.launch(getActivity(), sender.uid);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel data, int position) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 1);
                        params.put("sender", data.getUserBean() != null ? data.getUserBean().uid : 0);
                        params.put("msgId", data.getNoticeId());
                        StatisticsController.getInstance().onStatisticsEvent(
                                YcStatistics.newCommonStatistics("msg_click", params));

                        NoticeReviewHelpBean noticeReviewHelpBean = data.getReviewHelpNoticeBean();
                        // Navigation needs the review help bean. Without it the click only logs
                        // the statistics event.
                        if (noticeReviewHelpBean != null) {
                            ExpertHelpReviewDetailActivity.launch(getActivity(),
                                    noticeReviewHelpBean.helpId, noticeReviewHelpBean.reviewId, true, false);
                        }
                    }
                };
            } else if (type == 3) {
                return new NoticeSystemItem() {

                    @Override
                    public void onClickIcon(NoticeModel data) {
                        UserBean sender = data.getUserBean();
                        if (sender != null) {
                            if (UserController.getInstance().isSpecialUser(sender.uid)) {
                                AdminSpaceActivity.launch(getActivity(), sender.getIcon());
                            } else {
                                UserSpaceActivity.launch(getActivity(), sender.uid, null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel data, int position) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 1);
                        params.put("sender", data.getUserBean() != null ? data.getUserBean().uid : 0);
                        params.put("msgId", data.getNoticeId());
                        StatisticsController.getInstance().onStatisticsEvent(
                                YcStatistics.newCommonStatistics("msg_click", params));

                        NoticeSystemUserBean bean = data.getSystemUserNoticeBean();
                        if (bean != null) {
                            // openType picks the target for redirectUrl: 1 opens the in-app web
                            // view together with the content, 2 runs it through a new
                            // DraviDorCommandHandlers, and 3 opens it externally. Any other value,
                            // or a null bean, opens nothing.
                            if (bean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), bean.redirectUrl, bean.content);
                            } else if (bean.openType == 2) {
                                DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                                handlers.executeCommand(bean.redirectUrl);
                            } else if (bean.openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), bean.redirectUrl);
                            }
                        }
                    }
                };
            } else if (type == 4) {
                return new NoticePetNoticeItem() {
                    @Override
                    public void onClickIcon(NoticeModel data) {
                        UserBean sender = data.getUserBean();
                        if (sender != null) {
                            if (UserController.getInstance().isSpecialUser(sender.uid)) {
                                AdminSpaceActivity.launch(getActivity(), sender.getIcon());
                            } else {
                                UserSpaceActivity.launch(getActivity(), sender.uid, null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel data, int position) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 1);
                        params.put("sender", data.getUserBean() != null ? data.getUserBean().uid : 0);
                        params.put("msgId", data.getNoticeId());
                        StatisticsController.getInstance().onStatisticsEvent(
                                YcStatistics.newCommonStatistics("msg_click", params));

                        NoticeMaintainBean maintainNotice = data.getMaintainNoticeBean();
                        if (maintainNotice != null) {
                            // Pet notice clicks do not navigate directly. They go through
                            // getNoticeInfo, which first checks with the server for a next time
                            // before opening the display screen.
                            getNoticeInfo(maintainNotice.type, maintainNotice.petId);
                        }
                    }
                };
            }
            // Any view type outside 0 to 4 gets no item, for example notice type 6, which
            // getItemType turns into view type 5.
            return null;
        }

        @Override
        public int getItemType(int position, NoticeModel dataModel) {
            // notice types start at 1, item view types at 0
            int type = dataModel.getType();
            // For example, notice type 3 becomes view type 2 and is shown by NoticeReviewHelpItem.
            // A type of 0 or below keeps whatever type the base adapter returns.
            if (type > 0) {
                return type - 1;
            }
            return super.getItemType(position, dataModel);
        }
    }
}
