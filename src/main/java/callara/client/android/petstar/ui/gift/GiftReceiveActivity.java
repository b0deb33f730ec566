/*
 * Lists the gifts received by one user, named by the "userId" extra that launch puts on the
 * intent. onSafeCreate reads the id and finishes when it is missing or not positive. onPostCreate
 * then starts loading through the list base class: getController supplies the GiftController
 * request for a given offset and limit, and getModel turns each received bean into a row whose
 * user name opens that user's space.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.GiftReceiveBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarListActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.adapteritem.GiftReceiveModel;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.List;

/**
 * 接收的礼物
 */
public class GiftReceiveActivity extends PetstarListActivity<GiftReceiveBean, GiftReceiveListBean> {
    private long mUserId;

    public static void launch(Activity activity, long userId) {
        activity.startActivity(new Intent(activity, GiftReceiveActivity.class).putExtra("userId", userId));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gift_receive;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // The default of 0 sends a missing extra into the finish branch below.
        mUserId = getIntent().getLongExtra("userId", 0);

        // finish() does not return from this method, so the title bar is still set up afterwards.
        if (mUserId <= 0) {
            finish();
        }

        initTitleBar();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        readyLoadList();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(getString(R.string.pet_text_2050));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void getModel(List<EpoxyModel<?>> models, final GiftReceiveBean bean) {
        // The anonymous subclass captures bean, so each row's click opens its own bean's user,
        // passing both the uid and the user object.
        models.add(new GiftReceiveModel(bean) {
            @Override
            public void onClickUserName() {
                UserSpaceActivity.launch(getActivity(), bean.user.uid, bean.user);
            }
        });
    }

    @Override
    protected Controller getController(Listener<GiftReceiveListBean> listener, boolean isLoadMore, long requestTag, int offset, int limit) {
        // Passes the offset, limit and load-more flag from the base class through unchanged,
        // together with the logged-in account and the user whose received gifts are listed.
        return GiftController.getInstance().receives(getLoginAccount(), isLoadMore, mUserId, offset, limit, listener);
    }

}
