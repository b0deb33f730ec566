/*
 * Shows the user's coin and diamond balances, an ad banner, and entry points to exchange,
 * free-diamond tasks, recharge, help and coin records. The wallet figures come from UserController
 * through loadUserInfo, which runs when the screen checks its data and again on pull-to-refresh.
 * Cached and network results both go to refreshGodInfo. The banner follows the activity lifecycle:
 * data is loaded on check and refresh, auto-scroll starts on resume and stops on pause, and the
 * banner is released on destroy. The wallet request is cancelled before each reload and on
 * release, so only one is outstanding at a time.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.mall.MallActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;

public class CoinAccountActivity extends PetstarActivity {
    private PullToRefreshView mPullToRefreshView;
    private AdsView mBannerView;
    private TextView mTvGold;
    private TextView mTvDiamond;

    private Controller mGetUserCoinController;
    /**
     * One listener serves all four buttons bound in initView and dispatches on the view id. Each
     * branch records a statistics event and opens the matching screen.
     */
    private OnNotFastCommonClickListener mOnClickListener = new OnNotFastCommonClickListener() {

        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.tv_exchange) { // 兑换礼品
                MallActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(13114);
            } else if (v.getId() == R.id.tv_free_obtain) { // 免费领钻
                //获取免费Diamond
                UmengStatistics.addStatisticEvent(3070010);
                CoinTasksActivity.launch(getActivity());

            } else if (v.getId() == R.id.tv_recharge) { // 充值钻石
                //充值Diamond
                UmengStatistics.addStatisticEvent(3070011);
                DiamondChargeActivity.launch(getActivity());
            } else if (v.getId() == R.id.help) {
                UmengStatistics.addStatisticEvent(3070009);
                // Opens the coin rules page in the in-app web view, using the configured helper
                // URL and a localized title.
                PublicWebViewActivity.launch(CoinAccountActivity.this, WebUrlConfig.getCoinShopHelperUrl(), PetStringUtil.getString(R.string.coin_rule_webpage_title));
            }
        }
    };

    /**
     * Does nothing when activity is null. Before starting the new screen it hands this class to
     * ActivitiesHelper.closeTarget.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            ActivitiesHelper.getInstance().closeTarget(CoinAccountActivity.class);
            Intent intent = new Intent(activity, CoinAccountActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_account);
        initTitleBar();
        initView();
    }


    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        loadUserInfo();
        if(mBannerView != null) {
            mBannerView.checkData();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mGetUserCoinController);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        startViewpagerScroll();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        stopViewpagerScroll();
    }


    private void stopViewpagerScroll() {
        if (mBannerView != null) {
            mBannerView.stopViewpagerScroll();
        }
    }

    private void startViewpagerScroll() {
        if (mBannerView != null) {
            mBannerView.startViewpagerScroll();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if(mBannerView != null) {
            mBannerView.release();
        }
    }

    private void initTitleBar() {
        // The left button closes the screen. The right button, labelled with the account-detail
        // string, records a statistics event and opens CoinRecordsActivity.
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setRightView(PetStringUtil.getString(R.string.account_detailed));
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_403));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(3070012);
                CoinRecordsActivity.launch(getActivity());
            }
        });
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull reloads both the wallet and the banner. The refresh indicator is ended only by
        // the wallet listener's onComplete or onError.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserInfo();
                if(mBannerView != null) {
                    mBannerView.refreshData();
                }
            }
        });

        mBannerView = (AdsView) findViewById(R.id.banner);
        // Banner clicks are routed by ad.openType: 1 opens redirectUrl in the in-app web view with
        // ad.content as its title, 2 runs redirectUrl as a command, 3 opens it externally, and any
        // other value does nothing.
        mBannerView.loadData(14, new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean ad) {
                if (ad.openType == 1) {
                    PublicWebViewActivity.launch(getActivity(), ad.redirectUrl, ad.content);
                } else if (ad.openType == 2) {
                    DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(getActivity());
                    commandHandlers.executeCommand(ad.redirectUrl);
                } else if (ad.openType == 3){
                    PublicWebViewActivity.launchExternal(getActivity(),ad.redirectUrl);
                }
            }
        });

        mTvGold = (TextView)findViewById(R.id.tv_gold);
        mTvDiamond = (TextView)findViewById(R.id.tv_diamond);
        findViewById(R.id.tv_exchange).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_free_obtain).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_recharge).setOnClickListener(mOnClickListener);
        findViewById(R.id.help).setOnClickListener(mOnClickListener);
    }

    /**
     * Cancels any earlier request before starting a new one and registers the new controller with
     * the activity. Both the cached and the network result update the text views; a null result is
     * skipped, so the previous figures stay on screen.
     */
    private void loadUserInfo() {
        cancelController(mGetUserCoinController);
        mGetUserCoinController = UserController.getInstance().getWalletInfo(getLoginAccount(), new Listener<UserWalletInfo>() {
            @Override
            public void onCacheComplete(Controller controller, UserWalletInfo result) {
                if (result != null) {
                    refreshGodInfo(result.coin, result.diamond);
                }
            }

            @Override
            public void onNext(Controller controller, UserWalletInfo result) {
                if (result != null) {
                    refreshGodInfo(result.coin, result.diamond);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // On failure the refresh indicator is marked as failed and the exception detail is
                // shown as a toast. The balances keep their last values.
                mPullToRefreshView.setRefreshFail();
                ToastUtils.show(getContext(), exception.getDetail());
            }
        });
        registController(mGetUserCoinController);
    }

    /**
     * Writes the balances as plain decimal text, so coin 1200 and diamond 35 appear as "1200" and
     * "35".
     */
    private void refreshGodInfo(int coin, int diamond) {
        String coinStr = String.valueOf(coin);
        String diamondStr = String.valueOf(diamond);
        mTvGold.setText(coinStr);
        mTvDiamond.setText(diamondStr);
    }
}
