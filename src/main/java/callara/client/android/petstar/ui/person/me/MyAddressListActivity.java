/*
 * Shows the logged-in user's delivery addresses and lets them be added, edited, deleted or made
 * the default. When opened through launchFromExchangeOrder it also tracks a chosen address and
 * reports it back on the common event bus. Server results arrive through UserController listener
 * callbacks and are pushed into AddressAdapter. The chosen id is shared state: every list item
 * reads it, and loading, deleting and clicking all update it. onSafeCreate reads the extras and
 * builds the views, and onSafePostCreate registers for bus events. onSafeCheckData loads only
 * while the list is empty, and onSafeRelease cancels pending requests and unregisters.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.EditAddressSuccessEvent;
import callara.client.android.library.http.bean.GetDeliveryAddressListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.petstar.ui.person.me.adapteritem.MyAddressListItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyAddressListActivity extends PetstarActivity {

    private LoadingView mLoadingView;

    private AddressAdapter mRecyclerAdapter;
    /**
     * True only when the launchFromExchangeOrder extra is set; it gates item clicks, the automatic
     * choice of an address and every result event that is posted.
     */
    private boolean mIsLaunchFromExchangeOrder;

    /**
     * Id handed in by the caller and never changed afterwards; a result event is posted only when
     * the current choice differs from it.
     */
    private long mInitChoiceAddressId;
    /**
     * Currently chosen address id, where 0 means nothing is chosen; it starts equal to the initial
     * id.
     */
    private long mChoiceAddressId;


    /**
     * Handles to the latest list and delete requests, kept so that a newer request or release can
     * cancel them.
     */
    private Controller mLastController;
    private Controller mLastDeleteController;

    /**
     * Sends no extras, so the new screen reads mode false and an address id of 0.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MyAddressListActivity.class));
        }
    }

    /**
     * The extra keys here must match the ones read back in onSafeCreate.
     */
    public static void launchFromExchangeOrder(Activity activity, long initChoiceAddressId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MyAddressListActivity.class)
                    .putExtra("launchFromExchangeOrder", true)
                    .putExtra("addressId", initChoiceAddressId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_my_address_list);

        mIsLaunchFromExchangeOrder = getIntent().getBooleanExtra("launchFromExchangeOrder", false);
        // Falls back to 0 when the extra is absent, which also means nothing is chosen.
        mChoiceAddressId = mInitChoiceAddressId = getIntent().getLongExtra("addressId", 0);

        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Paired with the unregister call in onSafeRelease, so events are received only between
        // these two callbacks.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Fills the choice only in exchange mode and only when nothing is chosen yet, taking the first
     * default address. For example, with an initial id of 0 and list [A, B(default)], the choice
     * becomes B.id; if no address is default it stays 0.
     */
    private void initChoiceAddressId(List<DeliveryAddressBean> list){
        if (list != null && mIsLaunchFromExchangeOrder){
            if (mChoiceAddressId > 0){
                return;
            }
            for (DeliveryAddressBean bean : list){
                if (bean.isDefaultAddress()){
                    mChoiceAddressId = bean.id;
                    return;
                }
            }
        }
    }

    /**
     * Cancels the previous list request first so a stale response cannot overwrite newer data.
     * synCache is true for the first load and for retry, and false after deleting the default
     * address.
     */
    private void getData(boolean synCache) {

        cancelController(mLastController);

        mLastController = UserController.getInstance().getDeliveryAddressList(getLoginAccount(), synCache, new Listener<GetDeliveryAddressListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetDeliveryAddressListBean value) {
                super.onCacheComplete(controller, value);

                // Cached data is shown at once; the loading view is not hidden here because onNext
                // replaces the list when the server answers.
                initChoiceAddressId(value.list);

                mRecyclerAdapter.setData(value.list);
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);

                // With no cache, a loading indicator stays up until onNext or onError.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, GetDeliveryAddressListBean value) {
                super.onNext(controller, value);

                mLoadingView.setLoading(false);

                initChoiceAddressId(value.list);

                mRecyclerAdapter.setData(value.list);

                // Shows the empty-state tip after the list has been replaced with the empty server
                // result.
                if (value.list.isEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.me_my_address_nodata_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                // Shows the full-screen failure view with a retry only when nothing is displayed;
                // otherwise a toast keeps the current list visible.
                if (mRecyclerAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(e.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            getData(true);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        });

        registController(mLastController);
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 11)));
        // With no item animator, notifyDataSetChanged redraws rows without animation.
        recyclerView.setItemAnimator(null);

        // The adapter starts with no data, so isDataEmpty stays true until a load or a bus event
        // fills it.
        mRecyclerAdapter = new AddressAdapter(null);
        recyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Both tracked requests are cancelled before unregistering so that no callback touches
        // views after release.
        cancelController(mLastController);
        cancelController(mLastDeleteController);

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Fetches only when nothing is shown, so repeated data checks do not reload a filled list.
        if (mRecyclerAdapter.isDataEmpty()) {
            getData(true);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);

        titleBar.setLeftViewIsBack();

        titleBar.setTitleView(PetStringUtil.getString(R.string.me_my_address_title));

        titleBar.setRightView(PetStringUtil.getString(R.string.me_my_address_add));

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MyAddressListActivity.this.onBack();
            }
        });

        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Passes true, whether the list is currently empty, and the exchange mode; the new
                // address comes back later through EditAddressSuccessEvent.
                EditReceiveAddressActivity.launch(getActivity(), true, mRecyclerAdapter.isDataEmpty(), mIsLaunchFromExchangeOrder);
            }
        });
    }

    /**
     * Only one delete runs at a time, because a new delete cancels the previous one. Dismissing
     * the progress dialog also cancels the request.
     */
    private void delete(final DeliveryAddressBean bean, final int deletePosition) {

        cancelController(mLastDeleteController);

        mLastDeleteController = UserController.getInstance().deleteDeliveryAddress(
                getLoginAccount(), bean.id,
                new Listener<Boolean>() {

                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(mLastDeleteController);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, Boolean value) {
                        super.onNext(controller, value);

                        getDialogModule().dismissDialog();

                        // Guards the index, since the list may have shrunk between opening the
                        // confirm dialog and the server reply.
                        if (mRecyclerAdapter.getData().size() > deletePosition) {
                            mRecyclerAdapter.removeData(deletePosition);
                        }
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_48));

                        if (!mRecyclerAdapter.getData().isEmpty()) {
                            // If the deleted address was the chosen one, the first remaining
                            // address becomes the choice. For example, deleting the chosen B from
                            // [A, B, C] leaves [A, C] with A chosen.
                            if (mIsLaunchFromExchangeOrder && bean.id == mChoiceAddressId){
                                mChoiceAddressId = mRecyclerAdapter.getData().get(0).id;
                            }
                            // After the default is deleted, the new first row is flagged as
                            // default locally, then the list is reloaded without cache.
                            if (bean.isDefaultAddress()) {
                                mRecyclerAdapter.getData().get(0).setDefaultAddress(true);
                                getData(false);
                            }
                            mRecyclerAdapter.notifyDataSetChanged();
                        } else {
                            // An empty list clears the choice, and onBack then posts a blank
                            // address if the choice differs from the initial id.
                            mChoiceAddressId = 0;
                            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.me_my_address_nodata_tip));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        getDialogModule().dismissDialog();

                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1256));
                    }
                });

        registController(mLastDeleteController);
    }

    /**
     * This request is not stored in a field, so only registController keeps track of it.
     */
    private void setDefaultAddress(final long addressId) {
        registController(
        UserController.getInstance().setDefaultDeliveryAddress(getLoginAccount(), addressId, new Listener<Boolean>() {

            @Override
            public void onNext(Controller controller, Boolean value) {
                super.onNext(controller, value);
                List<DeliveryAddressBean> list = mRecyclerAdapter.getData();
                // Afterwards only rows whose id equals addressId carry the default flag; if no row
                // matches, none is flagged.
                for (int i = 0; i < list.size(); i++) {
                    DeliveryAddressBean bean = list.get(i);
                    if (bean.id == addressId) {
                        bean.setDefaultAddress(true);
                    } else {
                        bean.setDefaultAddress(false);
                    }
                }
                mRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
    }

    /**
     * Builds items that read the activity's fields directly, so the items see the current choice
     * and mode whenever they bind.
     */
    private class AddressAdapter extends CommonRcvAdapter<DeliveryAddressBean> {

        protected AddressAdapter(List<DeliveryAddressBean> list) {
            super(list);
        }

        @Override
        public AdapterItem onCreateItem(int viewType) {
            return new MyAddressListItem() {

                @Override
                public long getChoiceAddressId() {
                    // Read by each item to mark the chosen row.
                    return mChoiceAddressId;
                }

                @Override
                public void onClickDelete(final DeliveryAddressBean bean, final int position) {
                    getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.me_my_address_delete_dialog_title),
                            PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Runs only on the positive button; the other button has a
                                    // null callback and just closes the dialog.
                                    MyAddressListActivity.this.delete(bean, position);
                                }
                            }, null);
                }

                @Override
                public void onClickEdit(DeliveryAddressBean bean, int position) {
                    EditReceiveAddressActivity.launch(getActivity(), bean, mIsLaunchFromExchangeOrder);
                }

                @Override
                public void onClickSetDefalt(DeliveryAddressBean bean, int position) {
                    // Skips the request when the address is already the default.
                    if (!bean.isDefaultAddress()) {
                        MyAddressListActivity.this.setDefaultAddress(bean.id);
                    }
                }

                @Override
                public void onClickItem(DeliveryAddressBean bean, int position) {
                    super.onClickItem(bean, position);

                    // Outside exchange mode a click does nothing beyond the base behaviour.
                    if (mIsLaunchFromExchangeOrder){
                        mChoiceAddressId = bean.id;
                        AddressAdapter.this.notifyDataSetChanged();

                        // Posts only when the click changes the selection; for example, with an
                        // initial id of 5, clicking address 5 just finishes.
                        if (mInitChoiceAddressId != mChoiceAddressId) {
                            EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(bean));
                        }

                        MyAddressListActivity.this.finish();
                    }
                }

                @Override
                public boolean hasOnClickItemListener() {
                    return mIsLaunchFromExchangeOrder;
                }

                @Override
                public boolean hasOnLongClickItemListener() {
                    return mIsLaunchFromExchangeOrder;
                }

            };
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBack();
    }

    private void onBack() {
        // Reports the choice only if it changed, posting the matching bean. If the chosen id is no
        // longer in a non-empty list, nothing is posted.
        if (mIsLaunchFromExchangeOrder && mInitChoiceAddressId != mChoiceAddressId) {
            List<DeliveryAddressBean> addresses = mRecyclerAdapter.getData();
            if (!addresses.isEmpty()){
                for (int i = 0; i < addresses.size(); ++i) {
                    DeliveryAddressBean bean = addresses.get(i);
                    if (bean != null && bean.id == mChoiceAddressId) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(bean));
                        break;
                    }
                }
            }else {
                // A blank bean tells the caller that no address is left to use.
                EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(new DeliveryAddressBean()));
            }
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditAddressSuccessEvent event) {
        List<DeliveryAddressBean> data = mRecyclerAdapter.getData();
        if (event.isAdd) {
            // A new default goes to the top, and every other address loses its default flag.
            if (event.bean.isDefaultAddress()) {
                for (DeliveryAddressBean bean : data) {
                    bean.setDefaultAddress(false);
                }
                data.add(0, event.bean);
                mRecyclerAdapter.setData(data);
            } else {
                if (!data.isEmpty() && data.get(0).isDefaultAddress()) {
                    mRecyclerAdapter.insertData(1, event.bean);
                } else {
                    int index = mRecyclerAdapter.getDataCount();
                    mRecyclerAdapter.insertData(index, event.bean);
                }
            }
            // Hides the empty or loading view, since the list now has at least one row.
            mLoadingView.setLoading(false);
        } else {
            // In an edit, a default result clears the flag on every row, moves the edited bean to
            // the front and drops its old copy. A non-default result replaces the old bean at the
            // same index.
            for (int i = 0; i < data.size(); i++) {
                DeliveryAddressBean bean = data.get(i);
                if (event.bean.isDefaultAddress()) {
                    bean.setDefaultAddress(false);
                }
                if (bean.id == event.bean.id) {
                    if (event.bean.isDefaultAddress()) {
                        data.remove(i);
                        data.add(0, event.bean);
                    } else {
                        data.remove(i);
                        data.add(i, event.bean);
                    }
                }
            }
            // Resets the adapter with the modified list so that reordered rows redraw.
            mRecyclerAdapter.setData(data);
        }
    }

}
