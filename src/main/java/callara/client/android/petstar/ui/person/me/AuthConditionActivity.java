/*
 * Shows a two-column grid of the account's verification conditions and a next button that opens
 * EditAuthenticationActivity only when they are met. After creation it first downloads the login
 * avatar as a circular bitmap and sets mIsAvatarAuth from its size. Only then does it request the
 * condition list, so the avatar entry and the button state always see that flag already decided.
 * Cached and network results both refill mConditionList, resize the grid and refresh the shared
 * adapter, but only the network result sets up the next button. An AuthSuccessEvent on the common
 * event bus closes the page.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ConditionBean;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.AuthSuccessEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.decoration.GridSpacesItemDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthConditionActivity extends PetstarActivity {


    private LayoutInflater mLayoutInflater;

    private RecyclerView mGridView;

    private TextView mNextButton;

    /**
     * Single adapter instance that reads mConditionList directly; it is refreshed with
     * notifyDataSetChanged after each refill of the list.
     */
    private final ConditionAdapter mAdpter = new ConditionAdapter();

    /**
     * Backing list of the grid, cleared and refilled in place on every result so the adapter keeps
     * reading the same reference.
     */
    private List<ConditionBean> mConditionList = new ArrayList<>();

    /**
     * True only when the avatar download succeeded and the bitmap is at least 480 pixels on both
     * sides; read by the avatar row and by setNextButton.
     */
    private boolean mIsAvatarAuth;

    /**
     * 启动认证标准页面
     *
     * @param context
     */
    public static void launch(Activity context) {
        // A null activity makes the call a no-op.
        if (context != null) {
            context.startActivity(new Intent(context, AuthConditionActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_condition);
        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);
        mNextButton = (TextView) findViewById(R.id.nextbutton);

        mGridView = (RecyclerView) findViewById(R.id.gridview);

        // Initial height is 40dp plus two 140dp rows, set before the list size is known;
        // caculateGridHeight replaces it once data arrives.
        int height = ScreenUtils.dp2px(getContext(), 40.0F) + 2 * ScreenUtils.dp2px(getContext(), 140.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        mGridView.setLayoutParams(layoutParams);
        mGridView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mGridView.addItemDecoration(new GridSpacesItemDecoration(1, 2, ContextCompat.getColor(BaseApplication.app, R.color.e7e7e7)));

        mGridView.setAdapter(mAdpter);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_249));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so AuthSuccessEvent can close this
        // page while it is alive.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        Account account = getLoginAccount();
        // The avatar check comes first, and initData runs from either callback, so the condition
        // list is only loaded after mIsAvatarAuth is decided.
        Controller controller = PictureController.getInstance().downloadPicToCircularBitmap(account, account.getAvatar(), new Listener<Bitmap>() {
            @Override
            public void onNext(Controller controller, Bitmap result) {
                super.onNext(controller, result);
                // Example: a 480x320 bitmap fails because its height is below 480, while 480x480
                // passes; a passing bitmap is needed only for its size, so it is recycled at once.
                if (result.getWidth() < 480 || result.getHeight() < 480) {
                    mIsAvatarAuth = false;
                } else {
                    mIsAvatarAuth = true;
                    result.recycle();
                }
                initData();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                // On download failure the error detail is shown and the avatar counts as not
                // verified, but the condition list is still loaded.
                ToastUtils.show(getContext(), e.getDetail());
                mIsAvatarAuth = false;
                initData();
            }
        });

        registController(controller);
    }

    /**
     * Counts every condition other than id 1 whose status is 1, and enables the button only when
     * that count equals the list size minus one and the avatar passed. Example: four conditions,
     * one with id 1 and three others at status 1, give 3 == 4 - 1; if one of the three has another
     * status the count is 2 and a click only shows a toast.
     */
    private void setNextButton() {
        int size = 0;
        for (ConditionBean bean : mConditionList) {
            if (bean.id != 1 && bean.status == 1) {
                // Status is 1 here, so this adds one per met condition.
                size += bean.status;
            }
        }
        if (size == mConditionList.size() - 1 && mIsAvatarAuth) {
            mNextButton.setBackgroundResource(R.drawable.corners_vi_background);
            mNextButton.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    EditAuthenticationActivity.launch(getActivity(), null);
                }
            });
        } else {
            // In this branch the button keeps its current background, and a click shows a hint
            // toast instead of moving on.
            mNextButton.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_781));
                }
            });
        }
    }

    /**
     * Delivered on the main thread, so finish is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuthSuccessEvent event) {
        finish();
    }


    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Cancels the condition request still pending, if any.
        cancelController(mLastController);
    }

    /**
     * Latest condition request, kept so initData and onSafeRelease can cancel it.
     */
    private Controller mLastController;

    /**
     * Cancels the previous condition request before starting a new one, so at most one is pending.
     * The listener handles a cached result as well as the network result.
     */
    private void initData() {
        cancelController(mLastController);
        mLastController = UserController.getInstance().getCondition(getLoginAccount(), true, new Listener<ConditionListBean>() {

            @Override
            public void onCacheComplete(Controller controller, ConditionListBean result) {
                super.onCacheComplete(controller, result);

                // The cached list is shown at once, but the next button is not set up until the
                // network result arrives.
                mConditionList.clear();
                mConditionList.addAll(result.authConditions);
                caculateGridHeight();
                mAdpter.notifyDataSetChanged();
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cache, a progress dialog covers the wait; onNext and onError both
                // dismiss it.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), true);
            }

            @Override
            public void onNext(Controller controller, ConditionListBean result) {
                super.onNext(controller, result);
                getDialogModule().dismissDialog();
                mConditionList.clear();
                mConditionList.addAll(result.authConditions);
                caculateGridHeight();
                mAdpter.notifyDataSetChanged();

                // setNextButton runs only here, after fresh data, so the button state reflects the
                // network list and the avatar flag.
                setNextButton();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
        registController(mLastController);
    }

    /**
     * Loads a local drawable into the icon at 64dp by 64dp.
     */
    private void setAuthAvatar(FrescoImageView imageView, int resId) {
        imageView.setImageURI(resId, ScreenUtils.dp2px(getContext(), 64.0F), ScreenUtils.dp2px(getContext(), 64.0F));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public FrescoImageView icon;
        public TextView condition;
        public TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            condition = (TextView) itemView.findViewById(R.id.condition);
            content = (TextView) itemView.findViewById(R.id.content);
        }

        /**
         * Condition id 1 is drawn from mIsAvatarAuth with local pictures and fixed text. Every
         * other condition uses its own content, its icon as a 160 WebP URL from ImageDisplayer,
         * and isAuth to pick the tick or the cross.
         */
        public void bindData(int position) {
            ConditionBean item = mConditionList.get(position);
            condition.setText(item.condition);

            if (item.id == 1) {
                if (mIsAvatarAuth) {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_ok_icon);
                    setAuthAvatar(icon, R.drawable.auth_avatar_yse);
                    content.setText(PetStringUtil.getString(R.string.pet_text_585));
                } else {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_no_icon);
                    setAuthAvatar(icon, R.drawable.auth_avatar_no);
                    content.setText(item.content);
                    content.setText(PetStringUtil.getString(R.string.pet_text_1304));
                }
            } else {
                content.setText(item.content);
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(item.icon)));
                if (item.isAuth()) {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_ok_icon);
                } else {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_no_icon);
                }
            }
        }

    }

    private class ConditionAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent but not attached; the RecyclerView attaches it.
            View view = mLayoutInflater.inflate(R.layout.activity_auth_condition_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return mConditionList.size();
        }

        @Override
        public long getItemId(int position) {
            // Positions double as item ids.
            return position;
        }
    }

    /**
     * Rows are the condition count divided by two, rounded up, and the height is 40dp plus 140dp
     * per row. Example: 5 conditions give ceil(2.5) = 3 rows, so 40 + 420 = 460dp; an empty list
     * leaves only 40dp.
     */
    private void caculateGridHeight() {
        if (mConditionList == null) {
            return;
        }
        int count = mConditionList.size();

        int line = (int) Math.ceil(count / 2d);

        int height = ScreenUtils.dp2px(getContext(), 40.0F) + line * ScreenUtils.dp2px(getContext(), 140.0F);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        mGridView.setLayoutParams(layoutParams);
    }
}
