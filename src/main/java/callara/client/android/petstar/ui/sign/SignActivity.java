/*
 * Runs the daily check-in screen: a zoomable header holds a horizontal strip of reward days and a
 * day counter, and below it sits a list with recommended coin tasks, recommended goods, or a retry
 * row when neither has loaded. On data check it fetches the reward list, then the task list, and
 * only once the task request completes or fails does it fetch the goods list. That last request
 * redraws the list and scrolls the day strip toward the current day. A sign callback from a day
 * item sends a sign request, and its result marks days as signed, bumps the counter, shows a
 * success window and posts bus events. The adapters and holders read the three bean fields the
 * activity holds, so each network callback mostly stores its bean and notifies.
 */
package callara.client.android.petstar.ui.sign;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.bean.SignRewardBean;
import callara.client.android.library.bean.StoreBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.petstar.ui.event.SignFinishEvent;
import callara.client.android.library.http.bean.GetSignRewardListBean;
import callara.client.android.library.http.bean.SignRecommendGoodsListBean;
import callara.client.android.library.http.bean.SignResultBean;
import callara.client.android.library.http.bean.SignScoreTaskListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.mall.MallActivity;
import callara.client.android.petstar.ui.sign.adapterItem.SignItem1;
import callara.client.android.petstar.ui.sign.adapterItem.SignItem2;
import callara.client.android.petstar.ui.sign.adapterItem.SignItem3;
import callara.client.android.petstar.ui.sign.adapterItem.SignItem4;
import callara.client.android.petstar.ui.webview.CoinTaskWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.SignTaskWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.CustomGridView;
import callara.client.android.uilibrary.publicview.SignSuccessWindow;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomBase;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import callara.client.android.uilibrary.pulltozoomview.RecyclerViewHeaderAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class SignActivity extends PetstarActivity {
    private LayoutInflater mLayoutInflater;
    private TitleBar mTitleBar;
    private TextView mTitleView;
    private RecyclerView mSignRecyclerView;
    private TextView mSignDay;
    /**
     * Static, so one bobbing animation set is shared by every instance of this activity.
     * showAnimator fills it, resume and pause start and cancel it, and destroy clears it.
     */
    private static AnimatorSet mShowAnimatorSet;
    /**
     * A null bean in this field or the two below means that response has not arrived yet.
     * SignAdapter relies on that to decide which rows exist.
     */
    private GetSignRewardListBean mRewardListBean;
    private SignScoreTaskListBean mTaskListBean;
    private SignRecommendGoodsListBean mGoodsListBean;
    /**
     * Holds the negated newScrollValue of the last pull-zoom callback, so the next callback can
     * tell how far the pull moved since then. It is reset to 0 when the pull ends.
     */
    private int mPullZoomY = 0;
    /**
     * Running sum of every dy passed to onScrolled, used as the list's vertical offset for the
     * title fade. It is never reset.
     */
    private int mRecyclerViewScrollY = 0;
    private SignAdapter mAdapter;
    private ScrollerUtil mCloudView;
    private SignSuccessWindow signSuccessWindow;
    /**
     * Latest request of each kind. Each loader cancels the one stored here before replacing it,
     * and onSafeDestroy cancels whatever is left.
     */
    private Controller mLastSignController;
    private Controller mLastGetRewardController;
    private Controller mLastGetTaskController;
    private Controller mLastGetGoodController;

    public static void launch(Activity context) {
        // A null activity is ignored silently. Otherwise the screen starts from a plain intent
        // with no extras.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SignActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // From Lollipop on, this drops the translucent flag, asks for a fullscreen and stable
        // layout, and lets the window draw a transparent status bar, so the zoom header is laid
        // out beneath the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_sign);
        // initView inflates the header and zoom views through this inflater, so it must be set
        // before that call.
        mLayoutInflater = LayoutInflater.from(this);
        initView();
    }

    private void initView() {
        initTitleBar();
        mTitleView = (TextView) findViewById(R.id.title_view);
        // The header is 365 dp tall. Both heights are captured as finals so the scroll listener
        // below can compute the title fade from them.
        final int mHeadHeight = ScreenUtils.dp2px(BaseApplication.app, 365f);
        final int mTitleBarHeight = TitleBar.getTitleBarAndStatusBarHeight(getContext());
        PullToZoomRecyclerViewEx mRecyclerViewEx = (PullToZoomRecyclerViewEx) findViewById(R.id.pull_zoom_view);
        RecyclerView mRecyclerView = mRecyclerViewEx.getPullRootView();
        mRecyclerView.setItemAnimator(null);
        // A one-span vertical staggered grid, so content rows stack in a single column under the
        // header.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new SignAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mRecyclerViewScrollY = mRecyclerViewScrollY + dy;
                // The title is hidden until the list has scrolled two thirds of the header height,
                // and fully shown once it passes header minus title bar height. Between those it
                // fades linearly. Example: header 1095 px and title bar 200 px give a 730 to 895
                // range, and a scroll of 813 gives (813 - 730) / (365 - 200), about 0.5. Integer
                // division happens before the float multiply.
                float alpha = (mRecyclerViewScrollY - mHeadHeight / 3 * 2) * 1f / (mHeadHeight / 3 - mTitleBarHeight);
                if (mRecyclerViewScrollY > mHeadHeight - mTitleBarHeight) {
                    mTitleView.setAlpha(1f);
                } else if (mRecyclerViewScrollY < mHeadHeight / 3 * 2) {
                    mTitleView.setAlpha(0f);
                } else {
                    mTitleView.setAlpha(alpha);
                }
            }
        });
        mRecyclerViewEx.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
                // offset is the change since the last callback. Example: a previous newScrollValue
                // of -40 left mPullZoomY at 40. A new value of -60 gives offset 40 + (-60) = -20,
                // and 20 is passed as the first argument.
                int offset = mPullZoomY + newScrollValue;
                mCloudView.smoothScrollBy(mPullZoomY / 2, offset);
                mPullZoomY = -newScrollValue;
            }

            @Override
            public void onPullZoomEnd(boolean isReachTop) {
                // On release, half the stored pull and its negation are passed to the cloud view,
                // then the stored value is cleared so the next pull starts from 0.
                mCloudView.smoothScrollBy(mPullZoomY / 2, -mPullZoomY / 2);
                mPullZoomY = 0;
            }
        });

        View mHeadView = mLayoutInflater.inflate(R.layout.sign_head_view, mRecyclerViewEx, false);
        mRecyclerViewEx.setHeaderView(mHeadView);
        // The header is sized to the full screen width by the 365 dp height used in the fade math
        // above.
        mRecyclerViewEx.setHeaderViewSize(ScreenUtils.getScreenWidth(getContext()), mHeadHeight);
        mRecyclerViewEx.setZoomView(mLayoutInflater.inflate(R.layout.sign_zoom_view, mRecyclerViewEx, false));
        mSignDay = (TextView) mHeadView.findViewById(R.id.sign_day);
        mCloudView = (ScrollerUtil) mHeadView.findViewById(R.id.clouds_bg);
        mSignRecyclerView = (RecyclerView) mHeadView.findViewById(R.id.sign_recycler_view);
        mSignRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mSignRecyclerView.setItemAnimator(null);
        // Starts with no list. loadRewardData hands it the rewards once the response arrives.
        mSignWidgetAdapter = new SignWidgetAdapter(null);
        mSignRecyclerView.setAdapter(mSignWidgetAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Rewards are fetched only while none are held. Tasks already held get only a refresh that
        // redraws the list. Otherwise the full task-then-goods chain runs.
        if (mRewardListBean == null) {
            loadRewardData();
        }
        if (mTaskListBean != null) {
            refreshTaskData();
        } else {
            loadTaskList();
        }
    }

    private void loadRewardData() {
        cancelController(mLastGetRewardController);
        mLastGetRewardController = BusinessControllers.getInstance().signRewardList(getLoginAccount(), new Listener<GetSignRewardListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // The title is hidden while the reward request starts. Only the scroll listener
                // sets its alpha again.
                mTitleView.setAlpha(0f);
            }

            @Override
            public void onNext(Controller controller, GetSignRewardListBean result) {
                // A response without a rewards list is ignored, leaving the earlier strip
                // unchanged. The bean is stored before setData, so getItemType and the item
                // callbacks, which dereference mRewardListBean, find it set whenever the strip has
                // rows.
                if (result != null && result.rewards != null) {
                    mRewardListBean = result;
                    refreshSignDay(result.signDays);
                    mSignWidgetAdapter.setData(mRewardListBean.rewards);
                }
            }
        });
        registController(mLastGetRewardController);
    }

    private void loadTaskList() {
        cancelController(mLastGetTaskController);
        mLastGetTaskController = BusinessControllers.getInstance().signRecommendTaskList(getLoginAccount(), new Listener<SignScoreTaskListBean>() {
            // Cached and fresh results both just overwrite mTaskListBean without notifying. The
            // list is redrawn only when the goods request finishes.
            @Override
            public void onCacheComplete(Controller controller, SignScoreTaskListBean result) {
                super.onCacheComplete(controller, result);
                mTaskListBean = result;
            }

            @Override
            public void onNext(Controller controller, SignScoreTaskListBean result) {
                mTaskListBean = result;
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Chained from both completion and error, so the goods request runs after every
                // task request, whatever its outcome.
                loadGoodsList();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                loadGoodsList();
            }
        });
        registController(mLastGetTaskController);
    }

    /**
     * Used when tasks are already shown. It refetches them and redraws on each result, but does
     * not touch the goods request or scroll the day strip.
     */
    private void refreshTaskData() {
        cancelController(mLastGetTaskController);
        mLastGetTaskController = BusinessControllers.getInstance().signRecommendTaskList(getLoginAccount(), new Listener<SignScoreTaskListBean>() {
            @Override
            public void onNext(Controller controller, SignScoreTaskListBean result) {
                mTaskListBean = result;
                mAdapter.notifyDataSetChanged();
            }
        });
        registController(mLastGetTaskController);
    }

    private void loadGoodsList() {
        cancelController(mLastGetGoodController);
        mLastGetGoodController = BusinessControllers.getInstance().signRecommendCoinGoodsList(getLoginAccount(), new Listener<SignRecommendGoodsListBean>() {
            @Override
            public void onCacheComplete(Controller controller, SignRecommendGoodsListBean result) {
                super.onCacheComplete(controller, result);
                mGoodsListBean = result;
            }

            @Override
            public void onNext(Controller controller, SignRecommendGoodsListBean result) {
                mGoodsListBean = result;
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Redraws with whatever task and goods beans are held. Then it hands
                // scrollToPosition to the runOnUiThread overload that also takes 200.
                mAdapter.notifyDataSetChanged();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition();
                    }
                }, 200);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // A failed goods request still redraws, so a task-only list or the load-fail row
                // can appear. The strip is not scrolled in this case.
                super.onError(controller, e);
                mAdapter.notifyDataSetChanged();
            }
        });
        registController(mLastGetGoodController);
    }

    private void sign(final SignRewardBean model, final int position) {
        // Only rewards with status 0 start a request. A null model or any other status returns at
        // once.
        if (model == null || model.status != 0) {
            return;
        }
        cancelController(mLastSignController);
        mLastSignController = BusinessControllers.getInstance().sign(getLoginAccount(), new Listener<SignResultBean>() {
            @Override
            public void onNext(Controller controller, SignResultBean result) {
                if (result == null || mRewardListBean == null) {
                    return;
                }
                // Sets entries 0 through signDays to status 1, which covers the days already
                // counted plus the one just signed. Example: signDays 3 sets entries 0 to 3, and
                // the counter then shows 4. The stored signDays itself is left as it was.
                if (mRewardListBean.rewards != null && !mRewardListBean.rewards.isEmpty() && mRewardListBean.rewards.size() >= mRewardListBean.signDays) {
                    for (int i = 0; i < mRewardListBean.signDays + 1; i++) {
                        mRewardListBean.rewards.get(i).status = 1;
                    }
                }
                refreshSignDay(mRewardListBean.signDays + 1);
                // Only the strip item at the position given by the sign callback is rebound here.
                mSignWidgetAdapter.notifyItemChanged(position);
                // A window still showing from an earlier sign is dismissed first, so only the
                // newest success window is kept in the field.
                if (signSuccessWindow != null && signSuccessWindow.isShowing()) {
                    signSuccessWindow.dismiss();
                    signSuccessWindow = null;
                }
                signSuccessWindow = new SignSuccessWindow(getContext());
                signSuccessWindow.show(mTitleBar, result);
                // Both events go out on the common bus after every successful sign. Statistics
                // follow with the new day count, plus an extra event only when rewardType is 5.
                EventBusUtil.getInstance().getCommonEventBus().post(new SynTaskEvent());
                EventBusUtil.getInstance().getCommonEventBus().post(new SignFinishEvent());
                UmengStatistics.addStatisticEvent(34028002, mRewardListBean.signDays + 1);
                if (model.rewardType == 5) {
                    UmengStatistics.addStatisticEvent(34028003);
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // On failure only the exception detail is shown as a toast. Statuses and the
                // counter stay as they were.
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
        registController(mLastSignController);
    }

    private void scrollToPosition() {
        if (mRewardListBean == null) {
            return;
        }
        // Items are taken as 70 dp wide. The scroll puts the left edge of item position at margin
        // plus position times itemWidth, then subtracts half the screen and adds half an item so
        // that item is centred. Example at 3x density: a 1080 px screen and signDays 5 give
        // position 4, so 840 - 540 + 105 + 60 = 465 px.
        int itemWidth = ScreenUtils.dp2px(BaseApplication.app, 70f);
        // For the first three days no scroll happens.
        if (mRewardListBean.signDays + 1 >= 4) {
            int position = getCurrentPosition();
            int mScreenWidth = ScreenUtils.getScreenWidth(BaseApplication.app);
            int margin = ScreenUtils.dp2px(BaseApplication.app, 20);
            int moveLeftDistance = (position) * itemWidth - mScreenWidth / 2 + itemWidth / 2 + margin;
            mSignRecyclerView.smoothScrollBy(moveLeftDistance, 0);
        }
    }

    private int getCurrentPosition() {
        // Starts from today's index, signDays, then steps back once more for each day range
        // reached.
        int currentPosition = mRewardListBean.signDays + 1 - 1;
        int day = mRewardListBean.signDays + 1;
        // Example: signDays 10 makes day 11, which falls in the 9 to 12 range, so the result is 10
        // - 2 = 8. From day 28 on no range matches, and the index is returned unchanged.
        if (day < 4) {
            return currentPosition;
        }
        if (day >= 4 && day < 9) {
            currentPosition = currentPosition - 1;
        } else if (day >= 9 && day < 13) {
            currentPosition = currentPosition - 2;
        } else if (day >= 13 && day < 17) {
            currentPosition = currentPosition - 3;
        } else if (day >= 17 && day < 21) {
            currentPosition = currentPosition - 4;
        } else if (day >= 21 && day < 25) {
            currentPosition = currentPosition - 5;
        } else if (day >= 25 && day < 28) {
            currentPosition = currentPosition - 6;
        }
        return currentPosition;
    }

    private void refreshSignDay(int signDay) {
        // Appending an empty string turns the int into its decimal text.
        mSignDay.setText(signDay + "");
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleViewIsGone();
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewIsBack();
        // The back arrow just finishes this activity. The not-fast listener filters repeated taps.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Restarts the shared bobbing animation if showAnimator has created one. Pause cancels it.
        if (mShowAnimatorSet != null) {
            mShowAnimatorSet.start();
        }
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        if (mShowAnimatorSet != null) {
            mShowAnimatorSet.cancel();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Each stored request is cancelled if one was ever started, so no callback touches views
        // after destroy.
        if (mLastSignController != null) {
            mLastSignController.cancelController();
        }
        if (mLastGetRewardController != null) {
            mLastGetRewardController.cancelController();
        }
        if (mLastGetTaskController != null) {
            mLastGetTaskController.cancelController();
        }
        if (mLastGetGoodController != null) {
            mLastGetGoodController.cancelController();
        }
        releaseCommonAdapter(mSignWidgetAdapter);
        if (mShowAnimatorSet != null) {
            // Clears the static set so later instances do not restart an animation bound to this
            // activity's view.
            mShowAnimatorSet = null;
        }
    }


    public static void showAnimator(View view) {
        if (view == null) {
            return;
        }
        // The view rises 20 px and returns over 1000 ms at a linear pace, and restarts forever.
        // The set is stored in the static field so lifecycle callbacks can start and cancel it.
        ObjectAnimator objectAnimatorUp = ObjectAnimator.ofFloat(view, "translationY", 0f, -20f, 0f);
        objectAnimatorUp.setDuration(1000);
        objectAnimatorUp.setInterpolator(new LinearInterpolator());
        objectAnimatorUp.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimatorUp.setRepeatMode(ValueAnimator.RESTART);
        mShowAnimatorSet = new AnimatorSet();
        mShowAnimatorSet.play(objectAnimatorUp);
        mShowAnimatorSet.start();
    }

    public String accuracy(double price) {
        // Zero and negative prices give "0.0" with one decimal, unlike the two-decimal format used
        // for positive values.
        if (price <= 0) {
            return "0.0";
        } else {
            DecimalFormat fnum = new DecimalFormat("0.00");
            BigDecimal p1 = new BigDecimal(price);
            BigDecimal p2 = new BigDecimal(100);
            // Divides by 100 and rounds half up to two places. Example: 1234.5 becomes 12.345 and
            // then 12.35. divide needs no MathContext here because dividing by 100 always
            // terminates.
            BigDecimal p3 = p1.divide(p2).setScale(2, BigDecimal.ROUND_HALF_UP);
            return fnum.format(p3.doubleValue());
        }
    }

    ////////////////////////////////////////////SignAdapter///////////////////////////////////////////////////////
    private class SignAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {
        private static final int TYPE_SIGN_SCORE_TASK = 1;
        private static final int TYPE_RECOMMEND_GOODS = 2;
        private static final int TYPE_LOAD_FAIL = 3;

        private SignAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // Counts one content row per loaded bean. When neither has loaded it still reports one
            // row, which becomes the load-fail row.
            int itemCount = 0;
            if (mTaskListBean != null) {
                itemCount++;
            }
            if (mGoodsListBean != null) {
                itemCount++;
            }
            if (itemCount == 0) {
                itemCount++;
            }
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is left to the base header adapter. At position 1 a loaded task bean
            // takes precedence. Any later row, or position 1 without tasks, shows goods if they
            // loaded, and otherwise shows the load-fail row.
            if (position == 0) {
                return super.getItemViewType(position);
            }
            if (mTaskListBean != null && position == 1) {
                return TYPE_SIGN_SCORE_TASK;
            } else if (mGoodsListBean != null) {
                return TYPE_RECOMMEND_GOODS;
            } else {
                return TYPE_LOAD_FAIL;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
            // The type picks the layout and holder. Any unknown type falls back to the load-fail
            // view.
            if (viewType == TYPE_SIGN_SCORE_TASK) {
                View itemView = mLayoutInflater.inflate(R.layout.sign_score_task_view, parent, false);
                return new SignScoreTaskViewHolder(itemView);
            } else if (viewType == TYPE_RECOMMEND_GOODS) {
                View itemView = mLayoutInflater.inflate(R.layout.sign_recommend_coin_goods_view, parent, false);
                return new GoodsViewHolder(itemView);
            } else {
                View itemView = mLayoutInflater.inflate(R.layout.sign_load_fail_view, parent, false);
                return new LoadFailViewHolder(itemView);
            }
        }

        @Override
        public void onBindView(RecyclerView.ViewHolder holder, int position) {
            // Binding is by holder class rather than position. The task and goods holders get the
            // current activity beans.
            if (holder instanceof SignScoreTaskViewHolder) {
                ((SignScoreTaskViewHolder) holder).bindData(mTaskListBean);
            } else if (holder instanceof GoodsViewHolder) {
                ((GoodsViewHolder) holder).bindData(mGoodsListBean);
            } else if (holder instanceof LoadFailViewHolder) {
                ((LoadFailViewHolder) holder).bindData();
            }
        }
    }

    ////////////////////////////////////////////SignScoreTaskViewHolder///////////////////////////////////////////////////////
    private class SignScoreTaskViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout obtainMore;
        /**
         * Three fixed slots. Index i of each array pairs with index i of the id arrays below.
         */
        private TextView[] mGoldTvs = new TextView[3];
        private TextView[] mDescribeTvs = new TextView[3];
        private LinearLayout[] mLayouts = new LinearLayout[3];

        private int[] mLayoutIds = new int[]{R.id.first_layout, R.id.second_layout, R.id.three_layout};
        private int[] mGoldTvIds = new int[]{R.id.first_gold_tv, R.id.second_gold_tv, R.id.three_gold_tv};
        private int[] mDescribeTvIds = new int[]{R.id.first_describe_tv, R.id.second_describe_tv, R.id.three_describe_tv};

        private SignScoreTaskViewHolder(View itemView) {
            super(itemView);
            obtainMore = (RelativeLayout) itemView.findViewById(R.id.obtain_layout);
            for (int i = 0; i < 3; i++) {
                mGoldTvs[i] = (TextView) itemView.findViewById(mGoldTvIds[i]);
                mDescribeTvs[i] = (TextView) itemView.findViewById(mDescribeTvIds[i]);
                mLayouts[i] = (LinearLayout) itemView.findViewById(mLayoutIds[i]);
            }
        }

        private void bindData(SignScoreTaskListBean mTaskListBean) {
            // A missing or empty task list hides the whole row instead of removing it.
            if (mTaskListBean == null || mTaskListBean.tasks == null || mTaskListBean.tasks.isEmpty()) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            obtainMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Opens the full coin task list after recording its statistics event.
                    UmengStatistics.addStatisticEvent(34028005);
                    CoinTasksActivity.launch(getActivity());
                }
            });

            for (int i = 0; i < 3; i++) {
                // Slots 0 to 2 take tasks 0 to 2. A null or missing task leaves its slot as
                // previously bound.
                final ScoreTaskBean scoreTaskBean = i < mTaskListBean.tasks.size() ? mTaskListBean.tasks.get(i) : null;
                if (scoreTaskBean == null) {
                    continue;
                }
                mGoldTvs[i].setText("+" + scoreTaskBean.coinCount);
                mDescribeTvs[i].setText(" " + scoreTaskBean.taskName);
                // When todayFinish is 1, the slot shows a gray coin and a green tick. Any other
                // value gives the normal coin and no tick, which clears a tick left by an earlier
                // bind.
                if (scoreTaskBean.todayFinish == 1) {
                    mGoldTvs[i].setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                    mGoldTvs[i].setCompoundDrawables(DrawableUtil.getDrawable(getContext(), R.drawable.sign_gold_gray_icon), null, null, null);
                    mDescribeTvs[i].setCompoundDrawables(DrawableUtil.getDrawable(getContext(), R.drawable.sign_tick_green), null, null, null);
                } else {
                    mGoldTvs[i].setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                    mGoldTvs[i].setCompoundDrawables(DrawableUtil.getDrawable(getContext(), R.drawable.sign_gold_icon), null, null, null);
                    mDescribeTvs[i].setCompoundDrawables(null, null, null, null);
                }
                mLayouts[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Task type 19 opens its own web page. Every other type opens a detail URL
                        // built from the task id, finish count, limit and coin count.
                        if (scoreTaskBean.taskType == 19) {
                            SignTaskWebViewActivity.launch(getActivity());
                        } else {
                            String mWebViewUrl = WebUrlConfig.getCoinShopTaskDetailUrl(scoreTaskBean.id, scoreTaskBean.finishCount, scoreTaskBean.limit, scoreTaskBean.coinCount);
                            CoinTaskWebViewActivity.launch(getActivity(), scoreTaskBean.taskType, mWebViewUrl);
                        }
                    }
                });
            }
        }
    }

    ////////////////////////////////////////////GoodsViewHolder///////////////////////////////////////////////////////
    private class GoodsViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout spendMore;
        private CustomGridView mRecyclerView;

        private GoodsViewHolder(View itemView) {
            super(itemView);
            spendMore = (RelativeLayout) itemView.findViewById(R.id.spend_layout);
            mRecyclerView = (CustomGridView) itemView.findViewById(R.id.gridview);
        }

        public void bindData(SignRecommendGoodsListBean mGoodsListBean) {
            // A missing or empty goods list hides the row, the same way the task holder does.
            if (mGoodsListBean == null || mGoodsListBean.coinGoods == null || mGoodsListBean.coinGoods.isEmpty()) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            spendMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    UmengStatistics.addStatisticEvent(34028006);
                    MallActivity.launch(getActivity());
                }
            });
            // A new adapter is set on every bind. It reads mGoodsListBean from the activity, not
            // the argument.
            SpendsRecyclerAdapter adapter = new SpendsRecyclerAdapter();
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UmengStatistics.addStatisticEvent(34028006);
                    // The clicked item comes from the adapter. Only items with a non-empty url
                    // open a web page, and that page gets the wrapped goods URL and a fixed title
                    // string. The tap is recorded under the same statistics id as the spend link.
                    StoreBean storeBean = (StoreBean) parent.getAdapter().getItem(position);
                    if (storeBean != null && !TextUtils.isEmpty(storeBean.url)) {
                        PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getSignGoodsLaunchUrl(storeBean.url), PetStringUtil.getString(R.string.pet_text_1295));
                    }
                }
            });
        }
    }

    ////////////////////////////////////////////SpendsRecyclerAdapter///////////////////////////////////////////////////////
    private class SpendsRecyclerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero while the goods list is absent, so getView only runs once coinGoods is
            // non-null.
            int itemCount = 0;
            if (mGoodsListBean != null && mGoodsListBean.coinGoods != null) {
                itemCount += mGoodsListBean.coinGoods.size();
            }
            return itemCount;
        }

        @Override
        public StoreBean getItem(int position) {
            if (mGoodsListBean != null && mGoodsListBean.coinGoods != null) {
                return mGoodsListBean.coinGoods.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpendViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.sign_list_item, parent, false);
                holder = new SpendViewHolder(convertView);
                // The icon's square ratio is set only when a row view is first made. Recycled rows
                // keep it.
                holder.icon.setAspectRatio(1);
                convertView.setTag(holder);
            } else {
                holder = (SpendViewHolder) convertView.getTag();
            }
            StoreBean storeBean = mGoodsListBean.coinGoods.get(position);
            holder.icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(storeBean.icon)));
            holder.name.setText(storeBean.name);
            // buyType 1 shows a yen price through accuracy, with no icon and in red. buyType 2
            // shows the coin count with a gold icon on the left. Any other value leaves the price
            // view untouched.
            if (storeBean.buyType == 1) {
                holder.price.setText("¥ " + accuracy(storeBean.price));
                holder.price.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.price.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
            } else if (storeBean.buyType == 2) {
                holder.price.setText(String.valueOf(storeBean.coinCount));
                holder.price.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_gold_icon, 0, 0, 0);
                holder.price.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ffcc60));
            }
            return convertView;
        }
    }

    /**
     * Caches the three row views in the row's tag, so recycled rows skip findViewById.
     */
    private class SpendViewHolder {
        public SpendViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.name);
            price = (TextView) view.findViewById(R.id.price);
        }

        public FrescoImageView icon;
        public TextView name;
        public TextView price;
    }

    ////////////////////////////////////////////LoadFailViewHolder///////////////////////////////////////////////////////
    private class LoadFailViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;

        private LoadFailViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.load_fail_text);
            // Joins the two failure strings on separate lines.
            mTextView.setText(PetStringUtil.getString(R.string.load_fail) + "\n" + PetStringUtil.getString(R.string.load_failed));
            mTextView.setTypeface(Helper.getCustomTypeface(getContext()));
            itemView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // A tap retries rewards and tasks. The task request then chains to goods, so
                    // all three loads run again.
                    loadRewardData();
                    loadTaskList();
                }
            });
        }

        private void bindData() {
            // Visible only while neither bean has loaded. Otherwise the row collapses.
            if (mTaskListBean == null && mGoodsListBean == null) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    ////////////////////////////////////////////SignWidgetAdapter///////////////////////////////////////////////////////
    private SignWidgetAdapter mSignWidgetAdapter;

    private class SignWidgetAdapter extends CommonRcvAdapter<SignRewardBean> {
        /**
         * These four arrays map a 1-based day to a layout. Days 5, 9, 13, 17, 21, 25 and 29 appear
         * in none of them, and each comes right after a two-slot day, so they fall through to the
         * base type.
         */
        private Integer[] DAY_ONE_TOP = new Integer[]{6, 7, 14, 15, 22, 23, 30, 31};
        private Integer[] DAY_ONE_BOTTOM = new Integer[]{1, 2, 3, 10, 11, 18, 19, 26, 27};
        private Integer[] DAY_TWO_LEFT = new Integer[]{8, 16, 24};
        private Integer[] DAY_TWO_RIGHT = new Integer[]{4, 12, 20};
        private static final int LAYOUT_TYPE_ONE_BOTTOM = 0;
        private static final int LAYOUT_TYPE_ONE_TOP = 1;
        private static final int LAYOUT_TYPE_TWO_RIGHT = 2;
        private static final int LAYOUT_TYPE_TWO_LEFT = 3;

        private SignWidgetAdapter(List<SignRewardBean> mList) {
            super(mList);
        }

        @Override
        public int getItemType(int position, SignRewardBean itemT) {
            // Example: position 3 gives day 4, which is TWO_RIGHT. Position 7 gives day 8, which
            // is TWO_LEFT. Position 5 gives day 6, which is ONE_TOP.
            int day = position + 1;
            // Day 28 does not appear in any array. It becomes a two-slot right item only when the
            // list has more than 28 rewards, and a single bottom item otherwise.
            if (day == 28) {
                if (mRewardListBean.rewards.size() > 28) {//有隐藏奖励
                    return LAYOUT_TYPE_TWO_RIGHT;
                }
                return LAYOUT_TYPE_ONE_BOTTOM;
            }
            if (Arrays.asList(DAY_TWO_RIGHT).contains(day)) {
                return LAYOUT_TYPE_TWO_RIGHT;
            } else if (Arrays.asList(DAY_TWO_LEFT).contains(day)) {
                return LAYOUT_TYPE_TWO_LEFT;
            } else if (Arrays.asList(DAY_ONE_BOTTOM).contains(day)) {
                return LAYOUT_TYPE_ONE_BOTTOM;
            } else if (Arrays.asList(DAY_ONE_TOP).contains(day)) {
                return LAYOUT_TYPE_ONE_TOP;
            }
            // Reached only for days outside every array. The type then comes from the base
            // adapter.
            return super.getItemType(position, itemT);
        }

        @Override
        public AdapterItem<SignRewardBean> onCreateItem(int viewType) {
            if (viewType == LAYOUT_TYPE_ONE_BOTTOM) {
                return new SignItem1() {
                    @Override
                    public int getCurrentDay() {
                        return mRewardListBean.signDays;
                    }

                    @Override
                    public void onClickSign(SignRewardBean model, int position) {
                        sign(model, position);
                    }

                    @Override
                    public int getLastPosition() {
                        return mSignWidgetAdapter.getItemCount() - 1;
                    }
                };

            } else if (viewType == LAYOUT_TYPE_ONE_TOP) {
                return new SignItem2() {
                    @Override
                    public int getCurrentDay() {
                        return mRewardListBean.signDays;
                    }

                    @Override
                    public int getLastPosition() {
                        return mSignWidgetAdapter.getItemCount() - 1;
                    }

                    @Override
                    public void onClickSign(SignRewardBean model, int position) {
                        sign(model, position);
                    }
                };

            } else if (viewType == LAYOUT_TYPE_TWO_RIGHT) {
                return new SignItem3() {
                    @Override
                    public int getCurrentDay() {
                        return mRewardListBean.signDays;
                    }

                    @Override
                    public SignRewardBean getNextData(int currentPosition) {
                        // Returns the reward at the index the item asks for, or null when the bean
                        // or list is missing or the index is past its end.
                        if (mRewardListBean != null && mRewardListBean.rewards != null && mRewardListBean.rewards.size() > currentPosition) {
                            return mRewardListBean.rewards.get(currentPosition);
                        }
                        return null;
                    }

                    @Override
                    public int getLastPosition() {
                        return mSignWidgetAdapter.getItemCount() - 1;
                    }

                    @Override
                    public void onClickSign(SignRewardBean model, int position) {
                        sign(model, position);
                    }
                };

            } else if (viewType == LAYOUT_TYPE_TWO_LEFT) {
                return new SignItem4() {
                    @Override
                    public int getCurrentDay() {
                        // Unlike the other three items, this one guards a null bean and reports
                        // day 0.
                        return mRewardListBean != null ? mRewardListBean.signDays : 0;
                    }

                    @Override
                    public SignRewardBean getNextData(int currentPosition) {
                        if (mRewardListBean != null && mRewardListBean.rewards != null && mRewardListBean.rewards.size() > currentPosition) {
                            return mRewardListBean.rewards.get(currentPosition);
                        }
                        return null;
                    }

                    @Override
                    public void onClickSign(SignRewardBean model, int position) {
                        sign(model, position);
                    }
                };
            }
            return null;
        }
    }
}
