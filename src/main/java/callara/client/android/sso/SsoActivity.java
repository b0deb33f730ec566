/*
 * Shows the app asking for single sign-on, lists the scopes it requests, and returns a token for
 * the checked scopes to the caller. onSafeCreate checks the extras, subscribes to the common event
 * bus, and then either sends a visitor to StartActivity or shows the content at once; an SsoEvent
 * received later shows it after login. showContentView inflates the layout and calls
 * getSsoAuthList, whose result goes to setView, which fills the header and adapter and enables the
 * login button. A click runs getToken, which joins the checked scopes and on success sets
 * RESULT_OK with a "token" extra and finishes. mLastAuthListController and mLastController hold
 * the requests in flight so that dismissing a progress dialog can cancel them.
 */
package callara.client.android.sso;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.SsoAuthBean;
import callara.client.android.library.bean.SsoTokenBean;
import callara.client.android.library.controller.SsoController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SsoAuthListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dravidor.client.android.R;

public class SsoActivity extends PetstarActivity {
    private final SimpleListAdapter mAdapter = new SimpleListAdapter();
    private FrescoImageView mIcon;
    private TextView mName;
    private Button mLoginButton;
    private SimpleListView mSimpleListView;
    private String mAppId;
    private Controller mLastController;
    private Controller mLastAuthListController;
    private boolean mIsLoginSuccess;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen, and a null context
     * does nothing. No extras are added here, so mAppId stays null when the screen is started this
     * way.
     */
    public static void launch(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SsoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The appId and appSecret check runs only when the intent has extras. If either value is
        // null or empty, the activity finishes before subscribing. The secret is only checked for
        // presence and is not kept.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            mAppId = bundle.getString("appId");
            String mAppSecret = bundle.getString("appSecret");
            if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppSecret)) {
                finish();
                return;
            }
        }
        // Subscribing comes before the visitor branch because an SsoEvent received later calls
        // showContentView, so the subscription must exist while the visitor is at StartActivity.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        if (AccountManager.getInstance().getLoginAccount().isVistor()) {
            StartActivity.launchFromSso(this);
        } else {
            showContentView();
        }
    }

    private void showContentView() {
        setContentView(R.layout.activity_sso);
        initView();
        getSsoAuthList();
    }

    private void initView() {
        initTitleBar();
        mIcon = (FrescoImageView) findViewById(android.support.v4.R.id.icon);
        mName = (TextView) findViewById(R.id.name);
        mLoginButton = (Button) findViewById(R.id.login_button);
        // The button stays disabled, with no click listener, until setView receives the auth list.
        mLoginButton.setEnabled(false);
        mSimpleListView = (SimpleListView) findViewById(R.id.simple_list_view);
        mSimpleListView.setAdapter(mAdapter);
    }

    private void setView(SsoAuthListBean ssoAuthListBean) {
        if (ssoAuthListBean.appInfo != null) {
            mIcon.setImageURI(UriUtils.parseUri(ssoAuthListBean.appInfo.appIcon));
            mName.setText(ssoAuthListBean.appInfo.appName);
        }
        if (ssoAuthListBean.authList != null) {
            mAdapter.setData(ssoAuthListBean.authList);
        }
        // The button is enabled even when appInfo or authList is null. In that case the header and
        // the adapter keep whatever they showed before.
        mLoginButton.setEnabled(true);
        mLoginButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        mLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getToken();
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.sso_text_4));
        titleBar.setRightView(PetStringUtil.getString(R.string.sso_text_5));
        // The right title view reloads the auth list, and the left one finishes without setting a
        // result.
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getSsoAuthList();
            }
        });
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }


    /**
     * Any earlier list request is handed to cancelController before the new one is registered. The
     * new controller is stored in onStart and is cleared again on completion.
     */
    private void getSsoAuthList() {
        cancelController(mLastAuthListController);
        registController(SsoController.getInstance().getSsoAuthList(getLoginAccount(), mAppId, new Listener<SsoAuthListBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastAuthListController = controller;
                // Dismissing the progress dialog while the request is still tracked cancels it.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.sso_text_1), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mLastAuthListController != null) {
                            mLastAuthListController.cancelController();
                            mLastAuthListController = null;
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, SsoAuthListBean ssoAuthListBean) {
                // The field is cleared before dismissDialog, so the dismiss listener above finds
                // nothing to cancel for a request that has already finished.
                mLastAuthListController = null;
                getDialogModule().dismissDialog();
                setView(ssoAuthListBean);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                mLastAuthListController = null;
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }));
    }

    /**
     * A token request still tracked from an earlier click is cancelled first, so only the newest
     * one is tracked.
     */
    private void getToken() {
        if (mLastController != null) {
            mLastController.cancelController();
            mLastController = null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // getData returns the adapter's own list, so the isChecked flags toggled by the row
        // checkboxes are read here directly.
        List<SsoAuthBean> scopes = mAdapter.getData();
        if (!scopes.isEmpty()) {
            // With scopes a, b and c where a and c are checked, the loop builds "a,c". When none
            // are checked, the scope argument is an empty string.
            for (int i = 0; i < scopes.size(); i++) {
                SsoAuthBean ssoAuthBean = scopes.get(i);
                if (ssoAuthBean.isChecked) {
                    // comma-separated list of the checked scopes
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(ssoAuthBean.scope);
                }
            }
        }
        // mLastController is set from getSsoToken's return value, and the dismiss listener below
        // uses it to cancel this request.
        registController(mLastController = SsoController.getInstance().getSsoToken(getLoginAccount(), mAppId, stringBuilder.toString(),
                new Listener<SsoTokenBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.sso_text_1), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mLastController != null) {
                            mLastController.cancelController();
                            mLastController = null;
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, SsoTokenBean tokenBean) {
                super.onNext(controller, tokenBean);
                getDialogModule().dismissDialog();
                // The token is returned only when it is non-empty, but the activity finishes
                // either way. Without a token, no result is set here.
                if (!TextUtils.isEmpty(tokenBean.token)) {
                    Intent intent = new Intent();
                    intent.putExtra("token", tokenBean.token);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // Errors keep the screen open with a toast, so the user can press the login button
                // again.
                super.onError(controller, exception);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }));
    }


    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // This pairs with the registration in onSafeCreate, and any auth list request still
        // pending is cancelled too.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastAuthListController);
    }

    /**
     * The event is delivered on the main thread because showContentView touches views; it inflates
     * the layout and reloads the auth list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SsoEvent event) {
        mIsLoginSuccess = true;
        showContentView();
    }

    /**
     * Backs the scope list. It owns one ArrayList that setData refills in place, and getToken
     * reads the checked flags from the same list.
     */
    private class SimpleListAdapter extends BaseAdapter {
        private List<SsoAuthBean> ssoAuthBeanList;

        public SimpleListAdapter() {
            ssoAuthBeanList = new ArrayList<>();
        }

        public List<SsoAuthBean> getData() {
            return ssoAuthBeanList;
        }

        /**
         * A null list is ignored and the current rows stay. Otherwise the contents are copied into
         * the owned list before the view refreshes.
         */
        public void setData(List<SsoAuthBean> data) {
            if (data != null) {
                ssoAuthBeanList.clear();
                ssoAuthBeanList.addAll(data);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return ssoAuthBeanList.size();
        }

        @Override
        public SsoAuthBean getItem(int position) {
            return ssoAuthBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sso_auth_list_item, mSimpleListView, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            final SsoAuthBean bean = getItem(position);
            // selectType 1 shows the bean's isChecked state with a fixed drawable and makes the
            // box unclickable, so the user cannot change it. Values other than 1 and 2 leave the
            // checkbox as the previously bound row configured it.
            if (bean.selectType == 1) {
                holder.icon.setOnCheckedChangeListener(null);
                holder.icon.setChecked(bean.isChecked);
                holder.icon.setButtonDrawable(R.drawable.icon_checked_defaul);
                holder.icon.setOnClickListener(null);
                holder.icon.setClickable(false);
            } else if (bean.selectType == 2) {
                holder.icon.setButtonDrawable(R.drawable.hook_checkbox);
                holder.icon.setClickable(true);
                // The old listener is removed before setChecked, so a recycled view does not write
                // this row's state into the bean it showed before. The new listener then writes
                // user toggles back into this bean.
                holder.icon.setOnCheckedChangeListener(null);
                holder.icon.setChecked(bean.isChecked);
                holder.icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        bean.isChecked = isChecked;
                    }
                });
            }
            holder.name.setText(bean.name);
            return convertView;
        }
    }

    private class ItemViewHolder {
        public CheckBox icon;
        public TextView name;

        public ItemViewHolder(View view) {
            icon = (CheckBox) view.findViewById(R.id.selectIcon);
            name = (TextView) view.findViewById(R.id.name);
        }
    }
}
